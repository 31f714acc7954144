package com.ixvofen.pinreel.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = new StubServer().start();
        server.addUser("ann@example.com", "secret1");
        User user = new User();
        user.email = "ann@example.com";
        user.password = "secret1";
        AtomicReference<Object> done = new AtomicReference<>();
        new UserService(app).login(user, null, listener(done));
        idleUntil(() -> done.get() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The editor's share: the link built for the shared design, opened from an intent and read as
     * MainActivity reads it (the dynamic link's deep link, split at "/"), leads back to that design.
     */
    @Test
    public void sharedDesignLinkOpensTheSharedDesign() {
        Design design = Design.newDesign(app);
        design.name = "Spring sale";
        AtomicReference<Object> link = new AtomicReference<>();
        new DesignService(app).shareDesign(design, new byte[]{1, 2, 3}, listener(link));
        idleUntil(() -> link.get() != null);

        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse((String) link.get()));
        AtomicReference<Uri> deepLink = new AtomicReference<>();
        FirebaseDynamicLinks.getInstance().getDynamicLink(opened).addOnSuccessListener(data -> deepLink.set(data.getLink()));
        idleUntil(() -> deepLink.get() != null);
        String[] urlSplit = deepLink.get().toString().split("/");
        assertEquals("designs", urlSplit[urlSplit.length - 2]);

        AtomicReference<Design> shared = new AtomicReference<>();
        new DesignService(app).getDesignByShareUrl(urlSplit[urlSplit.length - 1], shared::set);
        idleUntil(() -> shared.get() != null);
        assertEquals("Spring sale", shared.get().name);
    }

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

    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
