/*
 * Robolectric tests of the premium, subscription and offer screens, each run with a fresh
 * ServerRule. Before every test the billing client singleton is created and the main looper
 * drained, so its connection attempt has settled before any activity starts. The tests check the
 * price placeholders when billing is unavailable, the login redirect for a logged-out user and the
 * Play subscriptions link for a user with no purchase. The last test checks that the offer
 * countdown is running, reading it back through secondsShown.
 */
package com.ixvofen.pinreel.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.Account.LoginActivity;
import com.ixvofen.pinreel.ui.offer.OfferActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // As MainActivity's lifecycle observer does: the real Play Billing client connects, and
        // finds no store service here.
        BillingClientLifecycle.getInstance(app).create();
        // Draining the looper runs the callbacks the connection attempt posted, so the activities
        // below start with billing already settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withBillingUnavailableThePremiumScreenShowsTheUnpaidState() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app, PremiumActivity.class).putExtra("feature", 0)).setup().get();
        // Runs pending main-thread work, such as price callbacks and the dismissal of the loading
        // dialog, before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(premium.loadingDialog.dialog.isShowing());
        // With no product details, both prices keep the "--" placeholder.
        assertEquals("--", premium.yearlyPrice.getText().toString());
        assertEquals("--", premium.lifetimePrice.getText().toString());
        assertFalse(UserService.isPremium(premium));

    }

    @Test
    public void aPremiumButtonAsksALoggedOutUserToLogIn() {
        // No login was made through the rule, so the user is logged out here.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.continueBtn.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriptionWithoutAPurchaseOpensThePlaySubscriptions() throws Exception {
        server.login("demo@pinreel.test", "demo-pass");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Waits until the activity finishes on its own; the test fails if idleUntil reports the
        // condition never held.
        assertTrue(StubServer.idleUntil(activity::isFinishing));
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOfferCountsDownToThePromotionsEnd() throws Exception {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
        // secondsShown gives 0 while any field is blank, so this waits until all four fields are
        // filled.
        assertTrue(StubServer.idleUntil(() -> secondsShown(offer) > 0));
        long shown = secondsShown(offer);
        // The stand-in's promotion ends three days after it is asked for.
        assertTrue(shown > 3 * 86400 - 10 && shown <= 3 * 86400);

        // The real sleep lets the wall clock pass, and idleFor runs one second of delayed looper
        // tasks, so the next tick has redrawn a smaller value.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(secondsShown(offer) < shown);
    }

    /**
     * Reads the days, hours, mins and sec fields as one mixed-radix number, for example 2, 23, 59
     * and 50 give ((2*24+23)*60+59)*60+50 = 259190 seconds. Blank fields make it return 0, and a
     * field that is not a number makes Long.parseLong throw.
     */
    static long secondsShown(OfferActivity offer) {
        long seconds = 0;
        int[] ids = {R.id.days, R.id.hours, R.id.mins, R.id.sec};
        // units[i - 1] is how many of field i make one of the field before it.
        int[] units = {24, 60, 60};
        for (int i = 0; i < ids.length; i++) {
            String text = ((TextView) offer.findViewById(ids[i])).getText().toString();
            if (text.isEmpty()) return 0;
            seconds = (i == 0 ? 0 : seconds * units[i - 1]) + Long.parseLong(text);
        }
        return seconds;
    }
}
