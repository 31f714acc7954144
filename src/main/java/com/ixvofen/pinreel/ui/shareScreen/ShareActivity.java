/*
 * Shows a finished post as a video, GIF or still image and lets the user save it, schedule it or
 * send it to another app. Callers enter through an open overload, and onCreate reads its extras: a
 * schedule id is fetched through ScheduleService and a schedule JSON is parsed in place, both
 * downloading the file before refresh runs, while a plain URI is previewed from onResume. refresh
 * picks the preview and the button list from the file's MIME type. The caption field drives both
 * the caption card and the text sent with shares. onPause releases the player and onResume
 * rebuilds it.
 */
package com.ixvofen.pinreel.ui.shareScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.card.MaterialCardView;
import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.FileExporter;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.AiCaptionService;
import com.ixvofen.pinreel.services.DesignService;
import com.ixvofen.pinreel.services.ScheduleService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.schedule.AddScheduleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {
    /**
     * Request code of this screen when the editor opens it, and of the share chooser in share().
     */
    public static final int RESULT_SHARE_DIALOG = 8769;
    Toolbar toolbar;
    RecyclerView shareList;
    ShareAdapter shareAdapter;
    ImageView imageViewer;
    FrameLayout videoViewRoot;
    SurfaceView videoView;
    MaterialCardView card;
    FrameLayout vidContainer;
    ImageView playBtn;
    Context context;
    Activity activity;
    /**
     * Set by onPause so that the player rebuilt by the next onResume starts paused instead of
     * playing; nothing sets it back to false, so after the first pause every rebuild starts
     * paused.
     */
    boolean pauseVideoOnCreate = false;
    LoadingDialog loadingDialog;
    LoadingDialog aiCaptionDialog;
    /**
     * URI of the post being shown; null while a scheduled post is still downloading, which keeps
     * onResume from calling refresh before there is anything to show.
     */
    Uri videoUri;
    DesignService designService;
    MaterialCardView captionCardView;
    AiCaptionService aiCaptionService;
    EditText captionTxt;
    ImageView copyCaption;
    /**
     * Current caption, or null when there is none yet; null turns the caption button into AI
     * generation and makes share fall back to the default subject and message.
     */
    String caption;
    /**
     * Keywords of the post, used as AI caption input and passed on when scheduling; stays null if
     * the extra is absent or fails to parse.
     */
    List<String> keywords = null;
    ExoPlayer exoPlayer;
    /**
     * False while setupVideo is building a player, so togglePlay ignores taps until prepare and
     * play have been issued.
     */
    boolean exoplayerReady = false;
    /**
     * True when the screen was opened for an existing schedule; it removes the Schedule button
     * from both button lists.
     */
    boolean isShareFromSchedule = false;
    /**
     * Opens the screen for a stored schedule by its id; onCreate then fetches the schedule through
     * ScheduleService. A null id does nothing.
     */
    public static void open(Context context, Long scheduleId) {
        if (scheduleId == null) return;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("scheduleId", scheduleId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a schedule already in memory by passing it as a JSON string extra,
     * which onCreate turns back into a Schedule with fromJSON. A null schedule does nothing.
     */
    public static void open(Context context, Schedule schedule) {
        if (schedule == null) return;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("schedule", schedule.toJSONObject().toString());
        context.startActivity(intent);
    }
    /**
     * Opens the screen for a local post; the keywords travel as a JSON array string so onCreate
     * can rebuild the list for AI captions and scheduling. A null URI does nothing.
     */
    public static void open(Context context, Uri videoUri, List<String> postKeywords) {
        if (videoUri == null) return;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("videoUri", videoUri.toString());
        intent.putExtra("postKeywords", Decoder.toStringArrayJson(postKeywords).toString());
        // The editor asks for the rating card when the share screen returns (RESULT_SHARE_DIALOG).
        if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, RESULT_SHARE_DIALOG);
        else context.startActivity(intent);
    }
    /**
     * Wires views and listeners first, then chooses the source by checking extras in a fixed
     * order: scheduleId, then schedule, then videoUri. The first one present wins, and an intent
     * with none of them finishes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        activity = this;
        context = this;
        designService = new DesignService(context);
        aiCaptionService = new AiCaptionService(context);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.share_video);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        playBtn = findViewById(R.id.playBtn);
        vidContainer = findViewById(R.id.video_frame);
        vidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
        imageViewer = findViewById(R.id.imageViewer);
        imageViewer.setVisibility(View.GONE);
        videoViewRoot = findViewById(R.id.videoViewRoot);
        videoViewRoot.setVisibility(View.GONE);
        videoView = findViewById(R.id.videoView);
        card = findViewById(R.id.card);

        shareList = findViewById(R.id.shareList);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(horizontalLayout);
        shareAdapter = new ShareAdapter(context);
        shareList.setAdapter(shareAdapter);

        loadingDialog = new LoadingDialog(context, getString(R.string.downloading_post));
        aiCaptionDialog = new LoadingDialog(context, getString(R.string.generating_caption));

        // Routes each button by its type: save and schedule are handled here, and every other
        // type, OTHER included, goes to share, where the type picks the target app.
        shareAdapter.setClickListener(new ShareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ShareItem item, int position) {
                if (item.type == ShareItem.SAVE_DEVICE) {
                    saveToGallery();
                } else if (item.type == ShareItem.SCHEDULE) {
                    AddScheduleActivity.open(context, videoUri, keywords, caption);
                } else {
                    share(videoUri, item.type);
                }
            }
        });

        captionCardView = findViewById(R.id.captionCard);
        // The caption card is shown only to elite users; for others it stays hidden, but the
        // caption field still feeds share.
        if (UserService.isElite(context)) {
            captionCardView.setVisibility(View.VISIBLE);
        } else {
            captionCardView.setVisibility(View.GONE);
        }
        captionTxt = findViewById(R.id.captionTxt);
        copyCaption = findViewById(R.id.copyCaption);
        copyCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button does two jobs: with no caption it starts AI generation, and once a
                // caption exists it copies it to the clipboard.
                if (caption == null) {
                    generateCaptionAI();
                } else {
                    Utils.setClipboard(context, caption);
                }
            }
        });

        // Keywords are read before the source branch, so loadScheduledVideo can replace them with
        // the schedule's own keywords.
        if (getIntent().hasExtra("postKeywords")) {
            String keywordsJsonStr = getIntent().getStringExtra("postKeywords");
            try {
                keywords = Decoder.toStringArrayList(keywordsJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getIntent().hasExtra("scheduleId")) {
            Long scheduleId = getIntent().getLongExtra("scheduleId", 0);
            ScheduleService scheduleService = new ScheduleService(context);
            scheduleService.getSchedule(scheduleId, new OnDoneListener<Schedule>() {
                @Override
                public void onSuccess(Schedule schedule) {
                    loadScheduledVideo(schedule);
                }
            });
            isShareFromSchedule = true;
        } else if (getIntent().hasExtra("schedule")) {
            String scheduleJsonStr = getIntent().getStringExtra("schedule");
            try {
                JSONObject scheduleJson = new JSONObject(scheduleJsonStr);
                Schedule schedule = new Schedule();
                schedule.fromJSON(scheduleJson);
                loadScheduledVideo(schedule);
            } catch (JSONException e) {
                // A schedule extra that is not valid JSON aborts onCreate with an unchecked
                // exception.
                throw new RuntimeException(e);
            }
            isShareFromSchedule = true;
        } else if (getIntent().hasExtra("videoUri")) {
            // Only the URI is stored here; the preview is built by onResume, which runs after
            // onCreate and then sees a non-null videoUri.
            videoUri = Uri.parse(getIntent().getStringExtra("videoUri"));
            setCaption(null);
        } else {
            finish();
        }
    }

    /**
     * Applies the schedule's keywords and caption, then downloads its file behind the loading
     * dialog; only on success is videoUri set and refresh called. It returns early if the context
     * is no longer usable, because the schedule may arrive after the screen has gone.
     */
    public void loadScheduledVideo(Schedule schedule) {
        if (!Utils.isContextValid(context)) return;
        keywords = schedule.keywords;
        // An empty caption counts as none, so the AI generation prompt appears instead of a blank
        // caption.
        if (schedule.caption != null && schedule.caption.length() > 0) {
            setCaption(schedule.caption);
        } else {
            setCaption(null);
        }

        loadingDialog.show();
        schedule.loadFromUrlAsync(context, new OnEventListener<File>() {
            @Override
            public void onSuccess(File file) {
                loadingDialog.dismiss();
                videoUri = Uri.fromFile(file);
                refresh();
            }

            @Override
            public void onFailure(String error) {
                loadingDialog.dismiss();
                InfoDialog.show(context, R.string.error_general);
            }
        });
    }

    /**
     * Keeps the field and the caption card in step: null shows the generate prompt with the robot
     * icon, and any other text is shown with a copy icon.
     */
    public void setCaption(String caption) {
        this.caption = caption;
        if (caption == null) {
            captionTxt.setText(R.string.generate_cation_ai);
            copyCaption.setImageResource(R.drawable.robot);
        } else {
            captionTxt.setText(caption);
            copyCaption.setImageResource(R.drawable.ic_baseline_content_copy_24);
        }
    }

    /**
     * Buttons for a video: save, schedule (only for elite users and only when not opened from a
     * schedule), four app targets and the generic chooser. Items built with tintBlack true get
     * their icon tinted by the adapter.
     */
    public List<ShareItem> getBtnsVideo() {
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(ShareItem.SAVE_DEVICE, getString(R.string.save_to_device), R.drawable.ic_download, true));
        if(!isShareFromSchedule && UserService.isElite(context)) items.add(new ShareItem(ShareItem.SCHEDULE, getString(R.string.schedule), R.drawable.round_calendar_month_24, true));
        items.add(new ShareItem(ShareItem.INSTAGRAM, getString(R.string.instagram), R.drawable.ic_instagram));
        items.add(new ShareItem(ShareItem.FACEBOOK, getString(R.string.facebook), R.drawable.ic_facebook));
        items.add(new ShareItem(ShareItem.TIKTOK, getString(R.string.tiktok), R.drawable.ic_tiktok));
        items.add(new ShareItem(ShareItem.YOUTUBE, getString(R.string.youtube), R.drawable.ic_youtube));
        items.add(new ShareItem(ShareItem.OTHER, getString(R.string.other_apps), R.drawable.ic_baseline_more_horiz_24, true));
        return items;
    }

    /**
     * Same as the video list without the YOUTUBE entry; used for both GIFs and still images.
     */
    public List<ShareItem> getBtnsImg() {
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(ShareItem.SAVE_DEVICE, getString(R.string.save_to_device), R.drawable.ic_download, true));
        if(!isShareFromSchedule && UserService.isElite(context)) items.add(new ShareItem(ShareItem.SCHEDULE, getString(R.string.schedule), R.drawable.round_calendar_month_24, true));
        items.add(new ShareItem(ShareItem.INSTAGRAM, getString(R.string.instagram), R.drawable.ic_instagram));
        items.add(new ShareItem(ShareItem.FACEBOOK, getString(R.string.facebook), R.drawable.ic_facebook));
        items.add(new ShareItem(ShareItem.TIKTOK, getString(R.string.tiktok), R.drawable.ic_tiktok));
        items.add(new ShareItem(ShareItem.OTHER, getString(R.string.other_apps), R.drawable.ic_baseline_more_horiz_24, true));
        return items;
    }

    /**
     * Needs at least one keyword, and with none it only shows a notice. On success the generated
     * text becomes the caption through setCaption; on failure the service's message is shown.
     */
    public void generateCaptionAI() {
        if (keywords == null || keywords.size() == 0) {
            InfoDialog.show(context, R.string.ai_caption_not_enough_text, true);
            return;
        }
        aiCaptionDialog.show();
        aiCaptionService.generateCaption(keywords, new OnEventListener<String>() {
            @Override
            public void onSuccess(String result) {
                aiCaptionDialog.dismiss();
                setCaption(result);
            }

            @Override
            public void onFailure(String message) {
                aiCaptionDialog.dismiss();
                InfoDialog.show(context, getString(R.string.error_general), message, null, true);
            }
        });
    }

    /**
     * FileUtils.getMimeType is compared against bare extensions: mp4 gets the player, gif gets an
     * animated Glide load, and anything else is treated as a still image. Skipped once the context
     * is no longer usable.
     */
    public void refresh() {
        if (!Utils.isContextValid(context))
            return;
        if (FileUtils.getMimeType(context, videoUri).equalsIgnoreCase("mp4")) {
            setupVideo();
        } else if (FileUtils.getMimeType(context, videoUri).equalsIgnoreCase("gif")) {
            setupGif();
        } else {
            setupImage();
        }
    }

    /**
     * Hides the video frame, shows the image button list and lets Glide load the URI straight into
     * the image view.
     */
    public void setupImage() {
        imageViewer.setVisibility(View.VISIBLE);
        videoViewRoot.setVisibility(View.GONE);
        shareAdapter.setItems(getBtnsImg());
        Glide.with(context).load(videoUri).into(imageViewer);
    }

    /**
     * Differs from setupImage only in asGif, which makes Glide decode and animate the GIF.
     */
    public void setupGif() {
        imageViewer.setVisibility(View.VISIBLE);
        videoViewRoot.setVisibility(View.GONE);
        shareAdapter.setItems(getBtnsImg());
        Glide.with(context).asGif().load(videoUri).into(imageViewer);
    }

    /**
     * Builds a fresh player on each call, releasing any previous one first. The container
     * is resized only when the player reaches STATE_READY and the video format is known.
     */
    public void setupVideo() {
        imageViewer.setVisibility(View.GONE);
        videoViewRoot.setVisibility(View.VISIBLE);
        shareAdapter.setItems(getBtnsVideo());
        // Cleared while rebuilding, so a tap during setup is ignored by togglePlay.
        exoplayerReady = false;
        if (exoPlayer != null) {
            // Releasing the old player frees its resources before a new one attaches to the same
            // SurfaceView.
            exoPlayer.release();
        }
        exoPlayer = new ExoPlayer.Builder(context, getRenderFactory()).build();
        // Loops the clip for as long as the screen shows it.
        exoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                error.printStackTrace();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The video format is known only once the player reaches STATE_READY, so sizing
                // waits until then.
                if (playbackState == ExoPlayer.STATE_READY) {
                    applyAspectRatio(vidContainer, exoPlayer);
                }
            }
        });
        exoPlayer.setVideoSurfaceView(videoView);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();
        playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
        exoplayerReady = true;
        // After the screen has been paused once, the rebuilt player is prepared but left paused,
        // and the button shows play.
        if (pauseVideoOnCreate) {
            exoPlayer.pause();
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    public DefaultRenderersFactory getRenderFactory() {
        // lets the player fall back to another decoder when the preferred one fails to initialise
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setEnableDecoderFallback(true);
    }

    /**
     * Does nothing until setupVideo has finished building a player; otherwise it flips between
     * play and pause and swaps the button icon to match.
     */
    public void togglePlay() {
        if (exoPlayer == null) return;
        if (!exoplayerReady) return;
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            exoPlayer.play();
            playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
        }
    }

    /**
     * Compares the video's width/height ratio with the screen's. If the video is wider than the
     * screen, a landscape clip keeps the container width and gets height = width / ratio, while a
     * portrait clip keeps the height and gets width = height × ratio. Otherwise the container
     * fills its parent, centered. Example: a 1920x1080 clip (1.778) on a 1080x2340 screen (0.462)
     * with a 960 px wide container gets a height of 960 / 1.778 = 540.
     */
    private void applyAspectRatio(FrameLayout vidContainer, ExoPlayer player) {
        // applies proper aspect ratio for video
        Format videoFormat = player.getVideoFormat();
        if (videoFormat == null) return;
        float width = (float) videoFormat.width;
        float height = (float) videoFormat.height;
        float aspectRatio = width / height;
        // The full display size, not the container's, is the reference ratio.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float screenW = size.x;
        float screenH = size.y;
        float screenAspect = screenW / screenH;
        if (aspectRatio > screenAspect) {
            Log.d("vid", "applying " + aspectRatio + "aspectRatio");
            if (aspectRatio > 1) {
                float newProportionalHeight = vidContainer.getMeasuredWidth() / aspectRatio;
                vidContainer.getLayoutParams().height = Math.round(newProportionalHeight);
            } else {
                float newProportionalWidth = vidContainer.getMeasuredHeight() * aspectRatio;
                vidContainer.getLayoutParams().width = Math.round(newProportionalWidth);
            }
            vidContainer.requestLayout();
        } else {
            Log.d("vid", "applying usual aspectRatio");
            FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, // width
                    FrameLayout.LayoutParams.MATCH_PARENT  //height
            );
            layoutParms.gravity = Gravity.CENTER;
            vidContainer.setLayoutParams(layoutParms);
        }
    }

    /**
     * The URI is turned into a File through its path before being handed to FileExporter, and a
     * dialog confirms the save.
     */
    public void saveToGallery() {
        FileExporter.addToGallary(new File(videoUri.getPath()), getApplication());
        InfoDialog.show(context, R.string.saved_to_device, true);
    }

    /**
     * Sends the post with ACTION_SEND through a FileProvider content URI, so the receiving app
     * reads it without direct file access. The MIME type comes from the current videoUri, and for
     * the four app types setPackage limits the chooser to that one app, while OTHER leaves it
     * open.
     */
    public void share(Uri videoUri, int shareType) {
        Uri contentUri = FileProvider.getUriForFile(context, "com.ixvofen.pinreel.provider", new File(videoUri.getPath()));
        Intent i = new Intent(Intent.ACTION_SEND);
        if (FileUtils.getMimeType(context, this.videoUri).equalsIgnoreCase("mp4")) {
            i.setType("video/mp4");
        } else if (FileUtils.getMimeType(context, this.videoUri).equalsIgnoreCase("gif")) {
            i.setType("image/gif");
        } else {
            i.setType("image/png");
        }
        // With no caption, a fixed subject and the app's default share message are sent; otherwise
        // the caption fills subject, text and title.
        if (caption == null) {
            i.putExtra(Intent.EXTRA_SUBJECT, "Design");
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, caption);
            i.putExtra(Intent.EXTRA_TEXT, caption);
            i.putExtra(Intent.EXTRA_TITLE, caption);
        }
        i.putExtra(Intent.EXTRA_STREAM, contentUri);

        if (shareType == ShareItem.YOUTUBE) {
            i.setPackage("com.google.android.youtube");
        } else if (shareType == ShareItem.INSTAGRAM) {
            i.setPackage("com.instagram.android");
        } else if (shareType == ShareItem.FACEBOOK) {
            i.setPackage("com.facebook.katana");
        } else if (shareType == ShareItem.TIKTOK) {
            i.setPackage("com.zhiliaoapp.musically");
        }

        Intent chooserIntent = Intent.createChooser(i, getString(R.string.share_design));
        // Read and write permission on the content URI is granted to each activity that resolves
        // the chooser, and also through flags on the chooser intent itself.
        List<ResolveInfo> infoList = activity.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infoList) {
            String packageName = info.activityInfo.packageName;
            activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(chooserIntent, RESULT_SHARE_DIALOG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the preview, and with it the player released in onPause. videoUri is null until
        // a scheduled download finishes, and that download calls refresh itself.
        if (videoUri != null)
            refresh();
    }

    @Override
    protected void onPause() {
        // The released player is not reused; onResume builds a new one through refresh.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // video starts paused when the screen is shown again
        pauseVideoOnCreate = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player left by the last setupVideo, if there is one.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        super.onDestroy();
    }
}
