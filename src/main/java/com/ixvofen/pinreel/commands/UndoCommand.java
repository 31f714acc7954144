/*
 * Snapshot record for one undoable action. The command field holds one of the integer codes below,
 * and each static factory fills only the fields that action needs: a saved Design, an element id
 * and order position, or the replaced Element. Selection snapshots also get a random hash so
 * UndoEngine can recognise them at the top of its stack.
 */
package com.ixvofen.pinreel.commands;

import android.util.Log;

import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Element;

import java.util.UUID;

public class UndoCommand {
    /**
     * Plain int codes compared against command; each value must stay distinct.
     */
    public static int DURATION =1;
    public static int RESIZE = 0;
    public static int DELETE_ELEMENT=2;
    public static int ADD_ELEMENT=3;
    public static int EDIT_ELEMENT=4;
    public static int EDIT_BACKGROUND=5;
    public static int CHANGE_BACK= 6;
    public static int ORDER_ELEMENTS =7;
    public static int REPLACE_ELEMENT=8;
    public static int RECOLOR=9;

    public Design designState;
    public int orderId;
    public String hash;
    public Element oldElement;
    public int command;
    /**
     * Defaults to true; only order() sets it.
     */
    public boolean arrangeOrderForward =true;
    public String elementUUID; //UUID

    public static UndoCommand onSelectedBackground(Design design){
        UndoCommand c = new UndoCommand();
        c.designState = design;
        c.command =UndoCommand.EDIT_BACKGROUND;
        // A fresh random UUID marks this snapshot, letting UndoEngine.onSelectedElementEdited spot
        // it on top of the stack and replace it instead of stacking it twice.
        c.hash = UUID.randomUUID().toString();
        return c;
    }
    public static UndoCommand onSelectedElement(Design design, String elementI){
        UndoCommand c = new UndoCommand();
        c.designState = design;
        c.command =UndoCommand.EDIT_ELEMENT;
        c.elementUUID = elementI;
        c.hash = UUID.randomUUID().toString();
        return c;
    }
    /**
     * Keeps the pre-deletion design and the element's order position. No hash is set, so the hash
     * check in UndoEngine.onSelectedElementEdited never pops it.
     */
    public static UndoCommand deleteElement(Design oldState, String elementI, int orderId){

        UndoCommand c = new UndoCommand();
        c.command =UndoCommand.DELETE_ELEMENT;
        c.designState = oldState;
        c.orderId = orderId;
        c.elementUUID = elementI;
        return c;
    }
    public static UndoCommand recolor(Design oldState){
        UndoCommand c = new UndoCommand();
        c.command =UndoCommand.RECOLOR;
        c.designState = oldState;
        return c;
    }
    /**
     * Only the id and position are stored, with no design snapshot.
     */
    public static UndoCommand addElement(String elementI, int orderId){
        UndoCommand c = new UndoCommand();
        c.command =UndoCommand.ADD_ELEMENT;
        c.orderId = orderId;
        c.elementUUID = elementI;
        return c;
    }
    public static UndoCommand replaceElement( String elementI, Element oldElement, int orderId){
        // A missing properties array is only logged; the command is still built.
        if (oldElement.properties==null){
            Log.e("undo","null element prop 3");
        }
        UndoCommand c = new UndoCommand();
        c.command =UndoCommand.REPLACE_ELEMENT;
        c.oldElement = oldElement;
        c.orderId = orderId;
        c.elementUUID = elementI;
        return c;
    }
    public static UndoCommand order(String elementI, boolean forward){
        UndoCommand c = new UndoCommand();
        c.command =UndoCommand.ORDER_ELEMENTS;

        c.elementUUID = elementI;
        c.arrangeOrderForward = forward;
        return c;
    }
    public void print(){
        Log.v("undo","command:"+ command +"  elementI= "+ elementUUID+"  arrangeF: "+ arrangeOrderForward+"  h: "+ hash);
    }
}
