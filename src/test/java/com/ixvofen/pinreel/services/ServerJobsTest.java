/*
 * Runs the app's services and repositories against the server ServerRule provides, plus a few
 * hand-built failing endpoints. Every call is asynchronous. A helper hands the call a Recorder,
 * then StubServer.idleUntil pumps until a condition on the recorder holds, and assertTrue fails
 * the test if it never does. success demands no failures, fetched waits past LOADING for the final
 * Resource, and answer returns whatever arrived first, so failure tests can count answers
 * afterwards.
 */
package com.ixvofen.pinreel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Asset;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.entities.MainScreenData;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.helpers.BitmapDiskCache;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.repositories.DesignRepository;
import com.ixvofen.pinreel.repositories.MainScreenRepository;
import com.ixvofen.pinreel.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The data layer's jobs against the stand-in server, through the services and repositories as
 * the app calls them, and how BaseService hands failures to the listeners: an error in the
 * envelope of an HTTP 200, an HTTP error code, no connection while offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what the code under test hands its listener. */
    private static final class Recorder<T> implements OnEventListener<T>, OnDoneListener<T>, UserService.UserListener {
        /**
         * Both lists keep arrival order, so a test can check that exactly one answer came and of
         * which kind.
         */
        final List<T> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            successes.add(result);
        }

        @Override
        public void onFailure(String message) {
            failures.add(message);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDone(User user) {
            // The unchecked cast holds only for a Recorder<User>, as in the login and user tests.
            successes.add((T) user);
        }

        @Override
        public void onError(String error) {
            failures.add(error);
        }
    }

    /** Runs the call and waits for its first answer. */
    private static <T> Recorder<T> answer(Consumer<Recorder<T>> call) throws InterruptedException {
        Recorder<T> recorder = new Recorder<>();
        call.accept(recorder);
        // idleUntil reports whether the condition became true; false means no answer ever arrived.
        assertTrue(StubServer.idleUntil(() -> !recorder.successes.isEmpty() || !recorder.failures.isEmpty()));
        return recorder;
    }

    /** The call's result; a failure fails the test. */
    private static <T> T success(Consumer<Recorder<T>> call) throws InterruptedException {
        Recorder<T> recorder = answer(call);
        // Failures are asserted before successes are read, so a failed call shows its message
        // instead of an IndexOutOfBoundsException.
        assertEquals(List.of(), recorder.failures);
        return recorder.successes.get(0);
    }

    /** A repository's answer after LOADING. */
    private static <T> T fetched(Consumer<Recorder<Resource<T>>> call) throws InterruptedException {
        Recorder<Resource<T>> recorder = new Recorder<>();
        call.accept(recorder);
        // Repositories publish LOADING before the outcome, so the wait is on the latest resource
        // having another status.
        assertTrue(StubServer.idleUntil(() -> !recorder.successes.isEmpty() && recorder.successes.get(recorder.successes.size() - 1).status != Status.LOADING));
        Resource<T> resource = recorder.successes.get(recorder.successes.size() - 1);
        // The resource's message is the assertion message, so an ERROR shows its reason.
        assertEquals(resource.message, Status.SUCCESS, resource.status);
        return resource.data;
    }

    @Test
    public void theMainScreenListsTemplatesOfTheSizeAndSearchFiltersThem() throws Exception {
        // The size argument 2 must match the first template's design size, and the third category
        // is expected to have no templates.
        MainScreenData main = fetched(l -> new MainScreenRepository(app).getMainScreen(true, true, 2, l));
        assertEquals(3, main.tags.size());
        assertEquals("Sales", main.categories.get(0).name);
        assertEquals("Summer sale", main.categories.get(0).templates.get(0).name);
        assertEquals(2, main.categories.get(0).templates.get(0).getDesign().getSize());
        assertEquals(0, main.categories.get(2).templates.size());

        List<Template> found = success(l -> new TemplateService(app).searchTemplates(true, 1, "shop opening", l));
        assertEquals(1, found.size());
        assertEquals("grand-opening", found.get(0).slug);
    }

    /** What EditViewModel does when it opens a design: elements, then assets, then links them. */
    private void open(Design design) throws InterruptedException {
        // The synchronous loads run on their own thread while the test thread keeps calling
        // idleUntil until it ends. Assets are linked only after elements and assets are both
        // loaded.
        Thread loading = new Thread(() -> {
            design.initElementsSync(app);
            for (Asset asset : design.getOriginalAssets().values()) asset.loadFromUrlSync(app);
            design.setAssetsToElements();
        });
        loading.start();
        assertTrue(StubServer.idleUntil(() -> !loading.isAlive()));
    }

    /**
     * Returns the first image property of any element; every element is cast to AnimationElement,
     * so another element type throws ClassCastException.
     */
    private static ImageProperty photo(Design design) {
        for (DesignElement element : design.elements) {
            for (Property property : ((AnimationElement) element).properties) {
                if (property instanceof ImageProperty) return (ImageProperty) property;
            }
        }
        throw new AssertionError("no image");
    }

    @Test
    public void aDesignWithAnImageIsSavedListedAndLoadedBackEqual() throws Exception {
        // The save and the My designs listing below run as this logged-in user.
        server.login("demo@pinreel.test", "demo-pass");
        FontManager.init(app);
        ImageProperty.INIT_DEFAULT_IMG(app, false);
        BitmapDiskCache.init(app);
        DesignService designService = new DesignService(app);
        Design design = success(l -> designService.getDesignByTemplateSlug("summer-sale", l));
        design.initElementsSync(app);
        // A small bitmap with one distinct colour, so the loaded asset can be checked by its width
        // and one pixel.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 30, 90));
        photo(design).changeAsset(new ImageAsset(picked));
        design.name = "My summer sale";
        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, preview);

        // The returned id is matched against the listing and then used to load the design back.
        long id = success(l -> designService.insertDesign(design, null, null, preview.toByteArray(), null, l));
        List<Design> mine = fetched(l -> new DesignRepository(app).getMyDesigns(true, l));
        assertEquals(1, mine.size());
        assertEquals(id, mine.get(0).id);
        assertNotNull(mine.get(0).prevPngUrl);

        Design loaded = success(l -> designService.getDesign(id, l));
        open(loaded);
        // Comparing the JSON serialisations requires every field toJSONObject writes to survive
        // the save and load.
        assertEquals(design.toJSONObject().toString(), loaded.toJSONObject().toString());
        Bitmap image = photo(loaded).asset.getOriginalSync();
        assertEquals(40, image.getWidth());
        // 20,15 is the centre of the 40x30 bitmap.
        assertEquals(Color.rgb(200, 30, 90), image.getPixel(20, 15));
    }

    private static Palette palette(long id, String name, int... colors) {
        Palette palette = new Palette();
        palette.id = id;
        palette.name = name;
        // OR with 0xFF000000 sets full alpha, so 1 becomes 0xFF000001.
        for (int i = 0; i < colors.length; i++) palette.colors[i] = colors[i] | 0xFF000000;
        return palette;
    }

    @Test
    public void anEnvelopeErrorReachesTheListenerOnceAndNothingElse() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", exchange -> {
            // The HTTP status is 200, but the envelope's status is 409; the listener must still
            // get a failure carrying the message.
            byte[] body = "{\"status\":409,\"message\":\"Palette limit reached\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The API_ROOT system property points the services at this server.
        System.setProperty(Config.API_ROOT, "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            Recorder<Long> recorder = answer(l -> new PaletteService(app).saveMyPalette(palette(0, "Brand", 1, 2, 3, 4, 5), l));
            // Idling once more lets any second callback arrive before the counts are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("Palette limit reached"), recorder.failures);
            assertEquals(List.of(), recorder.successes);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void anHttpErrorReachesTheListenerOnceWithTheServersMessage() throws Exception {
        User user = new User();
        user.email = "demo@pinreel.test";
        user.password = "not-the-password";
        // A wrong password: the server's rejection message must reach onError exactly once.
        Recorder<User> recorder = answer(l -> new UserService(app).login(user, null, l));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Wrong e-mail or password"), recorder.failures);
        assertEquals(List.of(), recorder.successes);
    }

    @Test
    public void noConnectionWhileOfflineIsReportedAsNoInternet() throws Exception {
        // The socket closes when the try ends, leaving a port with nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty(Config.API_ROOT, "http://127.0.0.1:" + closed.getLocalPort() + "/api");
        }
        // With no active network, the listener gets the no-internet string rather than the
        // connection error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder<User> recorder = answer(l -> new UserService(app).getUser(l));
        assertEquals(List.of(app.getString(R.string.error_no_internet)), recorder.failures);
    }
}
