/*
 * Builds a one-element design from inline Lottie JSON and records its four colours. It then takes
 * an undo snapshot, recolours the design with a five-colour palette through RecolorCommand, and
 * undoes with that snapshot. The test checks three things: every new colour comes from the
 * palette, two equal source colours map to one palette colour, and undo restores the exact colour
 * list. colours reads the colours in a fixed order: the background first, then the card's colour
 * and text properties in their declared order.
 */
package com.ixvofen.pinreel.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecolorCommandTest {
    /**
     * A Lottie element with two green boxes and a black text; the background is one white box.
     */
    private static final String CARD = ("{'w':200,'h':200,'fr':24,'ip':0,'op':48,'layers':["
            + box("A") + "," + box("B") + ","
            + "{'ty':5,'nm':'Hello','ip':0,'op':48,'ks':{},"
            + "'t':{'d':{'k':[{'t':0,'s':{'t':'Hello','s':40,'f':'Roboto','fc':[0,0,0],'j':0}}]}}}]}");
    /**
     * Single quotes become double quotes only after the whole string is joined, so CARD and box
     * must also use single quotes. The background is its own element (id 4) with one colour
     * property keyed to the Bg fill. The card (id 7) declares a colour property for each box and a
     * black text property.
     */
    private static final String DESIGN = ("{'size':1,'fps':24,'duration_sec':2,"
            + "'background':{'element':{'id':4,'element':{'w':200,'h':200,'fr':24,'ip':0,'op':48,'layers':[" + box("Bg") + "]},"
            + "'default_properties':[{'type':'color','key':['Bg','Rect 1','Fill 1'],'color':'#FFFFFF'}]}},"
            + "'elements':[{'x':0,'y':0,'scale':1,'element':{'id':7,'element':" + CARD + ","
            + "'default_properties':[{'type':'color','key':['A','Rect 1','Fill 1'],'color':'#00FF00'},"
            + "{'type':'color','key':['B','Rect 1','Fill 1'],'color':'#00FF00'},"
            + "{'type':'text','key':'Hello','text':'Hello','color':'#000000','font':'Roboto','size':0}]}}]}").replace('\'', '"');

    /**
     * A shape layer with one group "Rect 1" holding a 200x200 rectangle centred at 100,100, a fill
     * "Fill 1" and a transform. The default property keys name the path layer, group, fill.
     */
    private static String box(String name) {
        return "{'ty':4,'nm':'" + name + "','ip':0,'op':48,'ks':{},'shapes':[{'ty':'gr','nm':'Rect 1','it':["
                + "{'ty':'rc','nm':'Rectangle Path 1','p':{'a':0,'k':[100,100]},'s':{'a':0,'k':[200,200]}},"
                + "{'ty':'fl','nm':'Fill 1','c':{'a':0,'k':[0,1,0,1]},'o':{'a':0,'k':100}},"
                + "{'ty':'tr','nm':'Transform'}]}]}";
    }

    /**
     * The colours of the design: background, box A, box B, text.
     */
    private static List<Integer> colours(Design design) {
        List<Integer> colours = new ArrayList<>();
        // Assumes the background's first property is its colour; any other order throws
        // ClassCastException.
        colours.add(((ColorProperty) design.getBackground().getBackgroundElement().properties[0]).color);
        for (Property property : ((AnimationElement) design.elements.get(0)).properties) {
            if (property instanceof ColorProperty) colours.add(((ColorProperty) property).color);
            // Text properties contribute their nested colour, so this design yields white, green,
            // green, black.
            if (property instanceof TextProperty) colours.add(((TextProperty) property).colorProperty.color);
        }
        return colours;
    }

    @Test
    public void recolourTakesPaletteColoursAndUndoRestoresTheDesign() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FontManager.init(context);
        Design design = new Design();
        design.fromJSON(new JSONObject(DESIGN));
        design.initElementsSync(context);
        List<Integer> before = colours(design);
        // The boxes are green here because both default colour properties declare #00FF00.
        assertEquals(Arrays.asList(Color.WHITE, Color.GREEN, Color.GREEN, Color.BLACK), before);

        Palette palette = new Palette();
        palette.fromJSON(new JSONObject("{'color1':'112233','color2':'445566','color3':'778899','color4':'AABBCC','color5':'DDEEFF'}"
                .replace('\'', '"')));
        // Arrays.asList gives a List<Integer> only because colors is an Integer array; an int
        // array would give a one-element list holding the array.
        List<Integer> paletteColours = Arrays.asList(palette.colors);

        // as the editor does: the snapshot goes on the undo stack, then the palette is applied
        Design snapshot = design.toUndo();
        RecolorCommand recolorCommand = new RecolorCommand();
        recolorCommand.recolor(palette, design);

        List<Integer> after = colours(design);
        for (int colour : after) assertTrue(paletteColours.contains(colour));
        // Boxes A and B both start green, so indexes 1 and 2 must still be equal after
        // recolouring.
        assertEquals("one original colour gets one new colour", after.get(1), after.get(2));
        assertNotEquals(before, after);

        // undo takes both the live design and the snapshot; the whole colour list, background
        // included, must match the first reading.
        recolorCommand.undo(design, snapshot);
        assertEquals(before, colours(design));
    }
}
