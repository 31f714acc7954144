/*
 * Gives a RecyclerView left and right padding of a quarter of the display width each time an
 * item's offsets are requested, while the item offsets stay as the base class leaves them.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeDecorator extends RecyclerView.ItemDecoration {

    private Context ctx;

    public EdgeDecorator(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // On a 1080 px wide display this gives 270 px on each side, which leaves the middle 540 px
        // for items.
        int edgeWidth = (int) (getScreenWidth() / 4f);
        parent.setPadding(edgeWidth,0,edgeWidth,0);
    }

    /**
     * Display.getSize reports the size in pixels for the current rotation, so size.x is the width
     * as the user sees it.
     */
    private int getScreenWidth(){
        final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
