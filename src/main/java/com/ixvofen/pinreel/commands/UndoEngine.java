/*
 * Keeps undo and redo stacks of UndoCommand and hands each popped command to the Callback, which
 * applies it and returns the reversing command; that command goes on the opposite stack. After
 * every stack change, refreshUndo reports whether each stack is non-empty. Edits to a selected
 * element or the background are recorded lazily: the selection snapshot waits in
 * undoToBeforeEditElement and is pushed only when onSelectedElementEdited runs.
 */
package com.ixvofen.pinreel.commands;

import android.util.Log;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.entities.Design;

import java.util.Stack;

public class UndoEngine {

    public Stack<UndoCommand> undoStack = new Stack<>();
    Stack<UndoCommand> redoStack = new Stack<>();
    UndoCommand undoToBeforeEditElement;

    Callback callback;
    public interface Callback{
         /**
          * Must return the inverse command; the engine pushes whatever comes back onto the other
          * stack.
          */
         UndoCommand processUndoRedo(UndoCommand command);

        public void refreshUndo(boolean undo, boolean redo);
    }
    public UndoEngine(Callback callback){
        this.callback=callback;
    }

    public void undo() throws OutOfMemoryError{

        try {
            if (undoStack.size()>0) {
                UndoCommand command = undoStack.pop();
                UndoCommand oppositeCommand = callback.processUndoRedo(command);
                redoStack.push(oppositeCommand);
                callback.refreshUndo(!undoStack.empty(), !redoStack.empty());
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearUndoRedoStack();
        }
    }
    public void redo() throws OutOfMemoryError {//reapplies the last undone command
        try {
            if (redoStack.size()>0) {
                UndoCommand command = redoStack.pop();
                UndoCommand oppositeCommand = callback.processUndoRedo(command);
                undoStack.push(oppositeCommand);
                callback.refreshUndo(!undoStack.empty(), !redoStack.empty());
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearUndoRedoStack();
        }
    }
    public void clearUndoRedoStack() {
        // With the pending snapshot gone, an edit made after clearing pushes nothing until the
        // next selection.
        undoToBeforeEditElement=null;

        redoStack.clear();
        undoStack.clear();
        callback.refreshUndo(!undoStack.empty(), !redoStack.empty());
    }
    public void pushUndoStack(int command, Design design){

            UndoCommand com = new UndoCommand();
            // Stores the result of design.toUndo() rather than the live design.
            com.designState = design.toUndo();
            com.command =command;
            undoPush(com);
            callback.refreshUndo(!undoStack.empty(), !redoStack.empty());

    }

    public void undoPush(UndoCommand command){
        undoStack.push(command);
        // Any new action discards the redo history.
        redoStack.clear();
        Log.v("undo","pushUndoStack size:"+undoStack.size());
        // When a push brings the stack to Config.UNDO_STACK_SIZE, the bottom entry at index 0 is
        // dropped, so at most UNDO_STACK_SIZE - 1 entries remain.
        if (undoStack.size()>= Config.UNDO_STACK_SIZE)
            undoStack.remove(0);
        callback.refreshUndo(!undoStack.empty(), !redoStack.empty());
    }

    public void onSelectedBackground(Design design){//used when selecting the background to edit
        undoToBeforeEditElement = UndoCommand.onSelectedBackground(design);
    }
    public void onSelectedElement(Design design, String elementUUID){//used when selecting element to edit
        undoToBeforeEditElement = UndoCommand.onSelectedElement(design,elementUUID);
    }
    public void onSelectedElementEdited(){
        // Nothing is pushed unless a selection was recorded since the last clear.
        if (undoToBeforeEditElement==null)
            return;
        // If the top entry carries this snapshot's hash, it is popped and pushed again, so several
        // edits of one selection make a single undo step.
        if (!undoStack.empty()){
            UndoCommand c = undoStack.peek();
            if (c!=null&&c.hash!=null&&c.hash.equals(undoToBeforeEditElement.hash))
                undoStack.pop();
        }
        undoPush(undoToBeforeEditElement);
        Log.v("undo","pushUndoStack size:"+undoStack.size());
        // Redo is reported as false because undoPush has just cleared it.
        callback.refreshUndo(!undoStack.empty(),false);
    }
    public void printRedoStack(){
        Log.v("undo","---REDO------------");
        for (int i = 0; i<redoStack.size(); i++){
            redoStack.get(i).print();
        }
        Log.v("undo","---------------");
    }
    public void printUndoStack(){
        Log.v("undo","---------------");
        for (int i = 0; i<undoStack.size(); i++){
            undoStack.get(i).print();
        }
        Log.v("undo","---------------");
    }
}
