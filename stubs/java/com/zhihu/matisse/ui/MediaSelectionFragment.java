// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse): the gallery tab, a grid of
// the device's images or videos (MediaStore, newest first, after asking for the read permission);
// a tap hands the item to MatisseActivity.selectFromGallery.
package com.zhihu.matisse.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.entity.SelectionSpec;
import com.zhihu.matisse.ui.main.MatisseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSelectionFragment extends Fragment {

    private static final int SPAN_COUNT = 3;

    private final ActivityResultLauncher<String[]> permissionRequest = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), granted -> showMedia());
    private final SelectionSpec spec = SelectionSpec.getInstance();
    private RecyclerView grid;

    /**
     * Takes no album, where Matisse's newInstance takes an Album and the fragment loads only that
     * album's media; here every image or video of the chosen types is listed in one grid.
     */
    public static MediaSelectionFragment newInstance() {
        return new MediaSelectionFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        return grid;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> permissions = new ArrayList<>();
        for (MimeType type : spec.mimeTypeSet) {
            if (Build.VERSION.SDK_INT < 33) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            }
            permissions.add(type == MimeType.IMAGE ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_MEDIA_VIDEO);
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(view.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.launch(permissions.toArray(new String[0]));
                return;
            }
        }
        showMedia();
    }

    private void showMedia() {
        if (getContext() == null || grid == null) return;
        List<Uri> uris = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (MimeType type : spec.mimeTypeSet) {
            Uri collection = type == MimeType.IMAGE
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
            try (Cursor cursor = getContext().getContentResolver().query(collection, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                    paths.add(cursor.getString(1));
                }
            } catch (SecurityException e) {
                // no permission to read: nothing is listed
            }
        }
        grid.setAdapter(new MediaAdapter(uris, paths));
    }

    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Uri> uris;
        private final List<String> paths;

        MediaAdapter(List<Uri> uris, List<String> paths) {
            this.uris = uris;
            this.paths = paths;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int size = parent.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            ImageView thumbnail = new ImageView(parent.getContext());
            thumbnail.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(thumbnail) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView thumbnail = (ImageView) holder.itemView;
            spec.imageEngine.loadThumbnail(thumbnail.getContext(), thumbnail.getLayoutParams().width, thumbnail, uris.get(position));
            thumbnail.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at < 0 || !(getActivity() instanceof MatisseActivity)) return;
                ((MatisseActivity) getActivity()).selectFromGallery(new ArrayList<>(Collections.singletonList(uris.get(at))),
                        new ArrayList<>(Collections.singletonList(paths.get(at))));
            });
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }
    }
}
