/*
 * Renders one animation element to 200x200 thumbnails with native graphics. It checks that each
 * kind of property edit changes only the region its layer occupies: text in the top half, a
 * recoloured box at bottom left, an image at bottom right. setUp does the initialisation needed
 * before a design loads, then picks out the element. A second test checks that a design whose
 * in-animation carries no keyframe JSON still loads.
 */
package com.ixvofen.pinreel.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.helpers.BitmapDiskCache;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationElementDrawTest {
    /**
     * A 200x200 element: the text "Hello" in the top half, a green box "Box/Rect 1/Fill 1" at the
     * bottom left (recoloured red by its colour property) and the image "image_0" at the bottom right.
     */
    private static final String LOTTIE = ("{'w':200,'h':200,'fr':24,'ip':0,'op':48,"
            + "'assets':[{'id':'image_0','w':100,'h':100,'p':'img_0.png'}],'layers':["
            + "{'ty':5,'nm':'Hello','ip':0,'op':48,'ks':{'p':{'a':0,'k':[10,60]}},"
            + "'t':{'d':{'k':[{'t':0,'s':{'t':'Hello','s':40,'f':'Roboto','fc':[0,0,0],'j':0}}]}}},"
            + "{'ty':2,'nm':'Photo','refId':'image_0','ip':0,'op':48,'ks':{'p':{'a':0,'k':[100,100]}}},"
            + "{'ty':4,'nm':'Box','ip':0,'op':48,'ks':{},'shapes':[{'ty':'gr','nm':'Rect 1','it':["
            + "{'ty':'rc','nm':'Rectangle Path 1','p':{'a':0,'k':[50,150]},'s':{'a':0,'k':[100,100]}},"
            + "{'ty':'fl','nm':'Fill 1','c':{'a':0,'k':[0,1,0,1]},'o':{'a':0,'k':100}},"
            + "{'ty':'tr','nm':'Transform'}]}]}]}").replace('\'', '"');
    /**
     * The element's default properties are text, colour and image in that order. The colour
     * property overrides the box's green fill with red.
     */
    private static final String DESIGN = ("{'size':0,'custom_width':400,'custom_height':400,'fps':24,'duration_sec':2,"
            + "'elements':[{'x':0,'y':0,'scale':1,'element':{'id':7,'name':'card','element':" + LOTTIE + ","
            + "'default_properties':[{'type':'text','key':'Hello','text':'Hello','color':'#000000','font':'Roboto','size':0},"
            + "{'type':'color','key':['Box','Rect 1','Fill 1'],'color':'#FF0000'},{'type':'image','key':'image_0'}]}}]}").replace('\'', '"');

    private Context context;
    private AnimationElement element;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // what EditActivity prepares before it loads a design
        FontManager.init(context);
        // Supplies the placeholder drawn for image_0 before any asset is set; the test later
        // relies on that placeholder being opaque.
        ImageProperty.INIT_DEFAULT_IMG(context, false);
        BitmapDiskCache.init(context);
        Design design = new Design();
        design.fromJSON(new JSONObject(DESIGN));
        design.initElementsSync(context);
        design.setVideoScaleFactor(1, 1);
        element = (AnimationElement) design.elements.get(0);
    }

    /**
     * Returns the first property of the given class, which is unambiguous because the element has
     * one property of each kind. A missing kind fails with the class as the message.
     */
    private <T extends Property> T property(Class<T> type) {
        for (Property p : element.properties) {
            if (type.isInstance(p)) return type.cast(p);
        }
        throw new AssertionError(type);
    }

    /**
     * Counts differing pixels over rows from top up to but not including bottom, across a's full
     * width; b must be at least as large.
     */
    private static int changedPixels(Bitmap a, Bitmap b, int top, int bottom) {
        int changed = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) changed++;
            }
        }
        return changed;
    }

    @Test
    public void textColourAndImageEditsRedrawWhereTheElementPutsThem() {
        Bitmap original = element.getMiniThumb(0, context, 200, 200);
        // 50,150 is the centre of the 100x100 box at bottom left, drawn red by the colour
        // property, not green as in the JSON.
        assertEquals(Color.RED, original.getPixel(50, 150));
        // Compared with a blank transparent bitmap, more than 100 pixels in rows 0 to 99 differ,
        // which shows the text was drawn in the top half.
        assertTrue(changedPixels(original, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 0, 100) > 100);
        int placeholder = original.getPixel(150, 150);
        assertNotEquals(0, Color.alpha(placeholder));

        property(TextProperty.class).setText("Bye");
        Bitmap text = element.getMiniThumb(0, context, 200, 200);
        assertTrue(changedPixels(original, text, 0, 100) > 0);
        // Changing the text must leave the bottom half, box and image, untouched.
        assertEquals(0, changedPixels(original, text, 100, 200));

        property(ColorProperty.class).setColor(Color.BLUE);
        Bitmap recoloured = element.getMiniThumb(0, context, 200, 200);
        assertEquals(Color.BLUE, recoloured.getPixel(50, 150));
        // Recolouring the box must leave the image placeholder at 150,150 as it was.
        assertEquals(placeholder, recoloured.getPixel(150, 150));

        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        property(ImageProperty.class).changeAsset(new ImageAsset(green));
        Bitmap replaced = element.getMiniThumb(0, context, 200, 200);
        assertEquals(Color.GREEN, replaced.getPixel(150, 150));
        // Replacing the image asset must leave the top half identical to the previous thumbnail.
        assertEquals(0, changedPixels(recoloured, replaced, 0, 100));
    }

    @Test
    public void aDesignWhoseInAnimationHasNoKeyframesLoads() throws Exception {
        // as Animation.toJSONObject writes an animation without animationJson (undo copies, stored designs)
        JSONObject json = new JSONObject(DESIGN);
        // The animation object has only id, name and type, with no animation data, plus a
        // duration. Loading must still keep the element and its animation name.
        json.getJSONArray("elements").getJSONObject(0).put("animation_in", new JSONObject("{\"id\":3,\"name\":\"Fade\",\"type\":0}"))
                .put("anim_in_duration", 50);
        Design design = new Design();
        design.fromJSON(json);
        assertEquals(1, design.elements.size());
        assertEquals("Fade", design.elements.get(0).getAnimation(Animation.TYPE_IN).name);
    }
}
