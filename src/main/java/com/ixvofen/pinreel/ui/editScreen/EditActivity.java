/*
 * The video-design editor screen: it shows a design on an animated GL surface, edits it through a
 * property editor, timeline seek bar, bottom sheets and toolbar, and exports, shares or saves it
 * through the view model. The intent extras choose how the view model loads the design, and the
 * view model reports loading, rendering, saving and music changes back through its callback. The
 * state field (home, element, timeline, export) is shared by the selection callbacks, the property
 * editor callbacks and refreshMenuBtns, which turns it into toolbar visibility. A render, share or
 * save pauses drawing and sets a renderer flag, and the view model's finish or error callbacks
 * undo both. onDestroy nulls most fields, which is why many callbacks check for null before they
 * act.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.model.LottieCompositionCache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.AnimationSurface;
import com.ixvofen.pinreel.FilterPack;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.StaticSizes;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.arg.RenderArg;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.engines.VideoEngine;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.entities.Media;
import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.helpers.BitmapDiskCache;
import com.ixvofen.pinreel.helpers.ColorHelper;
import com.ixvofen.pinreel.helpers.FileExporter;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.objects.ElementProperty;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.timeline.TimelineSeekBar;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.RenderingDialog;
import com.ixvofen.pinreel.ui.dialogs.ContainsPremiumElementsDialog;
import com.ixvofen.pinreel.ui.dialogs.EnterTextDialog;
import com.ixvofen.pinreel.ui.dialogs.SavePremiumDialog;
import com.ixvofen.pinreel.ui.editScreen.addElements.AddElementsActivity;
import com.ixvofen.pinreel.ui.editScreen.editor.EditorLayout;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.ExportScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.RemoveWatermarkScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SizeSelectScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.exportImageScreen.ExportImageScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen.LayerScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.musicScreen.MusicScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.recolorScreen.RecolorScreen;
import com.ixvofen.pinreel.ui.editScreen.exportPremium.PremiumExportActivity;
import com.ixvofen.pinreel.ui.editScreen.musicImport.ImportMusicSheet;
import com.ixvofen.pinreel.ui.editScreen.musicfinder.AddMusicSheet;
import com.ixvofen.pinreel.ui.editScreen.settings.SettingsSheet;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;
import com.ixvofen.ratebolt.RateBolt;
import com.ixvofen.ratebolt.RateView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds views, sheets and dialogs as package-private fields. onCreate fills them, the anonymous
 * callbacks read them, and onDestroy releases and nulls them.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Keys for intent extras read in onCreate. KEY_DESIGN_OPEN_TYPE decides which of the id, share
     * URL or slug extras is read. With no open type, a new design is made, sized by
     * KEY_DESIGN_SIZE and the custom width and height when those are present.
     */
    public static final String KEY_DESIGN_ID = "key_design_id";
    public static final String KEY_DESIGN_TEMPLATE_SLUG = "key_design_template_slug";
    public static final String KEY_DESIGN_OPEN_TYPE = "key_design_open_type";
    public static final String KEY_DESIGN_SHARE_URL = "key_design_share_url";
    public static final String KEY_DESIGN_ISMY = "key_design_is_my";
    public static final String KEY_DESIGN_CUSTOM_W = "key_design_custom_w";
    public static final String KEY_DESIGN_CUSTOM_H = "key_design_custom_h";
    public static final String KEY_DESIGN_SIZE = "key_design_size";
    public static final String KEY_TEMPLATE_MODE = "key_template_mode";

    /**
     * Request codes used with startActivityForResult and the media picker, and matched in
     * onActivityResult. RESULT_GO_PREMIUM_SCREEN has a branch there that takes no action.
     */
    public static final int RESULT_GO_PREMIUM = 4751;
    public static final int RESULT_GO_PREMIUM_SCREEN = 4753;
    public static final int RESULT_OPEN_ELEMENTS = 7495;
    public static final int RESULT_OPEN_MEDIA_WIZARD = 6547;
    public static final int RESULT_REPLACE_ELEMENTS = 4217;
    public static final int RESULT_SHARE_DIALOG = 8769;

    /**
     * Values of KEY_DESIGN_OPEN_TYPE. OPEN_ID is also the default read back when the extra holds
     * no int.
     */
    public static final int OPEN_ID = 0;
    public static final int OPEN_SHAREURL = 1;
    public static final int OPEN_SLUG = 2;
    /**
     * Follows the timeline: it plays, pauses and seeks along with the surface. onDestroy sets it
     * to null, so pause, onResume and onPause check for null first.
     */
    MusicPlayer musicPlayer = new MusicPlayer();
    LoadingDialog downloadDialog;
    DurationDialog durationDialog;
    BillingClientLifecycle billingClientLifecycle;
    Button exportMenuItem;
    AppCompatImageButton deleteMenuItem;
    AppCompatImageButton arrangeForwardMenuItem;
    AppCompatImageButton arrangeBackMenuItem;
    RecyclerView homeBtnList;
    HomeButtonAdapter homeButtonAdapter;
    Group homeGroup;
    AppCompatImageButton duplicateItem;
    AppCompatImageButton moreItem;
    ImageView zoomBackBtn;
    TextView zoomView;
    RateView rateView;
    LinearLayout parentContainer;
    View badgeUnsaved;
    EditViewModel viewModel;
    FileExporter fileExporter;
    LoadingDialog loadingDialog;
    AppCompatActivity activity;
    Context context;
    AddMusicSheet addMusicSheet;
    Analytics analytics;
    ImportMusicSheet importMusicSheet;
    SettingsSheet settingsSheet;
    MenuSheet menuSheet;
    ConstraintLayout toolbar;
    /**
     * The GL SurfaceView
     */
    AnimationSurface animationSurface;
    EditorLayout propertyHolder;
    RelativeLayout propertyHolderScroll;
    TimelineSeekBar timelineSeekBar;
    ConstraintLayout elementBottomSheet;
    ConstraintLayout importMusicBottomSheet;
    ConstraintLayout musicBottomSheet;
    PrefDao prefDao;
    /**
     * True from the start of a render or file share until its finish or error callback. render
     * returns at once while it is set, and onResume leaves drawing paused while it is set.
     */
    boolean isRendering = false;
    CoordinatorLayout coordinatorLayoutBase;
    AppCompatImageButton saveMenuItem;
    RenderingDialog renderDialog;
    RelativeLayout saveLayout;
    AppCompatImageButton undoBtn;
    AppCompatImageButton redoBtn;
    AppCompatImageButton backBtn;
    AppCompatImageButton doneBtn;
    ConstraintLayout root;
    /**
     * Values of state. refreshMenuBtns treats any value other than element, timeline or export as
     * home. In STATE_TIMELINE a selection on the surface keeps the layers screen open instead of
     * switching to the element editor.
     */
    static final int STATE_EXPORT = 0;
    static final int STATE_ELEMENT = 1;
    static final int STATE_HOME = 2;
    static final int STATE_TIMELINE = 3;
    int state = STATE_HOME;
    /**
     * Read once in onCreate and passed to the default image set-up of ImageProperty.
     */
    boolean hasSmallRam;

    // Loads the native image processing library
    static {
        // The catch covers Error because a failed native load throws UnsatisfiedLinkError, which
        // is an Error. The class still loads and the failure is logged and reported to
        // Crashlytics.
        try {
            System.loadLibrary("NativeImageProcessor");
        } catch (Error | Exception e) {
            Log.e("ndk", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * onCreate sets up the helpers, views and every callback, and only then starts loading the
     * design from the intent. Anything the view model reports during loading therefore already has
     * a callback and views to land on. The "loading" dialog shown here stays up until
     * onAssetsLoaded or onAssetWizardDone dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is locked to portrait, and the media pickers later restrict themselves to
        // portrait as well.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit);
        context = this;
        activity = this;
        // The helper singletons below receive the application context, not the activity.
        hasSmallRam = Mem.hasSmallRam(this);
        Mem.logMemory();
        StaticSizes.init(context.getApplicationContext());
        FontManager.init(context.getApplicationContext());
        ColorHelper.init(context.getApplicationContext());
        // Sets up the default image with the small-RAM flag. onDestroy recycles it with
        // RECYCLE_DEFAULT_IMG.
        ImageProperty.INIT_DEFAULT_IMG(context.getApplicationContext(), hasSmallRam);
        BitmapDiskCache.init(context.getApplicationContext());

        // ViewModel
        viewModel = ViewModelProviders.of(this).get(EditViewModel.class);

        //Filters
        FilterPack.initialise(context.getApplicationContext());

        //Analytics
        analytics = new Analytics(context.getApplicationContext());

        //Toolbar
        toolbar = findViewById(R.id.toolbar);

        //Shared prefs
        prefDao = new PrefDao(context.getApplicationContext());

        // Tapping the zoom label or the back arrow both reset the zoom. onZoom shows these two
        // views only while the zoom is not 100.
        zoomView = findViewById(R.id.zoom);
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationSurface.resetZoom();
            }
        });

        zoomBackBtn = findViewById(R.id.zoomBackBtn);
        zoomBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationSurface.resetZoom();
            }
        });

        // Coordinator holding the bottom sheets
        coordinatorLayoutBase = findViewById(R.id.coordinateBottomSheet);

        // Initialise UI Components
        homeGroup = findViewById(R.id.homeGroup);

        // The root layout is cloned into a ConstraintSet by refreshProperyEditor to change the
        // editor panel's height.
        root = findViewById(R.id.root);
        //Rendering dialog
        renderDialog = new RenderingDialog(context, getString(R.string.generating_video), new OnDoneListener() {
            @Override
            public void onSuccess(Object obj) {
                // The cancel action of the render dialog asks the view model to stop the render.
                viewModel.cancelRender();
            }
        });

        //Loading dialog
        loadingDialog = new LoadingDialog(context, getString(R.string.loading));
        // The tag tells apart why the dialog is open. Cancelling "loading" (startup or applying
        // wizard media) closes the editor, cancelling "save" only hides the dialog, and a null tag
        // is ignored.
        loadingDialog.setCallback(new LoadingDialog.Callback() {
            @Override
            public void onCancel(String tag) {
                if (tag == null) return;
                if (tag.equals("loading")) {
                    finish();
                } else if (tag.equals("save")) {
                    loadingDialog.dismiss();
                }
            }
        });
        // Shown before the design starts loading. Cancelling it closes the activity, as set in the
        // callback above.
        loadingDialog.show("loading");

        //Loading dialog
        downloadDialog = new LoadingDialog(context, getString(R.string.downloading_music));

        //Duration Dialog
        durationDialog = new DurationDialog(context, new DurationDialog.Callback() {
            @Override
            public void onDone(int seconds) {
                // A new duration marks the design edited and moves the timeline's end to the
                // design's new end time.
                viewModel.setDesignDuration(seconds);
                viewModel.edit();
                timelineSeekBar.setMaxValue(viewModel.getDesign().getEndMs());
            }
        });

        timelineSeekBar = findViewById(R.id.timeline);
        // The timeline drives the surface, the property editor and the music.
        timelineSeekBar.setCallback(new TimelineSeekBar.Callback() {
            @Override
            public void onScroll(int newProgress, boolean userScrolled) {
                // Only user scrolls move the surface and property editor. Progress set from code,
                // as in the surface's onPlaying, already comes from the surface.
                if (userScrolled) {
                    animationSurface.setTimeMs(newProgress);
                }
                if (propertyHolder != null) {
                    if (userScrolled)
                        propertyHolder.onPlaying(newProgress);
                }
                // Music is seeked on every scroll. The isPlaying flag decides whether it keeps
                // playing from the new position.
                musicPlayer.seekTo(newProgress, timelineSeekBar.isPlaying);
            }

            @Override
            public void onElementMove(int newProgress, boolean userScrolled) {
                // Dragging a block or its clip edges on the timeline changes the start, clip start
                // or clip end of the element selected on the surface. Only user drags apply.
                if (userScrolled)
                    animationSurface.setCurrentElementStartsAt(newProgress);
            }

            @Override
            public void onElementClipStartMove(int newProgress, boolean userScrolled) {
                if (userScrolled)
                    animationSurface.setCurrentElementClipStart(newProgress);
            }

            @Override
            public void onElementClipEndMove(int newProgress, boolean userScrolled) {
                if (userScrolled)
                    animationSurface.setCurrentElementClipEnd(newProgress);
            }

            // Play and pause always start and stop the surface and the music together.
            @Override
            public void onPlay() {
                animationSurface.play();
                musicPlayer.play();
            }

            @Override
            public void onPause() {
                animationSurface.pause();
                musicPlayer.pause();
            }

            @Override
            public void onDurationTap() {
                // The same duration dialog as the HOME_DURATION button, preset to the design's
                // current duration.
                durationDialog.show(viewModel.getDesign().getDuration());
            }
        });

        // Initialise OpenGL View
        animationSurface = findViewById(R.id.baseSurface);
        // The surface reports playback progress and gesture edits.
        animationSurface.setCallback(new AnimationSurface.Callback() {
            @Override
            public void onPlaying(int frameMs) {
                // Progress is posted with runOnUiThread, so the timeline and editor views are only
                // touched on the UI thread. Both fields are null-checked because onDestroy clears
                // them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timelineSeekBar != null) {
                            timelineSeekBar.setProgress(frameMs);
                        }

                        if (propertyHolder != null) {
                            propertyHolder.onPlaying(frameMs);
                        }
                    }
                });
            }

            @Override
            public void onEditElement(int editedElementIndex) {
                // A move or resize made on the surface is handed to the undo engine as an edit of
                // the selected element.
                viewModel.undoEngine.onSelectedElementEdited();
            }
        });
        animationSurface.setOnSelectedListener(new AnimationSurface.OnSelectedListener() {
            @Override
            public void onSelectedElement(DesignElement selectedElement) {
                // In timeline state only the layers screen is told about the selection and the
                // toolbar is refreshed. Otherwise the editor switches to element state, opens that
                // element's editor in place of the home buttons, marks the design edited and
                // pauses playback.
                if (state == STATE_TIMELINE) {
                    propertyHolder.onElementSelected(selectedElement);
                    refreshMenuBtns();
                } else {
                    state = STATE_ELEMENT;
                    propertyHolder.openElement(selectedElement, viewModel.getDesign());
                    homeGroup.setVisibility(View.GONE);
                    propertyHolder.setVisibility(View.VISIBLE);
                    refreshMenuBtns();
                    viewModel.edit();
                    viewModel.onSelectedElement();
                    pause();
                }
            }


            @Override
            public void onSelectedWatermark() {
                // Tapping the watermark opens the removal screen without changing state. Its
                // action opens the premium screen with argument 0.
                propertyHolder.openRemoveWatermark(new RemoveWatermarkScreen.Callback() {
                    @Override
                    public void opnePremium() {
                        PremiumActivity.openActivity(context, 0);
                    }
                });
                pause();
            }

            @Override
            public void onSelectProperty(Property prop) {
                // A property tapped on the surface opens only when the selection is an
                // AnimationElement. The last argument is false here and true when goToNextText
                // jumps to the next text.
                if (animationSurface.getSelectedElement() instanceof AnimationElement) {
                    propertyHolder.openElementProperty(viewModel.getDesign(), (AnimationElement) animationSurface.getSelectedElement(), prop, false);
                }
            }

            @Override
            public void onSelectedBackground() {
                // The background editor opens while state stays home, so refreshMenuBtns keeps the
                // home toolbar (save, export, more) on screen.
                state = STATE_HOME;
                propertyHolder.openBackground(viewModel.getDesign().getBackground());
                homeGroup.setVisibility(View.GONE);
                propertyHolder.setVisibility(View.VISIBLE);
                refreshMenuBtns();
                viewModel.onSelectedBackground();
            }

            @Override
            public void onAllDeselected() {
                // In timeline state the layers screen stays open and only clears its selection.
                // Otherwise every editor screen closes, the home buttons and timeline come back,
                // and state returns to home.
                if (state == STATE_TIMELINE) {
                    propertyHolder.onElementsDeselected();
                    refreshMenuBtns();
                } else {
                    state = STATE_HOME;
                    propertyHolder.closeAllScreens();
                    homeGroup.setVisibility(View.VISIBLE);
                    propertyHolder.setVisibility(View.GONE);
                    timelineSeekBar.setVisibility(View.VISIBLE);
                    refreshMenuBtns();
                }
            }

            @Override
            public void onZoom(int zoomPercentage) {
                // At 100 the toolbar returns and the zoom controls hide. Otherwise the toolbar is
                // made INVISIBLE, which keeps its space in the layout, and the label reads for
                // example "x150" for 150.
                if (zoomPercentage == 100) {
                    zoomView.setVisibility(View.GONE);
                    zoomBackBtn.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.INVISIBLE);
                    zoomBackBtn.setVisibility(View.VISIBLE);
                    zoomView.setVisibility(View.VISIBLE);
                    zoomView.setText("x" + zoomPercentage);
                }
            }
        });
        // The surface draws with the view model's renderer. render, save and share toggle that
        // same renderer's rendering flags.
        animationSurface.setRenderer(viewModel.getRenderer());

        propertyHolderScroll = findViewById(R.id.propertyEditorScroll);
        propertyHolder = findViewById(R.id.propertyEditor);
        // The property editor starts hidden. It appears when an element, the background or a home
        // screen is opened.
        propertyHolder.setVisibility(View.GONE);
        propertyHolder.init(this, viewModel);
        propertyHolder.setCallback(new EditorLayout.Callback() {
            @Override
            public void onScreenChange(EditorScreen screen) {
                // The panel height and timeline visibility follow the new screen. A null screen
                // with no selected element means home: state becomes home but visibility is left
                // as it is. Any other case shows the editor in place of the home buttons.
                refreshProperyEditor(screen);
                propertyHolderScroll.requestLayout();

                // Home screen
                if (screen == null && viewModel.getDesign().getSelectedElementIndex() == null) {
                    state = STATE_HOME;
                } else {
                    homeGroup.setVisibility(View.GONE);
                    propertyHolder.setVisibility(View.VISIBLE);
                }
                refreshMenuBtns();
            }

            @Override
            public void onClose() {
                // Closing the editor clears the selection and returns to the home buttons and
                // toolbar.
                animationSurface.deselectAll();
                homeGroup.setVisibility(View.VISIBLE);
                propertyHolder.setVisibility(View.GONE);
                state = STATE_HOME;
                refreshMenuBtns();
            }

            @Override
            public void onDeleteCurrentElement() {
                // Deletes the selected elements on the design itself and clears the surface's
                // selection.
                viewModel.getDesign().deleteSelectedElements();
                animationSurface.deselectAll();
            }

            @Override
            public void openAddElementsScreen(int elementCategory) {
                // The element picker returns through onActivityResult under RESULT_OPEN_ELEMENTS.
                // After launch, a toast shows the free memory in MB when RAM is low.
                AddElementsActivity.openActivityForResult(activity, RESULT_OPEN_ELEMENTS, elementCategory);

                Mem.logMemory();
                if (Mem.hasLowRam()) {
                    Toast.makeText(context, getString(R.string.low_ram, Mem.getFreeMemoryMb()), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSelectedElementEdited() {
                viewModel.undoEngine.onSelectedElementEdited();
            }

            @Override
            public int getCurrentTime() {
                // The editor's screens read the current time from the timeline.
                return timelineSeekBar.getValue();
            }

            @Override
            public void onScroll(int newValue, boolean userScrolled) {
                // A scroll inside an editor screen moves the surface and mirrors the time on the
                // timeline, for user scrolls only.
                if (userScrolled) {
                    animationSurface.setTimeMs(newValue);
                    if (timelineSeekBar != null) {
                        timelineSeekBar.setProgress(newValue);
                    }
                }
            }

            @Override
            public void openVideoScreen() {
                // Does nothing until a design is loaded.
                if (viewModel.design == null) return;

                // More than 2 videos means 3 are already placed, so a fourth is refused. With 2
                // placed, a third is still allowed.
                if (viewModel.design.numOfVideos() > 2) {
                    InfoDialog.show(context, R.string.videos_max_3);
                } else {
                    // A new video needs at least 500 MB free.
                    if (!Mem.hasMemoryLeftMb(activity, 500)) {
                        InfoDialog.show(activity, R.string.device_not_enough_ram_video);
                    } else {
                        // The video starts at the timeline's current time and is then selected on
                        // the surface.
                        VideoElement videoElement = viewModel.addVideo(timelineSeekBar.getValue());
                        animationSurface.selectElement(videoElement);
                    }


                }
            }

            @Override
            public void onChangeElement(int index) {
                // The picker's index argument is the element index. The result is applied under
                // RESULT_REPLACE_ELEMENTS to whichever element is selected when it returns.
                AddElementsActivity.openActivityForResult(activity, RESULT_REPLACE_ELEMENTS, index);
            }

            @Override
            public void goToNextText(TextProperty currentTextProperty) {
                // A null result (no next text property) leaves everything as it is.
                ElementProperty nextPropr = viewModel.getDesign().getNextTextProperty(currentTextProperty);
                if (nextPropr == null) return;

                // The jump happens only while an AnimationElement is selected.
                if (animationSurface.getSelectedElement() instanceof AnimationElement) {
                    animationSurface.selectElement(nextPropr.element);

                    // Jumps to the middle of the next element's clip, capped at the design's end.
                    // For example, a middle of 12000 ms in a 10000 ms design lands on 10000 ms.
                    int timeMs = nextPropr.element.getMiddleClipMS(viewModel.design.fps);
                    if (timeMs > viewModel.design.getEndMs()) {
                        timeMs = viewModel.design.getEndMs();
                    }

                    Log.v("textprop", "goto:" + timeMs);
                    animationSurface.setTimeMs(timeMs);
                    if (timelineSeekBar != null) {
                        timelineSeekBar.setProgress(timeMs);
                    }
                    propertyHolder.openElementProperty(viewModel.getDesign(), nextPropr.element, nextPropr.property, true);
                }
            }
        });

        //Button list, the HOME_ tags identify the home buttons
        homeBtnList = findViewById(R.id.homeBtnList);
        // A horizontal row of home buttons. Each EditBtn's tag chooses the action in the click
        // switch below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        homeBtnList.setLayoutManager(layoutManager);
        homeButtonAdapter = new HomeButtonAdapter(activity);
        homeBtnList.setAdapter(homeButtonAdapter);
        List<EditBtn> btns = new ArrayList<>();
        btns.add(new EditBtn(EditBtn.HOME_ADD, activity, R.string.add, R.drawable.ic_add_24dp));
        btns.add(new EditBtn(EditBtn.HOME_LAYERS, activity, R.string.layers, R.drawable.ic_timeline));
        btns.add(new EditBtn(EditBtn.HOME_RESIZE, activity, R.string.resize, R.drawable.ic_resize));
        btns.add(new EditBtn(EditBtn.HOME_MUSIC, activity, R.string.music, R.drawable.ic_baseline_music_note_24));
        btns.add(new EditBtn(EditBtn.HOME_DURATION, activity, R.string.duration, R.drawable.ic_baseline_timer_24));
        btns.add(new EditBtn(EditBtn.HOME_RECOLOR, activity, R.string.recolor, R.drawable.ic_baseline_shuffle_24));
        homeButtonAdapter.setBtns(btns);
        homeButtonAdapter.setClickListener(new HomeButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn btn) {
                // The switch is on the button tag, not the list position, so reordering the list
                // does not change what each button does.
                switch (btn.tag) {
                    case EditBtn.HOME_ADD:
                        propertyHolder.openAddElement();
                        break;
                    case EditBtn.HOME_LAYERS:
                        openTimeline();
                        break;
                    case EditBtn.HOME_RESIZE:
                        // Resizes the design and then makes the surface re-read its size.
                        propertyHolder.openSizeSelect(new SizeSelectScreen.Callback() {
                            @Override
                            public void onSizeChanged(int size, int customW, int customH) {
                                // A size of 0 means custom, using customW and customH.
                                if (size != 0) {
                                    viewModel.setDesignSize(size);
                                } else {
                                    viewModel.setCustomDesignSize(customW, customH);
                                }
                                animationSurface.refreshSize();
                            }
                        }, viewModel.design);
                        break;

                    case EditBtn.HOME_MUSIC:
                        // With no music yet, the music picker sheet opens first. The music screen
                        // below opens in either case.
                        if (!viewModel.design.hasMusic()) {
                            addMusicSheet.openAddMusic();
                        }
                        propertyHolder.openMusic(new MusicScreen.Callback() {
                            @Override
                            public void onOpenMusicSelect() {
                                addMusicSheet.openAddMusic();
                            }

                            @Override
                            public int getCurrentTime() {
                                return timelineSeekBar.getValue();
                            }

                            @Override
                            public void clearMusic() {
                                viewModel.clearMusic();
                            }

                            // The waveform moved or clipped the music: the design has changed, and
                            // the music plays on from its new offset.
                            @Override
                            public void onScroll(int newValue, boolean userScrolled) {
                                viewModel.edit();
                                musicPlayer.seekTo(newValue, timelineSeekBar.isPlaying);
                            }
                        }, viewModel.design);
                        break;

                    case EditBtn.HOME_DURATION:
                        durationDialog.show(viewModel.getDesign().getDuration());
                        break;
                    case EditBtn.HOME_RECOLOR:
                        // A chosen palette is applied to the design by the view model.
                        propertyHolder.openRecolor(new RecolorScreen.Callback() {
                            @Override
                            public void onRecolor(Palette newPalette) {
                                viewModel.recolor(newPalette);
                            }
                        }, viewModel.getDesign());
                        break;
                }
            }
        });

        //Initialise all bottom sheets
        //Add Elements
        elementBottomSheet = findViewById(R.id.elements_bottom_sheet);

        // Add Music
        musicBottomSheet = findViewById(R.id.music_bottom_sheet);
        // Picking a track hands it to the view model and shows the "music" download dialog.
        // onMusicChanged or onErrorChangingMusic dismisses that dialog.
        addMusicSheet = new AddMusicSheet(context, viewModel, musicBottomSheet, new AddMusicSheet.Callback() {
            @Override
            public void addMusic(Music element) {
                // After the view model changes the music, the download dialog opens.
                viewModel.changeMusic(element);
                downloadDialog.show("music");
            }

            @Override
            public void openCustom() {
                importMusicSheet.open(activity);
            }
        });

        importMusicBottomSheet = findViewById(R.id.import_music_bottom_sheet);
        // Imported tracks take the same path as tracks picked from the music sheet.
        importMusicSheet = new ImportMusicSheet(context, viewModel, importMusicBottomSheet, new ImportMusicSheet.Callback() {
            @Override
            public void addMusic(Music element) {
                viewModel.changeMusic(element);
                downloadDialog.show("music");
            }
        });

        //Settings
        NestedScrollView settingsV = findViewById(R.id.settings_bottom_sheet);
        settingsSheet = new SettingsSheet(activity, viewModel, settingsV);
        // When settings close, the surface size and the timeline's end are read again from the
        // design.
        settingsSheet.setOnClosedListener(new SettingsSheet.OnClosedListener() {
            @Override
            public void onClosed() {
                animationSurface.refreshSize();
                timelineSeekBar.setMaxValue(viewModel.getDesign().getEndMs());
            }
        });

        //Initialise Menu
        NestedScrollView menuSheetV = findViewById(R.id.menu_bottom_sheet);
        // The overflow menu's actions go to the save, copy, cover photo, rename and share methods
        // of this activity.
        menuSheet = new MenuSheet(activity, viewModel, menuSheetV);
        menuSheet.setOnClosedListener(new MenuSheet.OnClosedListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onSaveAllBtn() {
                saveAllSizes();
            }

            @Override
            public void overwriteBtn() {
                overwriteDesign();
            }

            @Override
            public void saveAsCopyBtn() {
                saveCopy();
            }

            @Override
            public void setCoverPhoto() {
                setCoverPhotoTime();
            }

            @Override
            public void nameDesignBtn() {
                EnterTextDialog.show(context, getString(R.string.rename_design), getString(R.string.enter_a_design_name), getString(R.string.enter_a_design_name_hint), null, new EnterTextDialog.Callback() {
                    @Override
                    public void onOk(Object obj, String newName) {
                        // The new name is written to the design and marked as an edit. It is not
                        // saved until a save runs.
                        viewModel.design.name = newName;
                        viewModel.edit();
                    }

                    @Override
                    public void onCancel(Object obj) {

                    }
                });
            }

            @Override
            public void linkToFileBtn() {
                linkToFileShare();
            }
        });

        //Initialise menu btns
        arrangeBackMenuItem = findViewById(R.id.arrange_backward);
        arrangeForwardMenuItem = findViewById(R.id.arrange_forward);
        deleteMenuItem = findViewById(R.id.delete);
        saveMenuItem = findViewById(R.id.save);
        exportMenuItem = findViewById(R.id.exportBtn);
        badgeUnsaved = findViewById(R.id.badgeUnsaved);
        saveLayout = findViewById(R.id.saveLayout);
        undoBtn = findViewById(R.id.undoBtn);
        redoBtn = findViewById(R.id.redoBtn);
        backBtn = findViewById(R.id.topBackBtn);
        doneBtn = findViewById(R.id.doneEditingBtn);
        duplicateItem = findViewById(R.id.duplicate);
        moreItem = findViewById(R.id.more);

        //Register click events for menu btns
        arrangeBackMenuItem.setOnClickListener(menuButtonClick);
        // Every toolbar button except back and done shares menuButtonClick, which dispatches on
        // the view id.
        arrangeForwardMenuItem.setOnClickListener(menuButtonClick);
        deleteMenuItem.setOnClickListener(menuButtonClick);
        saveMenuItem.setOnClickListener(menuButtonClick);
        exportMenuItem.setOnClickListener(menuButtonClick);
        undoBtn.setOnClickListener(menuButtonClick);
        redoBtn.setOnClickListener(menuButtonClick);
        duplicateItem.setOnClickListener(menuButtonClick);
        moreItem.setOnClickListener(menuButtonClick);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top back button follows exactly the same path as the system back key.
                onBackPressed();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done closes the editor just as onBackPressed does once the editor cannot go
                // further back: normal panel height, nothing selected, home buttons and toolbar.
                refreshProperyEditor();
                animationSurface.deselectAll();
                homeGroup.setVisibility(View.VISIBLE);
                propertyHolder.setVisibility(View.GONE);
                state = STATE_HOME;
                refreshMenuBtns();
            }
        });


        // Billing client
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());

        // When a watermark-removal purchase is consumed with a positive quantity, the render it
        // was bought for runs without the watermark. renderType is the type passed to
        // purchaseRemoveWatermark. The work is posted to the UI thread, and onDestroy clears this
        // listener.
        billingClientLifecycle.setConsumeListener(new BillingClientLifecycle.ConsumeListener() {
            @Override
            public void onBuyWatermarkRemoval(int quantity, int renderType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (quantity > 0) {
                            render(renderType, true);
                        }
                    }
                });
            }
        });

        // Rate card
        parentContainer = findViewById(R.id.rateview_container);
        rateView = findViewById(R.id.rateview);
        // The rate card is placed inside parentContainer. The close button only hides the card.
        rateView.setParentView(parentContainer);
        ImageView closeBtn = findViewById(R.id.rate_card_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateView.setVisibility(View.GONE);
            }
        });

        // The view model reports loading, rendering, saving, undo and music events back here.
        viewModel.setCallback(new EditViewModel.Callback() {
            @Override
            public void openAssetWizard(int images, int videos) {
                // The asset wizard pauses playback before opening the pickers.
                pause();
                openAssetsWizard(images, videos);
            }

            @Override
            public void onAssetWizardDone() {
                // Closes the loading dialog that onActivityResult opened when wizard media was
                // applied, and starts playback.
                loadingDialog.dismiss();
                play();
            }

            @Override
            public void onDesignLoadingProgress(int progress, String message) {
                if (loadingDialog != null) {
                    // Progress is shown as a percentage, for example "40%".
                    loadingDialog.setSubtitle(progress + "%");
                }
            }

            @Override
            public void onDesignReady(Design design) {
                // Returns if the view model no longer holds a design. A NullPointerException, as
                // when onDestroy has already nulled the views, is caught and dropped.
                try {
                    if (viewModel.getDesign() == null) return;

                    // The timeline's end follows the loaded design. A null screen brings the panel
                    // to its normal height.
                    animationSurface.videoLoaded();
                    timelineSeekBar.setMaxValue(design.getEndMs());
                    refreshProperyEditor();
                } catch (NullPointerException e) {
                }

            }

            // Both can arrive on the disk IO thread of a render: the dialog is updated on the UI thread.
            @Override
            public void onRenderProgress(int progress) {
                runOnUiThread(() -> {
                    if (renderDialog != null) {
                        renderDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onRenderTitle(String title) {
                runOnUiThread(() -> {
                    if (renderDialog != null) {
                        renderDialog.setTitle(title);
                    }
                });
            }

            @Override
            public void onAssetsLoaded(Design design) {
                // Once assets load, the startup dialog closes and the timeline, surface and music
                // all start playing.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                timelineSeekBar.setState(true);
                animationSurface.play();
                musicPlayer.play();
            }

            @Override
            public void onRenderFinish(Uri filePath, Uri gifPreviewPath) {
                // Clears both rendering flags. A share opens only when a file path came back.
                viewModel.renderer.setIsRendering(false);
                isRendering = false;

                if (filePath != null) {
                    share(filePath, gifPreviewPath);
                }

                Log.d("render", "onRenderFinish");
                // Drawing resumes and the dialog closes whether or not a file was produced. Each
                // finished render is counted with RateBolt.
                animationSurface.continueDrawing();
                renderDialog.dismiss();
                RateBolt.incrementCounter(context.getApplicationContext());
            }

            @Override
            public void onRenderError(String error) {
                // The error dialog is posted to the UI thread. The flags, drawing and dialog are
                // then reset as in onRenderFinish, and the message goes to the Crashlytics log.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new InfoDialog(context, getString(R.string.error_general), error, R.drawable.ic_info_outline_white_24dp, null, "").show();
                    }
                });

                viewModel.renderer.setIsRendering(false);
                isRendering = false;
                animationSurface.continueDrawing();
                renderDialog.dismiss();
                FirebaseCrashlytics.getInstance().log("render fail: " + error);
            }

            @Override
            public void onSaved() {
                // Returns if onDestroy has already cleared activity.
                if (activity == null) return;

                viewModel.renderer.setIsRendering(false);
                loadingDialog.dismiss();
                new InfoDialog(context, getString(R.string.saved_title), getString(R.string.saved_subtitle), R.drawable.ic_check_circle_24dp, null, "").show();
                animationSurface.continueDrawing();
                // The unsaved badge is hidden only here. onUnsavedChanges shows it again.
                badgeUnsaved.setVisibility(View.GONE);
            }

            @Override
            public void onErrorSaving(String error) {
                // Also returns after onDestroy. A failed save leaves the unsaved badge as it was.
                if (activity == null) return;

                viewModel.renderer.setIsRendering(false);
                loadingDialog.dismiss();
                new InfoDialog(context, getString(R.string.save_error), getString(R.string.save_error_desc), R.drawable.ic_info_outline_white_24dp, null, "").show();
                animationSurface.continueDrawing();
            }

            @Override
            public void onUnsavedChanges() {
                badgeUnsaved.setVisibility(View.VISIBLE);
            }

            @Override
            public void refreshEverything() {
                // Re-reads size and end time from the design, clears the selection and rebuilds
                // the open editor screen.
                animationSurface.refreshSize();
                timelineSeekBar.setMaxValue(viewModel.getDesign().getEndMs());
                animationSurface.deselectAll();
                propertyHolder.refreshCurrentScreen();
            }

            @Override
            public void onDesignLoaded(Design design) {
            }

            @Override
            public void refreshUndo(boolean canUndo, boolean canRedo) {
                // Undo and redo are enabled from the undo engine's flags. They are disabled, not
                // hidden.
                if (canUndo) {
                    undoBtn.setEnabled(true);
                } else {
                    undoBtn.setEnabled(false);
                }

                if (canRedo) {
                    redoBtn.setEnabled(true);
                } else {
                    redoBtn.setEnabled(false);
                }
            }

            @Override
            public void onMusicChanged() {
                Log.v("music", "viewmodel onMusicLoaded");
                // New music is loaded from local storage, and removed music pauses the player. The
                // music screen is refreshed and the download dialog closed in either case.
                if (viewModel.design.hasMusic()) {
                    musicPlayer.loadFromLocal(viewModel.design);
                } else {
                    musicPlayer.pause();
                }
                propertyHolder.onMusicChanged();
                downloadDialog.dismiss();
            }

            @Override
            public void onErrorChangingMusic(String errorMessage) {
                // The download dialog closes and an error dialog opens.
                downloadDialog.dismiss();
                InfoDialog.show(activity, R.string.error_loading_music);
            }

            @Override
            public void onUpdateLoadingDialog(String msg) {
                if (loadingDialog != null) {
                    loadingDialog.setSubtitle(msg);
                }
            }
        });

        //Initialise file exporter
        fileExporter = new FileExporter(activity, new OnDoneListener() {
            @Override
            public void onSuccess(Object renderArg) {
                // The exporter calls back with the RenderArg saved by askPermission once storage
                // permission is granted. The pending render then runs with its original type and
                // watermark choice.
                if (renderArg instanceof RenderArg) {
                    render(((RenderArg) renderArg).renderType, ((RenderArg) renderArg).removeWatermark);
                }
            }
        });

        //Template mode
        if (getIntent().hasExtra(KEY_TEMPLATE_MODE)) {
            // Template mode is applied only when the extra is present. Otherwise the view model's
            // own value stays.
            viewModel.templateMode = getIntent().getBooleanExtra(KEY_TEMPLATE_MODE, false);
        }

        if (getIntent().hasExtra(KEY_DESIGN_OPEN_TYPE)) {
            // Each open type reads only its own extra. The view model is initialised only when
            // that extra is present.
            int type = getIntent().getIntExtra(KEY_DESIGN_OPEN_TYPE, OPEN_ID);

            if (type == OPEN_ID) {
                if (getIntent().hasExtra(KEY_DESIGN_ID)) {
                    // The default id of 0 is never used because hasExtra is checked first.
                    // isMyDesign defaults to false.
                    long id = getIntent().getLongExtra(KEY_DESIGN_ID, 0);
                    boolean isMyDesign = getIntent().getBooleanExtra(KEY_DESIGN_ISMY, false);
                    viewModel.init(id, isMyDesign);
                }
            } else if (type == OPEN_SHAREURL) {
                if (getIntent().hasExtra(KEY_DESIGN_SHARE_URL)) {
                    String shareUrl = getIntent().getStringExtra(KEY_DESIGN_SHARE_URL);
                    viewModel.initByShareUrl(shareUrl);
                }
            } else if (type == OPEN_SLUG) {
                if (getIntent().hasExtra(KEY_DESIGN_TEMPLATE_SLUG)) {
                    String slug = getIntent().getStringExtra(KEY_DESIGN_TEMPLATE_SLUG);
                    viewModel.initByTemplateSlug(slug);
                }
            }
        } else {
            viewModel.init();
        }
        // The size extras are applied after loading starts, to the design the view model then
        // holds, and the surface re-reads its size. The default of 1 applies only when the extra
        // holds no int.
        if (getIntent().hasExtra(KEY_DESIGN_SIZE)) {
            int size = getIntent().getIntExtra(KEY_DESIGN_SIZE, 1);
            // size 0 means a custom width and height
            if (size != 0) {
                viewModel.design.setSize(size);
            } else {
                // Custom width and height fall back to 1080 each when missing.
                int w = getIntent().getIntExtra(KEY_DESIGN_CUSTOM_W, 1080);
                int h = getIntent().getIntExtra(KEY_DESIGN_CUSTOM_H, 1080);
                viewModel.design.setCustomSize(w, h);
            }
            animationSurface.refreshSize();
        }

    }

    /**
     * Opens the editor on the template behind a share URL.
     */
    public static void openActivityByTemplateShareUrl(Context context, String shareUrl) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_DESIGN_SHARE_URL, shareUrl);
        intent.putExtra(EditActivity.KEY_DESIGN_OPEN_TYPE, EditActivity.OPEN_SHAREURL);
        context.startActivity(intent);
    }

    /**
     * Opens the editor on the template with this slug.
     */
    public static void openActivityByTemplateSlug(Context context, String slug) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_DESIGN_TEMPLATE_SLUG, slug);
        intent.putExtra(EditActivity.KEY_DESIGN_OPEN_TYPE, EditActivity.OPEN_SLUG);
        context.startActivity(intent);
    }

    /**
     * With no ownership flag, the design is treated as not the user's, so it also opens in
     * template mode.
     */
    public static void openActivity(Context context, long id) {
        openActivity(context, id, false);
    }

    /**
     * Opens the editor on a stored design by id.
     */
    public static void openActivity(Context context, long id, boolean isMyDesign) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_DESIGN_ID, id);
        intent.putExtra(EditActivity.KEY_DESIGN_OPEN_TYPE, EditActivity.OPEN_ID);
        intent.putExtra(EditActivity.KEY_DESIGN_ISMY, isMyDesign);
        // Designs that are not the user's open in template mode.
        if (!isMyDesign) {
            intent.putExtra(KEY_TEMPLATE_MODE, true);
        }

        context.startActivity(intent);
    }

    /**
     * No open type is set, so onCreate makes a new design with viewModel.init() and then applies
     * this size. A size of 0 uses customW and customH.
     */
    public static void newDesign(Context context, int size, int customW, int customH) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_DESIGN_SIZE, size);
        intent.putExtra(EditActivity.KEY_DESIGN_CUSTOM_W, customW);
        intent.putExtra(EditActivity.KEY_DESIGN_CUSTOM_H, customH);
        context.startActivity(intent);
    }

    /**
     * Opens a new design at its default size and returns a result to the caller.
     */
    public static void newDesign(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    // Videos the asset wizard still asks for once its images are picked.
    int wizardVideos;

    /**
     * Images come first: with images and videos, the videos are asked for once the images' picker
     * returns (wizardVideos); nothing opens when both are 0. The picker returns through
     * onActivityResult under RESULT_OPEN_MEDIA_WIZARD.
     */
    public void openAssetsWizard(int images, int videos) {
        // For example, images 3 and videos 1 opens the image picker and keeps wizardVideos at 1.
        // When that picker returns, onActivityResult calls this again with (0, 1), which opens the
        // video picker and sets wizardVideos to 0. Images 0 and videos 2 opens the video picker
        // directly with wizardVideos 0.
        wizardVideos = images > 0 ? videos : 0;
        if (images > 0) {
            // The image picker allows multiple choice up to the requested count, one media type,
            // and no preview. The video picker differs by showing a preview.
            Matisse.from(activity)
                    .choose(MimeType.ofImage())
                    .unsplash("YOUR_UNSPLASH_ACCESS_KEY")
                    .countable(false)
                    .selectMultipleMedia(images)
                    .showSingleMediaType(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .imageEngine(new GlideEngine())
                    .showPreview(false)
                    .forResult(RESULT_OPEN_MEDIA_WIZARD);
        } else if (videos > 0) {
            Matisse.from(activity)
                    .choose(MimeType.ofVideo())
                    .countable(false)
                    .selectMultipleMedia(videos)
                    .showSingleMediaType(true)
                    .coverr("YOUR_COVERR_API_KEY")
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .imageEngine(new GlideEngine())
                    .showPreview(true)
                    .forResult(RESULT_OPEN_MEDIA_WIZARD);
        }
    }

    /**
     * Opens the layers screen and switches to timeline state, which changes how surface selections
     * behave (see onSelectedElement).
     */
    public void openTimeline() {
        propertyHolder.openLayers(new LayerScreen.Callback() {
            @Override
            public void onScroll(int newValue, boolean userScrolled) {
                // A scroll on the layers screen moves the surface and mirrors the time on the
                // timeline.
                if (userScrolled) {
                    animationSurface.setTimeMs(newValue);
                    if (timelineSeekBar != null) {
                        timelineSeekBar.setProgress(newValue);
                    }
                }
            }

            @Override
            public int getCurrentTime() {
                return timelineSeekBar.getValue();
            }

            @Override
            public void onLayerSelect(DesignElement element) {
                // Picking a layer pauses playback, selects it on the surface, and tells the view
                // model and undo engine about the selection.
                pause();
                animationSurface.selectElement(element);
                viewModel.onSelectedElement();
                viewModel.undoEngine.onSelectedElementEdited();
                refreshMenuBtns();
            }

            @Override
            public void onLayerDeselectAll() {
                animationSurface.deselectAll();
                refreshMenuBtns();
            }

            @Override
            public void onLayerEdit(DesignElement element) {
                // State becomes element before selecting. If the surface then reports the
                // selection, onSelectedElement opens the element editor instead of staying on the
                // layers screen.
                state = STATE_ELEMENT;
                animationSurface.selectElement(element);
            }

            @Override
            public void onBackEdit() {
                // Editing the background from the layers screen takes the same steps as tapping
                // the background on the surface.
                state = STATE_HOME;
                propertyHolder.openBackground(viewModel.getDesign().getBackground());
                homeGroup.setVisibility(View.GONE);
                propertyHolder.setVisibility(View.VISIBLE);
                refreshMenuBtns();
                viewModel.onSelectedBackground();
            }

            @Override
            public void onDeleteLayer(DesignElement element, int index) {
                // Deletes by index through the view model.
                viewModel.deleteElement(index);
                // As the toolbar's delete does, so that nothing is left selected that is gone.
                animationSurface.deselectAll();
            }
        }, viewModel.design);

        // State is set after the layers screen opens. refreshMenuBtns then shows the timeline
        // toolbar.
        state = STATE_TIMELINE;
        refreshMenuBtns();
    }

    /**
     * renderType 0 is video, 1 is gif and 2 is image, as used by the export screen below.
     * removeWatermark false keeps the watermark.
     */
    public void render(int renderType, boolean removeWatermark) {
        // Only one render at a time. A second call while isRendering is set does nothing.
        if (isRendering) return;

        // Playback stops and drawing pauses before the view model renders the surface's current
        // frame. The dialog and flags are reset in onRenderFinish or onRenderError.
        if (fileExporter.isPermissionGranted()) {
            pause();
            isRendering = true;
            renderDialog.show();
            animationSurface.pauseDrawing();
            viewModel.renderer.setIsRendering(true);
            viewModel.render(animationSurface.frame, renderType, removeWatermark);
            analytics.logRenderDesign(renderType);
        } else {
            // Without storage permission, the arguments are kept by the exporter and replayed
            // through its listener set in onCreate.
            fileExporter.askPermission(new RenderArg(renderType, removeWatermark));
        }

    }

    /**
     * The chosen option returns through onActivityResult under RESULT_GO_PREMIUM with the render
     * type.
     */
    public void showPremiumExportDialog(int renderType) {
        PremiumExportActivity.openActivityForResult(activity, RESULT_GO_PREMIUM, renderType, viewModel.design.getPremiumElementsArray());
    }

    public void shareMenu() {
        FirebaseCrashlytics.getInstance().log("Open Export Screen");
        // All editor screens close before the export screen opens, and state becomes export.
        propertyHolder.closeAllScreens();
        state = STATE_EXPORT;
        propertyHolder.openExport(new ExportScreen.Callback() {
            @Override
            public void onVideo() {
                Log.v("render", "tap render");
                FirebaseCrashlytics.getInstance().log("Tap Render Video");
                // A user without premium exporting a premium design chooses on the premium export
                // screen: the watermark, a credit, or premium. Every other case renders without it.
                if (viewModel.design.isDesignPremium() && !UserService.isPremium(context.getApplicationContext())) {
                    showPremiumExportDialog(0);
                } else {
                    render(0, true);
                }
            }

            @Override
            public void onGif() {
                FirebaseCrashlytics.getInstance().log("Tap Render Gif");
                // Gif export takes the same premium check as video, with render type 1.
                if (viewModel.design.isDesignPremium() && !UserService.isPremium(context.getApplicationContext())) {
                    showPremiumExportDialog(1);
                } else {
                    render(1, true);
                }
            }

            @Override
            public void onImage() {
                // Image export first opens a time picker. Its scrolls move the surface, and the
                // render uses the surface's current frame.
                pause();
                propertyHolder.openExportImage(new ExportImageScreen.Callback() {
                    @Override
                    public void onImage(int timeMs) {
                        FirebaseCrashlytics.getInstance().log("Tap Render Image");
                        if (viewModel.design.isDesignPremium() && !UserService.isPremium(context.getApplicationContext())) {
                            showPremiumExportDialog(2);
                        } else {
                            render(2, true);
                        }
                    }

                    @Override
                    public int getCurrentTime() {
                        return timelineSeekBar.getValue();
                    }

                    @Override
                    public void onScroll(int newValue, boolean userScrolled) {
                        if (userScrolled) {
                            animationSurface.setTimeMs(newValue);
                            if (timelineSeekBar != null) {
                                timelineSeekBar.setProgress(newValue);
                            }
                        }
                    }
                }, viewModel.design);
            }

            @Override
            public void onFile() {
                linkToFileShare();
            }

            @Override
            public void onRemoveWatermark() {
                PremiumActivity.openActivity(context, 0);
            }
        });
    }

    /**
     * Returns when any of the three is null, as after onDestroy, so late callbacks can call it.
     */
    public void pause() {
        if (animationSurface == null || timelineSeekBar == null || musicPlayer == null) return;

        animationSurface.pause();
        timelineSeekBar.setState(false);
        musicPlayer.pause();
    }

    /**
     * Has no null check, unlike pause.
     */
    public void play() {
        timelineSeekBar.setState(true);
        animationSurface.play();
        musicPlayer.play();
    }

    /**
     * Uploads the design file and shares it. Logged-out users get only an info dialog.
     */
    public void linkToFileShare() {
        FirebaseCrashlytics.getInstance().log("Tap Render File");
        if (!UserService.isLoggedIn(context.getApplicationContext())) {
            new InfoDialog(context, getString(R.string.share_no_account_title), getString(R.string.share_no_account_desc), R.drawable.ic_share_white_24dp, null, "").show();
        } else {
            // Drawing pauses and the dialog shows as for a render, but the renderer gets the save
            // flag. Both results clear the flags and resume drawing.
            musicPlayer.pause();
            viewModel.renderer.setIsRenderingForSave();
            isRendering = true;
            renderDialog.show();
            animationSurface.pauseDrawing();
            viewModel.shareDesign(new OnEventListener<String>() {
                @Override
                public void onSuccess(String url) {
                    FirebaseCrashlytics.getInstance().log("Render File Success");
                    viewModel.renderer.setIsRendering(false);
                    isRendering = false;
                    Log.d("render", "onRenderFinish");
                    animationSurface.continueDrawing();
                    renderDialog.dismiss();
                }

                @Override
                public void onFailure(String error) {
                    // On failure the error dialog is posted to the UI thread after the reset.
                    FirebaseCrashlytics.getInstance().log("Render File error: " + error);
                    viewModel.renderer.setIsRendering(false);
                    isRendering = false;
                    Log.d("render", "onRenderFinish with error: " + error);
                    animationSurface.continueDrawing();
                    renderDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new InfoDialog(context, getString(R.string.error_general), error, R.drawable.ic_info_outline_white_24dp, null, "").show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the preview URI and the design's keywords are passed to the share screen.
     */
    public void share(Uri url, Uri url_preview) {
        ShareActivity.open(context, url_preview, viewModel.getDesignKeywords());
    }

    /**
     * Maps state to toolbar visibility. Element state shows arrange, delete, undo, redo and done,
     * plus duplicate unless the selection is a video. Timeline state shows arrange, delete and
     * duplicate only while something is selected, with back. Export state shows only back. Home
     * shows save, export, undo, redo, more and back.
     */
    public void refreshMenuBtns() {
        Log.v("state", "state:" + state);
        if (state == STATE_ELEMENT) {
            arrangeForwardMenuItem.setVisibility(View.VISIBLE);
            arrangeBackMenuItem.setVisibility(View.VISIBLE);
            deleteMenuItem.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.GONE);
            exportMenuItem.setVisibility(View.GONE);
            undoBtn.setVisibility(View.VISIBLE);
            redoBtn.setVisibility(View.VISIBLE);
            moreItem.setVisibility(View.GONE);
            // Videos cannot be duplicated. The duplicate click handler also returns early for
            // them.
            if (viewModel.design.isSelectedElementVideo()) {
                duplicateItem.setVisibility(View.GONE);
            } else {
                duplicateItem.setVisibility(View.VISIBLE);
            }
            doneBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
        } else if (state == STATE_TIMELINE) {
            // In the timeline, the element buttons follow whether the surface has a selection.
            if (animationSurface.isElementSelected()) {
                arrangeForwardMenuItem.setVisibility(View.VISIBLE);
                arrangeBackMenuItem.setVisibility(View.VISIBLE);
                deleteMenuItem.setVisibility(View.VISIBLE);
                duplicateItem.setVisibility(View.VISIBLE);
            } else {
                arrangeForwardMenuItem.setVisibility(View.GONE);
                arrangeBackMenuItem.setVisibility(View.GONE);
                deleteMenuItem.setVisibility(View.GONE);
                duplicateItem.setVisibility(View.GONE);
            }
            saveLayout.setVisibility(View.GONE);
            exportMenuItem.setVisibility(View.GONE);
            undoBtn.setVisibility(View.VISIBLE);
            redoBtn.setVisibility(View.VISIBLE);
            moreItem.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        } else if (state == STATE_EXPORT) {
            arrangeForwardMenuItem.setVisibility(View.GONE);
            arrangeBackMenuItem.setVisibility(View.GONE);
            deleteMenuItem.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            exportMenuItem.setVisibility(View.GONE);
            undoBtn.setVisibility(View.GONE);
            redoBtn.setVisibility(View.GONE);
            moreItem.setVisibility(View.GONE);
            duplicateItem.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        } else {
            arrangeForwardMenuItem.setVisibility(View.GONE);
            arrangeBackMenuItem.setVisibility(View.GONE);
            deleteMenuItem.setVisibility(View.GONE);
            saveLayout.setVisibility(View.VISIBLE);
            exportMenuItem.setVisibility(View.VISIBLE);
            undoBtn.setVisibility(View.VISIBLE);
            redoBtn.setVisibility(View.VISIBLE);
            moreItem.setVisibility(View.VISIBLE);
            duplicateItem.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    private void refreshProperyEditor() {
        refreshProperyEditor(null);
    }

    /**
     * Lays out the surface and editor panel for the current screen. A null screen means no screen,
     * which gives the normal height and a visible timeline.
     */
    private void refreshProperyEditor(EditorScreen currentScreen) {
        // Wide designs, more than 1.3 times as wide as tall, move the surface down by a sixth of
        // the screen height. A 1920x1080 design (1920 > 1404) on a 2400 px screen gets a 400 px
        // margin, while 1080x1080 gets 0.
        if (viewModel.getDesign().getScreenWidth() > viewModel.getDesign().getScreenHeight() * 1.3f) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) animationSurface.getLayoutParams();
            params.topMargin = Utils.getScreenHeight(activity) / 6;
            animationSurface.setLayoutParams(params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) animationSurface.getLayoutParams();
            params.topMargin = 0;
            animationSurface.setLayoutParams(params);
        }

        if (currentScreen != null) {
            // Screens without expandMenu get the fixed normal height. Expanding screens wrap their
            // content.
            if (currentScreen.expandMenu == false) {
                ConstraintSet set = new ConstraintSet();
                set.clone(root);
                set.constrainHeight(R.id.propertyEditorScroll, StaticSizes.normalMenuHeight);
                set.applyTo(root);
            } else {
                ConstraintSet set = new ConstraintSet();
                set.clone(root);
                set.constrainHeight(R.id.propertyEditorScroll, ConstraintSet.WRAP_CONTENT);
                set.applyTo(root);
            }

            // A screen can hide the timeline. Any change of screen shows it again unless the new
            // screen hides it too.
            if (currentScreen.hideTimeline) {
                timelineSeekBar.setVisibility(View.GONE);
            } else {
                timelineSeekBar.setVisibility(View.VISIBLE);

            }
        } else {
            ConstraintSet set = new ConstraintSet();
            set.clone(root);
            set.constrainHeight(R.id.propertyEditorScroll, StaticSizes.normalMenuHeight);
            set.applyTo(root);
            timelineSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the rate card, after returning from the share dialog result.
     */
    public void askReview() {
        rateView.show();
    }

    /**
     * Inflates menu_edit into the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The property editor sees every result first, even after onDestroy.
        propertyHolder.onActivityResult(requestCode, resultCode, data);

        // After onDestroy has cleared context, no result is handled here.
        if (context == null) return;

        if (requestCode == RESULT_OPEN_MEDIA_WIZARD) {
            // The next picker of the wizard opens before this result is checked, so the video
            // picker follows even if the image picker was cancelled.
            if (wizardVideos > 0) openAssetsWizard(0, wizardVideos);
            if (resultCode == RESULT_OK && data != null) {

                // Wizard media needs at least 10 MB free.
                if (!Mem.hasMemoryLeftMb(activity, 10)) {
                    InfoDialog.show(activity, R.string.device_not_enough_ram_video);
                    return;
                }

                List<Media> medias = Utils.getMultipleMediaFromMatisse(context, data);

                // An empty or missing selection leaves the design unchanged.
                if (medias == null || medias.size() == 0) {
                    Log.v("wizard", "no imgs");
                    return;
                }
                // The "loading" dialog opens, and cancelling it closes the editor.
                // onAssetWizardDone dismisses it and starts playback.
                loadingDialog.show("loading");
                pause();
                viewModel.setMediaFromWizard(medias);
            }
        } else if (requestCode == RESULT_GO_PREMIUM_SCREEN) {
        } else if (requestCode == RESULT_GO_PREMIUM) {
            int renderType;
            int flag;
            // Only an OK result acts. The extras hold the render type and the chosen export
            // option.
            if (resultCode == RESULT_OK) {
                renderType = data.getIntExtra("key_render_type", 0);
                flag = data.getIntExtra("key_export_option", 0);

                // Buying a single export uses an available credit right away. Otherwise a purchase
                // starts, and the consume listener set in onCreate renders once it is consumed.
                if (flag == PremiumExportActivity.BUY_SINGLE) {
                    if (UserService.isCreditsAvailable(context.getApplicationContext())) {
                        render(renderType, true);
                    } else {
                        billingClientLifecycle.purchaseRemoveWatermark(activity, renderType);
                    }
                } else if (flag == PremiumExportActivity.DRAFT) {
                    // The draft option renders with the watermark kept.
                    render(renderType, false);
                } else if (flag == PremiumExportActivity.GOPREMIUM) {
                    // The premium screen returns under RESULT_GO_PREMIUM_SCREEN.
                    PremiumActivity.openActivityForResult(activity, 0, RESULT_GO_PREMIUM_SCREEN);
                }
            }

        } else if (requestCode == RESULT_SHARE_DIALOG) {
            askReview();
        } else if (requestCode == RESULT_OPEN_ELEMENTS) {
            // A premium element chosen by a non-premium user opens the premium screen (argument 2)
            // instead of being added.
            if (resultCode == RESULT_OK) {
                long elementId = data.getLongExtra("key_element_id", 0);
                boolean isPremium = data.getBooleanExtra("key_element_premium", false);
                if (isPremium && !UserService.isPremium(context)) {
                    PremiumActivity.openActivity(context, 2);
                } else {
                    // The element is fetched asynchronously. The callback returns when the design
                    // or context is gone by then.
                    viewModel.getElement(elementId, new OnDoneListener<Element>() {
                        @Override
                        public void onSuccess(Element element) {
                            if (viewModel.getDesign() == null) return;

                            // A background element replaces the design's background. Any other
                            // category is added at the timeline's current time and selected.
                            if (element.category == Element.BACKGROUNDS) {
                                if (context == null) return;
                                analytics.logAddElement(element.id);
                                viewModel.changeBackground(element);
                                viewModel.edit();
                            } else {
                                if (context == null) return;
                                AnimationElement newElement = viewModel.addElement(element, timelineSeekBar.getValue());
                                animationSurface.selectElement(newElement);
                                analytics.logAddElement(element.id);
                            }
                        }
                    });
                }
            }
        } else if (requestCode == RESULT_REPLACE_ELEMENTS) {

            if (resultCode == RESULT_OK) {
                long elementId = data.getLongExtra("key_element_id", 0);
                // The index is taken when the result arrives, and the callback uses it later. With
                // nothing selected, nothing is replaced.
                Integer index = viewModel.getDesign().getSelectedElementIndex();
                if (index == null) return;

                viewModel.getElement(elementId, new OnDoneListener<Element>() {
                    @Override
                    public void onSuccess(Element element) {
                        if (viewModel.getDesign() == null) return;

                        // A null replacement leaves the current selection alone.
                        AnimationElement newElement = viewModel.replaceElement(index, element);
                        if (newElement != null) {
                            animationSurface.selectElement(newElement);
                        }
                    }
                });

            }
        }

    }

    /**
     * Back closes the innermost open thing first: the rate card, then each bottom sheet, then the
     * property editor's screens. Only after that does it leave the editor.
     */
    @Override
    public void onBackPressed() {
        if (rateView.isOpen()) {
            rateView.close();
        } else if (addMusicSheet.isOpen()) {
            addMusicSheet.closeAddElements();
        } else if (importMusicSheet.isOpen()) {
            importMusicSheet.closeAddElements();
        } else if (settingsSheet.isOpen()) {
            settingsSheet.close();
        } else if (menuSheet.isOpen()) {
            menuSheet.close();
        } else if (propertyHolder.canClose()) {
            // When the editor has no screen to go back to, it returns to home, as the done button
            // does.
            if (!propertyHolder.back()) {
                refreshProperyEditor();
                animationSurface.deselectAll();
                homeGroup.setVisibility(View.VISIBLE);
                propertyHolder.setVisibility(View.GONE);
                state = STATE_HOME;
                refreshMenuBtns();
            }
        } else {
            if (!propertyHolder.back()) {
                // With unsaved changes a dialog asks first. Save runs save() and stays on the
                // editor, No closes without saving, and Cancel or a touch outside only dismisses.
                if (!viewModel.allChanegsSaved) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.save_changes_title)
                            .content(R.string.save_changes_desc)
                            .backgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .positiveText(R.string.save)
                            .neutralText(R.string.cancel)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    save();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // With everything saved, the caller gets RESULT_OK.
                    setResult(RESULT_OK);
                    super.onBackPressed();
                }
            }
        }


    }

    /**
     * Saves the design in every size. Pausing and the save flag match saveNow, and onSaved or
     * onErrorSaving closes the "save" dialog and resumes drawing.
     */
    private void saveAllSizes() {
        pause();
        animationSurface.pauseDrawing();
        viewModel.renderer.setIsRenderingForSave();
        loadingDialog.show("save");
        viewModel.saveAllSizes();
    }

    /**
     * Overwrites the stored design with the same save sequence as saveAllSizes.
     */
    private void overwriteDesign() {
        pause();
        animationSurface.pauseDrawing();
        viewModel.renderer.setIsRenderingForSave();
        loadingDialog.show("save");
        viewModel.overwrite();
    }

    public void setCoverPhotoTime() {
        //Set time
        int currentMs = viewModel.getDesign().getCoverPhotoMs();
        // Jumps to the stored cover time before opening the picker, so the picker starts from the
        // current choice.
        animationSurface.setTimeMs(currentMs);
        if (timelineSeekBar != null) {
            timelineSeekBar.setProgress(currentMs);
        }
        pause();
        propertyHolder.openSetCoverImage(new ExportImageScreen.Callback() {
            @Override
            public void onImage(int timeMs) {
                // The chosen time is stored on the design through the view model.
                viewModel.setCoverPhotoMs(timeMs);
            }

            @Override
            public int getCurrentTime() {
                return timelineSeekBar.getValue();
            }

            @Override
            public void onScroll(int newValue, boolean userScrolled) {
                if (userScrolled) {
                    animationSurface.setTimeMs(newValue);
                    if (timelineSeekBar != null) {
                        timelineSeekBar.setProgress(newValue);
                    }
                }
            }
        }, viewModel.design);
    }

    /**
     * The loaded design is changed in place, so later saves in this session also go out with id 0
     * and isMyDesign false.
     */
    private void saveCopy() {
        viewModel.design.id = 0;
        // A copy is a new design, so the 5-design limit applies to it.
        viewModel.isMyDesign = false;
        save();
    }

    private void save() {
        // Premium users save with no account or count checks.
        if (UserService.isPremium(context.getApplicationContext())) {
            saveNow();
        } else {
            if (!UserService.isLoggedIn(getApplication())) {
                new InfoDialog(context, getString(R.string.save_no_account_changes_title), getString(R.string.save_no_account_changes_desc), R.drawable.ic_save_white_24dp, null, "").show();
            } else {
                // For logged-in non-premium users, the number of stored designs decides the
                // outcome. A failed count does nothing.
                viewModel.countMyDesigns(new OnEventListener<Long>() {
                    @Override
                    public void onSuccess(Long count) {

                        // At exactly 5, the user's own design may still be saved. 5 for a design
                        // that isn't theirs, or any count above 5, shows the premium dialog. For
                        // example, 4 saves, 5 with isMyDesign saves, and 6 with isMyDesign does
                        // not.
                        if (count == 5 && viewModel.isMyDesign) {
                            saveNow();
                        } else if (count >= 5) {
                            new SavePremiumDialog(context, new SavePremiumDialog.Callback() {
                                @Override
                                public void onGoPremium(Object obj) {
                                    PremiumActivity.openActivity(context, 3);
                                }

                                @Override
                                public void onCancel(Object obj) {

                                }
                            }, "").show();
                        } else {
                            saveNow();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }

        }

    }

    private void saveNow() {
        if (context == null) return;
        // Low RAM only warns with a toast. The save still goes ahead.
        if (Mem.hasLowRam()) {
            Toast.makeText(context, getString(R.string.low_ram, Mem.getFreeMemoryMb()), Toast.LENGTH_LONG).show();
        }

        Log.v("save", "saveNow");
        // Login is checked again here because the premium path skips the check in save().
        if (!UserService.isLoggedIn(context.getApplicationContext())) {
            new InfoDialog(context, getString(R.string.save_no_account_changes_title), getString(R.string.save_no_account_changes_desc), R.drawable.ic_save_white_24dp, null, "").show();
        } else {
            animationSurface.pauseDrawing();
            loadingDialog.show("save");
            viewModel.renderer.setIsRenderingForSave();
            //Save design
            viewModel.save();

            analytics.logSaveDesign(viewModel.getDesign());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("render", "onResume isRendering:" + isRendering);
        // A render in progress keeps drawing paused, even when the activity returns from another
        // screen.
        if (!isRendering) {
            animationSurface.continueDrawing();
        }
        Log.d("editactivity", "onResume");

        if (musicPlayer != null) {
            musicPlayer.onResume();
        }

        // The surface re-reads premium status each time the activity resumes, for example after
        // returning from the premium screen.
        animationSurface.refreshPremium();
    }

    @Override
    protected void onPause() {
        // Drawing pauses whenever the activity is not in front.
        if (animationSurface != null)
            animationSurface.pauseDrawing();
        Log.d("editactivity", "onPause");
        if (musicPlayer != null) {
            musicPlayer.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view model is told it is being destroyed before super.onDestroy runs.
        viewModel.destroying = true;
        super.onDestroy();

        // Shared caches used by the editor (Lottie compositions, filters, video caches) are
        // cleared when it closes.
        LottieCompositionCache.getInstance().clear();

        FilterPack.onDestroy();

        // The billing client outlives this activity, so both of its listeners are removed here.
        if (billingClientLifecycle != null) {
            billingClientLifecycle.setConsumeListener(null);
            billingClientLifecycle.setCallback(null);
        }

        if (context != null) {
            VideoEngine.clearAllVideoCache(context);
        }

        VideoEngine.destroy();

        // Fields are released and nulled. The null checks in pause, onActivityResult, onSaved and
        // the timeline callbacks rely on this.
        if (musicPlayer != null) {
            musicPlayer.destroy();
            musicPlayer = null;
        }

        if (animationSurface != null) {
            animationSurface.onDestroy();
        }
        animationSurface = null;

        if (propertyHolder != null) {
            propertyHolder.onDestroy();
        }
        propertyHolder = null;

        timelineSeekBar = null;

        if (menuSheet != null) {
            menuSheet.onDestroy();
        }
        menuSheet = null;

        addMusicSheet = null;
        importMusicSheet = null;

        if (settingsSheet != null) {
            settingsSheet.onDestroy();
        }
        settingsSheet = null;

        elementBottomSheet = null;

        homeBtnList = null;

        activity = null;

        context = null;

        toolbar = null;

        root = null;

        zoomBackBtn = null;

        homeGroup = null;

        saveMenuItem = null;

        moreItem = null;

        duplicateItem = null;

        backBtn = null;

        doneBtn = null;

        zoomView = null;

        propertyHolderScroll = null;

        arrangeBackMenuItem = null;

        arrangeForwardMenuItem = null;

        deleteMenuItem = null;

        exportMenuItem = null;

        if (fileExporter != null) {
            fileExporter.onDestroy();
        }
        fileExporter = null;

        if (loadingDialog != null) {
            loadingDialog.onDestroy();
        }
        loadingDialog = null;
        if (renderDialog != null) {
            renderDialog.onDestroy();
        }
        renderDialog = null;

        if (durationDialog != null) {
            durationDialog.onDestroy();
        }
        durationDialog = null;

        if (coordinatorLayoutBase != null) {
            coordinatorLayoutBase.removeAllViews();
        }
        coordinatorLayoutBase = null;

        //Release viewmodel
        if (viewModel != null && viewModel.getDesign() != null) {
            // The design releases its resources and the view model drops it. onDesignReady and the
            // element callbacks check for a null design.
            viewModel.getDesign().onDestroy();
            viewModel.design = null;
        }

        // Recycles the default image set up in onCreate.
        ImageProperty.RECYCLE_DEFAULT_IMG();

        Log.v("Memory", "closing edit activity");
        Mem.logMemory();
        // Requests garbage collection, with the memory log before and after.
        System.gc();
        Log.v("Memory", "cg done");
        Mem.logMemory();
    }

    /**
     * Permission results go to the file exporter, which may replay a pending render, to the
     * property editor and to the music import sheet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        fileExporter.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The property editor receives every permission result, whatever its request code.
        propertyHolder.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The music import sheet asked with 5474, and opens once it may read the audio files.
        if (requestCode == 5474 && importMusicSheet.isPermissionGranted(activity)) {
            importMusicSheet.open(activity);
        }
    }

    /**
     * Only logs and defers to the superclass.
     */
    @Override
    public void onLowMemory() {
        Log.v("Memory", "low memory in edit activity");
        super.onLowMemory();
    }


    /**
     * Shared click handler for the toolbar buttons, chosen by view id.
     */
    View.OnClickListener menuButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View clickedBtn) {
            switch (clickedBtn.getId()) {
                case R.id.save:
                    save();
                    break;
                case R.id.delete:
                    // Deleting from the toolbar clears the selection, marks the design edited and
                    // rebuilds the open screen.
                    viewModel.deleteSelectedElements();
                    animationSurface.deselectAll();
                    viewModel.edit();
                    propertyHolder.refreshCurrentScreen();
                    break;
                // Reordering moves the selected element one step and rebuilds the open screen to
                // show the new order.
                case R.id.arrange_backward:
                    viewModel.arrangeSelectedElementBackward();
                    propertyHolder.refreshCurrentScreen();
                    break;
                case R.id.arrange_forward:
                    viewModel.arrangeSelectedElementForward();
                    propertyHolder.refreshCurrentScreen();
                    break;
                case R.id.exportBtn:
                    shareMenu();
                    break;
                case R.id.undoBtn:
                    // Undo and redo catch OutOfMemoryError and show the low-memory toast instead
                    // of crashing.
                    try {
                        viewModel.undoEngine.undo();
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(getApplication(), R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.redoBtn:
                    try {
                        viewModel.undoEngine.redo();
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(getApplication(), R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.duplicate:
                    try {
                        // Duplicating a video returns without a change. The duplicate replaces the
                        // current selection.
                        if (viewModel.design.isSelectedElementVideo()) {
                            return;
                        }
                        DesignElement duplicatedElement = viewModel.duplicateSelectedElement();
                        if (duplicatedElement != null) {
                            animationSurface.deselectAll();
                            animationSurface.selectElement(duplicatedElement);
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(getApplication(), R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.more:
                    menuSheet.open();
                    break;
                case R.id.premium:
                    // The count in the dialog falls back to 1 when no design is loaded.
                    int nPremiumElements = 1;
                    if (viewModel.design != null) {
                        nPremiumElements = viewModel.design.getPremiumElementsArray().length;
                    }
                    // The dialog's premium action opens the premium screen with argument 2 under
                    // RESULT_GO_PREMIUM.
                    new ContainsPremiumElementsDialog(context, getString(R.string.design_premium, nPremiumElements), getString(R.string.design_premium_desc), R.drawable.ic_premium_badge, new ContainsPremiumElementsDialog.Callback() {
                        @Override
                        public void onGoPremium(Object obj) {
                            PremiumActivity.openActivityForResult(activity, 2, RESULT_GO_PREMIUM);
                        }

                        @Override
                        public void onCancel(Object obj) {

                        }
                    }, "").show();
                    break;
            }
        }
    };
}
