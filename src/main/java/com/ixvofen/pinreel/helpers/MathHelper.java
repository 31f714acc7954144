/*
 * Stateless 2D geometry and display-unit helpers. They cover distance, rotating a point about a
 * pivot by degrees, hit-testing a point against a rotated rectangle, an angle taken from atan2,
 * and dp/pixel conversion from the display density. Each static method works only on its arguments
 * and calls no other method here.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class MathHelper {
    /**
     * E.g. (0,0) and (3,4) give sqrt(9 + 16) = 5.
     */
    public static float distance(int x1, int y1, int x2, int y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Gives the x of p after rotating it about c by rotation degrees, and getRotatedY gives the
     * matching y. With rotation 90, p (1,0) and c (0,0) the result is about (0,1), so on screen,
     * where y points down, positive angles turn clockwise.
     */
    public static float getRotatedX(float rotation, float px, float py, float cx, float cy) {
        double angle = (rotation * Math.PI) / 180;
        double s = Math.sin(angle);
        double c = Math.cos(angle);

        float xnew = px - cx;
        float ynew = py - cy;

        return (float) (cx + xnew * c - ynew * s);
    }

    public static float getRotatedY(float rotation, float px, float py, float cx, float cy) {
        double angle = (rotation * Math.PI) / 180;
        double s = Math.sin(angle);
        double c = Math.cos(angle);

        float xnew = px - cx;
        float ynew = py - cy;

        return (float) (cy + xnew * s + ynew * c);
    }

    /**
     * Rotates the touch back by -rotation about the frame center and checks it against the
     * unrotated bounds, edges included. E.g. with frame 0,0,100,50 at 90 degrees and a touch at
     * (50,-20), the offset (0,-45) becomes (-45,0), so the point maps to (5,25), which is inside.
     */
    public static boolean contains(Rect frame, float rotation, float x, float y) {

        //Change rotation from degrees to radians
        double cosRot = Math.cos(rotation * Math.PI / -180);
        double sinRot = Math.sin(rotation * Math.PI / -180);

        //Find touch point related to image center
        PointF pointToCenter = new PointF(x - frame.centerX(), y - frame.centerY());

        //Rotate found touch coordinates around image center
        PointF rotatedPoint = new PointF((float) (pointToCenter.x * cosRot - pointToCenter.y * sinRot), (float) (pointToCenter.x * sinRot + pointToCenter.y * cosRot));

        //Find new touch coordinates related from image top left
        PointF newXY = new PointF(rotatedPoint.x + frame.centerX(), rotatedPoint.y + frame.centerY());

        //Does this point collide still image?
        if ((newXY.x >= frame.left && newXY.x <= frame.right) && (newXY.y >= frame.top && newXY.y <= frame.bottom)) {
            return true;
        }
        return false;
    }


    /**
     * Same test as the overload above, but the pivot is cx, cy rather than the frame center.
     */
    public static boolean contains(Rect frame, float rotation, float x, float y, float cx, float cy) {

        //Change rotation from degrees to radians
        double cosRot = Math.cos(rotation * Math.PI / -180);
        double sinRot = Math.sin(rotation * Math.PI / -180);

        //Find touch point related to the given center
        PointF pointToCenter = new PointF(x - cx, y - cy);

        //Rotate found touch coordinates around the given center
        PointF rotatedPoint = new PointF((float) (pointToCenter.x * cosRot - pointToCenter.y * sinRot), (float) (pointToCenter.x * sinRot + pointToCenter.y * cosRot));

        //Find new touch coordinates related from image top left
        PointF newXY = new PointF(rotatedPoint.x + cx, rotatedPoint.y + cy);

        //Does this point collide still image?
        if ((newXY.x >= frame.left && newXY.x <= frame.right) && (newXY.y >= frame.top && newXY.y <= frame.bottom)) {
            return true;
        }
        return false;
    }

    public static float getAngleFromRotationOfAtoB(float aX, float aY, float bX, float bY, float midX, float midY) {
        float CenterToEdgeX = bX - midX;
        float CenterToEdgeY = aY - midY;

        float CenterToTouchPointX = aX - midX;
        float CenterToTouchPointY = bY - midY;

        float dotProduct = (CenterToEdgeX * CenterToTouchPointX) + (CenterToEdgeY * CenterToTouchPointY);
        float cross = (CenterToEdgeX * CenterToEdgeY) - (CenterToTouchPointX * CenterToTouchPointY);
        // atan2 gives an angle in [-π, π]; it is converted to degrees and negated, so the result
        // lies in [-180, 180].
        double alpha = Math.atan2(cross, dotProduct);

        return (float) -(alpha * 180 / Math.PI);
    }

    /**
     * Scales by densityDpi/160 and truncates toward zero. E.g. 10 dp at 480 dpi gives 30 px, and
     * 1.3 dp at 240 dpi gives 1.95, returned as 1.
     */
    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Inverse of convertDpToPixel without truncation, e.g. 30 px at 480 dpi gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
