/*
 * A constraint-layout panel that keeps a back stack of editor screens and shows only the topmost
 * one in its holder frame, along with a title and up to two back buttons. The public open methods
 * usually clear the stack and push one root screen. Screens then push sub-screens or step back
 * through the shared screenCallback, which forwards element, time and scroll events to the host's
 * Callback. A back press pops the top screen unless that screen refuses to close, and reports an
 * empty stack so the host can close the panel. init and setCallback must run before any screen
 * opens, since openScreen uses both the activity and the callback.
 */
package com.ixvofen.pinreel.ui.editScreen.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Background;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.AddElementsScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.BackgroundScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.ExportScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.RemoveWatermarkScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SizeSelectScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.VideoScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.ElementScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.exportImageScreen.ExportImageScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit.ImageScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen.LayerScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.musicScreen.MusicScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.recolorScreen.RecolorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimScreen;

import java.util.ArrayList;

public class EditorLayout extends ConstraintLayout {
    /**
     * Set by init and cleared in onDestroy; every screen receives it in its init call, and refresh
     * uses it to resolve titles.
     */
    Activity activity;
    Design design;
    /**
     * Only openElement assigns this field and design.
     */
    DesignElement element;
    EditViewModel editViewModel;
    FrameLayout screenHolder;
    MaterialButton smallBackBtn;
    MaterialButton backBtn;
    TextView screenTitleView;
    /**
     * Index 0 is the root screen and the last entry is the visible one; every relay method below
     * reads only the last entry.
     */
    ArrayList<EditorScreen> screenStack = new ArrayList<>();
    /**
     * Most paths call this without a null check, so it has to be set before a button is tapped or
     * a screen is opened.
     */
    Callback callback;

