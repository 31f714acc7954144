/*
 * Drives UndoEngine through a callback that records each command it is asked to process and
 * answers a fresh command as its opposite. The callback also keeps the latest undo and redo
 * availability the engine reports. One test pushes past Config.UNDO_STACK_SIZE and checks which
 * steps are kept; the other checks that a new push empties redo.
 */
package com.ixvofen.pinreel.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvofen.pinreel.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UndoEngineTest {
    private boolean undoAvailable;
    private boolean redoAvailable;
    private final List<UndoCommand> processed = new ArrayList<>();

    /**
     * As the editor joins it: each processed command answers its opposite, here a fresh command.
     */
    private final UndoEngine engine = new UndoEngine(new UndoEngine.Callback() {
        @Override
        public UndoCommand processUndoRedo(UndoCommand command) {
            processed.add(command);
            return new UndoCommand();
        }

        @Override
        public void refreshUndo(boolean undo, boolean redo) {
            undoAvailable = undo;
            redoAvailable = redo;
        }
    });

    @Test
    public void theStackDropsItsOldestStepAtTheLimit() {
        List<UndoCommand> pushed = new ArrayList<>();
        for (int i = 0; i < Config.UNDO_STACK_SIZE + 5; i++) {
            UndoCommand command = new UndoCommand();
            pushed.add(command);
            engine.undoPush(command);
        }
        // Pushing UNDO_STACK_SIZE + 5 commands leaves UNDO_STACK_SIZE - 1 on the stack, and the
        // bottom one was pushed at index size - UNDO_STACK_SIZE + 1. With a limit of 10 that is 15
        // pushes, 9 kept, and the oldest kept one pushed at index 6.
        assertEquals(Config.UNDO_STACK_SIZE - 1, engine.undoStack.size());
        assertSame(pushed.get(pushed.size() - Config.UNDO_STACK_SIZE + 1), engine.undoStack.firstElement());

        // Undo is called more often than there are entries, so the extra calls must process
        // nothing; processed ends with exactly the kept count, newest first.
        for (int i = 0; i < Config.UNDO_STACK_SIZE + 5; i++) engine.undo();
        assertEquals(Config.UNDO_STACK_SIZE - 1, processed.size());
        assertSame(pushed.get(pushed.size() - 1), processed.get(0));
        assertFalse(undoAvailable);
        assertTrue(redoAvailable);
    }

    @Test
    public void aNewStepClearsRedo() {
        engine.undoPush(new UndoCommand());
        engine.undo();
        assertTrue(redoAvailable);

        engine.undoPush(new UndoCommand());
        assertFalse(redoAvailable);
        // The second push cleared redo, so this redo processes nothing and only the earlier undo
        // stays recorded.
        engine.redo();
        assertEquals(1, processed.size());
    }
}
