/*
 * Previews a chosen media file and collects a caption and a post date, then saves them as a
 * schedule through ScheduleService. open() packs the media URI, the caption and the keywords (as a
 * JSON array string) into the Intent, and onCreate unpacks them. The date comes back from
 * ScheduleActivity into onActivityResult, passes through openTimePicker and lands in setDateTime.
 * addSchedule needs that date before it checks notification permission and calls insertSchedule.
 * onResume rebuilds the preview through refresh each time, and onPause releases the player and
 * sets pauseVideoOnCreate so the rebuilt player starts paused.
 */
package com.ixvofen.pinreel.ui.schedule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.NotificationPermissionHelper;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.repositories.ScheduleRepository;
import com.ixvofen.pinreel.services.ScheduleService;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class AddScheduleActivity extends AppCompatActivity {
    /**
     * Request code passed to ScheduleActivity and matched again in onActivityResult to recognise
     * the date result.
     */
    public static final int RESULT_SELECT_DATE_DIALOG = 8769;
    Activity activity;
    Context context;
    Toolbar toolbar;
    ImageView playBtn;
    ExoPlayer exoPlayer;
    /**
     * Set in onPause; setupVideo reads it so that a player rebuilt on resume is paused right after
     * starting and the play icon is shown.
     */
    boolean pauseVideoOnCreate = false;
    /**
     * Guards togglePlay: false while setupVideo is building the player, true once play() has been
     * issued.
     */
    boolean exoplayerReady = false;
    FrameLayout vidContainer; //a frame whose size is adjusted to the video's aspect ratio
    EditText captionView;
    TextView dateBtn;
    ImageView imageViewer;
    FrameLayout videoViewRoot;
    SurfaceView videoView;
    MaterialCardView card;
    LoadingDialog loadingDialog;
    MaterialButton doneBtn;
    NotificationPermissionHelper notificationPermissionHelper;
    Uri videoUri;
    /**
     * Stays null until a time is picked; addSchedule refuses to continue while it is null.
     */
    Date selectedPostDate = null;
    /**
     * Null when the Intent has no keywords extra or its JSON fails to parse; it is passed to the
     * Schedule as it is.
     */
    List<String> keywords = null;
    ScheduleService scheduleService;

    /**
     * Returns without starting anything when videoUri is null. The keywords are sent as a JSON
     * array string that onCreate turns back into a list.
     */
    public static void open(Context context, Uri videoUri, List<String> keywords, String caption) {
        if (videoUri == null) return;
        Intent intent = new Intent(context, AddScheduleActivity.class);
        intent.putExtra("videoUri", videoUri.toString());
        intent.putExtra("caption", caption);
        intent.putExtra("postKeywords", Decoder.toStringArrayJson(keywords).toString());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        activity = this;
        context = this;

        scheduleService = new ScheduleService(context);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.schedule);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //play btn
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
        videoViewRoot.setVisibility((View.GONE));
        videoView = findViewById(R.id.videoView);
        //video card view
        card = findViewById(R.id.card);

        loadingDialog = new LoadingDialog(context, getString(R.string.scheduling_post));

        captionView = findViewById(R.id.captionView);
        dateBtn = findViewById(R.id.dateBtn);
        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date screen for a result; the picked day comes back in
                // onActivityResult under this same request code.
                ScheduleActivity.open(activity, RESULT_SELECT_DATE_DIALOG);
            }
        });

        doneBtn = findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSchedule();
            }
        });

        notificationPermissionHelper = new NotificationPermissionHelper(this);

        // A parse failure is only printed, which leaves keywords null.
        if (getIntent().hasExtra("postKeywords")) {
            String keywordsJson = getIntent().getStringExtra("postKeywords");
            try {
                keywords = Decoder.toStringArrayList(keywordsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("caption")) {
            String caption = getIntent().getStringExtra("caption");
            captionView.setText(caption);
        }

        // Without a media URI there is nothing to preview or save, so the screen closes; videoUri
        // stays null, so onResume skips refresh.
        if (getIntent().hasExtra("videoUri")) {
            videoUri = Uri.parse(getIntent().getStringExtra("videoUri"));
        } else finish();


    }

    public void addSchedule() {
        if (selectedPostDate == null) {
            InfoDialog.show(context, R.string.set_schedule_date, true);
            return;
        }
        // insertSchedule is reached only through the helper's success callback, so nothing is
        // saved until that callback fires.
        notificationPermissionHelper.checkNotificationPermission(true, new OnDoneListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                insertSchedule();
            }
        });

    }

    /**
     * Builds the Schedule from the selected date, the current caption text and the keywords. It
     * hands the Schedule to ScheduleService together with a File built from the URI's path, so the
     * URI must carry a filesystem path. Both callbacks post their dialog work through
     * AppExecutors.xMain.
     */
    public void insertSchedule() {
        Schedule schedule = new Schedule();
        schedule.postDate = selectedPostDate;
        schedule.caption = captionView.getText().toString();
        schedule.keywords = keywords;

        loadingDialog.show();
        scheduleService.insertSchedule(schedule, new File(videoUri.getPath()), new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long scheduleId) {
                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ScheduleRepository.invalidate(context);
                        // The confirmation shows the post date formatted by Utils; the activity
                        // finishes when this dialog is cancelled.
                        InfoDialog.show(context, getString(R.string.schedule_done), getString(R.string.schedule_done_desc, Utils.formatDateTime(schedule.postDate, context)), new InfoDialog.Callback() {
                            @Override
                            public void onCancel(Object object) {
                                finish();
                            }
                        }, true);
                    }
                });
            }

            @Override
            public void onFailure(String e) {
                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The failure message becomes the dialog's text and the screen stays open,
                        // so the user can try again.
                        InfoDialog.show(context, e, null, null, true);
                    }
                });
            }
        });
    }

    //update card with new data
    public void refresh() {
        // Returns early when the context is no longer valid. The renderer is chosen by the MIME
        // type that FileUtils reports: mp4 goes to the player, gif goes to Glide's GIF loader, and
        // anything else is loaded as a still image.
        if (!Utils.isContextValid(context)) return;
        //detect media type
        //render media to views based on it's type


        if (FileUtils.getMimeType(context, videoUri).equalsIgnoreCase("mp4")) {
            setupVideo();
        } else if (FileUtils.getMimeType(context, videoUri).equalsIgnoreCase("gif")) {
            setupGif();
        } else {
            setupImage();
        }
    }

    public void setupImage() {
        imageViewer.setVisibility(View.VISIBLE);
        videoViewRoot.setVisibility((View.GONE));
        Glide.with(context)
                .load(videoUri)
                .into(imageViewer);
    }

    public void setupGif() {
        imageViewer.setVisibility(View.VISIBLE);
        videoViewRoot.setVisibility((View.GONE));
        Glide.with(context).asGif().load(videoUri).into(imageViewer);
    }

    public void setupVideo() {
        //create an exoPlayer to play videos
        imageViewer.setVisibility(View.GONE);
        videoViewRoot.setVisibility((View.VISIBLE));
        // Cleared while the new player is built so that togglePlay ignores taps during setup.
        exoplayerReady = false;

        exoPlayer = new ExoPlayer.Builder(context, getRenderFactory()).build();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);//repeat video
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The video size is only known once the player reaches STATE_READY, so the frame
                // is resized here and not right after prepare().
                if (playbackState == Player.STATE_READY) {
                    //Apply Aspect Ratio
                    applyAspectRatio(vidContainer, exoPlayer);
                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                error.printStackTrace();
            }
        });
        exoPlayer.setVideoSurfaceView(videoView);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        exoPlayer.setMediaItem(mediaItem);
        // Playback is requested at once; when pauseVideoOnCreate is set it is paused immediately
        // below, so a resumed screen shows a still frame with the play icon.
        exoPlayer.prepare();
        exoPlayer.play();
        playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
        exoplayerReady = true;
        if (pauseVideoOnCreate) {
            exoPlayer.pause();
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    public DefaultRenderersFactory getRenderFactory() {
        // Decoder fallback lets ExoPlayer try another decoder when the preferred one fails to
        // initialise.
        return new DefaultRenderersFactory(context.getApplicationContext()).setEnableDecoderFallback(true);
    }

    //method to toggle pause-play
    public void togglePlay() {
        // Taps are ignored until setupVideo has created the player and marked it ready. The icon
        // shows the action the next tap will perform: the play arrow while paused, the pause icon
        // while playing.
        if (exoPlayer == null) return;
        if (!exoplayerReady) return;
        if (exoPlayer.isPlaying()) {
            //pause exoplayer
            exoPlayer.pause();
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            //play exoplayer
            exoPlayer.play();
            playBtn.setImageResource(R.drawable.ic_pause_white_24dp);

        }
    }

    // apply aspect ratio
    private void applyAspectRatio(FrameLayout layout, ExoPlayer exoPlayer) {
        Format format = exoPlayer.getVideoFormat();
        if (format == null) return;
        // Width over height; for example, 1920x1080 gives about 1.78.
        float aspectRatio = (float) format.width / format.height;
        //check aspect ratio
        Display phone = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        phone.getSize(size);
        int width = size.x;
        int height = size.y;
        float phoneAspectRatio = (float) width / height;
        // Only a video that is wider for its height than the screen gets fitted. For example, on a
        // 1080x2340 portrait screen (ratio about 0.46) a 1.78 video takes this branch, and a frame
        // measured at 1080 px wide gets a height of 1080 / 1.78 ≈ 607 px. A video with a ratio at
        // or below 1 that is still wider than the screen has its width set from the measured
        // height instead.
        if (aspectRatio > phoneAspectRatio) {
            Log.d("vid", "applying " + aspectRatio + "aspectRatio");
            if (aspectRatio > 1) {
                layout.getLayoutParams().height = Math.round(layout.getMeasuredWidth() / aspectRatio);
            } else
                layout.getLayoutParams().width = Math.round(layout.getMeasuredHeight() * aspectRatio);
            layout.requestLayout();
        } else {
            Log.d("vid", "applying usual aspectRatio");
            // Otherwise the frame is reset to fill its parent, centred.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);
        }
    }

    public void openTimePicker(Date date) {
        // The picked hour and minute are written onto the chosen day, which keeps that day's
        // seconds and milliseconds, and the result goes to setDateTime. The dialog opens at 12:00
        // in 12-hour mode.
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);


                setDateTime(calendar.getTime());
            }
        }, 12, 0, false);
        mTimePicker.show();
    }

    //update card's post date and it's view
    public void setDateTime(Date date) {
        this.selectedPostDate = date;
        // The button's text also serves as the display of the chosen date and time.
        this.dateBtn.setText(Utils.formatDateTime(date, context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for the date request is handled. The date arrives as epoch
        // milliseconds, and the current time is only getLongExtra's default.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_SELECT_DATE_DIALOG) {
            if (intent.hasExtra("date")) {
                openTimePicker(new Date(intent.getLongExtra("date", new Date().getTime())));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the preview, and for videos a fresh player, is rebuilt each
        // time the screen comes back.
        if (videoUri != null)
            refresh();
    }

    @Override
    protected void onPause() {
        // The player is released rather than paused, and pauseVideoOnCreate makes the one rebuilt
        // in onResume start out paused.
        if (exoPlayer != null)
            exoPlayer.release();
        pauseVideoOnCreate = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (exoPlayer != null)
            exoPlayer.release();
        super.onDestroy();
    }
}
