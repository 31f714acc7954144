/*
 * Renders one small fixed design through EditViewModel and its renderer. The tests check the PNG,
 * GIF and MP4 output, and that the screen scale comes back afterwards. setUp rebuilds the design
 * and a view model whose proxy callback records each finished export's Uri in finished, with null
 * for an error; render() polls that list. The video tests swap Robolectric's MediaCodec shadow for
 * one that draws frames into a shared bitmap.
 */
package com.ixvofen.pinreel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.ixvofen.pinreel.encoder.Encoder;
import com.ixvofen.pinreel.engines.animationEngine.Interpolator;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class RenderExportTest {
    /**
     * A 200x100 design of 1 s at 24 fps holding a blue 60x30 box at 120,10 (the watermark sits at the
     * bottom left, 25,54 to 85,75 at the test's density 2).
     */
    private static final String DESIGN = ("{'size':0,'custom_width':200,'custom_height':100,'fps':24,'duration_sec':1,"
            + "'elements':[{'x':120,'y':10,'scale':1,'element':{'id':9,'element':{'w':60,'h':30,'fr':24,'ip':0,'op':24,"
            + "'layers':[{'ty':1,'nm':'Box','sc':'#0000ff','sw':60,'sh':30,'ip':0,'op':24,'ks':{}}]}}}]}").replace('\'', '"');

    private Application app;
    private EditViewModel viewModel;
    /**
     * Filled by the proxy callback and cleared by each render, one entry per finished export.
     */
    private final List<Uri> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Design design = new Design();
        design.fromJSON(new JSONObject(DESIGN));
        design.initElementsSync(app);
        viewModel = new EditViewModel(app);
        viewModel.setDesign(design);
        // what the editor does: the canvas gives the renderer its scale, an export marks it as rendering
        viewModel.getRenderer().setDesign(design);
        // 0.5 is the scale the tests expect to find again after each export or cancel.
        viewModel.getRenderer().setScaleFactor(0.5f);
        viewModel.getRenderer().setIsRendering(true);
        viewModel.setCallback((EditViewModel.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EditViewModel.Callback.class}, (proxy, method, args) -> {
                    // onRenderFinish's second argument is the output Uri. Every other callback
                    // method is ignored and returns null.
                    if (method.getName().equals("onRenderFinish")) finished.add((Uri) args[1]);
                    if (method.getName().equals("onRenderError")) finished.add(null);
                    return null;
                }));
    }

    private byte[] render(int type, boolean creditWatermarkFree) throws Exception {
        finished.clear();
        viewModel.render(0, type, creditWatermarkFree);
        // Polls until the callback has recorded a result; a null entry means onRenderError.
        assertTrue(StubServer.idleUntil(() -> !finished.isEmpty()));
        assertNotNull(finished.get(0));
        return Files.readAllBytes(new File(finished.get(0).getPath()).toPath());
    }

    @Test
    public void pngExportShowsTheElementsWithTheWatermarkUnlessTheCallerDropsIt() throws Exception {
        byte[] png = render(EditViewModel.IMAGE, false);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The export is the design's full 200x100, even though the screen scale is 0.5.
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        // (150,25) lies inside the box, which spans 120..180 by 10..40.
        assertEquals(Color.BLUE, image.getPixel(150, 25));
        // (10,90) is below the box and left of the watermark's 25..85 span, so it is fully
        // transparent.
        assertEquals(0, image.getPixel(10, 90));
        // (60,65) falls inside the watermark's 25..85 by 54..75 area.
        int watermark = image.getPixel(60, 65);
        assertNotEquals(0, Color.alpha(watermark));

        png = render(EditViewModel.IMAGE, true);
        image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.BLUE, image.getPixel(150, 25));
        assertEquals(0, image.getPixel(60, 65));
    }

    @Test
    public void gifExportHasTheDesignsFramesAndADelay() throws Exception {
        byte[] gif = render(EditViewModel.GIF, false);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        // The GIF holds one image per design frame, up to getEndFrame.
        assertEquals(viewModel.getDesign().getEndFrame(), reader.getNumImages(true));
        IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0)
                .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
        // GIF delays are counted in hundredths of a second: at 24 fps, 100/24 ≈ 4.17, stored as 4.
        assertEquals("4", control.getAttribute("delayTime"));
        // 0.4 of the design's size, the blue box where the design has it
        assertEquals(80, reader.read(0).getWidth());
        // Scaling by 0.4 moves the box to 48,4 with size 24x12, so (60,10) is inside it;
        // 0xFF0000FF is opaque blue as getRGB reports it.
        assertEquals(0xFF0000FF, reader.read(0).getRGB(60, 10));
    }

    @Test
    public void gifExportCancelledWhileEncodingRestoresTheScreenScale() {
        Design design = viewModel.getDesign();
        // Cancelling from the progress callback once the value passes 40 stops the GIF before its
        // last frame.
        byte[] gif = viewModel.getRenderer().generateGif(0.4f, 1, false, value -> {
            if (value > 40) viewModel.cancelRender();
        });
        assertNull(gif);
        // 0.5 is setUp's scale, so generateGif has put the scale back after the cancel.
        assertEquals(0.5f, design.scaleFactor, 0);
    }

    /**
     * Robolectric's MediaCodec has no input surface; this one draws into a bitmap, left red (stale) at first, and ends
     * the stream on request.
     */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceInputCodec extends ShadowMediaCodec {
        /**
         * Static, so every surface draws into it and the test reads the last drawn frame through
         * the class.
         */
        static final Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        @Implementation
        protected Surface createInputSurface() {
            frame.eraseColor(Color.RED);
            // The SurfaceTexture only backs the Surface object: drawing goes through lockCanvas
            // into frame, and posting does nothing.
            return new Surface(new SurfaceTexture(0)) {
                @Override
                public Canvas lockCanvas(Rect dirty) {
                    return new Canvas(frame);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                }
            };
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // Takes an input buffer without waiting (timeout 0) and queues it empty, with the
            // end-of-stream flag.
            native_queueInputBuffer(native_dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * The encoder's result: its file, or null when cancelled.
     */
    private File exportVideo(Encoder encoder, boolean watermark, OnDoneListener<Integer> progress, boolean preview) {
        // Keeps this placeholder unless onSuccess runs, so a null result can only come from
        // onSuccess.
        File[] result = {new File("unset")};
        encoder.encode(new File(app.getCacheDir(), "export.mp4"), viewModel.getRenderer(), new OnEventListener<File>() {
            @Override
            public void onSuccess(File file) {
                result[0] = file;
            }

            @Override
            public void onFailure(String message) {
                // A failure ends the test from inside the encoder's callback.
                throw new AssertionError(message);
            }
        }, watermark, progress, preview);
        return result[0];
    }

    @Test
    @Config(shadows = ShadowSurfaceInputCodec.class)
    public void videoExportDrawsFramesUntilCancelledAndRestoresTheScreenScale() {
        Encoder encoder = new Encoder(app);
        Design design = viewModel.getDesign();
        List<Integer> progress = new ArrayList<>();
        File result = exportVideo(encoder, true, value -> {
            // export scale while encoding
            assertEquals(1f, design.scaleFactor, 0);
            progress.add(value);
            if (value == 0) {
                // the first frame: cleared to black, the box, the watermark
                Bitmap frame = ShadowSurfaceInputCodec.frame;
                // (10,90) is outside both the box and the watermark, so it shows the black clear.
                assertEquals(Color.BLACK, frame.getPixel(10, 90));
                assertEquals(Color.BLUE, frame.getPixel(150, 25));
                // (60,65) is in the watermark area, which is drawn because watermark is true.
                assertNotEquals(Color.BLACK, frame.getPixel(60, 65));
            }
            if (value > 40) encoder.cancelRender();
        }, false);
        // The values match floor(k × 100 / 24) for frame k: frame 6 gives 25, and frame 10 gives
        // 41.67, stored as 41. Since 41 exceeds 40, the cancel stops any further frames.
        assertEquals(List.of(0, 4, 8, 12, 16, 20, 25, 29, 33, 37, 41), progress);
        assertNull(result);
        // The scale is 1 while encoding and back to setUp's 0.5 after the cancel.
        assertEquals(0.5f, design.scaleFactor, 0);
    }

    @Test
    @Config(shadows = ShadowSurfaceInputCodec.class)
    public void videoExportMuxesTheMusicUnlessPreview() throws Exception {
        // Robolectric's codecs copy their input and its muxer writes the samples' bytes, so a finished export holds the
        // music's bytes (through decoder, AAC encoder and the muxer's audio track); its video encoder writes none. The
        // encoder takes less than a decoded buffer at a time.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(100, 100, (in, out) -> out.put(in)));
        // 1500 bytes fill 15 of the encoder's 100-byte buffers. The pattern wraps every 256 (index
        // 200 is stored as -56), so any lost or reordered chunk changes the file.
        byte[] music = new byte[1500];
        for (int i = 0; i < music.length; i++) music[i] = (byte) i;
        File file = new File(app.getCacheDir(), "music.mp3");
        // Registers the bytes as the only audio track under the file's path, which is where the
        // encoder reads the music.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), music);
        Design design = viewModel.getDesign();
        design.setMusic(new Music());
        design.musicElement.music.localFile = file;
        // No video samples are written, so the finished file equals the music byte for byte.
        assertArrayEquals(music, Files.readAllBytes(exportVideo(new Encoder(app), false, null, false).toPath()));
        // A preview export adds no music, so the file is empty.
        assertEquals(0, exportVideo(new Encoder(app), false, null, true).length());
    }

    @Test
    public void animationTrackStaysAtZeroBeforeItsFirstKey() {
        HashMap<Integer, Float> keys = new HashMap<>();
        keys.put(2, 4f);
        keys.put(4, 8f);
        // Frames 0 and 1 come before the first key and read 0. Frame 3 lies midway between 4 and
        // 8, so it reads 6. The array runs to index 5, which also reads 0 after the last key.
        assertArrayEquals(new float[]{0, 0, 4, 6, 8, 0}, Interpolator.interpolate(keys, 5), 0);
    }
}
