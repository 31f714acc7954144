/*
 * Drives a bottom sheet that lists saved audio files so the user can pick one to add to the edit.
 * open first checks that the audio read permission is held, then loads all audio from the shared
 * repository asynchronously and expands the sheet once the list arrives. Tapping a row hands the
 * Music item to the Callback and closes the sheet, and the close button and a drag down to the
 * collapsed state close it as well. Closing hides the sheet and calls destroy on the adapter, and
 * the next open fetches the list again from the repository.
 */
package com.ixvofen.pinreel.ui.editScreen.musicImport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.repositories.AudioFilesRepository;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;
import com.ixvofen.pinreel.ui.editScreen.musicfinder.MusicAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImportMusicSheet {
    EditViewModel viewModel;
    BottomSheetBehavior bottomSheetBehavior;
    Context context;
    ImageView closeElementsBtn;
    MusicAdapter musicAdapter;
    RecyclerView musicList;
    Callback callback;
    AudioFilesRepository audioFilesRepo;

    public ImportMusicSheet(Context context, EditViewModel viewModel, ConstraintLayout container, Callback callback) {
        this.viewModel = viewModel;
        // BottomSheetBehavior.from requires the container to be a child of a CoordinatorLayout
        // with a bottom sheet behavior set; otherwise it throws.
        this.bottomSheetBehavior = BottomSheetBehavior.from(container);
        this.context = context;
        this.callback = callback;
        this.audioFilesRepo = AudioFilesRepository.getInstance(context.getApplicationContext());

        musicList = container.findViewById(R.id.musicList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        musicList.setLayoutManager(layoutManager);

        musicAdapter = new MusicAdapter(context, new MusicAdapter.ClickListener() {
            @Override
            public void onItemClick(Music item, int adapterPos, View view) {
                callback.addMusic(item);
                closeAddElements();
            }
        });
        musicList.setAdapter(musicAdapter);
        //close button
        closeElementsBtn = container.findViewById(R.id.close_elements);
        closeElementsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close BottomSheet
                closeAddElements();
            }
        });

        //Add listener to close bottom sheet when collapsed
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A collapsed sheet is treated as a request to close and is turned into a hidden
                // one, so isOpen counts only the expanded state as open.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    closeAddElements();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    public void open(Activity activity) {
        //Open if permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(activity)) {
                // The sheet does not open in this call. The permission result goes to the activity
                // under the request code used in askPermission, and open must be called again
                // after a grant.
                askPermission(activity);
                return;
            }
        }
        //Fetch saved audios
        audioFilesRepo.fetchAllAudio(new OnDoneListener<List<Music>>() {
            @Override
            public void onSuccess(List<Music> items) {
                Log.v("Audio", "music returned:" + items.size());
                musicAdapter.setItems(items);
                //Open Bottom sheet with music selection list
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

    }

    public void closeAddElements() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Setting the hidden state fires the state callback with hidden rather than collapsed, so
        // this method does not call itself again.
        musicAdapter.destroy();
    }

    public boolean isOpen() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isPermissionGranted(Activity activity) {
        // Returns true when the list of missing permissions is empty; which permissions are needed
        // depends on the API level.
        return getPermissionsNotGranted(activity).isEmpty();
    }

    private String[] getPermissionsNeeded() {//Get permissions needed to read audio files
        // API 33 and up reads audio through READ_MEDIA_AUDIO, while older versions need
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Returns an empty list when every needed permission is already granted.
     */
    private List<String> getPermissionsNotGranted(Activity activity) {//get permissions needed but still not granted
        String[] permissions = getPermissionsNeeded();
        List<String> permissionsToCheck = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {//If permission not granted add it to list to get granted
                permissionsToCheck.add(permission);
            }
        }
        return permissionsToCheck;
    }

    public void askPermission(Activity activity) {
        boolean show_rationale = false;
        List<String> permissions = getPermissionsNotGranted(activity);

        // A rationale dialog is shown if any one missing permission asks for a rationale, which
        // Android reports after the user has denied it before.
        for (String permission : permissions) {
            //Check if permission ask dialog is going to show to user, because this will change the flow
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                show_rationale = true;
        }
        List<String> permissionsList = permissions;
        // With a rationale, the request is sent only if the user agrees; the negative button just
        // dismisses the dialog and nothing is requested. Without a rationale, the system prompt is
        // requested directly with the same request code.
        if (show_rationale) {
            new MaterialDialog.Builder(activity)
                    .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    .title(R.string.Permission_save_title)
                    .content(R.string.Permission_save_content)
                    .positiveText(R.string.Permission_save_agree)
                    .negativeText(R.string.Permission_save_disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 5474);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 5474);
        }
    }

    public interface Callback {
        void addMusic(Music music);
    }
}
