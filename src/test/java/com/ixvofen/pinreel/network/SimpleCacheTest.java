/*
 * Exercises SimpleCache with an anonymous subclass whose createCall answers at once with success,
 * or with failure when the answer is null. Every Resource it publishes is collected in seen. The
 * tests show three rules. The LOADING resource carries the cached value unless refresh is set. A
 * success replaces the value stored in PrefCache under the key. A failure reports its message and
 * keeps the cached value.
 */
package com.ixvofen.pinreel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Resource<String>> seen = new ArrayList<>();

    /**
     * Loads "tags" as a repository does, the server answering answer, or failing when it is null.
     */
    private void load(boolean refresh, String answer) {
        seen.clear();
        // The cache starts its work from the constructor, so the instance itself is never kept.
        new SimpleCache<String, String>("tags", refresh, app, AppExecutors.getInstance(), seen::add) {
            @Override
            protected void createCall(String cacheKey, OnEventListener callback) {
                if (answer != null) callback.onSuccess(answer);
                else callback.onFailure("offline");
            }
        };
        // every answer, the cached one too, comes from the main thread's queue after the call
        assertTrue(seen.isEmpty());
        // Idling the main looper delivers the queued resources; without it seen stays empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSeen(Status status, String data, String message, int index) {
        assertEquals(status, seen.get(index).status);
        assertEquals(data, seen.get(index).data);
        assertEquals(message, seen.get(index).message);
    }

    @Test
    public void loadingShowsTheCacheThenTheFreshAnswerReplacesIt() {
        load(false, "[1]");
        assertEquals(2, seen.size());
        // Nothing is cached on the first load, so LOADING has null data; the successful answer is
        // then saved under "tags".
        assertSeen(Status.LOADING, null, null, 0);
        assertSeen(Status.SUCCESS, "[1]", null, 1);
        assertEquals("[1]", PrefCache.getString(app, "tags"));

        load(false, "[1,2]");
        assertSeen(Status.LOADING, "[1]", null, 0);
        assertSeen(Status.SUCCESS, "[1,2]", null, 1);
        assertEquals("[1,2]", PrefCache.getString(app, "tags"));
    }

    @Test
    public void refreshSkipsTheCacheWhileLoading() {
        PrefCache.save(app, "[1]", "tags");
        load(true, "[3]");
        // With refresh true, the saved "[1]" is not shown while loading.
        assertSeen(Status.LOADING, null, null, 0);
        assertSeen(Status.SUCCESS, "[3]", null, 1);
    }

    @Test
    public void failureKeepsTheCachedAnswerAndGivesTheMessage() {
        load(false, null);
        // A failure with nothing cached gives ERROR with null data and the call's message.
        assertSeen(Status.ERROR, null, "offline", 1);

        PrefCache.save(app, "[1]", "tags");
        load(true, null);
        assertEquals(2, seen.size());
        // Even with refresh set, the ERROR resource carries the cached value, and the stored value
        // is unchanged.
        assertSeen(Status.ERROR, "[1]", "offline", 1);
        assertEquals("[1]", PrefCache.getString(app, "tags"));
    }
}
