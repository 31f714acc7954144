/*
 * Drives the edit screen: it loads a design (by id, share URL, template slug, or as a new blank
 * one), applies editing actions with undo records, exports video, GIF or image files, and saves or
 * overwrites the design through DesignService. Loading runs on the disk executor. Elements are
 * initialised first, then assets and music are downloaded, progress is reported through Callback,
 * and results are posted back to the main thread. Each step rechecks destroying, so teardown stops
 * the chain. Editing methods record an UndoCommand and call edit() to flag unsaved work, while
 * processUndoRedoCommand applies a stored command and returns its inverse. Callback must be set
 * before any loader or edit runs, because many paths call it unguarded.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Renderer;
import com.ixvofen.pinreel.commands.RecolorCommand;
import com.ixvofen.pinreel.commands.UndoCommand;
import com.ixvofen.pinreel.commands.UndoEngine;
import com.ixvofen.pinreel.encoder.Encoder;
import com.ixvofen.pinreel.engines.VideoEngine;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Asset;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.entities.Media;
import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.entities.MusicCategory;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.FileExporter;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.listeners.OnRenderedPreviewListener;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.repositories.ElementRepository;
import com.ixvofen.pinreel.services.DesignService;
import com.ixvofen.pinreel.services.ElementService;
import com.ixvofen.pinreel.services.MusicService;
import com.ixvofen.pinreel.services.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * View model shared by the edit screen; it owns the design being edited, the renderer built on it,
 * and the engines used for export, undo and saving.
 */
public class EditViewModel extends AndroidViewModel {

    static final int FILE = 3;
    /**
     * Export kind codes compared against extension_index in render: VIDEO selects the MP4 path,
     * GIF the animated GIF path and IMAGE a single still frame.
     */
    public static final int VIDEO = 0;
    public static final int GIF = 1;
    public static final int IMAGE = 2;

    /**
     * The design under edit; it stays null until a loader's listener or init() sets it, which is
     * why many actions and background tasks return early on null.
     */
    Design design;
    long designId;
    /**
     * Receiver of every UI event; it is set by setCallback and dereferenced without a null check
     * on several paths (initDesign, music loading, undo refresh), so it must be installed first.
     */
    Callback callback;

    /**
     * One instance serves both recolor() and the RECOLOR branch of processUndoRedoCommand.
     */
    RecolorCommand recolorCommand = new RecolorCommand();

    /**
     * Zero-based index of the size being saved by saveSizeRecursive; the size number handed to
     * setDesignSize is this value plus one.
     */
    private int saveAllSizes_Size = 0;

    /**
     * Set false by edit() and true when a save or overwrite starts; a failed insert or overwrite
     * sets it back to false.
     */
    boolean allChanegsSaved = true;

    /**
     * Set only by init(long, boolean) in this class.
     */
    boolean isMyDesign = false;
    /**
     * When true, initDesign opens the asset wizard and skips both downloading the original assets
     * and attaching them to elements; no method in this class sets it.
     */
    boolean templateMode = false;

    /**
     * Public flag set from outside; background loading and wizard tasks test it between steps and
     * stop as soon as it is true.
     */
    public boolean destroying = false;

    ElementRepository elementRepository;
    ElementService elementService;
    MusicService musicService;
    DesignService designService;
    UserService userService;
    Renderer renderer;
    Encoder encoder;
    AppExecutors appExecutors;
    VideoEngine videoEngine;
    UndoEngine undoEngine;

    /**
     * Each service and engine gets the application context. The undo engine's callback routes undo
     * and redo to processUndoRedoCommand and its button state straight to callback, so callback
     * must exist before any undo activity.
     */
    public EditViewModel(Application application) {
        super(application);
        elementService = new ElementService(application);
        elementRepository = new ElementRepository(application);
        musicService = new MusicService(application);
        designService = new DesignService(application);
        userService = new UserService(application);
        renderer = new Renderer(application);
        encoder = new Encoder(application);
        appExecutors = AppExecutors.getInstance();
        videoEngine = new VideoEngine();
        undoEngine = new UndoEngine(new UndoEngine.Callback() {
            @Override
            public UndoCommand processUndoRedo(UndoCommand command) {
                // The returned command becomes the opposite entry for the undo engine, for example
                // the redo of an undo.
                return processUndoRedoCommand(command);
            }

            @Override
            public void refreshUndo(boolean redoAvailable, boolean undoAvailable) {
                // No null check here; refreshing undo state before setCallback would throw.
                callback.refreshUndo(redoAvailable, undoAvailable);
            }
        });
    }

    /**
     * Fetches a design by share URL; designId is copied from the loaded design because the caller
     * only knows the URL.
     */
    public void initByShareUrl(String shareUrl) {
        designService.getDesignByShareUrl(shareUrl, new OnDoneListener<Design>() {
            @Override
            public void onSuccess(Design d) {
                setDesign(d);
                // design was just assigned by setDesign, so its id is read after a successful load
                // only.
                designId = design.id;
                Log.v("design", "loaded: " + design.id);
                initDesign();
            }
        });
    }

    /**
     * Same flow as initByShareUrl, keyed by a template slug instead.
     */
    public void initByTemplateSlug(String slug) {
        designService.getDesignByTemplateSlug(slug, new OnDoneListener<Design>() {
            @Override
            public void onSuccess(Design d) {
                setDesign(d);
                designId = design.id;
                Log.v("design", "loaded: " + design.id);
                initDesign();
            }
        });
    }

