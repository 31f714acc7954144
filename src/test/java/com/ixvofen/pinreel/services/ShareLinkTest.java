/*
 * Shares a new design, then changes it and saves it again. It then opens the returned link through
 * MainActivity and checks that the editor starts in share-URL mode on the design as it was first
 * shared. Before each test a user is created and logged in. MainScreensTest's save and myDesigns
 * helpers do the second save and the listing.
 */
package com.ixvofen.pinreel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainScreensTest;
import com.ixvofen.pinreel.listeners.OnEventListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // The account is created before the login that uses it.
        server.addUser("ann@example.com", "secret1");
        server.login("ann@example.com", "secret1");
    }

    /**
     * The editor's share: the link built for the shared design, opened from an intent by MainActivity
     * after the design was changed and saved again, starts the editor on the design as it was shared.
     */
    @Test
    public void sharedDesignLinkOpensTheSharedDesign() throws Exception {
        Design design = Design.newDesign(app);
        design.name = "Spring sale";
        AtomicReference<Object> link = new AtomicReference<>();
        // The preview bytes are arbitrary; the link arrives as the success value.
        new DesignService(app).shareDesign(design, new byte[]{1, 2, 3}, listener(link));
        assertTrue(StubServer.idleUntil(() -> link.get() != null));
        // the editor stays on the shared copy: its next save is a new design in My designs, and the link
        // still opens the design as it was shared
        design.name = "Summer sale";
        MainScreensTest.save(app, design, null);
        MainScreensTest.myDesigns(app);

        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse((String) link.get()));
        // Set before the activity is built, so its startup runs with onboarding already done.
        PrefDao.setOnboardingDone(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        AtomicReference<Intent> editor = new AtomicReference<>();
        assertTrue(StubServer.idleUntil(() -> {
            // Each poll drains every started intent and keeps the one for EditActivity; any others
            // are dropped.
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(EditActivity.class.getName())) editor.set(started);
            }
            return editor.get() != null;
        }));
        assertEquals(EditActivity.OPEN_SHAREURL, editor.get().getIntExtra(EditActivity.KEY_DESIGN_OPEN_TYPE, -1));

        AtomicReference<Design> shared = new AtomicReference<>();
        // The editor's share URL is fetched directly, and the name "Spring sale" shows it gives
        // the shared state, not the later save.
        new DesignService(app).getDesignByShareUrl(editor.get().getStringExtra(EditActivity.KEY_DESIGN_SHARE_URL), shared::set);
        assertTrue(StubServer.idleUntil(() -> shared.get() != null));
        assertEquals("Spring sale", shared.get().name);
    }

    /**
     * Success stores the value whatever its type; a failure throws AssertionError carrying the
     * message.
     */
    private static <T> OnEventListener<T> listener(AtomicReference<Object> result) {
        return new OnEventListener<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError("failed: " + message);
            }
        };
    }
}
