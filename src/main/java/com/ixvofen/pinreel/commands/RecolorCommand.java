/*
 * Assigns palette colors to a design's background element and to every AnimationElement. Each
 * color is keyed on the property's original color, so properties that share an original color get
 * the same new color within one recolor call. The mapping lives in colorMap and is rebuilt on each
 * recolor, so a second call draws fresh random colors. undo restores colors by copying the
 * background and the elements back from a saved Design, matched by position.
 */
package com.ixvofen.pinreel.commands;

import android.util.Log;

import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.properties.ColorGroupProperty;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.TextProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RecolorCommand {
    Palette palette;
    /**
     * Original color to chosen palette color for the current recolor pass only.
     */
    HashMap<Integer,Integer> colorMap = new HashMap<>();
    Random rand = new Random();
    static int MAX_LOCKED_COLORS = 2;
    public void recolor(Palette palette, Design design){
        this.palette = palette;
        colorMap.clear();
        colorMap = new HashMap<Integer,Integer>();
        // The background is handled first, so its original colors claim palette entries before any
        // element does.
        recolorElement(design.getBackground().getBackgroundElement());
        for (int i = 0; i<design.elements.size(); i++){
            if (design.elements.get(i) instanceof AnimationElement)
                recolorElement((AnimationElement) design.elements.get(i));
        }
    }
    private void recolorElement(AnimationElement element){
        if (element.properties!=null&&element.properties.length>0){
            for (int i = 0; i<element.properties.length; i++){
              // The first matching instanceof branch handles each property; property types not
              // listed are left unchanged.
              if (element.properties[i] instanceof ColorGroupProperty){
                  recolorColorGroup((ColorGroupProperty) element.properties[i]);
              }else if(element.properties[i] instanceof TextProperty){
                  recolorText((TextProperty)element.properties[i]);
              }else if (element.properties[i] instanceof ColorProperty){
                  recolorColor((ColorProperty) element.properties[i]);
              } else if (element.properties[i] instanceof ImageProperty){
                 // images are not recolored
              }
            }
        }
    }
    private void recolorColor(ColorProperty colorProperty){
        // The lookup key is originalColor, not the current color, so the same original always maps
        // to the same new color within a pass.
        int col = getCol(colorProperty.originalColor);
        colorProperty.reColor(col);
    }
    private void recolorText(TextProperty colorProperty){
        // A text property's color sits in its nested colorProperty.
        int oldCol =  colorProperty.colorProperty.originalColor;
        int col = getCol(oldCol);
        colorProperty.colorProperty.reColor(col);
    }
    private void recolorColorGroup(ColorGroupProperty colorProperty){
        for (Map.Entry<String, ColorGroupSubProperty> subProperty : colorProperty.colorMap.entrySet()) {
            int oldCol =  subProperty.getValue().originalColor;
            int col = getCol(oldCol);
            subProperty.getValue().reColor(col);
        }
    }
    private int getCol(int oldCol){
        // A linear scan with Integer.equals, equivalent to a map lookup by oldCol.
        for (Map.Entry<Integer,Integer> entry : colorMap.entrySet()) {
            if (entry.getKey().equals(oldCol)){
                Log.v("map","oldCol:"+oldCol+"  new:"+entry.getValue());
                return entry.getValue();
            }

        }
        // On a miss, a random index from 0 to 4 is stored and returned, so the palette needs at
        // least five colors. Two different originals can land on the same index, for example when
        // both draw 2.
        int index = randInt(0,4);//one of the first five palette colors
        colorMap.put(oldCol,palette.colors[index]);
        return palette.colors[index];
    }
    /**
     * randInt(0, 4) calls nextInt(5) and returns 0 to 4 inclusive.
     */
    public int randInt(int min, int max) {

        // nextInt as provided by Random is exclusive of the top value so you need to add 1
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * The background is always restored. Element colors are restored only when both designs hold
     * the same number of elements, because elements are paired by index; positions where either
     * side is not an AnimationElement are skipped.
     */
    public void undo(Design currentDesign, Design oldState){
        currentDesign.getBackground().getBackgroundElement().copyFrom(oldState.getBackground().getBackgroundElement());
        if (oldState.elements.size()!=currentDesign.elements.size())
            return;
        Log.v("undo","undo color");
        for (int i = 0; i< oldState.elements.size(); i++){
            if (oldState.elements.get(i) instanceof AnimationElement&&currentDesign.elements.get(i) instanceof AnimationElement){
                AnimationElement oldCTemp = (AnimationElement) oldState.elements.get(i);
                AnimationElement currentTemp = (AnimationElement) currentDesign.elements.get(i);
                Log.v("undo","undo element color");
                currentTemp.copyFrom(oldCTemp);
            }
        }

    }
}