    /**
     * Unlike the URL and slug loaders, the id and ownership flag are stored before the
     * asynchronous fetch, so they are set even if the load never succeeds.
     */
    public void init(long designId, boolean isMyDesign){
        this.isMyDesign = isMyDesign;
        this.designId = designId;
        designService.getDesign(designId, new OnDoneListener<Design>() {
            @Override
            public void onSuccess(Design result) {
                // setDesign must run before initDesign, which returns immediately while design is
                // null.
                setDesign(result);
                // Design loaded..
                Log.v("design", "loaded: " + design.id);
                initDesign();
            }
        });
    }

    /**Initialize new Design**/
    public void init(){
        // initDesign calls callback without checking it, so no new design is created until a
        // callback is set.
        if(callback == null) return;
        // The new design comes from Design.newDesign and, like loaded designs, is finished by
        // initDesign.
        design = Design.newDesign(getApplication());
        initDesign();
    }

    /**
     * Load design
     */
    private void initDesign() {
        // A load that produced no design ends here with no progress or error report.
        if (design == null) return;
        if (templateMode) {

            // prompt wizard?
            List<Asset> assetsList = new ArrayList<>(design.getOriginalAssets().values());
            // The wizard only opens when the design carries original assets; counts by type let
            // the picker ask for the right number of images and videos.
            boolean loadedAssets = assetsList.size() > 0;

            if (loadedAssets) {
                // load assets
                int imageCount = Asset.countImageAssets(assetsList);
                int videoCount = Asset.countVideoAssets(assetsList);
                // The wizard is requested before the renderer is attached and before
                // onDesignLoaded, so the UI can show it while loading continues.
                callback.openAssetWizard(imageCount, videoCount);
            }
        }

        // set up renderer
        renderer.setDesign(design);

        // notify callback that the design was loaded
        callback.onDesignLoaded(design);

        // A freshly loaded design has no history, so both undo and redo are disabled.
        callback.refreshUndo(false, false);

        // The heavy loading sequence runs on the disk executor; each destroying check lets a
        // closing screen abandon it between slow steps.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (destroying) return;
                    // Elements are initialised synchronously before anything else, since the
                    // renderer's scale factor and onDesignReady depend on them.
                    design.initElementsSync(getApplication());

                    if (destroying) return;

                    // The design is reported ready as soon as its elements exist, before assets
                    // download; the scale factor is refreshed first on the main thread.
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (destroying) return;
                            // The main-thread task runs later, so design and callback are
                            // rechecked at that time.
                            if (design == null) return;

                            Log.v("ScaleFactor", "init design");
                            renderer.refreshDesignScaleFactor();

                            // notify callback that design is ready
                            if (callback != null) {
                                callback.onDesignReady(design);
                            }
                        }
                    });

                    if (destroying) return;

                    // loaded elements, loading assets
                    onDesignLoadingProgress(5, null);

                    // Progress steps are 5 after elements, 5 to 90 across assets, 95 after music
                    // and 100 once assets are attached to elements.
                    if (!templateMode) {
                        Collection<Asset> assetCollection = design.getOriginalAssets().values();
                        int p = 0;
                        // Iterates the live values view of the asset map; a
                        // ConcurrentModificationException here is swallowed by the catch below and
                        // ends loading silently.
                        for (Asset a : assetCollection) {
                            if (destroying) return;

                            // Each asset is downloaded synchronously, one after another, on this
                            // disk thread.
                            a.loadFromUrlSync(getApplication());
                            // Integer division drops the remainder: with 3 assets the step is 85 /
                            // 3 = 28, giving 33, 61 and 89; with more than 85 assets the step is 0
                            // and progress stays at 5.
                            p++;
                            // loaded assets
                            if (assetCollection != null && assetCollection.size() > 0)
                                onDesignLoadingProgress((int) (5 + (85 / assetCollection.size()) * p), null);
                        }
                    }

                    if (destroying) return;

                    // loaded assets, loading music
                    if (design.hasMusic())
                        design.musicElement.music.loadFromUrlSync(getApplication());

                    // loaded music, initializing elements
                    onDesignLoadingProgress(95, null);

                    // Checked again after the music download, which can be slow.
                    if (destroying) return;

                    // Downloaded assets are only attached to elements outside template mode; in
                    // template mode the wizard's media fill the placeholders instead.
                    if (!templateMode)
                        design.setAssetsToElements();

                    if (destroying) return;

                    // assets set to elements, loading done
                    onDesignLoadingProgress(100, null);

                    // Final notification on the main thread; onMusicChanged fires only when the
                    // design has music, after it was downloaded above.
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (destroying) return;
                            if (callback != null) {
                                callback.onAssetsLoaded(design);
                            }
                            if (design.hasMusic() && callback != null) {
                                callback.onMusicChanged();
                            }
                        }
                    });
                }catch (NullPointerException | ConcurrentModificationException ignored){} catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
    }

    /**
     * Places the media picked in the asset wizard into the design's asset placeholders on the disk
     * executor.
     */
    public void setMediaFromWizard(List<Media> media) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (destroying) return;
                if (design == null) return;
                // Add selected media from wizard to Asset placeholders
                design.setMediaFromWizardToElements(getApplication(), media);

                // The completion notice is queued on the disk executor again rather than the main
                // thread, so onAssetWizardDone runs off the UI thread and without a callback null
                // check.
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAssetWizardDone();
                    }
                });
            }
        });
    }

    /**
     * Hands progress updates to AppExecutors.xMain, which the background loading path uses for
     * every percent it reports.
     */
    public void onDesignLoadingProgress(int progress, String description) {
        AppExecutors.xMain(new Runnable() {
            @Override
            public void run() {
                callback.onDesignLoadingProgress(progress, description);
            }
        });
    }

    /**
     * Sets the music on the design, then fetches its file: local music is read from its Uri and
     * remote music is downloaded from its URL. Either way, success calls onMusicChanged and
     * failure calls onErrorChangingMusic with the loader's message.
     */
    public void changeMusic(Music music) {
        Log.v("music", "setMusic: " + music.url);
        design.setMusic(music);

        // call activity and load asset..
        if (design.musicElement.music.isLocal) {
            design.musicElement.music.loadFromUriAsync(getApplication(), new OnEventListener<File>() {
                @Override
                public void onSuccess(File file) {
                    Log.v("music", "music loaded async and saved to cache: " + file.getPath());
                    callback.onMusicChanged();
                }

                @Override
                public void onFailure(String message) {
                    callback.onErrorChangingMusic(message);
                }
            });
        } else {
            design.musicElement.music.loadFromUrlAsync(getApplication(), new OnEventListener<File>() {
                @Override
                public void onSuccess(File file) {
                    Log.v("music", "music loaded async and saved to cache: " + file.getPath());
                    callback.onMusicChanged();
                }

                @Override
                public void onFailure(String message) {
                    callback.onErrorChangingMusic(message);
                }
            });
        }
    }

    /**
     * Clears the design's music and tells the UI at once; no file loading is needed.
     */
    public void clearMusic() {
        design.clearMusic();
        callback.onMusicChanged();
    }

    public void setDesign(Design design) {
        this.design = design;
    }

    public Design getDesign() {
        return design;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Searches with an empty query string and page 0, filtered by category and optional parent.
     */
    public void getElements(int category_id, Long parent_id, OnDoneListener<List<Element>> onDoneListener) {
        elementService.getElements("", category_id, parent_id, 0, onDoneListener);
    }

    public void getMusic(OnDoneListener<List<MusicCategory>> onDoneListener) {
        musicService.getMusicByCategories(onDoneListener);
    }

    public void getElement(long element_id, OnDoneListener<Element> onDoneListener) {
        elementService.getElement(element_id, onDoneListener);
    }

    /**
     * Backgrounds use the fixed Element.BACKGROUNDS category with no parent.
     */
    public void getBackgrounds(OnDoneListener<List<Element>> onDoneListener) {
        elementService.getElements("", Element.BACKGROUNDS, null, 0, onDoneListener);
    }

    /**
     * The snapshot is pushed before the change, so undoing replays the old size through the RESIZE
     * branch of processUndoRedoCommand.
     */
    public void setDesignSize(int size) {
        if (design == null) return;
        undoEngine.pushUndoStack(UndoCommand.RESIZE, design);

        // Changes the size of the design
        design.setSize(size);
        edit();
    }

    /**
     * Same undo pattern as setDesignSize; the RESIZE snapshot holds the old width and height,
     * which the undo branch restores when the old size number is 0.
     */
    public void setCustomDesignSize(int width, int height) {
        if (design == null) return;
        undoEngine.pushUndoStack(UndoCommand.RESIZE, design);
        design.setCustomSize(width, height);
        edit();
    }

    /**
     * Snapshot taken before the change so DURATION undo restores the previous duration.
     */
    public void setDesignDuration(int duration) {
        if (design == null) return;
        undoEngine.pushUndoStack(UndoCommand.DURATION, design);
        design.setDuration(duration);
        edit();
    }

    /**
     * The undo record holds a full design snapshot, the element's uuid and its index, all taken
     * before deletion, so DELETE_ELEMENT can re-insert the same element at the same position;
     * position must be a valid index into design.elements.
     */
    public void deleteElement(int position) {
        undoEngine.undoPush(UndoCommand.deleteElement(design.toUndo(), design.elements.get(position).uuid, position));
        getDesign().deleteElement(position);
        edit();
    }

    /**
     * Does nothing when no element is selected.
     */
    public void deleteSelectedElements() {
        Integer index = getDesign().getSelectedElementIndex();
        if (index != null) {
            deleteElement(index);
        }
    }

    /**
     * The element is placed on the frame mapped from selectedFrame. The undo record stores index
     * size - 1, the end of the list, where the added element is expected to sit.
     */
    public AnimationElement addElement(Element element, int selectedFrame) {
        AnimationElement ret = getDesign().addElement(element, getApplication().getApplicationContext(), getDesign().getFrameNum(selectedFrame));
        undoEngine.undoPush(UndoCommand.addElement(ret.uuid, design.elements.size() - 1));
        edit();
        return ret;
    }

    /**
     * Only positions holding an AnimationElement can be replaced. The old Element is captured
     * before replacement so undo can swap it back. Returns null, with no undo record and no edit
     * flag, when the position holds another kind or the design rejects the replacement.
     */
    public AnimationElement replaceElement(Integer position, Element replacement) {
        // get old element
        DesignElement animationElement = design.elements.get(position);
        if (!(animationElement instanceof AnimationElement)) return null;
        Element oldElement = ((AnimationElement) animationElement).element;

        AnimationElement newElement = getDesign().replaceElement(position, replacement, getApplication().getApplicationContext());
        if (newElement == null) return null;

        undoEngine.undoPush(UndoCommand.replaceElement(newElement.uuid, oldElement, position));
        edit();
        return newElement;
    }

    /**
     * Same recording pattern as addElement, for a video element placed on the mapped frame.
     */
    public VideoElement addVideo(int selectedFrame) {
        VideoElement ret = getDesign().addVideo(getApplication().getApplicationContext(), getDesign().getFrameNum(selectedFrame));
        undoEngine.undoPush(UndoCommand.addElement(ret.uuid, design.elements.size() - 1));
        edit();
        return ret;
    }

    /**
     * Pushes a CHANGE_BACK snapshot before swapping the background element; unlike other edits it
     * does not call edit(), so unsaved-change state is left unchanged.
     */
    public void changeBackground(Element element) {
        undoEngine.pushUndoStack(UndoCommand.CHANGE_BACK, design);
        getDesign().getBackground().changeBackgroundElement(element, getApplication().getApplicationContext());
    }

    /**
     * The copy is inserted at the original's index. It is shifted 50 px on both axes, so an
     * original at (100, 200) lands at (150, 250), and its image properties are copied
     * synchronously from the original. The undo record uses the same index, so undo removes the
     * copy by uuid. Returns null when nothing is selected.
     */
    public DesignElement duplicateSelectedElement() throws OutOfMemoryError {
        Integer selectedElementIndex = getDesign().getSelectedElementIndex();
        if (selectedElementIndex == null) return null;
        DesignElement ori = getDesign().elements.get(selectedElementIndex);
        DesignElement copy = ori.duplicate();

        getDesign().addDesignElementAt(copy, getApplication().getApplicationContext(), selectedElementIndex);

        // move duplicated element by 50 px
        copy.setPosition(copy.getX() + 50, copy.getY() + 50);

        // duplicate properties
        if (ori instanceof AnimationElement && copy instanceof AnimationElement) {
            AnimationElement ani_copy = (AnimationElement) copy;
            if (ani_copy.properties != null) {
                // Properties are matched by array position, and only pairs that are image
                // properties on both sides are copied.
                for (int i = 0; i < ani_copy.properties.length; i++) {
                    AnimationElement ani_ori = (AnimationElement) ori;
                    // copy the value of ori property to duplicated element
                    if ((ani_ori.properties[i] instanceof ImageProperty) &&
                            (ani_copy.properties[i] instanceof ImageProperty)) {
                        ((ImageProperty) ani_copy.properties[i]).copySync(
                                ((ImageProperty) ani_ori.properties[i]));
                    }
                }
            }
        }
        undoEngine.undoPush(UndoCommand.addElement(copy.uuid, selectedElementIndex));
        edit();
        return copy;
    }

    /**
     * The element is reordered first and then recorded as ORDER_ELEMENTS with forward = false, so
     * undo moves it forward again; onSelectedElement then refreshes the undo engine's snapshot of
     * the selection after the move.
     */
    public void arrangeSelectedElementBackward() {
        getDesign().arrangeSelectedElementBackward();
        undoEngine.undoPush(UndoCommand.order(design.getSelectedElementUUID(), false));
        onSelectedElement();
        edit();
    }

    /**
     * Mirror of the backward case: recorded with forward = true, so undo moves it backward.
     */
    public void arrangeSelectedElementForward() {
        getDesign().arrangeSelectedElementForward();
        undoEngine.undoPush(UndoCommand.order(design.getSelectedElementUUID(), true));
        onSelectedElement();
        edit();
    }

    /**
     * Called after each recorded change to mark the design dirty and notify the UI when a callback
     * exists.
     */
    public void edit() {
        allChanegsSaved = false;
        if (callback != null) {
            callback.onUnsavedChanges();
        }
    }

    /**
     * The snapshot is taken before recoloring, so RECOLOR undo can restore the previous colors
     * from it.
     */
    public void recolor(Palette palette) {
        undoEngine.undoPush(UndoCommand.recolor(design.toUndo()));
        recolorCommand.recolor(palette, design);
        edit();
    }

    public List<String> getDesignKeywords() {
        return getDesign().getKeywords();
    }

    /**
     * Hands the undo engine a snapshot when the background is selected, so later background edits
     * can be undone from that state.
     */
    public void onSelectedBackground() {
        undoEngine.onSelectedBackground(design.toUndo());
    }

    /**
     * Same as onSelectedBackground but for an element, keyed by the selected element's uuid.
     */
    public void onSelectedElement() {
        undoEngine.onSelectedElement(design.toUndo(), design.getSelectedElementUUID());
    }

    /**
     * Applies a stored command and returns the command that reverses it, which the undo engine
     * callback hands back. By default the inverse has the same type with a snapshot of the current
     * state, so snapshot-based types restore the present when applied. Add, delete and replace
     * build their own inverses, and order flips its direction flag.
     */
    public UndoCommand processUndoRedoCommand(UndoCommand undoCommand) throws OutOfMemoryError {
        UndoCommand undo = new UndoCommand();
        undo.designState = design.toUndo();
        undo.command = undoCommand.command;
        undo.elementUUID = undoCommand.elementUUID;

        // RESIZE: size 0 marks a custom size, so the old width and height are restored first and
        // then setSize is called with 0.
        if (undoCommand.command == UndoCommand.RESIZE) {
            // reset size to ratio number
            if (undoCommand.designState.getSize() == 0) {
                // reset new custom size
                this.design.setCustomSize(undoCommand.designState.width, undoCommand.designState.height);
            }
            this.design.setSize(undoCommand.designState.getSize());

        } else if (undoCommand.command == UndoCommand.DURATION) {
            design.setDuration(undoCommand.designState.getDuration());

        } else if (undoCommand.command == UndoCommand.ADD_ELEMENT) {
            // undoing add element => delete element
            // find element with same uuid
            undo = UndoCommand.deleteElement(design.toUndo(), undoCommand.elementUUID, undoCommand.orderId);
            // The inverse is built before deletion, so its snapshot still contains the element and
            // a redo can re-add it at orderId.
            design.deleteElement(design.getDesignElementIndex(undoCommand.elementUUID));

        } else if (undoCommand.command == UndoCommand.DELETE_ELEMENT) {
            // undoing delete element => add element
            undo = UndoCommand.addElement(undoCommand.elementUUID, undoCommand.orderId);
            // Re-inserts the element taken from the snapshot at its old index and restores its
            // assets from the snapshot's originals.
            design.addDesignElementAt(undoCommand.designState.getDesignElement(undoCommand.elementUUID), getApplication().getApplicationContext(), undoCommand.orderId)
                    .setAssets(undoCommand.designState.getOriginalAssets());

        } else if (undoCommand.command == UndoCommand.EDIT_ELEMENT) {
            // get element
            DesignElement element = design.getDesignElement(undoCommand.elementUUID);
            // EDIT_ELEMENT overwrites the live element with its snapshot version, found by uuid in
            // both designs.
            element.copyFrom(undoCommand.designState.getDesignElement(undoCommand.elementUUID));
            // a replaced image or video comes back from the snapshot's assets
            element.setAssets(undoCommand.designState.getOriginalAssets());

        } else if (undoCommand.command == UndoCommand.EDIT_BACKGROUND) {
            // EDIT_BACKGROUND lets the background restore itself from the snapshot's background.
            design.getBackground().undo(undoCommand.designState.getBackground());
        } else if (undoCommand.command == UndoCommand.CHANGE_BACK) {
            getDesign().getBackground().setBackgroundElement(undoCommand.designState.getBackground().getBackgroundElement());
            // The restored background element is initialised with the context after being set, so
            // it is ready to draw.
            getDesign().getBackground().getBackgroundElement().initialise(getApplication().getApplicationContext());

        } else if (undoCommand.command == UndoCommand.ORDER_ELEMENTS) {
            // order element opposite to undo command.arrangeOrderForward
            if (undoCommand.arrangeOrderForward) {
                // undoing forward => rearrange backward
                getDesign().arrangeElementBackward(design.getDesignElementIndex(undoCommand.elementUUID));
            } else {
                // Undoing a backward move arranges forward; both directions locate the element by
                // uuid, since its index has changed.
                getDesign().arrangeElementForward(design.getDesignElementIndex(undoCommand.elementUUID));
            }
            // The inverse flips the direction, so a redo repeats the original move.
            undo.arrangeOrderForward = !undoCommand.arrangeOrderForward;
        } else if (undoCommand.command == UndoCommand.REPLACE_ELEMENT) {

            // get element
            int index = design.getDesignElementIndex(undoCommand.elementUUID);
            AnimationElement newE = null;
            DesignElement ori = design.getDesignElement(undoCommand.elementUUID);
            // A non-animation element cannot be replaced; this returns null before
            // refreshEverything runs.
            if(!(ori instanceof AnimationElement)) return null;
            Element oldE = ((AnimationElement) ori).element;

            // replace element in design
            newE = design.replaceElement(index, undoCommand.oldElement, getApplication().getApplicationContext());

            // The inverse swaps back to the Element that was in place before this undo.
            undo = UndoCommand.replaceElement(newE.uuid, oldE, undoCommand.orderId);

        } else if (undoCommand.command == UndoCommand.RECOLOR) {
            // RECOLOR restores colors from the snapshot through the shared recolor command.
            recolorCommand.undo(design, undoCommand.designState);
        }

        if (callback != null) {
            // The UI redraws everything after any command, since the change may touch size, order
            // or content.
            callback.refreshEverything();
        }

        Log.v("undo", "undo performed size:" + undoEngine.undoStack.size());

        // For command types without a dedicated branch, this is the default inverse carrying the
        // current snapshot.
        return undo;
    }

    /**
     * Stores the cover photo time in milliseconds and flags unsaved changes.
     */
    public void setCoverPhotoMs(int durationMs) {
        if (design == null) return;
        design.setCoverPhotoMs(durationMs);
        edit();
    }

    /**
     * Dispatches by export kind; an extension_index other than VIDEO, GIF or IMAGE does nothing,
     * and frameNum is only used for IMAGE.
     */
    public void render(int frameNum, int extension_index, boolean credit_wm_free) {
        if (design == null) return;
        if (extension_index == VIDEO) {
            renderVideo(credit_wm_free);
        } else if (extension_index == GIF) {
            renderGif(credit_wm_free);
        } else if (extension_index == IMAGE) {
            renderImage(frameNum, credit_wm_free);
        }
    }

    /**
     * Flow: turn any videos into JPG sequences, encode export.mp4 in the app cache, add it to the
     * gallery, report gallery and cache Uris, charge a credit for a credit-paid watermark-free
     * premium design, then clear the JPG cache. Everything after the log runs on the disk
     * executor.
     */
    public void renderVideo(boolean credit_wm_free) {

        if (design != null) {
            // Logs size and content flags to Crashlytics before rendering, so crash reports show
            // what was being exported.
            FirebaseCrashlytics.getInstance().log("render Video - width" + design.width + " height:" + design.height + " has vid:" + design.hasVideos() + " has music:" + design.hasMusic());
        }

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Do we have videos to process before sending them to exporting engine?
                if (design.hasVideos()) {
                    // Title is sent straight from the disk thread here, while later progress and
                    // title updates are posted to the main thread.
                    callback.onRenderTitle(getApplication().getString(R.string.processing_videos));

                    // process all videos
                    boolean success = videoEngine.allVideosToJPGSequence(design, getApplication().getApplicationContext(), new VideoEngine.Callback() {
                        @Override
                        public void onProgress(int percent) {
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRenderProgress(percent);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // stop rendering
                        }

                    });
                    // A cancelled conversion finishes with two null Uris and removes the partial
                    // JPG sequences.
                    if (!success) {
                        // process was cancelled => stop rendering
                        callback.onRenderFinish(null, null);
                        // delete cached images
                        VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());
                        return;
                    }
                }

                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRenderTitle(getApplication().getString(R.string.generating_video));
                    }
                });

                // generate mp4 file
                File file = FileExporter.getAppCacheFile("export.mp4", getApplication());

                // The watermark argument is true only when neither a credit nor premium covers the
                // export: no credit and not premium gives true, and any credit gives false. The
                // final false differs from renderPreview, which passes true.
                encoder.encode(file, renderer, new OnEventListener<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // save to gallary
                        Uri uri = null;
                        // A null file means the render was cancelled, so nothing is added to the
                        // gallery and uri stays null.
                        if (file != null)
                            uri = FileExporter.addToGallary(file, getApplication());

                        // A cancelled render reports a null file.
                        if (callback != null)
                            callback.onRenderFinish(uri, file == null ? null : Uri.fromFile(file));

                        // A credit is charged only for a premium design exported by a non-premium
                        // user who chose the credit, and only if the file reached the gallery.
                        if (design.isDesignPremium() && !UserService.isPremium(getApplication())) {
                            // rendered watermark free with a credit
                            if (credit_wm_free && uri != null)
                                useCredit();
                        }

                        // delete cached images
                        VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // error
                        callback.onRenderError(errorMessage);
                    }
                }, !credit_wm_free && !UserService.isPremium(getApplication()), new OnDoneListener<Integer>() {
                    @Override
                    public void onSuccess(Integer progress) {
                        // Encoder progress arrives on its own thread and is posted to the main
                        // thread for the UI.
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRenderProgress(progress);
                            }
                        });
                    }
                }, false);
            }
        });
    }

    /**
     * Same preprocessing as renderVideo, then the renderer builds the GIF bytes in memory;
     * exportGif writes them out and reports the Uris.
     */
    public void renderGif(boolean credit_wm_free) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Do we have videos to process before sending them to exporting engine?
                if (design.hasVideos()) {
                    callback.onRenderTitle(getApplication().getString(R.string.processing_videos));

                    // process all videos
                    boolean success = videoEngine.allVideosToJPGSequence(design, getApplication().getApplicationContext(), new VideoEngine.Callback() {
                        @Override
                        public void onProgress(int percent) {
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRenderProgress(percent);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // stop rendering
                        }
                    });
                    if (!success) {
                        // process was cancelled => stop rendering
                        callback.onRenderFinish(null, null);

                        // delete cached images
                        VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());
                        return;
                    }
                }
                // VideoEngine finished, rendering gif
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRenderTitle(getApplication().getString(R.string.generating_video));
                    }
                });

                // Each progress update also shows a low-memory toast while Mem reports low RAM, so
                // a long export can show it many times.
                byte[] bytes = renderer.generateGif(0.4f, 1, !credit_wm_free && !UserService.isPremium(getApplication()), new OnDoneListener<Integer>() {
                    @Override
                    public void onSuccess(Integer progress) {
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Mem.hasLowRam()) {
                                    Toast.makeText(getApplication(), getApplication().getString(R.string.low_ram, Mem.getFreeMemoryMb()), Toast.LENGTH_LONG).show();
                                }
                                callback.onRenderProgress(progress);
                            }
                        });
                    }
                });

                // delete cached images
                VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());

                // No bytes means nothing was produced, so the UI gets a finish with two null Uris
                // and no credit is charged.
                if (bytes == null) {
                    // null byte gif file
                    if (callback != null) {
                        callback.onRenderFinish(null, null);
                    }
                    return;
                }

                // export gif to storage
                Uri uri = exportGif(bytes);

                // exportGif returns null on failure, so a failed save never uses a credit.
                if (design.isDesignPremium() && !UserService.isPremium(getApplication())) {
                    // rendered watermark free with a credit
                    if (credit_wm_free && uri != null)
                        useCredit();
                }
            }
        });
    }

    /**
     * Renders one frame as a bitmap and saves it as PNG. Unlike the video and GIF paths, title and
     * conversion progress are called directly from the disk thread.
     */
    public void renderImage(int frameNum, boolean credit_wm_free) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Do we have videos to process before sending them to exporting engine?
                if (design.hasVideos()) {
                    callback.onRenderTitle(getApplication().getString(R.string.processing_videos));

                    // process all videos
                    boolean success = videoEngine.allVideosToJPGSequence(design, getApplication().getApplicationContext(), new VideoEngine.Callback() {
                        @Override
                        public void onProgress(int percent) {
                            callback.onRenderProgress(percent);
                        }

                        @Override
                        public void onCancel() {
                            // stop rendering
                        }
                    });
                    if (!success) {
                        // process was cancelled => stop rendering
                        callback.onRenderFinish(null, null);
                        // delete cached images
                        VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());
                        return;
                    }
                }

                callback.onRenderTitle(getApplication().getString(R.string.generating_video));

                // The watermark rule matches the other exports: drawn only when neither a credit
                // nor premium applies.
                Bitmap bitmap = renderer.generateStaticImage(frameNum, 1f, !credit_wm_free && !UserService.isPremium(getApplication()));
                Uri uri = exportImage(bitmap);

                if (design.isDesignPremium() && !UserService.isPremium(getApplication())) {
                    // rendered watermark free with a credit
                    if (credit_wm_free && uri != null)
                        useCredit();
                }

                // delete cached images
                VideoEngine.clearAllJPGSequencesCache(getApplication().getApplicationContext());
            }
        });
    }

    /**
     * Cancels all three engines; the one currently working stops and the others are called anyway.
     */
    public void cancelRender() {
        renderer.cancelRender();
        encoder.cancelRender();
        videoEngine.cancelRender();
    }

    /**
     * Encodes preview.mp4 without a watermark, then makes a low-resolution copy; the listener gets
     * both files. A null file (cancelled encode) or a cancelled reduction reports a failure with
     * an empty message.
     */
    public void renderPreview(OnRenderedPreviewListener onEventListener) {
        if (design != null) {
            FirebaseCrashlytics.getInstance().log("render Video preview - width" + design.width + " height:" + design.height + " has vid:" + design.hasVideos() + " has music:" + design.hasMusic());
        }

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Log.v("save", "render preview");

                File file = FileExporter.getAppCacheFile("preview.mp4", getApplication());

                encoder.encode(file, renderer, new OnEventListener<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // A cancelled render reports a null file.
                        if (file == null) {
                            onEventListener.onFailure("");
                            return;
                        }

                        // reduce size, create low res
                        VideoEngine.getInstance().reduceVideoSizePreview(Uri.fromFile(file), getApplication(), new VideoEngine.ReduceSizeCallback() {
                            @Override
                            public void onProgress(int percent) {

                            }

                            @Override
                            public void onCancel() {
                                onEventListener.onFailure("");
                            }

                            @Override
                            public void onDone(File lowRes) {
                                onEventListener.onSuccess(file, lowRes);
                            }
                        });

                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        onEventListener.onFailure(errorMessage);

                    }
                }, false, new OnDoneListener<Integer>() {
                    @Override
                    public void onSuccess(Integer progress) {
                        // no need to track progress
                    }
                }, true);
            }
        });

    }

    /**
     * Save Gif to public gallary storage
     */
    public Uri exportGif(byte[] bytes) {
        // Writes the GIF to public storage and to the app cache, reports both Uris, and returns
        // the storage Uri, which callers test before charging a credit. Any exception is recorded,
        // reported via onRenderError, and returns null.
        try {
            Uri ret = FileExporter.saveImageToStorage("export.gif", bytes, "image/gif", getApplication());
            Uri cacheUri = FileExporter.saveImageToCache("export.gif", bytes, getApplication());

            if (callback != null) {
                callback.onRenderFinish(ret, cacheUri);
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);

            if (callback != null) {
                callback.onRenderError(ex.getMessage());
            }

            return null;
        }
    }

    /**
     * Save Image to public gallary storage
     */
    public Uri exportImage(Bitmap bitmap) {
        // Same contract as exportGif, saving the bitmap as export.png.
        try {
            Uri ret = FileExporter.savePngToStorage("export.png", bitmap, getApplication());
            Uri cacheUri = FileExporter.saveImageToCache("export.png", bitmap, getApplication());

            if (callback != null) {
                callback.onRenderFinish(ret, cacheUri);
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(ex);

            if (callback != null) {
                callback.onRenderError(ex.getMessage());
            }
            return null;
        }
    }

    public void useCredit() {
        // No listener is passed, so the outcome of spending the credit is not observed here.
        userService.useCredit(null);
    }

    /**
     * Builds a WebP preview on the disk executor, then on the main thread reports progress 90 and
     * hands the design to the share service. A null preview fails the listener with a null
     * message.
     */
    public void shareDesign(OnEventListener<String> onDoneListener) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                byte[] previewWebp = renderer.generatePreviewWebP();

                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRenderProgress(90);
                        if (previewWebp == null) {
                            onDoneListener.onFailure(null);
                            return;
                        }
                        // Save design
                        design.id = 0L;
                        designService.shareDesign(design, previewWebp, onDoneListener);
                    }
                });
            }
        });
    }

    /**
     * Passes the listener straight to the design service.
     */
    public void countMyDesigns(OnEventListener<Long> onCalculatedListener) {
        designService.countDesigns(onCalculatedListener);
    }

    /**
     * Users without template rights save with still previews only; template editors also render a
     * preview video first.
     */
    public void save() {
        if (!UserService.canEditTemplates(getApplication())) {
            saveWithPreviewImages(null, null);
        } else {
            saveWithPreviewVideo();
        }
    }

    /**
     * Renders the preview video, then continues with saveWithPreviewImages using both files; a
     * render failure goes to onErrorSaving.
     */
    public void saveWithPreviewVideo() {

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (design == null) return;
                renderPreview(new OnRenderedPreviewListener() {
                    @Override
                    public void onSuccess(File highres, File lowRes) {

                        Log.v("save", "highres vid rendered:" + highres.getAbsolutePath());
                        Log.v("save", "lowRes vid rendered:" + lowRes.getAbsolutePath());

                        saveWithPreviewImages(highres, lowRes);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Log.v("save", "error: " + errorMessage);
                        callback.onErrorSaving(errorMessage);
                    }

                });
            }
        });

    }

    /**
     * Generate preview gif (template editors only) and preview image, then save the design
     *
     * @param highres
     * @param lowRes
     */
    public void saveWithPreviewImages(File highres, File lowRes) {
        // highres and lowRes may be null when called from save() for regular users. The GIF
        // preview is only generated for template editors, and the WebP preview always.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                byte[] gif = null;

                if (design == null) return;
                if (UserService.canEditTemplates(getApplication())) {
                    gif = renderer.generatePreviewGif(null);
                }
                // generate preview image
                byte[] previewWebp = renderer.generatePreviewWebP();

                // Rendering takes time, so design is checked again before the save is queued.
                if (design == null) return;

                if (getDesign().name == null) {
                    // A missing name is replaced with an empty string before saving.
                    getDesign().name = "";
                }

                // The GIF variable is reassigned above, so a final copy is taken for the inner
                // Runnable.
                final byte[] finalGif = gif;

                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The insert starts from the main thread.
                        saveDesign(lowRes, highres, previewWebp, finalGif);
                    }
                });
            }
        });
    }

    /**
     * Resets the size counter, blanks the name, and starts the chain that saves one new design per
     * size.
     */
    public void saveAllSizes() {
        saveAllSizes_Size = 0;
        getDesign().name = "";
        saveSizeRecursive();
    }

    // Saves the design once per size, one size after another
    public void saveSizeRecursive() {
        // select correct design size
        setDesignSize(saveAllSizes_Size + 1);

        // save as a new design
        design.id = 0L;

        // notify activity about the dialog loader
        callback.onUpdateLoadingDialog("(" + (saveAllSizes_Size) + "/5)");

        // For each size, setDesignSize (which also records undo and flags edits), a zero id and a
        // loading label come first; then preview video, GIF and WebP are rendered and inserted.
        // Only a successful insert starts the next size, so sizes save one after another and a
        // failure stops the chain.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                if (design == null) return;
                Log.v("save", "start render video preview");

                renderPreview(new OnRenderedPreviewListener() {
                    @Override
                    public void onSuccess(File highres, File lowRes) {
                        Log.v("save", "highres vid rendered:" + highres.getAbsolutePath());
                        Log.v("save", "lowRes vid rendered:" + lowRes.getAbsolutePath());

                        appExecutors.diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (design == null) return;

                                byte[] gif = renderer.generatePreviewGif(null);
                                byte[] previewWebp = renderer.generatePreviewWebP();

                                if (design == null) return;

                                if (getDesign().name == null) {
                                    getDesign().name = "";
                                }

                                appExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        designService.insertDesign(design, lowRes, highres, previewWebp, gif, new OnEventListener<Long>() {
                                            @Override
                                            public void onSuccess(Long long_id) {
                                                // render next size
                                                if (saveAllSizes_Size < Config.DESIGN_SIZES_KEY.length - 1) {
                                                    // With a key array of length 5, sizes 1 to 5 are
                                                    // saved with labels (0/5) to (4/5), and onSaved
                                                    // fires after index 4.
                                                    saveAllSizes_Size++;
                                                    saveSizeRecursive();
                                                } else {
                                                    // end of loop
                                                    callback.onSaved();
                                                    return;
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                // Insert failures are shown as a toast and reported
                                                // as a save error on the main thread.
                                                AppExecutors.xMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
                                                        callback.onErrorSaving(error);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Log.v("save", "error: " + errorMessage);
                        // A toast is shown directly from the renderPreview failure path before
                        // reporting the error.
                        Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
                        callback.onErrorSaving(errorMessage);
                    }

                });
            }
        });

    }

    public void saveDesign(File lowRes, File highres, byte[] previewWebp, byte[] gif) {
        Mem.logMemoryLeft(getApplication());
        // Marked saved as the insert starts, so an edit made during the upload stays unsaved; a
        // failure marks it unsaved again.
        allChanegsSaved = true;
        // Inserts a new record with the given previews; success calls onSaved directly, while
        // failure is posted through xMain.
        designService.insertDesign(design, lowRes, highres, previewWebp, gif, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long long_id) {
                callback.onSaved();
            }

            @Override
            public void onFailure(String error) {
                allChanegsSaved = false;
                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onErrorSaving(error);
                    }
                });
            }
        });
    }

    /**
     * Only template editors can overwrite. The preview video is rendered, a WebP is generated in
     * the encoder's success path, and overwriteDesign runs on the main thread with no GIF.
     */
    public void overwrite() {
        if(!UserService.canEditTemplates(getApplication())) return;
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                if (design == null) return;

                renderPreview(new OnRenderedPreviewListener() {
                    @Override
                    public void onSuccess(File highres, File lowRes) {
                        Log.v("save", "highres vid rendered:" + highres.getAbsolutePath());
                        Log.v("save", "lowRes vid rendered:" + lowRes.getAbsolutePath());

                        // The WebP preview is generated on whichever thread delivers the preview
                        // result.
                        byte[] previewWebp = renderer.generatePreviewWebP();

                        if (design == null) return;
                        if (getDesign().name == null) {
                            getDesign().name = "";
                        }

                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                overwriteDesign(lowRes, highres, previewWebp, null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Log.v("save", "error: " + errorMessage);
                        callback.onErrorSaving(errorMessage);
                    }

                });
            }
        });
    }

    /**
     * Same flag handling as saveDesign, but the service replaces the existing record instead of
     * inserting a new one.
     */
    public void overwriteDesign(File lowRes, File highres, byte[] previewWebp, byte[] gif) {
        Mem.logMemoryLeft(getApplication());
        allChanegsSaved = true;
        designService.overwriteDesign(design, lowRes, highres, previewWebp, gif, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long long_id) {
                callback.onSaved();
            }

            @Override
            public void onFailure(String error) {
                allChanegsSaved = false;
                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onErrorSaving(error);
                    }
                });
            }
        });
    }

    /**
     * Events the screen receives from this view model; most are called from background threads or
     * from the main thread, depending on the path.
     */
    public interface Callback {
        void onAssetsLoaded(Design design);

        void openAssetWizard(int imgCount, int videoCount);

        void onDesignLoaded(Design design);

        void onErrorSaving(String errorMessage);

        /**
         * percent runs 0 to 100 during loading; the description is always null from the code here.
         */
        void onDesignLoadingProgress(int percent, String desc);

        void onSaved();

        void onUnsavedChanges();

        void onRenderTitle(String step);

        /**
         * Both Uris are null when a render was cancelled or produced nothing; otherwise the first
         * is the gallery copy and the second the cached file.
         */
        void onRenderFinish(Uri uri, Uri cacheUri);

        void onRenderProgress(int progress);

        void onRenderError(String error);

        void refreshEverything();

        /**
         * Reports whether redo and undo are available, in that argument order.
         */
        void refreshUndo(boolean redoAvailable, boolean undoAvailable);

        void onAssetWizardDone();

        void onUpdateLoadingDialog(String s);

        void onMusicChanged();

        void onErrorChangingMusic(String errorMessage);

        void onDesignReady(Design design);
    }
}
