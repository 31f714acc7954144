/*
 * Holds the views of one calendar day cell and forwards taps on the cell to a Callback, passing
 * whichever day was last assigned to the day field.
 */
package com.ixvofen.pinreel.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.view.ViewContainer;
import com.ixvofen.pinreel.R;

class DayViewContainer extends ViewContainer {
    // Day shown by this container, passed to the callback on tap.
    CalendarDay day;
    public final TextView calendarDayText;
    Callback callback;
    ImageView postImg;
    View highlight;

    public DayViewContainer(View view) {
        super(view);
        this.calendarDayText = view.findViewById(R.id.calendarDayText);
        this.postImg = view.findViewById(R.id.postImg);
        this.highlight = view.findViewById(R.id.highlight);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onTap(day);
            }
        });
    }

    /**
     * Implemented by the code that binds day cells; it receives the day held by the tapped cell.
     */
    public interface Callback {
        void onTap(CalendarDay day);
    }
}
