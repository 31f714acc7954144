/*
 * Robolectric test of the size picker. It checks that Next starts EditActivity with the chosen
 * preset, or with a custom width and height entered in a dialog. It also checks that a zero side
 * opens an out-of-range dialog and accepts no custom size.
 */
package com.ixvofen.pinreel.ui.selectsize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectSizeActivityTest {

    @Test
    public void nextStartsANewDesignOfThePresetOrCustomSizeChosen() {
        SelectSizeActivity preset = Robolectric.buildActivity(SelectSizeActivity.class).setup().get();
        RecyclerView sizes = preset.findViewById(R.id.size_list);
        // Running 100 ms of looper time lets the list's posted work bind the holder at position 1
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sizes.findViewHolderForAdapterPosition(1).itemView.performClick();
        preset.findViewById(R.id.nextBtn).performClick();
        Intent story = shadowOf(preset).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), story.getComponent().getClassName());
        // Position 1 sends design size 2, so the extra is not the raw adapter position.
        assertEquals(2, story.getIntExtra(EditActivity.KEY_DESIGN_SIZE, -1));

        SelectSizeActivity custom = Robolectric.buildActivity(SelectSizeActivity.class).setup().get();
        custom.findViewById(R.id.customBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a zero side is no size: the dialog that tells so, and no custom size chosen
        ((EditText) dialog.findViewById(R.id.height)).setText("0");
        dialog.findViewById(R.id.done_btn).performClick();
        // The out-of-range dialog is now the latest one, not the size dialog.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(custom.getString(R.string.size_out_of_range_title), title.getText().toString());
        // customSize stays gone while no custom size has been accepted.
        assertEquals(View.GONE, custom.findViewById(R.id.customSize).getVisibility());

        custom.findViewById(R.id.customBtn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.width)).setText("1200");
        ((EditText) dialog.findViewById(R.id.height)).setText("800");
        dialog.findViewById(R.id.done_btn).performClick();
        custom.findViewById(R.id.nextBtn).performClick();
        Intent wide = shadowOf(custom).getNextStartedActivity();
        // Design size 0 marks a custom design, whose sides come in separate extras. The defaults
        // of 0 make a missing extra fail the checks.
        assertEquals(0, wide.getIntExtra(EditActivity.KEY_DESIGN_SIZE, -1));
        assertEquals(1200, wide.getIntExtra(EditActivity.KEY_DESIGN_CUSTOM_W, 0));
        assertEquals(800, wide.getIntExtra(EditActivity.KEY_DESIGN_CUSTOM_H, 0));
    }
}
