package net.fennedex.fastnotepad;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

// undo/redo history for the text of an EditText
public class UndoTextWatcher implements TextWatcher {
    /**
     * True only while applyChange edits the text itself, so those edits are not recorded as new
     * history.
     */
    private boolean             ignoreChanges;
    /**
     * An edit more than 3001 ms after the previous recorded one is marked merge. Undo and redo
     * stop at merge marks.
     */
    private int                 mergeWindow          = 3001;
    private long                lastChangeTime       = System.currentTimeMillis();
    private UndoEntry         current;
    private Editable            editable;
    private ChangeListener      listener;

    public UndoTextWatcher(EditText edit, ChangeListener listener) {
        edit.addTextChangedListener(this);
        editable = edit.getEditableText();
        this.listener = listener;

        // The constructor of this sentinel sets current, so current is never null afterwards.
        new UndoEntry(0, 0, null, true);
    }

    public boolean canUndo() {
        return current.previous     !=  null;
    }

    public boolean canRedo() {
        return current.next         !=  null;
    }

    public void undo() {
        while (canUndo()) {
            applyChange(false);
            if ((current.previous    !=  null)  &&  current.previous.merge) {
                break;
            }
        }
    }

    public void redo() {
        while (canRedo()) {
            applyChange(true);
            if ((current.previous    !=  null)  &&  current.previous.merge) {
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
                // Stores the text about to be replaced and the span the new text will cover.
                // Replacing "y" in "xyz" with "ab" at 1 gives start 1, end 3, text "y".
                new UndoEntry(start, start + after, s.subSequence(start, start + count), diff > mergeWindow);
                clearRedo();
                notifyListener();

                lastChangeTime  = System.currentTimeMillis();
            }
        } catch (Throwable t3) {
            // Catching here keeps a history failure from interrupting typing.
            Log.wtf("5100", t3);
        }
    }

    @Deprecated
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Swapping keeps the entry reversible. After replace it holds the text it removed, so applying
     * it again restores that text.
     */
    private void applyChange(boolean usingNext) {
        if (!usingNext)             {
            current       = current.previous;
        }

        ignoreChanges   = true;
        CharSequence    newText = editable.subSequence(current.start, current.end);
        editable.replace(current.start, current.end, current.text);
        current.end       = current.start + current.text.length();
        Selection.setSelection(editable, current.end);
        current.text      = newText;
        ignoreChanges   = false;

        if  (usingNext)             {
            current       = current.next;
        }

        notifyListener();
    }

    /**
     * Detaches every entry reached through previous from current, leaving current.previous null.
     */
    private void clearRedo() {
        while (current.previous    !=  null) {
            UndoEntry   newCurrent = current.previous;
            current.previous         = newCurrent.previous;
            newCurrent.next          = null;
            newCurrent.previous      = null;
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
        private boolean merge =  false;
        private int     start;
        private int     end;
        private UndoEntry next;
        private UndoEntry previous;
        private CharSequence text;


        /**
         * Links the new entry in front of current and makes it current.
         */
        UndoEntry(int start, int end, CharSequence text, boolean merge) {
            this.start      = start;
            this.end        = end;
            this.text       = text;
            this.merge      = merge;

            if (current       != null) {
                current.previous    = this;
                next        = current;
            }

            current       = this;
        }
    }
}
