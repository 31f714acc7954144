/*
 * Robolectric test of the author's batch run. With an author signed in and onboarding marked done,
 * MainActivity starts BatchActivity, which loads two templates and shows its position. Start opens
 * the first template's design in EditActivity. Each pause and resume of the batch screen, standing
 * for the return from the editor, opens the next one. The run position and batch flag are kept in
 * PrefDao, so the test reads them there to see the run advance and end.
 */
package com.ixvofen.pinreel.ui.Author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainScreensTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatchActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * An author's batch run opens the design of each Twitter-post template in the editor in turn: the
     * first from the start button, the next on the return to the screen, until the run ends.
     */
    @Test
    public void theBatchOpensEachTemplatesDesignInTheEditorInTurn() throws Exception {
        server.login("author@pinreel.test", "author-pass");
        // Onboarding is marked done before MainActivity is built, so main is used only as the
        // caller that starts BatchActivity.
        PrefDao.setOnboardingDone(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BatchActivity.openActivity(main);
        ActivityController<BatchActivity> controller = Robolectric.buildActivity(BatchActivity.class,
                MainScreensTest.started(main, BatchActivity.class)).setup();
        BatchActivity batch = controller.get();
        TextView position = batch.findViewById(R.id.position);
        // The position label reads "pos: 0 of 2" once both templates have loaded and nothing has
        // been opened yet.
        assertTrue(StubServer.idleUntil(() -> "pos: 0 of 2".equals(position.getText().toString())));

        batch.findViewById(R.id.start_btn).performClick();
        // The first template opens design 107, read as a long extra under
        // EditActivity.KEY_DESIGN_ID.
        assertEquals(107, shadowOf(batch).getNextStartedActivity().getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
        // Pausing and resuming stands for coming back from the editor; on resume the next design,
        // 108, is opened and the stored position moves to 2.
        controller.pause().resume();
        assertEquals(108, shadowOf(batch).getNextStartedActivity().getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
        assertEquals(2, PrefDao.getPos(app));
        // back after the last one, the run ends; Start runs the templates again
        controller.pause().resume();
        // With the position past the last template, the third resume starts nothing and clears the
        // batch flag.
        assertNull(shadowOf(batch).getNextStartedActivity());
        assertFalse(PrefDao.isBatchProcess(app));
        batch.findViewById(R.id.start_btn).performClick();
        // Start begins the run again from the first template.
        assertEquals(107, shadowOf(batch).getNextStartedActivity().getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
    }
}
