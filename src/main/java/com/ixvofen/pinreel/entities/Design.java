/*
 * Holds a video design: canvas size, frame rate, duration, an ordered list of elements, a
 * background, music and the assets loaded with it, and converts all of this to and from JSON.
 * After fromJSON fills the fields and elements, setAssetsToElements hands the loaded asset map to
 * the elements, and initElementsSync initialises each element and the background and then marks
 * the design ready. Selection, hit testing and the arrange methods work on list indexes, while
 * uuid lookups find the same element after it is reordered. setVideoScaleFactor stores the screen
 * scale that every add method passes on to a new element. toUndo and fromUndo snapshot and restore
 * through the JSON form, and onDestroy sets a stop flag that initElementsSync and getAssets check.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.objects.CurrentNextTextproperty;
import com.ixvofen.pinreel.objects.ElementProperty;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.services.ElementService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Design {
    public long id;
    public ArrayList<Integer> colorPallette = new ArrayList<>();
    public String prevImgUrl;
    public String prevPngUrl;
    public String prevMp4Url;
    public String prevMp4HdUrl;
    /**
     * A value of 0 selects the custom width and height fields; any other value is a 1-based index
     * into Config.DESIGN_SIZES_WIDTH and DESIGN_SIZES_HEIGHT, as getWidth and getDesignSize read
     * it.
     */
    int size = 1;
    public int width = 1080;
    public int height = 1080;
    public int fps = 24;
    public String name;
    int durationSec = 4;
    /**
     * Computed once from the defaults (24 * 4 = 96 frames) and recomputed by setDuration, which
     * fromJSON calls only after it has read fps.
     */
    int maxFrame = fps * durationSec;
    public String shareUrl;
    public int coverPhotoPercent = 50;// how far the frame should be on in percentage

    /**
     * Factor from design pixels to screen pixels, set by setVideoScaleFactor; getScreenWidth, the
     * watermark bounds and every add method use it.
     */
    public float scaleFactor;
    /**
     * Second factor passed alongside scaleFactor to each element, and used in the watermark
     * padding.
     */
    public float elementDpScaleCorrection;

    boolean isDesignReady = false;
    /**
     * Set only by onDestroy; initElementsSync and getAssets check it and stop early.
     */
    private boolean stopProcesses = false;
    private HashMap<String, Asset> assets = new HashMap<>();//this is only for storing the original list of assets as loaded from JSON

    public ArrayList<DesignElement> elements = new ArrayList<>();
    /**
     * onDestroy sets this to null, which is why hasBackground tests for null.
     */
    Background background = new Background();

    public boolean isPremium;

    /**
     * Null when the design has no music; setMusic replaces it and clearMusic drops it.
     */
    public DesignMusic musicElement;

    /**
     * Starts with the default background and an empty name, which getName shows as the untitled
     * string.
     */
    public static Design newDesign(Context context) {
        Design newDesign = new Design();
        newDesign.background.currentBackground = ElementService.getDefaultBackground(context);
        newDesign.name = "";
        return newDesign;
    }

    public String getName(Context context) {
        if (name == null || name.length() <= 0) {
            return context.getString(R.string.untitled);
        }
        return name;
    }

    /**
     * Checks the stop flag before each element so onDestroy can cut the loop short; in that case
     * it returns before the background loads and isDesignReady stays false.
     */
    public void initElementsSync(Context context) {
        for (int i = 0; i < elements.size(); i++) {
            if (stopProcesses) return;
            elements.get(i).initialise(context);
        }
        if (hasBackground()) {
            background.loadLottie(context);
        }
        isDesignReady = true;
    }

    /**
     * Each element takes what it needs from the media list and returns the list the next element
     * receives, so media is consumed in element order.
     */
    public void setMediaFromWizardToElements(Context context, List<Media> media) {

        for (int i = 0; i < elements.size(); i++) {
            media = elements.get(i).setMediaFromWizard(context, this, media);
        }
    }

    /**
     * Hands each element the map built by fromJSON, keyed by asset uuid, so it has to run after
     * fromJSON has filled that map.
     */
    public void setAssetsToElements() {

        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).setAssets(assets);
        }
    }

    /**
     * Gathers every element's assets in list order; returns null when the design is being
     * destroyed or when an element throws NullPointerException while collecting.
     */
    public List<Asset> getAssets() {
        if (stopProcesses) return null;
        try {
            List<Asset> allAssets = new ArrayList<>();

            for (int i = 0; i < elements.size(); i++) {

                allAssets.addAll(elements.get(i).getAssets());

            }

            return allAssets;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public HashMap<String, Asset> getOriginalAssets() {
        return assets;
    }

    public boolean isReady() {
        return isDesignReady;
    }

    public boolean hasVideos() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof VideoElement) {
                return true;
            }
        }
        return false;
    }

    public int numOfVideos() {
        int videos = 0;
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof VideoElement) {
                videos++;
            }
        }
        return videos;
    }

    public boolean hasMusic() {
        return musicElement != null && musicElement.music != null;
    }

    /**
     * Music counts as loaded only when, on top of hasMusic, its local file is set.
     */
    public boolean musicLoaded() {
        return hasMusic() && musicElement.music.localFile != null;
    }

    /**
     * A fresh DesignMusic starts with both offsets at 0, so any earlier start and end clip is
     * discarded.
     */
    public void setMusic(Music music) {
        musicElement = new DesignMusic();
        musicElement.music = music;
    }

    public void clearMusic() {
        musicElement = null;
    }

    public VideoElement addVideo(Context context, int playFrame) {
        VideoElement video = new VideoElement();
        //center the new element on the play position, not before the start
        int startsAt = playFrame - video.getDurationFrames() / 2;
        // For a 48-frame clip placed at frame 10, 10 - 24 = -14 is raised to 0.
        if (startsAt <= 0) {
            startsAt = 0;
        }
        video.startsAtFrame = startsAt;
        //clip the element at the end of video. No Overflow
        if (video.getEndFrame() > getEndFrame()) {
            // The excess past the design's last frame is clipped from the end: an end at frame 110
            // in a 96-frame design gives an offset of 14.
            video.setEndClipOffset(video.getEndFrame() - getEndFrame());
        }
        elements.add(video);
        // The scale is applied after the video is added, then scaleToWidth sizes it to the width
        // from getWidth.
        video.setVideoScaleFactor(scaleFactor, elementDpScaleCorrection);
        video.scaleToWidth(getWidth());
        return video;
    }

    public AnimationElement addElement(Element element, Context context, int playFrame) {

        AnimationElement designElement = new AnimationElement(element);
        // Initialised before its duration is read for the centering below; the start is then
        // clamped at 0 as in addVideo.
        designElement.initialise(context);
        int startsAtFrame = playFrame - designElement.getDurationFrames() / 2;
        if (startsAtFrame < 0) {
            startsAtFrame = 0;
        }
        designElement.startsAtFrame = startsAtFrame;
        //clip the element at the end of video. No Overflow
        if (designElement.getEndFrame() > getEndFrame()) {
            designElement.setEndClipOffset(designElement.getEndFrame() - getEndFrame());
        }
        elements.add(designElement);
        designElement.setVideoScaleFactor(scaleFactor, elementDpScaleCorrection);
        return designElement;
    }

    /**
     * Returns null when no index is given or when the element at that index is not an
     * AnimationElement.
     */
    public AnimationElement replaceElement(Integer elementIndex, Element element, Context context) {
        if (elementIndex == null)
            return null;
        if (!(elements.get(elementIndex) instanceof AnimationElement)) {
            return null;
        }
        //prepare element
        AnimationElement oldElement = (AnimationElement) elements.get(elementIndex);
        AnimationElement newElement = new AnimationElement(element);
        newElement.initialise(context);
        //replace elements
        newElement.copyFromDifferent(oldElement);
        if (newElement.getEndFrame() > getEndFrame()) {
            newElement.setEndClipOffset(newElement.getEndFrame() - getEndFrame());
        }
        // Removing and inserting at the same index keeps the element's place in the list.
        elements.remove((int) elementIndex);
        elements.add((int) elementIndex, newElement);
        newElement.setVideoScaleFactor(scaleFactor, elementDpScaleCorrection);
        //let new element inherit uuid
        newElement.uuid = oldElement.uuid;
        return newElement;
    }

    /**
     * Unlike addElement, no centering or end clipping is done: the element keeps its own start
     * frame and is appended at the end of the list.
     */
    public AnimationElement addDesignElement(AnimationElement designElement, Context context) {
        Log.v("undo", "x: " + designElement.getX());
        Log.v("undo", "y: " + designElement.getY());
        designElement.initialise(context);
        elements.add(designElement);
        designElement.setVideoScaleFactor(scaleFactor, elementDpScaleCorrection);
        return designElement;
    }

    /**
     * Inserts at index, shifting later elements up by one; index has to lie between 0 and the list
     * size.
     */
    public DesignElement addDesignElementAt(DesignElement designElement, Context context, int index) {
        Log.v("undo", "x: " + designElement.getX());
        Log.v("undo", "y: " + designElement.getY());
        designElement.initialise(context);
        elements.add(index, designElement);
        designElement.setVideoScaleFactor(scaleFactor, elementDpScaleCorrection);
        return designElement;
    }

    public void deleteSelectedElements() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                // After a removal the next element has moved into index i, so i is decremented to
                // test that element on the next pass.
                elements.remove(i);
                i--;
            }
        }
    }

    /**
     * Only the first selected element in list order decides the answer.
     */
    public boolean isSelectedElementVideo() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                return elements.get(i) instanceof VideoElement;
            }
        }
        return false;
    }

    /**
     * Returns the first selected index, or null when nothing is selected; the next-text search
     * builds on this.
     */
    public Integer getSelectedElementIndex() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                return i;
            }
        }
        return null;
    }

    public String getSelectedElementUUID() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                return elements.get(i).uuid;
            }
        }
        return null;
    }

    public ElementProperty getNextTextProperty(TextProperty textProperty) {
        Integer selectedElement = getSelectedElementIndex();
        if (selectedElement == null) return null;
        Log.v("textprop", "index:" + selectedElement);
        // Searching from the selected index, each AnimationElement is asked for the property after
        // textProperty until one holds it as its current property; from then on, the first text
        // property of any later AnimationElement is returned.
        boolean foundCurrent = false;
        int i = selectedElement;
        for (; i < elements.size(); i++) {

            if (elements.get(i) instanceof AnimationElement) {
                if (foundCurrent) {
                    TextProperty nextProperty = ((AnimationElement) elements.get(i)).getFirstTextProperty();
                    if (nextProperty != null) {
                        ElementProperty elementProperty = new ElementProperty();
                        elementProperty.element = (AnimationElement) elements.get(i);
                        elementProperty.property = nextProperty;
                        return elementProperty;
                    }
                } else {

                    CurrentNextTextproperty foundProperties = ((AnimationElement) elements.get(i)).getNextTextProperty(textProperty);
                    if (foundProperties.next != null) {
                        Log.v("textprop", "current:" + foundProperties.current.getText());
                        Log.v("textprop", "next:" + foundProperties.next.getText());
                        ElementProperty elementProperty = new ElementProperty();
                        elementProperty.element = (AnimationElement) elements.get(i);
                        elementProperty.property = foundProperties.next;
                        return elementProperty;
                    } else if (foundProperties.current != null) {
                        Log.v("textprop", "current:" + foundProperties.current.getText());
                        foundCurrent = true;
                    }
                }
            }

        }
        Log.v("textprop", "look again");
        //if we could not find it at the end of the design, let's check from beginning again
        for (i = 0; i < elements.size(); i++) {

            if (elements.get(i) instanceof AnimationElement) {
                TextProperty nextProperty = ((AnimationElement) elements.get(i)).getFirstTextProperty();
                if (nextProperty != null) {
                    ElementProperty elementProperty = new ElementProperty();
                    elementProperty.element = (AnimationElement) elements.get(i);
                    elementProperty.property = nextProperty;
                    return elementProperty;
                }
            }
        }

        return null;
    }

    public void deleteElement(int elementIndex) {
        elements.remove(elementIndex);
    }

    /**
     * Only AnimationElements contribute, and duplicate keywords across elements are kept.
     */
    public List<String> getKeywords() {
        List<String> allKeywords = new ArrayList<String>();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof AnimationElement) {
                allKeywords.addAll(((AnimationElement) elements.get(i)).getKeywords());
            }
        }
        return allKeywords;
    }

    /**
     * Moves the first selected element one place toward the end and returns its new index; null
     * when nothing is selected or it is already last, e.g. a selection at index 2 of 3 elements.
     */
    public Integer arrangeSelectedElementForward() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                if (elements.size() > i + 1) {
                    Collections.swap(elements, i, i + 1);
                    return i + 1;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Moves the first selected element one place toward the front; null when nothing is selected
     * or it is at index 0.
     */
    public Integer arrangeSelectedElementBackward() {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSelected) {
                if (i - 1 >= 0) {
                    Collections.swap(elements, i, i - 1);
                    return i - 1;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns elementIndex + 1 after the swap, or null when elementIndex is the last index.
     */
    public Integer arrangeElementForward(int elementIndex) {

        if (elements.size() > elementIndex + 1) {
            Collections.swap(elements, elementIndex, elementIndex + 1);
            return elementIndex + 1;
        }

        return null;

    }

    /**
     * Returns elementIndex - 1 after the swap, or null when elementIndex is 0.
     */
    public Integer arrangeElementBackward(int elementIndex) {

        if (elementIndex - 1 >= 0) {
            Collections.swap(elements, elementIndex, elementIndex - 1);
            return elementIndex - 1;
        }
        return null;
    }

    /**
     * Linear search by uuid that returns the first match, or null.
     */
    public DesignElement getDesignElement(String elementUUID) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).uuid.equals(elementUUID)) {
                return elements.get(i);
            }
        }
        return null;
    }

    public Integer getDesignElementIndex(String elementUUID) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).uuid.equals(elementUUID)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Collects the descriptions of premium elements in list order.
     */
    public String[] getPremiumElementsArray() {
        List<String> premiumElements = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isPremium()) {
                premiumElements.add(elements.get(i).getDescription());
            }
        }
        return premiumElements.toArray(new String[premiumElements.size()]);
    }

    /**
     * Searches from the end of the list, so the last element covering the point wins, and that
     * element must also be active at currentFrame; the index found is stored on the element for
     * the caller.
     */
    public DesignElement getElementAtPos(int x, int y, int currentFrame) {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i).positionInElement(x, y)) {
                if (elements.get(i).frameInElement(currentFrame)) {
                    elements.get(i).temporaryIndexInDesign = i;
                    return elements.get(i);
                }
            }
        }
        return null;
    }

    public void deselectAllElements() {
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).isSelected = false;
        }
    }

    /**
     * Stores both factors for later add calls and pushes them to every element and to the
     * background, which also receives the width and height fields.
     */
    public void setVideoScaleFactor(float screenScale, float elementDpScaleCorrection) {
        scaleFactor = screenScale;
        this.elementDpScaleCorrection = elementDpScaleCorrection;
        if (elements != null)
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).setVideoScaleFactor(screenScale, elementDpScaleCorrection);
            }
        if (hasBackground()) {
            background.setVideoScaleFactor(screenScale, elementDpScaleCorrection, width, height);
        }
    }

    public void autoAdjustElements(float oldWidth, float oldHeight, float newWidth, float newHeight) {
        for (int i = 0; i < elements.size(); i++) {

            float newPosX;
            float newPosY;

            // Keeps each element's center at the same relative position: a center x of 540 on a
            // 1080 width becomes 960 on 1920.
            newPosX = (elements.get(i).getCenterXOnDesign() / oldWidth) * newWidth;
            newPosY = (elements.get(i).getCenterYOnDesign() / oldHeight) * newHeight;

            elements.get(i).setPositionByCenter(newPosX, newPosY);
        }
    }

    /**
     * Uses the bounds at frame 0, the first phase of the cycle.
     */
    public Rect getWatermarkBounds() {
        return getWatermarkBounds(0);
    }

    public Rect getWatermarkBounds(int currentFrame) {
        //the logo has a height to width ratio of 0.3524229
        int paddingX = (int) (scaleFactor * 50 * elementDpScaleCorrection);
        int paddingY = (int) (scaleFactor * 50 * elementDpScaleCorrection);
        int paddingBigY = (int) (scaleFactor * getHeight() * 0.2f);
        float headLeftRight = scaleFactor * getWidth() * 0.3f;
        float headTopBottom = headLeftRight * 0.3524229f;

        // The mark moves on a 300-frame cycle: frames 0-79 sit bottom-left at the small padding,
        // 80-159 on the right raised by 20% of the height, and 160-299 on the left at that raised
        // height. With both factors at 1 on a 1080x1080 design, the first rect is left 50, top
        // 915, right 374, bottom 1030.
        if (currentFrame % 300 < 80) {
            return new Rect(paddingX, (int) (getHeight() * scaleFactor - paddingY - headTopBottom), (int) (paddingX + headLeftRight), (int) (getHeight() * scaleFactor - paddingY));
        } else if (currentFrame % 300 < 160) {
            return new Rect((int) (getWidth() * scaleFactor - paddingX - headLeftRight), (int) (getHeight() * scaleFactor - paddingBigY - headTopBottom),
                    (int) (getWidth() * scaleFactor - paddingX),
                    (int) (getHeight() * scaleFactor - paddingBigY));
        }
        return new Rect(paddingX, (int) (getHeight() * scaleFactor - paddingBigY - headTopBottom), (int) (paddingX + headLeftRight), (int) (getHeight() * scaleFactor - paddingBigY));
    }

    public boolean isWatermarkInPos(int x, int y) {

        // The hit test uses the frame-0 bounds, whatever frame is showing.
        return MathHelper.contains(getWatermarkBounds(), 0, x, y);
    }

    public boolean isDesignPremium() {
        return true;
    }

    /**
     * The ratio checks use integer division. 500/200 gives 2 and passes; only a quotient of 3 or
     * more fails, for example 600/200. The range checks come first, so a zero width or height is
     * refused before it is divided by.
     */
    public static boolean isCustomSizeGood(int width, int height) {
        if (width > 2600) {
            return false;
        }
        if (height > 2600) {
            return false;
        }
        if (width < 200) {
            return false;
        }
        if (height < 200) {
            return false;
        }
        if (width / height > 2) {
            return false;
        }
        if (height / width > 2) {
            return false;
        }
        return true;
    }

    public void setSize(int newSize) {
        size = newSize;

        // getDesignSize gives null for 0, so setSize(0) records a custom size and leaves width and
        // height alone; otherwise the elements are repositioned while width and height still hold
        // the old size, which is why the fields are assigned afterwards.
        Point newSizes = getDesignSize(newSize);
        if (newSizes == null) return;

        //Adjust the position of the elements
        autoAdjustElements(width, height, newSizes.x, newSizes.y);
        //Assign the new size
        width = newSizes.x;
        height = newSizes.y;


    }

    public int getSize() {
        return size;
    }


    /**
     * Maps a 1-based size index to the Config tables, so index 1 reads entry 0 of both arrays; 0
     * means custom and yields null.
     */
    public Point getDesignSize(int selectedItem) {
        if (selectedItem == 0) return null;
        return new Point(Config.DESIGN_SIZES_WIDTH[selectedItem - 1], Config.DESIGN_SIZES_HEIGHT[selectedItem - 1]);
    }

    /**
     * Size 0 makes getWidth and getHeight return these fields; unlike setSize, the elements are
     * not repositioned.
     */
    public void setCustomSize(int newWidth, int newHeight) {
        size = 0;
        width = newWidth;
        height = newHeight;
    }

    /**
     * Keeps maxFrame in step with the current fps: 4 seconds at 24 fps gives 96 frames.
     */
    public void setDuration(int newDuration) {
        durationSec = newDuration;
        maxFrame = durationSec * fps;
    }

    /**
     * Reads the Config table whenever size is nonzero, ignoring the width field.
     */
    public int getWidth() {
        if (size == 0) {
            return width;
        }
        return Config.DESIGN_SIZES_WIDTH[size - 1];
    }

    public int getHeight() {
        if (size == 0) {
            return height;
        }
        return Config.DESIGN_SIZES_HEIGHT[size - 1];
    }

    /**
     * Scales the width field, not getWidth, by scaleFactor.
     */
    public float getScreenWidth() {
        return width * scaleFactor;
    }

    public float getScreenHeight() {
        return height * scaleFactor;
    }

    public int getDuration() {
        return durationSec;
    }

    public int getEndFrame() {
        return maxFrame;
    }

    /**
     * Float math avoids early truncation: 96 frames at 24 fps give 4000 ms.
     */
    public int getEndMs() {
        return (int) ((float) maxFrame * 1000 / fps);
    }

    /**
     * Frame 12 at 24 fps gives 500 ms; the cast truncates toward zero.
     */
    public int getFrametMs(int frame) {
        return (int) ((float) frame * 1000 / fps);
    }

    /**
     * 520 ms at 24 fps gives 12.48, truncated to frame 12.
     */
    public int getFrameNum(int ms) {
        return (int) (((float) ms / 1000) * fps);
    }

    public int getStartsAtMs(AnimationElement element) {
        return getFrametMs(element.getStartsAtFrame());
    }

    public Background getBackground() {
        return background;
    }

    public boolean hasBackground() {
        return background != null;
    }

    public void setCoverPhotoMs(int progress) {
        // Integer math keeps a whole percent: 2000 ms of a 4-second design gives 2000 * 100 / 4000
        // = 50.
        coverPhotoPercent = progress * 100 / (durationSec * 1000);
    }

    public int getCoverPhotoFrame() {
        // At 50% of 96 frames this is frame 48.
        return getEndFrame() * coverPhotoPercent / 100;
    }

    public int getCoverPhotoMs() {
        int num = getDuration() * 1000 * coverPhotoPercent / 100;
        // At 100% the result would equal the full duration, 4000 ms for 4 seconds, so it is pulled
        // back to 3999 to stay inside the clip.
        if (num == getDuration() * 1000) {
            num--;
        }
        return num;
    }

    /**
     * The JSON round trip builds new element objects; the assets the current elements reference
     * are copied by uuid into the snapshot's map, which toJSONObject does not write.
     */
    public Design toUndo() {
        Design undo = new Design();
        undo.fromJSON(toJSONObject());
        List<Asset> current = getAssets();
        if (current != null) for (Asset asset : current) undo.assets.put(asset.uuid, asset);
        return undo;
    }

    /**
     * Restores size, dimensions, premium flag and duration, then takes over the snapshot's element
     * list itself instead of copying it; fps, background, music and assets are left unchanged, and
     * setDuration uses this design's fps.
     */
    public void fromUndo(Design undoDesign) {
        this.size = undoDesign.size;
        this.width = undoDesign.width;
        this.height = undoDesign.height;
        this.isPremium = undoDesign.isPremium;
        setDuration(undoDesign.durationSec);
        this.elements.clear();
        this.elements = undoDesign.elements;
    }

    public void fromJSON(JSONObject json) {
        // A JSONException from any step is only printed; fields already assigned keep their new
        // values and the rest are not read.
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            prevImgUrl = Decoder.getString(json, "preview_img_url");
            prevPngUrl = Decoder.getString(json, "preview_png_url");
            prevMp4Url = Decoder.getString(json, "preview_video_url");
            prevMp4HdUrl = Decoder.getString(json, "preview_video_hd_url");
            size = Decoder.getInt(json, "size");
            isPremium = Decoder.getBoolean(json, "premium");
            if (json.has("cover_photo_percent") && !json.isNull("cover_photo_percent")) {
                coverPhotoPercent = Decoder.getInt(json, "cover_photo_percent");
            } else {
                coverPhotoPercent = 50;
            }
            if (size == 0) {
                width = Decoder.getInt(json, "custom_width");
                height = Decoder.getInt(json, "custom_height");
            } else {
                // For a preset size, width and height come from the Config tables through
                // getDesignSize.
                Point sizes = getDesignSize(size);
                width = sizes.x;
                height = sizes.y;
            }
            // fps is read before setDuration so maxFrame is computed with the loaded frame rate.
            fps = Decoder.getInt(json, "fps");
            setDuration(Decoder.getInt(json, "duration_sec"));
            shareUrl = Decoder.getString(json, "share_url");

            // design_elements takes precedence over elements, the key toJSONObject writes; when
            // neither is present the current list stays.
            if (json.has("design_elements") && !json.isNull("design_elements")) {
                JSONArray elementsObjects = (JSONArray) json.get("design_elements");
                elements = DesignElement.arrayFromJSON(elementsObjects);
            } else if (json.has("elements") && !json.isNull("elements")) {
                JSONArray elementsObjects = (JSONArray) json.get("elements");
                elements = DesignElement.arrayFromJSON(elementsObjects);
            }

            if (json.has("background") && !json.isNull("background")) {
                BackgroundElement backgroundElement = new BackgroundElement();
                backgroundElement.fromJSON(json.getJSONObject("background"));
                background.setBackgroundElement(backgroundElement);
            }

            if (json.has("assets") && !json.isNull("assets")) {
                JSONArray assetsJSON = (JSONArray) json.get("assets");
                for (int i = 0; i < assetsJSON.length(); i++) {
                    Asset newAsset = Asset.fromJSON(assetsJSON.getJSONObject(i));
                    // Assets are added to the existing map by uuid, so a repeated uuid keeps the
                    // last one read.
                    assets.put(newAsset.uuid, newAsset);
                }
            }

            //music
            if (json.has("music") && !json.isNull("music")) {
                musicElement = new DesignMusic();
                musicElement.music = new Music();
                musicElement.music.fromJSON(json.getJSONObject("music"));
                // The music offsets are top-level keys and are read only when a music object is
                // present.
                musicElement.startsAtMs = (Decoder.getInt(json, "music_start_ms"));
                musicElement.endClipOffsetMs = (Decoder.getInt(json, "music_end_offset_ms"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //Export this design to a JSON format
    public JSONObject toJSONObject() {
        JSONObject newDesignJSON = new JSONObject();
        try {
            newDesignJSON.put("id", id);
            newDesignJSON.put("name", name);
            newDesignJSON.put("preview_img_file", "preview_img_file");
            newDesignJSON.put("size", size);
            // Custom width and height are written only for size 0, matching what fromJSON reads
            // back.
            if (size == 0) {
                newDesignJSON.put("custom_width", width);
                newDesignJSON.put("custom_height", height);
            }
            newDesignJSON.put("fps", fps);
            newDesignJSON.put("duration_sec", durationSec);
            // The background is written only when a background element exists.
            if (background != null && background.getBackgroundElement() != null)
                newDesignJSON.put("background", background.getBackgroundElement().toJSONObject());
            newDesignJSON.put("premium", isDesignPremium() ? 1 : 0);
            newDesignJSON.put("cover_photo_percent", coverPhotoPercent);
            JSONArray elementsJsonArray = new JSONArray();
            for (int i = 0; i < elements.size(); i++) {
                elementsJsonArray.put(elements.get(i).toJSONObject());
            }
            newDesignJSON.put("elements", elementsJsonArray);

            //music
            if (musicElement != null && musicElement.music != null && !musicElement.music.isLocal) {
                newDesignJSON.put("music_id", musicElement.music.id);
                newDesignJSON.put("music_end_offset_ms", musicElement.endClipOffsetMs);
                newDesignJSON.put("music_start_ms", musicElement.startsAtMs);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException the partly filled object is still returned.
        return newDesignJSON;
    }

    public void onDestroy() {
        // The flag is set first so a running initElementsSync or a getAssets call returns early;
        // each element is destroyed before the list and the background are dropped.
        stopProcesses = true;
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).onDestroy();
            }
            elements.clear();
        }
        elements = null;
        assets.clear();
        background = null;
    }

}
