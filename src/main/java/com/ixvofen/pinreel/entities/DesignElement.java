/*
 * Models one element placed on a timed design: its position in design coordinates, scale,
 * rotation, aspect ratio, flips, transparency, a timeline window and up to three animations.
 * Screen values are design values multiplied by videoScaleFactor, so getX, getBounds and the
 * handle rectangles use screen pixels while x and y stay in design units. Touch editing runs as
 * start, move and stop calls for moving, corner scaling, aspect-ratio stretching and rotating, and
 * each start call records the anchor or initial value that its move call later reads. getBounds
 * refreshes the shared boundsOnScreen rectangle, which several scale and aspect-ratio steps read
 * right afterwards. JSON conversion saves and restores this state, and duplicate copies an element
 * through a JSON round trip.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.StaticSizes;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.MathHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignElement {
    /**
     * Corner codes for the scale handles; NONE means a touch hit no handle.
     */
    public static int NONE = 0;
    public static int TOP_LEFT = 1;
    public static int TOP_RIGHT = 2;
    public static int BOTTOM_LEFT = 3;
    public static int BOTTOM_RIGHT = 4;
    Rect rotateBounds;
    Rect boundsOnScreen;
    public boolean isHighlited;
    // Numeric id, reset to 0 when the element is duplicated
    public long id;
    public int temporaryIndexInDesign;
    //Position
    protected float x = 0;
    protected float y = 0;
    //Scale
    float scale = 1;
    /**
     * Per-axis stretch factors, changed through the setters only while enableAspectRatio is true,
     * and kept at 0.2 or more there.
     */
    public float aspectRatioW = 1;
    public float aspectRatioH = 1;
    public boolean enableAspectRatio = false;
    //Factor between design coordinates and screen coordinates
    float videoScaleFactor = 1;
    //The frame at which the element starts
    int startsAtFrame = 0;
    //Rotation
    public float rotation = 0;
    public int endClipOffsetFrames =0;
    public int startClipOffsetFrames=0;
    int speed =100;
    public int transparency=100;
    public boolean flipV =false;
    public boolean flipH=false;
    public boolean isSelected =false;
    //The scale at the start of the drag
    private float initialScale = 1;
    /**
     * Flags for the gesture in progress, set by the try-start methods and cleared by the matching
     * stop methods.
     */
    private boolean isScaling = false;
    private boolean isGestureScaling = false;
    private boolean isAspectRatioWScale = false;
    private boolean isAspectRatioHScale = false;
    private boolean isRotating = false;
    private boolean isMoving = false;
    //Unique id of the element
    public String uuid=UUID.randomUUID().toString();
    /**
     * Corner picked by tryStartScale and read by every scaleMove until the next start.
     */
    private int scaleBoundSide;
    /**
     * Design-space point held fixed while scaling: the corner opposite the dragged one, or the
     * center after startScaleCenter.
     */
    private float scaleAnchorX, scaleAnchorY;
    //The drag start position
    private float initialX,initialY;
    private float initialAspectRatioTouchX,initialAspectRatioTouchY;
    private float initialRotateTouchX,initialRotateTouchY;
    private float initialRotate=0;
    /**
     * Touch distance per unit of aspect ratio at the start of a stretch, so the new ratio is the
     * current distance divided by this value.
     */
    private float initialAspectRatio=0;
    /**
     * Type codes written under "type" by toJSONObject and read by arrayFromJSON.
     */
    public static final int TYPE_ANIMATED_ELEMENT=0;
    public static final int TYPE_VIDEO_ELEMENT=1;

    public String getDescription(){
        return "";
    }

    public List<Asset> getAssets(){
        return new ArrayList<Asset>();
    }

    /**
     * Three slots indexed by animation type (TYPE_IN, TYPE_OUT and TYPE_NORMAL, as fromJSON uses
     * them); an empty slot is null.
     */
    Animation [] animations=new Animation[3];
    /**
     * True when at least one slot holds an animation.
     */
    public boolean hasAnimation(){
        if(animations==null)return false;

        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null) return true;
        }
        return false;
    }
    public boolean hasAnimation(int type){
        if(animations==null)return false;


        // type must be a valid slot index, otherwise the array access throws.
        return animations[type]!=null;
    }

    public Animation getAnimation(int type){
        if(animations==null)return null;
        if(animations[type] !=null)return animations[type];
        return null;
    }

    //Functions to combine the effect of all set animations at a frame
    private float sumAnimPosX(int frame){
        float x=0;
        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null){
                // Each animation gets the frame relative to the clip start, not the design start.
                // Example: startsAtFrame 30, startClipOffsetFrames 10 and frame 45 give local
                // frame 5, with the clip length as the span.
                x+=animations[i].getXAtFrame(frame - startClipOffsetFrames-startsAtFrame, getClipDurationFrames());
            }
        }
        return x;
    }

    private float sumAnimPosY(int frame){
        float y=0;
        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null){
                y+=animations[i].getYAtFrame(frame - startClipOffsetFrames-startsAtFrame, getClipDurationFrames());
            }
        }
        return y;
    }

    private float sumAnimScale(int frame){
        // Scales multiply, so factors of 0.5 and 2 give 1; starting at 1 leaves the scale
        // unchanged when no slot is set.
        float scale=1;
        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null){
                scale*=animations[i].getScaleAtFrame(frame - startClipOffsetFrames-startsAtFrame, getClipDurationFrames());
            }
        }
        return scale;
    }

    private float sumAnimRotate(int frame){
        // Rotation offsets add up like the position offsets.
        float rotate=0;
        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null){
                rotate+=animations[i].getRotationAtFrame(frame - startClipOffsetFrames-startsAtFrame, getClipDurationFrames());
            }
        }
        return rotate;
    }

    private float sumAnimOpacity(int frame){
        // Opacities multiply, starting at 1, so with no animations the result is full opacity.
        float opacity=1;
        for(int i=0;i<animations.length;i++){
            if(animations[i]!=null){
                opacity*=animations[i].getOpacityAtFrame(frame - startClipOffsetFrames-startsAtFrame, getClipDurationFrames());
            }

        }
        return opacity;
    }

    public void setAnimation(Animation anim){
        // Replaces whatever animation already sat in the slot named by anim.type.
        animations[anim.type]=anim;
    }

    public void clearAnimation(int type){
        animations[type]=null;
    }

    /**
     * A plain DesignElement lasts one frame; the timing methods below build on this value.
     */
    public int getDurationFrames(){return 1;}

    public int getEndFrame(){
        // End frame on the design timeline, ignoring the clip offsets.
        return getDurationFrames()+ startsAtFrame;
    }

    public int getClipDurationFrames(){
        // Visible length after trimming both ends. Example: duration 100, start offset 10 and end
        // offset 20 give 70 frames; offsets that add up to more than the duration give a negative
        // value.
        return getDurationFrames()- endClipOffsetFrames - startClipOffsetFrames;
    }

    //Starting
    public void setStartsAtFrame(int frame){
        startsAtFrame=frame;
    }

    public int getStartsAtFrame(){
        return startsAtFrame;
    }
    public int getStartsAtMs(int fps){
        // Frames to milliseconds with float math, truncated. Example: frame 45 at 30 fps gives
        // 1500 ms.
        return (int)(startsAtFrame*1000f/fps);
    }
    public int getMiddleClipMS(int fps) {
        // Halfway between the trimmed start and end. Example: a clip from 1000 to 3000 ms gives
        // 2000.
        return getStartClipMs(fps)+(getEndClipMs(fps)-getStartClipMs(fps))/2;
    }
    public int getDurationMs(int fps){
        return (int)(getDurationFrames()*1000f/fps);
    }

    public void setStartClipOffset(int frameOffset){
        // Stored as is, with no check against the duration.
        startClipOffsetFrames =frameOffset;
    }

    public void setEndClipOffset(int frameOffset){
        endClipOffsetFrames=frameOffset;
    }

    public int getStartClipOffsetMs(int fps){
        return(int) (startClipOffsetFrames*1000f/fps);
    }
    public int getEndClipOffsetMs(int fps){
        return(int) (endClipOffsetFrames*1000f/fps);
    }

    public int getEndClipMs(int fps){
        return getEndsAtMs(fps)-getEndClipOffsetMs(fps);
    }
    public int getStartClipMs(int fps){
        return getStartsAtMs(fps)+getStartClipOffsetMs(fps);
    }

    public int getEndsAtMs(int fps){
        return getStartsAtMs(fps)+getDurationMs(fps);
    }

    public float getWidth(){
        return 0;
    }

    public float getHeight(){
        return 0;
    }


    public void initialise(Context context){

    }
    public void onDestroy(){

    }
    public void positionCenter(Design design){
        // Centers the element: the design center minus half the element size, with getWidth
        // divided by videoScaleFactor to turn screen size into design units.
        x=(design.getWidth()/2f)-(getWidth()/videoScaleFactor)/2;
        y=(design.getHeight()/2f)-(getHeight()/videoScaleFactor)/2;
    }

    public void setPosition(float x, float y){

        this.x = x;
        this.y=y;
    }

    public boolean tryStartMove(int x, int y){
        // Keeps the offset between the touch and the element's screen corner, truncated to whole
        // pixels, so move keeps the same point under the finger. Example: an element at 100
        // touched at 130 stores 30.
        initialX=(int)x-(int)getX();
        initialY=(int)y-(int)getY();
        isMoving=true;
        // Always accepts the move; no hit test happens here.
        return true;
    }

    public void move(float x, float y){
        if(isMoving){
            // Continuing the example, a touch at 200 places the corner at 170 screen pixels, and
            // setPositionOnScreen turns that into design units.
            setPositionOnScreen(x-initialX,y-initialY);
        }
    }
    public void stopMove(){
        isMoving=false;
    }

    public boolean isMove(){
        return isMoving;
    }


    public void setPositionOnScreen(float x, float y){
        //Converts screen coordinates to design coordinates
        this.x = x/videoScaleFactor;
        this.y=y/videoScaleFactor;
    }

    public boolean positionInElement(int x, int y){
        // Hit test handed to MathHelper with the unrotated screen bounds and the current rotation.
        return MathHelper.contains(getBounds(),rotation,x,y);
    }

    public boolean frameInElement(int frame){
        // Inclusive at both ends: true from the trimmed start frame through the trimmed end frame.
        return ((getStartsAtFrame()+ startClipOffsetFrames)<=frame & (getEndFrame()- endClipOffsetFrames)>=frame );
    }

    public float getX(){
        // Screen value; the x field itself stays in design units.
        return x*videoScaleFactor;
    }

    public float getY(){
        return y*videoScaleFactor;
    }

    public float getRenderX(int frame){
        // Animation offsets are added to the screen position, not to the design one.
        if(hasAnimation()){
            return getX()+sumAnimPosX(frame);
        }
        else{
            return getX();
        }
    }

    public float getRenderY(int frame){
        if(hasAnimation()){
            return getY()+sumAnimPosY(frame);
        }
        else{
            return getY();
        }
    }

    public float getRenderAnimationScale(int frame){
        if(hasAnimation()){
            // Only the animation factor; the element's own scale is kept separately in scale.
            return sumAnimScale(frame);
        }
        else{
            return 1f;
        }
    }

    /** E.g. If you set video resolution to 500px wide , then the design coordinates will be relative to that.
     * If your screen width 1500, then you will get the x relative to that*/
    public float getXOnDesign(){
        return x;
    }

    public float getYOnDesign(){
        return y;
    }

    public float getCenterXOnDesign(){
        // Half the screen width, converted back to design units, added to the left edge.
        return x+getWidth()/(videoScaleFactor*2);
    }
    public float getCenterYOnDesign(){
        return y+getHeight()/(videoScaleFactor*2);
    }


    public void setPositionByCenter(float cx, float cy){

        // Inverse of getCenterXOnDesign: moves the corner so that the given design point becomes
        // the center.
        x=cx-(getWidth()/(videoScaleFactor*2));
        y=cy-(getHeight()/(videoScaleFactor*2));
    }

    //Sets the scale so that the element has the given width
    public void scaleToWidth(int width){
        // The inner quotient is getWidth per unit of scale in design units, and the target width
        // divided by it gives the new scale. Example: width 200 at scale 2 with factor 1 gives 100
        // per unit, so a target of 300 yields 1.5.
        scale=width/(getWidth()/(videoScaleFactor*scale));
    }


    protected Rect getBoundsFromOrigin(){
        // Base size is empty; getBounds moves this rect to the screen position.
        return new Rect(0,0,0,0);
    }


    public Rect getBounds(){
        // Overwrites the shared boundsOnScreen field, which getOppositeSide, tryStartScale,
        // scaleMove and the aspect-ratio methods read right after calling this.
        boundsOnScreen=getBoundsFromOrigin();
        boundsOnScreen.offsetTo((int)getX(),(int)getY());
        return boundsOnScreen;
    }

    public Rect getScaleBounds(int side, float zoom){

        Rect bounds=getBounds();
        float pts[] = new float[2];
        // The chosen corner of the unrotated bounds is rotated around the element center so the
        // handle follows the drawn corner; any other side value leaves the point at 0,0.
        if(side==TOP_LEFT){
            pts[0] =(int) MathHelper.getRotatedX(rotation, bounds.left, bounds.top, getRotateAnchor().x, getRotateAnchor().y);
            pts[1]=(int) MathHelper.getRotatedY(rotation, bounds.left, bounds.top, getRotateAnchor().x, getRotateAnchor().y);
        }
        else if(side==BOTTOM_RIGHT){
            pts[0] =(int) MathHelper.getRotatedX(rotation, bounds.right, bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
            pts[1]=(int) MathHelper.getRotatedY(rotation, bounds.right, bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
        }
        else if(side==TOP_RIGHT){
            pts[0] =(int) MathHelper.getRotatedX(rotation, bounds.right, bounds.top, getRotateAnchor().x, getRotateAnchor().y);
            pts[1]=(int) MathHelper.getRotatedY(rotation, bounds.right, bounds.top, getRotateAnchor().x, getRotateAnchor().y);
        }
        else if(side==BOTTOM_LEFT){
            pts[0] =(int) MathHelper.getRotatedX(rotation, bounds.left, bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
            pts[1]=(int) MathHelper.getRotatedY(rotation, bounds.left, bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
        }

        // Handle half-size is divided by zoom. Example: a size of 40 at zoom 2 gives a half-size
        // of 20, so a square 40 pixels wide.
        int handleSize=(int)(StaticSizes.scaleHandleSize/zoom);

        return new Rect((int)(pts[0]-handleSize),(int)(pts[1]-handleSize),(int)(pts[0]+handleSize),(int)(pts[1]+handleSize));
    }

    public int isPosInScaleBounds(int x, int y, float zoom){
        // Corners are checked in a fixed order, so where handles overlap on a small element the
        // earlier corner wins.
        if(getScaleBounds(TOP_RIGHT,zoom).contains(x, y)){
            return TOP_RIGHT;
        }
        else if(getScaleBounds(BOTTOM_LEFT,zoom).contains(x, y)){
            return BOTTOM_LEFT;
        }
        else if(getScaleBounds(BOTTOM_RIGHT,zoom).contains(x, y)){
            return BOTTOM_RIGHT;
        }
        else if(getScaleBounds(TOP_LEFT,zoom).contains(x, y)){
            return TOP_LEFT;
        }
        else{
            return NONE;
        }

    }

    private Point getOppositeSide(int side){
        Point pt=new Point();
        // Called for its side effect of refreshing boundsOnScreen; the corner is taken from the
        // unrotated bounds.
        getBounds();
        if(side==TOP_LEFT){
            pt.x = boundsOnScreen.right;
            pt.y= boundsOnScreen.bottom;
        }
        else if(side==BOTTOM_RIGHT){
            pt.x = boundsOnScreen.left;
            pt.y= boundsOnScreen.top;
        }
        else if(side==TOP_RIGHT){
            pt.x = boundsOnScreen.left;
            pt.y= boundsOnScreen.bottom;
        }
        else if(side==BOTTOM_LEFT){
            pt.x = boundsOnScreen.right;
            pt.y= boundsOnScreen.top;
        }
        return pt;
    }


    private float getDistanceToOppositeSide(int x, int y, int side){
        Point pt=getOppositeSide(side);
        return MathHelper.distance(pt.x,pt.y,x,y);
    }

    public boolean tryStartScale(int x, int y, float zoom){
        scaleBoundSide=isPosInScaleBounds(x, y, zoom);
        if(scaleBoundSide!=NONE){
            isScaling=true;
            Point pt=getOppositeSide(scaleBoundSide);
            // Stores the touch distance to the opposite corner per unit of current scale. Example:
            // 200 pixels at scale 1 stores 200, so a later distance of 300 gives scale 1.5.
            initialScale=MathHelper.distance(pt.x,pt.y, x,y)/getScale();
            if(scaleBoundSide==TOP_LEFT){
                // Anchor is the bottom-right corner in design units, using the boundsOnScreen that
                // getOppositeSide just refreshed.
                scaleAnchorX= this.x+boundsOnScreen.width()/videoScaleFactor;
                scaleAnchorY= this.y+boundsOnScreen.height()/videoScaleFactor;
            }
            else if(scaleBoundSide==BOTTOM_RIGHT){
                //The top-left corner stays in place, no anchor needed
            }
            else if(scaleBoundSide==TOP_RIGHT){
                // Bottom-left corner stays fixed.
                scaleAnchorX= this.x;
                scaleAnchorY= this.y+boundsOnScreen.height()/videoScaleFactor;
            }
            else if(scaleBoundSide==BOTTOM_LEFT){
                // Top-right corner stays fixed.
                scaleAnchorX= this.x+boundsOnScreen.width()/videoScaleFactor;
                scaleAnchorY= this.y;
            }
            return true;
        }
        else{
            return false;
        }
    }


    public void setScale(float scale){
        // Clamps at 0.05 so the scale never reaches zero or goes negative.
        this.scale=(scale<0.05f)?0.05f:scale;
    }

    public void scaleMove(int x, int y){

        // Distance is measured to the opposite corner of the bounds at the current scale, not at
        // the start of the drag.
        float move=getDistanceToOppositeSide(x,y,scaleBoundSide);
        setScale(move/initialScale);
        // Refreshes boundsOnScreen at the new scale before the anchor math reads its size.
        getBounds();
        if(scaleBoundSide==TOP_LEFT){
            // Moves the corner so that the right and bottom edges stay on the anchor.
            this.x=scaleAnchorX-(boundsOnScreen.width()/videoScaleFactor);
            this.y=scaleAnchorY-(boundsOnScreen.height()/videoScaleFactor);
        }
        else if(scaleBoundSide==BOTTOM_RIGHT){
            //The top-left corner stays in place, position unchanged
        }
        else if(scaleBoundSide==TOP_RIGHT){
            this.x=scaleAnchorX;
            this.y=scaleAnchorY-(boundsOnScreen.height()/videoScaleFactor);
        }
        else if(scaleBoundSide==BOTTOM_LEFT){
            this.x=scaleAnchorX-(boundsOnScreen.width()/videoScaleFactor);
            this.y=scaleAnchorY;
        }
    }


    public void stopScale(){
        isScaling=false;
    }

    public boolean isScaling(){
        return isScaling;
    }

    public void setVideoScaleFactor(float factor, float elementDpScaleCorrection){
        videoScaleFactor=factor;
    }

    public float getScale(){
        return scale;
    }

    public void startScaleCenter(){
        getBounds();
        initialScale=getScale();
        // Anchors the center in design units; this must run before scaleCenter, which reads the
        // anchor.
        scaleAnchorX= x+boundsOnScreen.width()/(videoScaleFactor*2);
        scaleAnchorY= y+boundsOnScreen.height()/(videoScaleFactor*2);
    }

    public void scaleCenter(float scaleMove){
        Log.v("scaleit","deltaScale:"+scaleMove);
        // Fills boundsOnScreen if no bounds call has happened yet.
        if(boundsOnScreen==null)getBounds();

        // The factor is relative, so each call multiplies the current scale. Example: scale 1 with
        // factors 1.1 and then 1.1 gives about 1.21.
        setScale(scale *scaleMove);
        getBounds();
        // Recenters on the anchor stored by startScaleCenter, using the new size.
        x=scaleAnchorX-(boundsOnScreen.width()/(videoScaleFactor*2));
        y=scaleAnchorY-(boundsOnScreen.height()/(videoScaleFactor*2));
    }
    public void setAspectRatioW(float aspectRatioW){
        // Ignored while aspect-ratio editing is off.
        if(!enableAspectRatio)return;
        this.aspectRatioW =(aspectRatioW<0.2f)?0.2f:aspectRatioW;
    }
    public void setAspectRatioH(float aspectRatioH){
        if(!enableAspectRatio)return;
        this.aspectRatioH =(aspectRatioH<0.2f)?0.2f:aspectRatioH;
    }
    //Get the rotated rect for aspectRatioW/H scale handle (true to get aspectRatioW, false to get aspectRatioH)
    public Rect getAspectRatioBounds(float zoom, boolean isWAspectRatio){

        Rect bounds=getBounds();
        float pts[]=new float[2];
        if(isWAspectRatio){
            // Width handle sits at the middle of the right edge and height handle at the middle of
            // the bottom edge, both rotated around the center.
            pts[0] = (int)MathHelper.getRotatedX(rotation, bounds.right, bounds.centerY(), getRotateAnchor().x, getRotateAnchor().y);
            pts[1]= (int)MathHelper.getRotatedY(rotation, bounds.right, bounds.centerY(), getRotateAnchor().x, getRotateAnchor().y);
        }
        else{
            pts[0] = (int)MathHelper.getRotatedX(rotation, bounds.centerX(), bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
            pts[1]= (int)MathHelper.getRotatedY(rotation, bounds.centerX(), bounds.bottom, getRotateAnchor().x, getRotateAnchor().y);
        }

        int iconSize=(int)(StaticSizes.scaleHandleSize /zoom);

        return new Rect((int)(pts[0]-iconSize),(int)(pts[1]-iconSize),(int)(pts[0]+iconSize),(int)(pts[1]+iconSize));
    }
    public boolean tryStartAspectRatio(int x, int y, float zoom){
        if(getAspectRatioBounds(zoom,true).contains(x, y)){
            isAspectRatioWScale=true;
            // Width handle is tested first. Stores the distance from the middle of the left edge
            // per unit of width ratio; boundsOnScreen was refreshed here by getAspectRatioBounds.
            initialAspectRatio = MathHelper.distance(boundsOnScreen.left,boundsOnScreen.centerY(), x,y)/ aspectRatioW;
            initialAspectRatioTouchX=x;
            initialAspectRatioTouchY=y;
            return true;
        }
        else if(getAspectRatioBounds(zoom,false).contains(x, y)){
            isAspectRatioHScale=true;
            // Same for height, measured from the middle of the top edge.
            initialAspectRatio = MathHelper.distance(boundsOnScreen.centerX(),boundsOnScreen.top, x,y)/ aspectRatioH;
            initialAspectRatioTouchX=x;
            initialAspectRatioTouchY=y;
            return true;
        }
        else{
            return false;
        }
    }
    public boolean isAspectRatioScale(){
        return isAspectRatioWScale||isAspectRatioHScale;
    }
    public void stopAspectRatioScale(){
        isAspectRatioWScale=false;
        isAspectRatioHScale=false;
    }
    public void aspectRatioScale(int x,int y){
        getBounds();
        if(isAspectRatioWScale){
            float newMove = MathHelper.distance(boundsOnScreen.left, boundsOnScreen.centerY(), x, y);
            // Ratio is the new distance over the stored distance per unit. Example: stored 100 and
            // distance 150 give 1.5.
            float ratio=newMove/initialAspectRatio;
            // Values within SNAP_ASPECT_RATIO_THRESHOLD of 1 snap to exactly 1.
            if(ratio>-Config.SNAP_ASPECT_RATIO_THRESHOLD+1&&ratio<Config.SNAP_ASPECT_RATIO_THRESHOLD+1){
                ratio=1;
            }
            setAspectRatioW(ratio);

        }
        else{
            float newMove = MathHelper.distance(boundsOnScreen.centerX(), boundsOnScreen.top, x, y);
            float ratio=newMove/initialAspectRatio;
            if(ratio>-Config.SNAP_ASPECT_RATIO_THRESHOLD+1&&ratio<Config.SNAP_ASPECT_RATIO_THRESHOLD+1){
                ratio=1;
            }
            setAspectRatioH(ratio);
        }
    }

    //Get the unrotated rotation handle bounds
    public Rect getRotateBounds(float zoom){
        Rect bounds=getBounds();
        int iconSize=(int)(StaticSizes.rotateHandleSize/zoom);
        // Box of side 2*iconSize, centered horizontally and sitting directly above the top edge,
        // not rotated.
        return new Rect((int)(bounds.centerX()-iconSize),(int)(bounds.top-iconSize-iconSize),
                (int)(bounds.centerX()+iconSize),(int)(bounds.top));
    }

    //Get the rotated rect for rotation handle
    public Rect getRotateBoundsRotated(float zoom){
        Rect bounds=getBounds();
        float pts[]=new float[2];

        int iconSize=(int)(StaticSizes.rotateHandleSize/zoom);
        // Handle center is iconSize above the top edge, rotated with the element around its
        // center.
        pts[0] = (int)MathHelper.getRotatedX(rotation, bounds.centerX(), bounds.top-iconSize, getRotateAnchor().x, getRotateAnchor().y);
        pts[1]= (int)MathHelper.getRotatedY(rotation, bounds.centerX(),bounds.top-iconSize, getRotateAnchor().x, getRotateAnchor().y);

        return new Rect((int)(pts[0]-iconSize),(int)(pts[1]-iconSize),(int)(pts[0]+iconSize),(int)(pts[1]+iconSize));
    }

    public Point getRotateAnchor(){
        Rect bounds=getBounds();
        // Rotation pivot is the center of the unrotated screen bounds.
        return new Point(bounds.centerX(),bounds.centerY());
    }

    public boolean tryStartRotate(int x, int y, float zoom){
        if(getRotateBoundsRotated(zoom).contains(x, y)){
            isRotating=true;
            // Keeps the rotation and the touch point at the start; rotateMove adds the angle swept
            // since then.
            initialRotate=rotation;
            initialRotateTouchX=x;
            initialRotateTouchY=y;
            return true;
        }
        return false;
    }


    public void rotateMove(int x, int y){
        Rect bounds=getBounds();
        // Angle from the start touch to the current touch around the element center, added to the
        // starting rotation.
        float rot = MathHelper.getAngleFromRotationOfAtoB(initialRotateTouchX,initialRotateTouchY, x,y,bounds.centerX(),bounds.centerY());
        rotation = initialRotate+rot;

        //Snap
        if(rotation >-Config.SNAP_ROTATE_THRESHOLD&& rotation <Config.SNAP_ROTATE_THRESHOLD){
            rotation =0;
        }
        // Same snap for 90.
        if(rotation >-Config.SNAP_ROTATE_THRESHOLD+90&& rotation <Config.SNAP_ROTATE_THRESHOLD+90){
            rotation =90;
        }
        if(rotation >-Config.SNAP_ROTATE_THRESHOLD+180){
            rotation =180;
        }
        if(rotation <Config.SNAP_ROTATE_THRESHOLD-180){
            rotation =-180;
        }
        // Same snap for -90.
        if(rotation >-Config.SNAP_ROTATE_THRESHOLD-90&& rotation <Config.SNAP_ROTATE_THRESHOLD-90){
            rotation =-90;
        }

    }
    public boolean isRotating(){
        return isRotating;
    }
    public void stopRotating(){
        isRotating=false;
    }

    public float getRenderRotation(int frame){
        if(hasAnimation()){
            // Animation rotation offsets add to the element's own rotation.
            return rotation+sumAnimRotate(frame);
        }
        else{
            return rotation;
        }
    }

    public int getAlpha() {
        // Maps 0 to 100 percent onto 0 to 255 with integer math. Example: 50 gives 12750/100 =
        // 127.
        return transparency*255/100;
    }

    public int getRenderAlpha(int frame) {
        // Animation opacity factors scale the percentage first. Example: transparency 80 with
        // opacity 0.5 gives 0.4 times 255, truncated to 102.
        return (int)(transparency *sumAnimOpacity(frame)*255f/100f);
    }

    public boolean isPremium() {
        // Only an AnimationElement can be premium, taken from its element's flag.
        return (this instanceof AnimationElement && ((AnimationElement) this).element.premium);
    }

    public void copyFrom(DesignElement element) {
        // Copies placement, timing and look; animations, id, uuid and enableAspectRatio are left
        // unchanged.
        x = element.x;
        y = element.y;
        startsAtFrame = element.startsAtFrame;
        scale = element.scale;
        rotation = element.rotation;
        startClipOffsetFrames = element.startClipOffsetFrames;
        endClipOffsetFrames = element.endClipOffsetFrames;
        transparency = element.transparency;
        aspectRatioW = element.aspectRatioW;
        aspectRatioH = element.aspectRatioH;
        flipH = element.flipH;
        flipV = element.flipV;
    }

    public DesignElement duplicate(){
        DesignElement element;
        // Any element that is not an AnimationElement is rebuilt as a VideoElement.
        if (this instanceof AnimationElement) {
            element = new AnimationElement();
        } else {
            element = new VideoElement();
        }
        // JSON round trip copies the saved state, building new Animation objects for each
        // animation present.
        element.fromJSON(this.toJSONObject());
        // Fresh uuid and zero id make the copy a distinct element; enableAspectRatio is copied by
        // hand because the JSON does not hold it.
        element.uuid = UUID.randomUUID().toString();
        element.id = 0;
        element.enableAspectRatio=enableAspectRatio;
        return element;
    }

    public static ArrayList<DesignElement> arrayFromJSON(JSONArray jsonArray) throws JSONException {

        ArrayList<DesignElement> arrayList = new ArrayList<DesignElement>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo=jsonArray.getJSONObject(i);
            DesignElement e=null;
            // A missing or null type, or any value other than TYPE_VIDEO_ELEMENT, yields an
            // AnimationElement.
            if(jo.has("type")&&!jo.isNull("type")){
                int type=Decoder.getInt(jo,"type");
                if(type==TYPE_VIDEO_ELEMENT){
                    e=new VideoElement();
                }
            }
            if(e==null){
                e = new AnimationElement();
            }
            e.fromJSON(jo);
            arrayList.add(e);
        }
        return arrayList;
    }

    public void fromJSON(JSONObject jo){
        // Keys read before a JSONException keep their new values and later keys are skipped, since
        // the exception is only printed.
        try{
            id=Decoder.getLong(jo,"id");
            startsAtFrame=Decoder.getInt(jo,"starts_at");
            x=(float)Decoder.getDouble(jo,"x");
            y=(float)Decoder.getDouble(jo,"y");
            scale=(float)Decoder.getDouble(jo,"scale");
            rotation=(float)Decoder.getDouble(jo,"rotate");
            startClipOffsetFrames =Decoder.getInt(jo,"start_clip_offset");
            endClipOffsetFrames=Decoder.getInt(jo,"end_clip_offset");
            // Optional keys: when one is absent, the current value stays.
            if(jo.has("aspect_ratio_w"))aspectRatioW=(float)Decoder.getDouble(jo,"aspect_ratio_w");
            if(jo.has("aspect_ratio_h"))aspectRatioH=(float)Decoder.getDouble(jo,"aspect_ratio_h");
            if(jo.has("flip_v"))flipV=Decoder.getBoolean(jo,"flip_v");
            if(jo.has("flip_h"))flipH=Decoder.getBoolean(jo,"flip_h");
            if(jo.has("transparency"))transparency=Decoder.getInt(jo,"transparency");
            if(jo.has("animation_in")) {
                if(!jo.isNull("animation_in")){
                    animations[Animation.TYPE_IN] = new Animation();
                    animations[Animation.TYPE_IN].fromJSON(jo.getJSONObject("animation_in"));
                    // Intensity and duration come from top-level keys beside the nested animation
                    // object, matching what toJSONObject writes.
                    animations[Animation.TYPE_IN].intensity = Decoder.getInt(jo, "anim_in_intensity");
                    animations[Animation.TYPE_IN].setDuration(Decoder.getInt(jo, "anim_in_duration"));
                }
            }
            if(jo.has("animation_out")) {
                if(!jo.isNull("animation_out")){
                    animations[Animation.TYPE_OUT] = new Animation();
                    animations[Animation.TYPE_OUT].fromJSON(jo.getJSONObject("animation_out"));
                    animations[Animation.TYPE_OUT].intensity = Decoder.getInt(jo, "anim_out_intensity");
                    animations[Animation.TYPE_OUT].setDuration(Decoder.getInt(jo, "anim_out_duration"));
                }
            }
            if(jo.has("animation_middle")) {
                if(!jo.isNull("animation_middle")){
                    animations[Animation.TYPE_NORMAL] = new Animation();
                    animations[Animation.TYPE_NORMAL].fromJSON(jo.getJSONObject("animation_middle"));
                    animations[Animation.TYPE_NORMAL].intensity = Decoder.getInt(jo, "anim_middle_intensity");
                    animations[Animation.TYPE_NORMAL].setDuration(Decoder.getInt(jo, "anim_middle_duration"));
                }
            }
            // Without a uuid key the element keeps the random one made at construction.
            if(jo.has("uuid"))uuid=Decoder.getString(jo,"uuid");
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONObject toJSONObject() {
        JSONObject jo=new JSONObject();
        try {
            // Type is written only for the two known subclasses; arrayFromJSON treats a missing
            // type as an animated element.
            if(this instanceof AnimationElement)  jo.put("type",TYPE_ANIMATED_ELEMENT);
            else if(this instanceof VideoElement)  jo.put("type",TYPE_VIDEO_ELEMENT);
            jo.put("id", id);
            jo.put("x", x);
            jo.put("y", y);
            jo.put("scale", scale);
            jo.put("rotate", rotation);
            jo.put("starts_at", startsAtFrame);
            jo.put("start_clip_offset", startClipOffsetFrames);
            jo.put("end_clip_offset",endClipOffsetFrames);
            jo.put("transparency",transparency);
            jo.put("flip_v",flipV);
            jo.put("flip_h",flipH);
            jo.put("aspect_ratio_w",aspectRatioW);
            jo.put("aspect_ratio_h",aspectRatioH);
            // Each animation present is written twice: its id, intensity and duration as flat
            // keys, and its full object.
            if(hasAnimation(Animation.TYPE_IN)){
                jo.put("anim_in_id",animations[Animation.TYPE_IN].id);
                jo.put("anim_in_intensity",animations[Animation.TYPE_IN].intensity);
                jo.put("anim_in_duration",animations[Animation.TYPE_IN].duration);
                jo.put("animation_in",animations[Animation.TYPE_IN].toJSONObject());
            }
            if(hasAnimation(Animation.TYPE_OUT)){
                jo.put("anim_out_id",animations[Animation.TYPE_OUT].id);
                jo.put("anim_out_intensity",animations[Animation.TYPE_OUT].intensity);
                jo.put("anim_out_duration",animations[Animation.TYPE_OUT].duration);
                jo.put("animation_out",animations[Animation.TYPE_OUT].toJSONObject());
            }
            if(hasAnimation(Animation.TYPE_NORMAL)){
                jo.put("anim_middle_id",animations[Animation.TYPE_NORMAL].id);
                jo.put("anim_middle_intensity",animations[Animation.TYPE_NORMAL].intensity);
                jo.put("anim_middle_duration",animations[Animation.TYPE_NORMAL].duration);
                jo.put("animation_middle",animations[Animation.TYPE_NORMAL].toJSONObject());
            }
            jo.put("uuid",uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    public Bitmap getMiniThumb(int frame, Context context, float w, float h){
        // A plain element returns no thumbnail.
        return null;
    }

    public boolean setFrame(int frame){
        return false;
    }

    public boolean isLoopable(){return false;}

    public List<Media> setMediaFromWizard(Context context,Design design, List<Media> unusedMedia){
            // Takes no media and hands the unused list back unchanged.
            return unusedMedia;
    }

    public void setAssets(HashMap<String, Asset> assets) {
    }
}
