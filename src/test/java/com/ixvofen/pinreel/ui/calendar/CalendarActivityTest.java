/*
 * Robolectric tests of the calendar screens against the stub seed. CalendarActivity lists events,
 * each with a "view all" button that starts EventActivity and a nested template list whose rows
 * start a preview. EventActivity lists an event's templates for one size at a time, with a chip
 * per size in its own list. row forces a layout so view holders exist before the tests click them.
 */
package com.ixvofen.pinreel.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.calendar.event.EventActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** The row at position, once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // Without a measure and a layout pass no view holders are bound, and
        // findViewHolderForAdapterPosition returns null. The 1080 by 4000 bounds are large enough
        // for the rows these tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The calendar lists the seed's event and its yearly event this year and next; a template opens
     * its preview and "view all" the event.
     */
    @Test
    public void listsTheSeedsEvents() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        RecyclerView events = calendar.findViewById(R.id.eventList);
        // Four items are expected: the seed's event, plus its yearly event listed for this year
        // and for next.
        assertTrue(StubServer.idleUntil(() -> events.getAdapter().getItemCount() == 4));
        EventAdapter adapter = (EventAdapter) events.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(adapter.getItem(i).name);
        // Only the first three names are checked, and they are sorted because their order in the
        // list is not asserted.
        names.sort(null);
        assertEquals("[Launch week, New Year's Day, New Year's Day]", names.toString());

        int launch = 0;
        while (!adapter.getItem(launch).name.equals("Launch week")) launch++;
        row(events, launch).findViewById(R.id.viewAll).performClick();
        Intent eventIntent = shadowOf(calendar).getNextStartedActivity();
        // View all starts EventActivity with the event's id, 2, as a long extra.
        assertEquals(2, eventIntent.getLongExtra(EventActivity.KEY_EVENT, 0));
        // The launch row's nested template list is laid out the same way, and its first row starts
        // a preview titled with the template's name.
        row((RecyclerView) row(events, launch).findViewById(R.id.templateList), 0).performClick();
        assertEquals("Grand opening", shadowOf(calendar).getNextStartedActivity().getStringExtra("title"));
    }

    /** An event lists its templates of the size asked, whose chip is highlighted, then of another. */
    @Test
    public void eventListsItsTemplatesForTheChosenSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The event screen is opened for event 2 with size index 1 selected.
        EventActivity.openActivity(host, 2, 1, "New Year's Day");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView templates = event.findViewById(R.id.templateList);
        RecyclerView sizes = event.findViewById(R.id.sizeList);
        assertTrue(StubServer.idleUntil(() -> templates.getAdapter().getItemCount() == 1));
        TextView story = row(sizes, 1).findViewById(R.id.text);
        // The chip for the size asked for is drawn in the highlight text colour.
        assertEquals(ContextCompat.getColor(event, R.color.textOnPrimaryMain), story.getCurrentTextColor());
        row(sizes, 0).performClick();
        // Choosing size 0 reloads the list with that size's two templates.
        assertTrue(StubServer.idleUntil(() -> templates.getAdapter().getItemCount() == 2));
    }
}
