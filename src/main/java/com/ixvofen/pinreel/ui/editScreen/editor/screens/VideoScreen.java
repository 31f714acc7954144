/*
 * Offers the edit actions for a video element in a horizontal button list: replace, trim,
 * horizontal and vertical flip, and transparency. Replace opens a single-video picker. Its result
 * comes back through onActivityResult, which passes either a URL or a content Uri to the matching
 * loader. Each loader records an undo step, swaps in a new VideoAsset and shows a loading dialog
 * with progress. When loading is done, the loader fits the element's start and end to the design,
 * scales the element to the design width and centers it. The loadingDialog field is shared by the
 * load callbacks, and each callback sets it to null once it is dismissed.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.engines.VideoEngine;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.VideoAsset;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimScreen;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoScreen extends EditorScreen {
    RecyclerView btnList;
    EditButtonAdapter editButtonAdapter;
    List<EditBtn> editBtns = new ArrayList<>();
    VideoElement videoElement;
    Design design;

    LoadingDialog loadingDialog;

    /**
     * Unlike SliderScreen, this screen leaves the menu collapsed and shows the full back button.
     */
    public VideoScreen(Design design, VideoElement videoElement) {
        showSmallBackBtn = true;
        this.videoElement = videoElement;
        this.design = design;

        hideTimeline = false;
        expandMenu = false;
        showSmallBackBtn = false;
        showBackBtn = true;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_image, null);

        // The list is rebuilt on every inflate, so inflating again does not add the buttons twice.
        editBtns = new ArrayList<>();

        editBtns.add(new EditBtn(5, activity, R.string.replace, R.drawable.ic_video));
        editBtns.add(new EditBtn(EditBtn.TRIM, activity, R.string.trim, R.drawable.ic_trim));
        editBtns.add(new EditBtn(EditBtn.EDIT_FLIP_H, activity, R.string.flip_horizontal, R.drawable.ic_flip_h_24dp));
        editBtns.add(new EditBtn(EditBtn.EDIT_FLIP_V, activity, R.string.flip_vertical, R.drawable.ic_flip_v_24dp));
        // The opacity button shows its value only when it is not 100; for example, 40 gives "40"
        // followed by the percent string.
        if (videoElement.transparency != 100)
            editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity, videoElement.transparency + activity.getString(R.string.percent)));
        else
            editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity));


        //btn list
        btnList = view.findViewById(R.id.btnList);
        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn btn) {
                // Each action is chosen by the tag the button was created with; tag 5 is the
                // replace button added first.
                switch (btn.tag) {
                    case EditBtn.TRIM:
                        openScreen(new TrimScreen(videoElement));
                        break;
                    case 5:
                        // Replacing is refused with an info dialog when
                        // Mem.hasMemoryLeftMb(activity, 500) is false, so the picker never opens
                        // in that case.
                        if (!Mem.hasMemoryLeftMb(activity, 500)) {
                            InfoDialog.show(activity, R.string.device_not_enough_ram_video);
                            return;
                        }
                        openSelectVideo();
                        break;
                    case EditBtn.EDIT_FLIP_H:
                        videoElement.flipH = !videoElement.flipH;
                        onSelectedElementEdited();
                        break;
                    case EditBtn.EDIT_FLIP_V:
                        videoElement.flipV = !videoElement.flipV;
                        onSelectedElementEdited();
                        break;
                    case EditBtn.OPACITY:
                        // The slider runs from 0 to 100 percent, and a double tap resets it to
                        // 100. The callback stores the value on the element as an undo step.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                // Without logarithmic mode on the slider, the value arrives as an
                                // int from 0 to 100 and is stored as is.
                                videoElement.transparency = value;
                                onSelectedElementEdited();
                            }
                        }, videoElement.transparency, R.string.transparency, 0, 100, R.string.percent, 100));
                        break;
                }
            }
        });
        // The adapter is attached first and then given the buttons; a horizontal
        // LinearLayoutManager lays them out in one row.
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        btnList.setLayoutManager(layoutManager);

        // An element that has no asset yet opens the picker as soon as the screen is built.
        if (videoElement != null) {
            if (videoElement.videoAsset == null) {
                openSelectVideo();
            }
        }

        return view;
    }

    public void setVideoFromUrl(Context context, String url) {
        Log.v("dsggs0", "url: " + url);
        // the replace is an undo step (the selection's snapshot holds the old video)
        onSelectedElementEdited();

        // The dialog is kept in a field so the asynchronous callbacks below can update and dismiss
        // it.
        loadingDialog = new LoadingDialog(context, context.getString(R.string.loading_video));
        loadingDialog.show("download");

        // Creating the asset and starting the URL load run on the disk IO executor, whereas
        // setVideoFromUri starts its load on the calling thread.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                VideoAsset videoAsset = new VideoAsset();
                // The element is pointed at the new, still empty asset before loading begins.
                videoElement.changeAsset(videoAsset);
                videoAsset.loadFromUrlAsync(url, context, new VideoEngine.ReduceSizeCallback() {
                    @Override
                    public void onCancel() {
                        // Cancelling only closes the dialog; the element keeps the new asset set
                        // above.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (loadingDialog != null) {
                            loadingDialog.setSubtitle(progress + "%");
                        }
                    }

                    @Override
                    public void onDone(File output) {
                        // If the clip starts so far before frame 0 that it ends before 0, it is
                        // moved to start at 0: for example, 120 frames starting at -150 would end
                        // at -30.
                        if (videoAsset.getTotalFrames() + videoElement.getStartsAtFrame() < 0) {
                            videoElement.setStartsAtFrame(0);
                        }
                        // If the element runs past the design's end, the excess is trimmed as the
                        // end clip offset: an element ending at frame 400 in a design ending at
                        // 300 gets an offset of 100.
                        if (videoElement.getEndFrame() > design.getEndFrame() || videoElement.getEndClipOffsetMs(design.fps) > videoElement.getDurationMs(design.fps)) {
                            int endOffset = videoElement.getEndFrame() - design.getEndFrame();
                            videoElement.setEndClipOffset(endOffset);
                        }
                        // The new video replaces the old element's size and position: it is scaled
                        // to the design width and then centered.
                        videoElement.scaleToWidth(design.getWidth());
                        videoElement.positionCenter(design);

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
        });
    }

    public void setVideoFromUri(Context context, Uri uri) {
        long fileSize = FileUtils.getFileSize(context, uri);
        // The limit is 150 × 1024 × 1024 = 157,286,400 bytes; larger files are refused before
        // anything changes.
        if (fileSize > 1024 * 1024 * 150) {
            Log.v("file", "file size: " + fileSize);
            InfoDialog.show(context, R.string.file_size_under_150mb);
            return;
        }
        // The design is refused more video once its videos total over 40 MiB (41,943,040 bytes),
        // as measured by VideoEngine.getTotalVideoSize.
        if (VideoEngine.getTotalVideoSize(design) > 1024 * 1024 * 40) {
            InfoDialog.show(context, R.string.not_possible_to_add_more_videos);
            return;
        }
        // The undo step is recorded only after both checks pass, so a refused file leaves no
        // entry.
        onSelectedElementEdited();

        loadingDialog = new LoadingDialog(context, context.getString(R.string.loading_video));
        loadingDialog.show("download");

        VideoAsset videoAsset = new VideoAsset();
        videoElement.changeAsset(videoAsset);
        // This uses the same completion steps as setVideoFromUrl: clamp the start, trim the end,
        // scale to the design width, center, then dismiss the dialog.
        videoAsset.loadFromUriAsync(uri, context, new VideoEngine.ReduceSizeCallback() {
            @Override
            public void onCancel() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onProgress(int progress) {
                if (loadingDialog != null) {
                    loadingDialog.setSubtitle(progress + "%");
                }
            }

            @Override
            public void onDone(File output) {
                if (videoAsset.getTotalFrames() + videoElement.getStartsAtFrame() < 0) {
                    videoElement.setStartsAtFrame(0);
                }
                if (videoElement.getEndFrame() > design.getEndFrame() || videoElement.getEndClipOffsetMs(design.fps) > videoElement.getDurationMs(design.fps)) {
                    int endOffset = videoElement.getEndFrame() - design.getEndFrame();
                    videoElement.setEndClipOffset(endOffset);
                }
                videoElement.scaleToWidth(design.getWidth());
                videoElement.positionCenter(design);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Lets the user pick exactly one video, with portrait orientation, previews shown and
     * thumbnails loaded by Glide. The result comes back to onActivityResult under request code
     * 54145.
     */
    public void openSelectVideo() {
        Matisse.from(activity)
                .choose(MimeType.ofVideo())
                .countable(false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .coverr("YOUR_COVERR_API_KEY")
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new GlideEngine())
                .showPreview(true)
                .forResult(54145);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result under the picker's own request code is handled; any other
        // result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 54145) {
            if (data == null) {
                return;
            }

            // A URL result takes priority, so it is loaded and any picked Uris are not read.
            String coverrUrl = Matisse.obtainResultCoverrURL(data);
            if (coverrUrl != null) {
                setVideoFromUrl(activity, coverrUrl);
                return;
            }

            List<Uri> mSelected = Matisse.obtainResult(data);
            if (mSelected == null) {
                return;
            }
            // A null or empty selection, for example after nothing was chosen, leaves the element
            // unchanged.
            if (mSelected.size() == 0) {
                return;
            }

            // The picker allows one item, so only the first Uri is used.
            Uri videoUri = mSelected.get(0);
            setVideoFromUri(activity, videoUri);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The picker opens again only when a result arrives under request code 1245 and its first
        // permission was granted; an empty grantResults array does nothing.
        if (requestCode == 1245) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSelectVideo();
            }
        }
    }
}
