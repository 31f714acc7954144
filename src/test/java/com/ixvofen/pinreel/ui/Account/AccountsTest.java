/*
 * Robolectric tests that run the account screens against the stub server held by ServerRule. The
 * screens covered are email login, registration followed by accepting the terms on first login,
 * password recovery, profile editing, logout, the referral share and the Google and Facebook
 * buttons. Each test builds its activity and fills TextInputLayout fields through type. It then
 * clicks the screen's buttons and waits with StubServer.idleUntil for the asynchronous outcome.
 * Only then does it check UserService's login state, result codes, toasts or started intents.
 * Robolectric does not run chained screens by itself, so the test links them by hand: it reads the
 * started intent from the caller's shadow and hands the callee's result back with receiveResult.
 */
package com.ixvofen.pinreel.ui.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * JUnit applies the public rule around every test; tests that need an account signed in call
     * its login before building their screen.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * The test application is passed to UserService's static checks and constructor, so login
     * state is read from the same context in every test.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Finds the TextInputLayout with this id and sets text on its inner EditText. If id names
     * another kind of view the cast throws ClassCastException, and a layout without an EditText
     * throws NullPointerException.
     */
    static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
        LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(activity, R.id.email, "demo@pinreel.test");
        type(activity, R.id.password, "wrong-password");
        activity.loginBtn.performClick();
        // A failed attempt ends when the login button is enabled again, so waiting on isEnabled
        // marks the end of the request. After it the user must still be logged out and the screen
        // still open.
        assertTrue(StubServer.idleUntil(activity.loginBtn::isEnabled));
        assertFalse(UserService.isLoggedIn(context));
        assertFalse(activity.isFinishing());

        type(activity, R.id.password, "demo-pass");
        activity.loginBtn.performClick();
        // A correct password finishes the screen with RESULT_OK and leaves UserService reporting a
        // login.
        assertTrue(StubServer.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserService.isLoggedIn(context));
    }

    @Test
    public void aNewAccountAcceptsTheTermsOnItsFirstLogin() throws Exception {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.email, "new@pinreel.test");
        type(create, R.id.password, "new-password");
        create.registerBtn.performClick();
        assertTrue(StubServer.idleUntil(create::isFinishing));
        // Logging out after registering makes the following login the account's first one from a
        // logged-out state, which is what triggers the terms sheet.
        new UserService(context).logout();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.loginBtn.performClick();
        // The login button starts the email screen for a result. The test builds that screen from
        // the recorded intent and later feeds its result intent back to LoginActivity by hand.
        Intent emailIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginEmailActivity email = Robolectric.buildActivity(LoginEmailActivity.class, emailIntent).setup().get();
        type(email, R.id.email, "new@pinreel.test");
        type(email, R.id.password, "new-password");
        email.loginBtn.performClick();
        assertTrue(StubServer.idleUntil(email::isFinishing));
        shadowOf(login).receiveResult(emailIntent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        // Only after the email screen's RESULT_OK is delivered does LoginActivity open the terms
        // sheet for this new account.
        assertTrue(login.termsSheet.isOpen());

        login.findViewById(R.id.accept_terms_btn).performClick();
        // Accepting the terms is itself a request, so the test waits for the login screen to
        // finish. The sheet must be closed and the result must be RESULT_OK.
        assertTrue(StubServer.idleUntil(login::isFinishing));
        assertFalse(login.termsSheet.isOpen());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void passwordRecoveryIsSentForAValidAddress() throws Exception {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(activity, R.id.email, "not an address");
        activity.sendBtn.performClick();
        // A malformed address sets an error on the field when send is pressed; the test asserts
        // nothing about any request here.
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.email)).getError());

        type(activity, R.id.email, "demo@pinreel.test");
        activity.sendBtn.performClick();
        assertTrue(StubServer.idleUntil(activity::isFinishing));
        assertEquals(context.getString(R.string.password_reset_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileEditReachesTheServer() throws Exception {
        // The login comes first so that the profile screen loads a signed-in user. The save button
        // enabling is the sign that the profile has loaded.
        server.login("demo@pinreel.test", "demo-pass");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(StubServer.idleUntil(profile.saveBtn::isEnabled));
        type(profile, R.id.name, "Renamed");
        profile.saveBtn.performClick();
        // Saving reports RESULT_OK; the test waits on the result code rather than on finishing.
        assertTrue(StubServer.idleUntil(() -> shadowOf(profile).getResultCode() == Activity.RESULT_OK));

        // A one-element array lets the anonymous listener hand back the user. onError is left
        // empty, so a failed fetch shows up as idleUntil timing out.
        User[] fromServer = {null};
        new UserService(context).getUser(new UserService.UserListener() {
            @Override
            public void onDone(User user) {
                fromServer[0] = user;
            }

            @Override
            public void onError(String error) {
            }
        });
        assertTrue(StubServer.idleUntil(() -> fromServer[0] != null));
        assertEquals("Renamed", fromServer[0].name);
    }

    @Test
    public void logoutLeavesTheUserLoggedOut() throws Exception {
        server.login("author@pinreel.test", "author-pass");
        // The author account may edit templates before logout; checking the same flag afterwards
        // shows that logout clears it along with the login.
        assertTrue(UserService.canEditTemplates(context));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.logout_btn).performClick();
        // Logout takes effect during the click itself, so no idleUntil is needed before these
        // checks.
        assertTrue(profile.isFinishing());
        assertFalse(UserService.isLoggedIn(context));
        assertFalse(UserService.canEditTemplates(context));
    }

    @Test
    public void referFriendSharesTheUsersCode() throws Exception {
        server.login("demo@pinreel.test", "demo-pass");
        ReferFriendActivity activity = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        assertEquals("REF1", ((TextView) activity.findViewById(R.id.code)).getText().toString());
        activity.findViewById(R.id.share_btn).performClick();
        // The share click's work is posted to the main looper, so the looper is idled before
        // reading the started chooser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the referral code as a URL-encoded query value, where %3D is the
        // encoded '='.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("r%3DREF1"));
    }

    @Test
    public void googleAndFacebookSignInReachTheirSdksAndFailWithoutCrashing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.googleSignInBtn.performClick();
        // The Google button starts the sign-in library's SignInHubActivity for a result. Answering
        // RESULT_CANCELED with no data must not sign in or finish the screen.
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(google.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, null);

        activity.facebookBtn.performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook button starts the SDK's FacebookActivity, and it is cancelled the same way.
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);

        assertFalse(UserService.isLoggedIn(context));
        assertFalse(activity.isFinishing());
    }
}
