/*
 * Renders frames into a SurfaceView from a dedicated background thread, paced to roughly 24 frames
 * per second. The SurfaceHolder callbacks start the thread once the surface exists and stop it
 * before the surface goes away, while pauseDrawing and continueDrawing let callers stop and resume
 * it. The drawingActive flag and the holder field are shared between the UI thread and the draw
 * loop and are how the loop is told to end. onMeasure fits the fixed render resolution into the
 * available space and derives scaleFactor, and subclasses supply content through drawFrame and
 * isElementSelected.
 */
package com.ixvofen.pinreel;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseSurface extends SurfaceView implements
        SurfaceHolder.Callback, View.OnTouchListener, Runnable {


    private static final String LOGTAG = "surface";
    /**
     * Integer division leaves 41 ms, the frame budget that each loop iteration is padded up to.
     */
    private static final int MAX_FRAME_TIME = (int) (1000.0 / 24.0); // Desired FPS: 24
    private static final boolean SHOW_FPS = false;    // Shows frames per second

    private SurfaceHolder holder;
    private Thread drawThread;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startDrawThread launches a thread
     * only while it is true.
     */
    private boolean surfaceReady = false;
    /**
     * Loop condition read by the draw thread; clearing it makes run() exit after the current
     * iteration, which stopDrawThread and surfaceCreated rely on before joining.
     */
    private boolean drawingActive = false;

    private long logCounter = 0;

    /**
     * Logical render size in pixels; onMeasure keeps this aspect ratio, and scaleFactor maps it to
     * on-screen pixels.
     */
    private int resolutionWidth = 1024;
    private int resolutionHeight = 1024;

    /**
     * Ratio of the fitted on-screen width to resolutionWidth, recomputed on every measure pass.
     */
    protected float scaleFactor = 1f;


    public BaseSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        setOnTouchListener(this);
    }

    /**
     * While true, startDrawThread refuses to start, so a surface recreated during a pause stays
     * idle until continueDrawing.
     */
    boolean isRenderingPaused = false;

    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // A thread left over from an earlier surface is told to stop and is joined, so it does not
        // draw through the new holder.
        if (drawThread != null) {
            Log.d(LOGTAG, "draw thread still active..");
            drawingActive = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        surfaceReady = true;
        startDrawThread();
        Log.d(LOGTAG, "Created");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the drawing thread
        stopDrawThread();

        holder.getSurface().release();
        // A null holder also makes a still-running loop return at its next check.
        this.holder = null;
        surfaceReady = false;
        Log.d(LOGTAG, "Destroyed");
    }

    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        // Not used.
    }

    public void pauseDrawing() {
        isRenderingPaused = true;
        stopDrawThread();
    }

    public void continueDrawing() {
        isRenderingPaused = false;
        startDrawThread();
    }

    private void stopDrawThread() {

        Log.d("render", "stopDrawThread");

        // There is nothing to stop if no thread was started or it was already cleared, as when
        // pauseDrawing is followed by surfaceDestroyed.
        if (drawThread == null) {
            Log.d(LOGTAG, "DrawThread is null");
            return;
        }
        drawingActive = false;
        while (true) {
            try {
                Log.d(LOGTAG, "Request last frame");
                // Waits up to 5 seconds. The loop repeats only when join throws, and on a timeout
                // execution continues and the reference is cleared even if the thread is still
                // running.
                drawThread.join(5000);
                break;
            } catch (Exception e) {
                Log.e(LOGTAG, "Could not join with draw thread");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        drawThread = null;
    }

    private void startDrawThread() {

        if (isRenderingPaused) return;

        Log.d("render", "startDrawThread");

        // Prevents a start before the surface exists and prevents a second thread while one is
        // still recorded.
        if (surfaceReady && drawThread == null) {
            drawThread = new Thread(this, "Draw thread");
            drawingActive = true;
            drawThread.start();
        }
    }

    public void setResolution(int width, int height) {
        resolutionWidth = width;
        resolutionHeight = height;
        // Triggers a new measure pass, so onMeasure refits the view and recomputes scaleFactor for
        // the new aspect ratio.
        requestLayout();
    }

    public float getResolutionRatio() {
        return (float) resolutionWidth / (float) resolutionHeight;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize - AnimationSurface.MARGIN_HORIZONTAL_TOTAL;
        int height = heightSize - AnimationSurface.MARGIN_VERTICAL_TOTAL;

        Log.v(LOGTAG, "1 width: " + width + "  height: " + height + " getResolutionRatio():" + getResolutionRatio());

        // Fits the resolution's aspect ratio into the area left after margins. With 1000 by 800
        // available and a 1024 by 1024 resolution, 1000 >= 800, so width becomes 800, height stays
        // 800, and scaleFactor is 800 / 1024 = 0.78125.
        if (width >= (height * getResolutionRatio())) {
            width = (int) (height * getResolutionRatio());
        } else {
            height = (int) ((float) width / getResolutionRatio());
        }

        scaleFactor = (float) width / (float) resolutionWidth;

        Log.v(LOGTAG, "width: " + width + "  height: " + height + " scaleFactor:" + scaleFactor);

        // The margins are added back so the measured size includes them; getFrameMeasuredWidth and
        // getFrameMeasuredHeight subtract them again.
        setMeasuredDimension(width + AnimationSurface.MARGIN_HORIZONTAL_TOTAL, height + AnimationSurface.MARGIN_VERTICAL_TOTAL);
    }

    public int getFrameMeasuredWidth() {
        return getMeasuredWidth() - AnimationSurface.MARGIN_HORIZONTAL_TOTAL;
    }

    public int getFrameMeasuredHeight() {
        return getMeasuredHeight() - AnimationSurface.MARGIN_VERTICAL_TOTAL;
    }

    public float getFrameScreenScaleX() {

        // Fraction of the full measured width taken by the frame without margins; the Y version
        // does the same for height.
        return (float) getFrameMeasuredWidth() / (float) getMeasuredWidth();

    }

    public float getFrameScreenScaleY() {

        return (float) getFrameMeasuredHeight() / (float) getMeasuredHeight();

    }

    public void drawFrame(Canvas canvas) {
        // Draw current frame to canvas.
        // Must be implemented in subclasses.

    }

    public void onDestroy() {
        holder = null;
        // The interrupt cuts any pending sleep short, and with holder now null the loop returns at
        // its next check.
        if (drawThread != null) drawThread.interrupt();

    }

    public void run() {
        // Main loop
        Log.d(LOGTAG, "Draw thread started");

        // Delays the first frame by 500 ms on one specific device model.
        if (Build.BRAND.equalsIgnoreCase("google") && Build.MANUFACTURER.equalsIgnoreCase("asus") && Build.MODEL.equalsIgnoreCase("Nexus 7")) {
            Log.w(LOGTAG, "Sleep 500ms (Device: Asus Nexus 7)");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        long frameStartTime;
        long frameTime;
        try {
            while (drawingActive) {
                if (holder == null) {
                    return;
                }

                frameStartTime = System.nanoTime();

                // lockCanvas can return null, in which case drawing is skipped but the pacing
                // sleeps below still run.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {

                    // Clears to opaque black before each drawFrame call, so subclasses draw onto a
                    // blank frame.
                    canvas.drawARGB(255, 0, 0, 0);
                    try {
                        // Draw frame
                        drawFrame(canvas);
                    } finally {
                        // Posting in finally releases the lock even when drawFrame throws; that
                        // exception then reaches the outer catch and ends the thread.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                // Calculate frame time
                frameTime = (System.nanoTime() - frameStartTime) / 1000000;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }

                // Pads each iteration to the frame budget. A 10 ms frame sleeps 5 ms and then 41 -
                // 5 - 10 = 26 ms, about 41 ms in all; frames of 36 ms or more skip this padding.
                if((frameTime+5) < MAX_FRAME_TIME){
                    try {
                        Thread.sleep(MAX_FRAME_TIME-5 - frameTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //don't put too much load on the device if not playing to save battery
                if(!isPlaying) {
                    try {
                        // Idle iterations add 20 ms while an element is selected and 164 ms
                        // otherwise, on top of the pacing above.
                        if (isElementSelected()) Thread.sleep(20);
                        else Thread.sleep(164);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            // Any exception ends the draw loop after being recorded in Crashlytics, and nothing
            // here restarts the thread.
            Log.e(LOGTAG, "Exception while locking/unlocking  ->  " + e);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.d(LOGTAG, "Draw thread finished");
    }

    /**
     * Read only by the draw loop in this class; while it is false, each iteration adds an extra
     * idle sleep.
     */
    boolean isPlaying = false;

    /**
     * Always false in this class, so an idle loop takes the longer 164 ms pause unless a subclass
     * overrides this.
     */
    public boolean isElementSelected(){
        return false;
    }

    /**
     * Returning true consumes every touch event delivered to this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
