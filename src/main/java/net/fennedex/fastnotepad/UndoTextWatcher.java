/*
 * Keeps undo and redo history for an EditText as a doubly linked list of edits. beforeTextChanged
 * records the text about to be replaced, marks a new step when the previous edit was more than
 * mergeWindow ago, and drops any redo entries. undo and redo walk the list through applyChange,
 * which swaps each entry's text with the editable's, and stop at step boundaries. ignoreChanges
 * keeps those swaps from being recorded.
 */
package net.fennedex.fastnotepad;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

// undo/redo history for the text of an EditText
public class UndoTextWatcher implements TextWatcher {
    /**
     * True only while applyChange edits the text.
     */
    private boolean             ignoreChanges;
    /**
     * An edit more than 3001 ms after the previous recorded one starts a new step (stepStart). Undo
     * and redo stop at step starts.
     */
    private int                 mergeWindow          = 3001;
    private long                lastChangeTime       = System.currentTimeMillis();
    /**
     * Entry whose change is applied now; previous leads to older edits, next to undone ones.
     */
    private UndoEntry         current;
    private Editable            editable;
    private ChangeListener      listener;

    public UndoTextWatcher(EditText edit, ChangeListener listener) {
        edit.addTextChangedListener(this);
        editable = edit.getEditableText();
        this.listener = listener;

        // The empty root keeps canUndo false until the first recorded edit; the constructor itself
        // stores it in current.
        new UndoEntry(0, 0, null, true);
    }

    public boolean canRedo() {
        return current.next     !=  null;
    }

    public boolean canUndo() {
        return current.previous         !=  null;
    }

    public void redo() {
        while (canRedo()) {
            applyChange(false);
            if ((current.next    !=  null)  &&  current.next.stepStart) {
                break;
            }
        }
    }

    public void undo() {
        while (canUndo()) {
            applyChange(true);
            // current.next is the entry just undone, so this stops after reverting a step start.
            // E.g. edits 10 s, 1 s and 4 s apart form steps {first, second} and {third}, so one
            // undo reverts only the third.
            if ((current.next    !=  null)  &&  current.next.stepStart) {
                break;
            }
        }
    }

    @Deprecated
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    @Deprecated
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        try {
            if (!ignoreChanges) {
                long diff = System.currentTimeMillis() - lastChangeTime;
                // The replaced count characters are copied before they vanish; typing one
                // character at 4 records start 4, end 5 and empty text.
                new UndoEntry(start, start + after, s.subSequence(start, start + count), diff > mergeWindow);
                clearRedo();
                notifyListener();

                // Taken after each edit, so gaps run between consecutive edits, not from the
                // step's first edit.
                lastChangeTime  = System.currentTimeMillis();
            }
        } catch (Throwable t) {
            Log.wtf("5100", t);
        }
    }

    @Deprecated
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    private void applyChange(boolean isUndo) {
        if (!isUndo)             {
            current       = current.next;
        }

        ignoreChanges   = true;
        // Swaps text both ways: the span's current content is saved into the entry, so the same
        // entry can later reverse the change in the other direction, and end then fits the new
        // length.
        CharSequence    newText = editable.subSequence(current.start, current.end);
        editable.replace(current.start, current.end, current.text);
        current.end       = current.start + current.text.length();
        Selection.setSelection(editable, current.end);
        current.text      = newText;
        ignoreChanges   = false;

        if  (isUndo)             {
            current       = current.previous;
        }

        notifyListener();
    }

    /**
     * Detaches every newer entry, reached through next, from current, leaving current.next null.
     */
    private void clearRedo() {
        while (current.next    !=  null) {
            UndoEntry   newer = current.next;
            current.next         = newer.next;
            newer.previous          = null;
            newer.next      = null;
        }
    }

    private void notifyListener() {
        if (listener != null)   {
            listener.onChanged();
        }
    }

    public interface ChangeListener {
        void onChanged();
    }

    private class UndoEntry {
        private boolean stepStart =  false;
        private int     start;
        private int     end;
        private UndoEntry previous;
        private UndoEntry next;
        private CharSequence text;


        UndoEntry(int start, int end, CharSequence text, boolean stepStart) {
            this.start      = start;
            this.end        = end;
            this.text       = text;
            this.stepStart      = stepStart;

            if (current       != null) {
                current.next    = this;
                previous        = current;
            }

            current       = this;
        }
    }
}
