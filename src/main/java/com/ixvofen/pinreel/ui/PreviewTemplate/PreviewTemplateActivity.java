/*
 * Shows a preview of one design template before the user edits it: a static image first, replaced
 * by a looping video once the video's first frame renders. The static open method packs the
 * template's design fields into intent extras, and onCreate reads those same keys back and passes
 * them to refresh. refresh sizes the card to the design's aspect ratio, schedules the image load
 * and starts the video. The showImage flag is shared between the delayed image load and the player
 * listener so a late image load cannot cover a video that is already playing. The "use template"
 * button either sends non-premium users to the premium screen for premium templates or opens the
 * editor with designId.
 */
package com.ixvofen.pinreel.ui.PreviewTemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.services.DesignService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.dialogs.TemplatePremiumDialog;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.CacheDataSourceFactory;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

public class PreviewTemplateActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    DesignService designService;
    ImageView img;
    ConstraintLayout back;
    LinearLayout premium;
    MaterialCardView card;
    Toolbar toolbar;
    MaterialButton useTemplateBtn, shareBtn;
    Long designId;
    boolean isPremium = false;

    ExoPlayer exoPlayer;
    SurfaceView videoView;
    boolean showImage = true;


    /**
     * Starts the preview for a template, or does nothing if the template has no design. The extra
     * keys written here must match the ones read in onCreate, and onCreate closes the screen if
     * "designId" is absent.
     */
    public static void open(Context context, Template template) {
        Design design = template.getDesign();
        if (design == null) return;
        Intent intent = new Intent(context, PreviewTemplateActivity.class);
        intent.putExtra("title", design.getName(context));
        intent.putExtra("size", design.getSize());
        intent.putExtra("prevPngUrl", design.prevPngUrl);
        intent.putExtra("prevMp4Url", design.prevMp4Url);
        intent.putExtra("prevMp4HdUrl", design.prevMp4HdUrl);
        intent.putExtra("designId", design.id);
        intent.putExtra("isPremium", template.premium);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_template);

        activity = this;
        context = this;

        designService = new DesignService(context);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        img = findViewById(R.id.image);
        back = findViewById(R.id.back);
        premium = findViewById(R.id.premium);
        videoView = findViewById(R.id.videoView);
        card = findViewById(R.id.card);
        useTemplateBtn = findViewById(R.id.useTemplateBtn);
        // A premium template for a user without premium opens the premium screen and keeps this
        // preview open underneath. Otherwise the editor opens and this activity finishes, so going
        // back from the editor skips the preview.
        useTemplateBtn.setOnClickListener(view -> {
            if (isPremium && !UserService.isPremium(context)) {
                PremiumActivity.openActivity(context, 0);
                return;
            } else {
                EditActivity.openActivity(context, designId);
                finish();
            }
        });

        // Without a design id there is nothing to preview or edit, so the activity closes
        // immediately.
        if (getIntent().hasExtra("designId")) {
            designId = getIntent().getLongExtra("designId", 0);
            int size = getIntent().getIntExtra("size", 0);
            String prevPngUrl = getIntent().getStringExtra("prevPngUrl");
            String prevMp4Url = getIntent().getStringExtra("prevMp4Url");
            String prevMp4HdUrl = getIntent().getStringExtra("prevMp4HdUrl");
            isPremium = getIntent().getBooleanExtra("isPremium", false);
            refresh(size, getIntent().getStringExtra("title"), prevPngUrl, prevMp4Url, prevMp4HdUrl, isPremium);
            Log.v("design", "id: " + designId);
            Log.v("design", "prevPngUrl: " + prevPngUrl);
            Log.v("design", "prevMp4Url: " + prevMp4Url);
        } else {
            finish();
        }


    }

    /**
     * Sets the premium badge, the card ratio, a delayed image load and the video. The badge shows
     * only when the template is premium and the user is not.
     */
    public void refresh(int sizeId, String title, String prevPngUrl, String prevMp4Url, String prevMp4HdUrl, boolean isPremium) {
        if (!Utils.isContextValid(context)) return;
        if (isPremium && !UserService.isPremium(context))
            premium.setVisibility(View.VISIBLE);
        else premium.setVisibility(View.GONE);
        // Size ids are one-based but the Config size arrays are zero-based, so size id 1 reads
        // index 0.
        setRatio(sizeId - 1);
        // The image load waits 100 ms and is skipped if the video has already rendered its first
        // frame by then, which keeps the still image from being drawn over the playing video.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showImage) return;
                if (!Utils.isContextValid(context)) return;
                Glide.with(context)
                        .asBitmap()
                        .load(prevPngUrl)
                        .apply(new RequestOptions()
                                .override(Target.SIZE_ORIGINAL))
                        .transition(BitmapTransitionOptions.withCrossFade(100))
                        .into(img);
            }
        }, 100);

        // The HD video is preferred over the standard one. If both are null no player is created
        // and only the still image is shown.
        if (prevMp4HdUrl != null) {
            setupVideo(prevMp4HdUrl);
        } else if (prevMp4Url != null) {
            setupVideo(prevMp4Url);
        }

    }

    /**
     * Builds a looping player on videoView that streams through a cache-backed data source. The
     * still image stays visible until the first video frame is rendered.
     */
    public void setupVideo(String url) {
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer.addListener(new Player.Listener() {
            // The first rendered frame hides the image and clears showImage, which cancels any
            // image load still waiting in refresh.
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                if (videoView != null) {
                    img.setVisibility(View.GONE);
                    showImage = false;
                }
            }

            // Playback errors are only logged, so the still image stays as the preview.
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Log.v("exovid", "PlaybackException:-->" + error.getErrorCodeName());
                error.printStackTrace();
            }
        });

        Uri uri = Uri.parse(url);
        exoPlayer.setVideoSurfaceView(videoView);
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // The cache key is the URI path alone, so two URLs that differ only in their query string
        // share one cache entry.
        mediaItemBuilder.setCustomCacheKey(uri.getPath());
        mediaItemBuilder.setUri(uri);
        // Every read goes through the data source from CacheDataSourceFactory, so once a video is
        // cached it can be replayed without downloading it again.
        ProgressiveMediaSource mediaSourceFactory = new ProgressiveMediaSource.Factory(CacheDataSourceFactory.buildCacheDataSourceFactory(context)).createMediaSource(mediaItemBuilder.build());
        exoPlayer.setMediaSource(mediaSourceFactory);
        // The player is stopped and rewound to the start before prepare, then play begins from
        // position 0.
        exoPlayer.pause();
        exoPlayer.seekTo(0);
        exoPlayer.prepare();
        exoPlayer.play();
    }

    /**
     * Gives the card the design's width-to-height ratio. The size argument is a zero-based index
     * into Config.DESIGN_SIZES_WIDTH and DESIGN_SIZES_HEIGHT.
     */
    public void setRatio(int size) {
        //Dynamically set view ratio
        ConstraintSet set = new ConstraintSet();
        set.clone(back);
        // Wide or square designs use "H," so the card's height is derived from its width. Tall
        // designs use "W," so the width is derived from the height. For example, width 1080 and
        // height 1920 produce "W,1080:1920".
        if (Config.DESIGN_SIZES_WIDTH[size] >= Config.DESIGN_SIZES_HEIGHT[size]) {
            set.setDimensionRatio(card.getId(), "H," + Config.DESIGN_SIZES_WIDTH[size] + ":" + Config.DESIGN_SIZES_HEIGHT[size]);
        } else {
            set.setDimensionRatio(card.getId(), "W," + Config.DESIGN_SIZES_WIDTH[size] + ":" + Config.DESIGN_SIZES_HEIGHT[size]);
        }
        set.applyTo(back);
    }

    /**
     * Offers a choice for a premium template. Continuing anyway opens the editor and closes the
     * preview, going premium opens the premium screen with 1, and cancelling leaves the preview as
     * it is.
     */
    public void showPremiumDialog() {
        TemplatePremiumDialog dialog = new TemplatePremiumDialog(activity, new TemplatePremiumDialog.Callback() {
            @Override
            public void continueAnyway(Object data) {
                EditActivity.openActivity(context, designId);
                finish();
            }

            @Override
            public void onGoPremium(Object data) {
                PremiumActivity.openActivity(activity, 1);
            }

            @Override
            public void onCancel(Object data) {

            }
        }, "");
        dialog.show();

    }


    /**
     * The player is released before the activity tears down so its decoder and network resources
     * are freed.
     */
    @Override
    protected void onDestroy() {
        if (exoPlayer != null)
            exoPlayer.release();
        super.onDestroy();
    }
}