    /**
     * Both constructors inflate the child views at once, so the buttons and holder exist before
     * init supplies the activity and view model.
     */
    public EditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditorLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Must run before any screen opens: openScreen hands activity to each screen's init, and
     * openBackground and openScreen read editViewModel.
     */
    public void init(Activity activity, EditViewModel editViewModel) {
        this.activity = activity;
        this.editViewModel = editViewModel;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views become children of this layout and the
        // returned view is this layout itself, so the lookups below search its children.
        View rootView = inflater.inflate(R.layout.editor_property_layout, this, true);
        smallBackBtn=rootView.findViewById(R.id.smallBackBtn);
        smallBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("screensize", "onBack");
                // back returns false once the stack is empty, either because it already was or
                // because the last screen was just popped, and that is the signal for the host to
                // close the panel.
                if (!back()) {
                    callback.onClose();
                }
            }
        });
        // Behaves exactly like the small button; refresh decides, screen by screen, which of the
        // two is visible.
        backBtn=rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("screensize", "onBack");
                if (!back()) {
                    callback.onClose();
                }
            }
        });
        screenTitleView = rootView.findViewById(R.id.screenTitle);
        screenHolder = rootView.findViewById(R.id.screenHolder);
    }

    /**
     * Implemented by the host; onScreenChange receives the new top screen, or null whenever the
     * stack becomes empty.
     */
    public interface Callback {
        void onClose();

        void onScreenChange(EditorScreen currentScreen);

        void onDeleteCurrentElement();

        void onSelectedElementEdited();

        void onChangeElement(int type);

        void onScroll(int time, boolean smooth);

        int getCurrentTime();

        void openAddElementsScreen(int screen);

        void openVideoScreen();

        void goToNextText(TextProperty property);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the whole stack: animation elements get an ElementScreen and video elements a
     * VideoScreen. For any other DesignElement type the stack is left empty, though design and
     * element are still updated.
     */
    public void openElement(DesignElement element, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        this.design = design;
        this.element = element;
        if (element instanceof AnimationElement) {
            openScreen(new ElementScreen(design, (AnimationElement) element, true));
        } else if (element instanceof VideoElement) {
            openScreen(new VideoScreen(design, (VideoElement) element));
        }
    }

    /**
     * Clears the stack and opens element editing focused on one property, with the caller choosing
     * whether its back button shows.
     */
    public void openElementProperty(Design design, AnimationElement element, Property property, boolean showBackBtn) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new ElementScreen(design, element, property, showBackBtn));
    }

    /**
     * Unlike most openers, this pushes on top of the current stack instead of clearing it. It does
     * nothing if any SliderScreen is already on top, so repeated taps cannot stack sliders.
     */
    public void openElementTransparency(DesignElement element) {
        if (element == null) {
            return;
        }
        if (!isEmpty() && getCurrentScreen() instanceof SliderScreen) {
            return;
        }
        openScreen(new SliderScreen(new SliderScreen.Callback() {
            @Override
            public void onValueChanged(int progress) {
                // The slider writes each value straight into the element, within the 0 to 100
                // range passed below, starting from the current transparency.
                element.transparency = progress;
            }
        }, element.transparency, R.string.transparency, 0, 100, R.string.percent, 100));
    }

    /**
     * The guard runs before clearing, so an open background screen keeps its state. On an empty
     * stack getCurrentScreen returns null, the instanceof test is false, and the screen opens.
     */
    public void openBackground(Background background) {
        if (getCurrentScreen() instanceof BackgroundScreen) {
            return;
        }
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new BackgroundScreen(background, editViewModel, new BackgroundScreen.Callback() {
            @Override
            public void openBackgroundChangeScreen() {
                // The background screen's change action goes to the host's add-elements picker,
                // opened on the backgrounds category.
                callback.openAddElementsScreen(Element.BACKGROUNDS);
            }
        }));
    }

    /**
     * Uses the same guard as openBackground, so a second request while the picker is showing is
     * ignored.
     */
    public void openAddElement() {
        if (getCurrentScreen() instanceof AddElementsScreen) {
            return;
        }
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new AddElementsScreen(new AddElementsScreen.Callback() {
            @Override
            public void openAddElementsScreen(int screen) {
                // Backgrounds are opened inside this layout, with the undo snapshot that a tap on
                // the background takes; every other category goes to the outer callback.
                if (screen == Element.BACKGROUNDS) {
                    openBackground(editViewModel.getDesign().getBackground());
                    editViewModel.onSelectedBackground();
                } else {
                    callback.openAddElementsScreen(screen);
                }
            }

            @Override
            public void openVideo() {
                // Video picking is left entirely to the host.
                callback.openVideoScreen();
            }
        }));
    }

    public void openExport(ExportScreen.Callback callback) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new ExportScreen(callback));
    }

    public void openSizeSelect(SizeSelectScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new SizeSelectScreen(callback, design));
    }

    public void openRecolor(RecolorScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new RecolorScreen(callback, design));
    }

    public void openLayers(LayerScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new LayerScreen(callback, design));
    }

    public void openMusic(MusicScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new MusicScreen(callback, design));
    }

    public void openExportImage(ExportImageScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        // openSetCoverImage differs only in passing the set-cover-photo string for both of the
        // first two arguments, where this passes null.
        openScreen(new ExportImageScreen(null, null, callback, design));
    }

    public void openSetCoverImage(ExportImageScreen.Callback callback, Design design) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        // Needs the activity from init to resolve the strings.
        openScreen(new ExportImageScreen(activity.getString(R.string.set_cover_photo), activity.getString(R.string.set_cover_photo), callback, design));
    }

    public void openRemoveWatermark(RemoveWatermarkScreen.Callback callback) {
        if (!isEmpty()) {
            closeAllScreens();
        }
        openScreen(new RemoveWatermarkScreen(callback));
    }

    /**
     * Central push. It wires screen-specific callbacks, tells the host about the new screen before
     * it is added, appends it, and then calls its init with the shared screenCallback. refresh
     * runs only when init returns true; otherwise the holder, buttons and title still show the
     * previous screen.
     */
    private void openScreen(EditorScreen screen) {
        // Image screens report a change of element as Element.TYPE_IMAGE.
        if (screen instanceof ImageScreen) {
            ((ImageScreen) screen).setCallback(new ImageScreen.Callback() {
                @Override
                public void onChangeElement() {
                    callback.onChangeElement(Element.TYPE_IMAGE);
                }
            });
        } else if (screen instanceof TrimScreen) {
            ((TrimScreen) screen).beforeOpen(new TrimScreen.Callback() {
                @Override
                public int getCurrentTime() {
                    return callback.getCurrentTime();
                }

                @Override
                public void onScroll(int time, boolean smooth) {
                    callback.onScroll(time, smooth);
                }
            }, editViewModel.getDesign());
        } else if (screen instanceof ImageScreen) {
            ((TrimScreen) screen).beforeOpen(new TrimScreen.Callback() {
                @Override
                public int getCurrentTime() {
                    return callback.getCurrentTime();
                }

                @Override
                public void onScroll(int time, boolean smooth) {
                    callback.onScroll(time, smooth);
                }
            }, editViewModel.getDesign());
        }
        callback.onScreenChange(screen);
        this.screenStack.add(screen);
        boolean refresh = screen.init(activity, screenCallback);
        if (refresh) {
            refresh();
        }
    }

    /**
     * Shared by every screen on the stack; a sub-screen opened through onOpenSubScreen goes on top
     * without clearing the screens beneath it.
     */
    EditorScreen.Callback screenCallback = new EditorScreen.Callback() {
        @Override
        public void onOpenSubScreen(EditorScreen screen) {
            openScreen(screen);
        }

        @Override
        public void onBack() {
            if (!back()) {
                callback.onClose();
            }
        }

        @Override
        public void onDeleteCurrentElement() {
            callback.onDeleteCurrentElement();
        }

        // Drops the top entry without canClose, refresh or a host notification, so the calling
        // screen keeps control of what is shown; on an empty stack nothing happens.
        @Override
        public void removeLastFromBackStack() {
            if (screenStack.size() > 0) {
                screenStack.remove(screenStack.size() - 1);
            }
        }

        @Override
        public void onSelectedElementEdited() {
            // The only forward here that checks the host callback for null.
            if (callback != null) {
                callback.onSelectedElementEdited();
            }
        }

        @Override
        public int getCurrentTime() {
            return callback.getCurrentTime();
        }

        @Override
        public void changeElement(int type) {
            callback.onChangeElement(type);
        }

        @Override
        public void onScroll(int time, boolean smooth) {
            callback.onScroll(time, smooth);
        }

        @Override
        public void goToNextText(TextProperty property) {
            callback.goToNextText(property);
        }
    };

    /**
     * Each screen's canClose is called as a closing hook, but its return value does not stop the
     * clearing. Afterwards the host gets null, and refresh returns at once on the empty stack, so
     * the holder keeps its last view until the next push.
     */
    public void closeAllScreens() {
        for (int i = 0; i < screenStack.size(); i++) {
            screenStack.get(i).canClose();
        }
        screenStack.clear();
        callback.onScreenChange(null);
        refresh();
    }

    /**
     * Rebuilds the chrome from the top screen and calls inflate on every refresh. A null view
     * leaves the holder's previous content in place.
     */
    private void refresh() {
        if (screenStack.size() == 0) {
            return;
        }
        EditorScreen screen = screenStack.get(screenStack.size() - 1);

        View view = screen.inflate();
        if (view != null) {
            screenHolder.removeAllViews();
            screenHolder.addView(view);
        }

        // Both buttons are hidden first and then shown from the screen's flags, so both, one or
        // neither can end up visible.
        smallBackBtn.setVisibility(GONE);
        backBtn.setVisibility(GONE);
        if (screen.showSmallBackBtn) {
            smallBackBtn.setVisibility(VISIBLE);
        }
        if (screen.showBackBtn) {
            backBtn.setVisibility(VISIBLE);
        }

        String title = screen.getTitle(activity);
        if (title == null) {
            screenTitleView.setVisibility(GONE);
        } else {
            screenTitleView.setVisibility(VISIBLE);
            screenTitleView.setText(title);
        }
    }

    /**
     * After measuring itself, the layout passes the same specs to the top screen so it can react
     * to the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * True only when exactly one screen is left, so the next back would empty the stack.
     */
    public boolean canClose() {
        return this.screenStack.size() == 1;
    }

    public boolean isEmpty() {
        return this.screenStack.size() == 0;
    }

    public EditorScreen getCurrentScreen() {
        if (isEmpty()) {
            return null;
        }
        return screenStack.get(screenStack.size() - 1);
    }

    /**
     * Example: with stack [A, B], if B.canClose is true, B is removed, refresh shows A, the host
     * gets A, and the method returns true. A second back removes A, refresh returns early, the
     * host gets null, and it returns false. If the top screen refuses to close, nothing changes
     * and true keeps the panel open.
     */
    public boolean back() {
        if (screenStack.size() == 0) {
            callback.onScreenChange(null);
            return false;
        }
        if (!screenStack.get(screenStack.size() - 1).canClose()) {
            return true;
        }
        screenStack.remove(screenStack.size() - 1);
        refresh();
        if (screenStack.size() == 0) {
            callback.onScreenChange(null);
            return false;
        } else {
            callback.onScreenChange(screenStack.get(screenStack.size() - 1));
            return true;
        }
    }

    /**
     * Like the relays after it, this reaches only the topmost screen; screens lower in the stack
     * never see activity results, selection, music, playback or permission events.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onActivityResult(requestCode, resultCode, data);
    }

    public void onElementSelected(DesignElement element) {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onElementSelected(element);
    }

    public void onElementsDeselected() {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onElementsDeselected();
    }

    public void refreshCurrentScreen() {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).refresh();
    }

    public void onMusicChanged() {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onMusicChanged();
    }

    /**
     * t is the playback time passed through unchanged to the visible screen.
     */
    public void onPlaying(int t) {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onPlaying(t);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.get(screenStack.size() - 1).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unlike the other relays, this reaches every screen in the stack and skips null entries; the
     * stack itself is not cleared, only the activity reference is dropped.
     */
    public void onDestroy() {
        for (int i = 0; i < screenStack.size(); i++) {
            if (screenStack.get(i) != null) {
                screenStack.get(i).onDestroy();
            }
        }
        activity = null;
    }
}
