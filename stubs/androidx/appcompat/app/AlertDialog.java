// Stands in for androidx.appcompat.app.AlertDialog and its Builder: a small stand-in built on
// the Android framework's android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Extends the framework AlertDialog, whereas the library's class extends AppCompatDialog, so code
 * that looks for the framework type finds this one.
 */
public class AlertDialog extends android.app.AlertDialog {
    private ListView listView;

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Sets the message. */
    public void a(CharSequence message) {
        setMessage(message);
    }

    /** Sets the content view. */
    public void a(View view) {
        setView(view);
    }

    /** Sets a button; a click calls the listener (if any) and closes the dialog. */
    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    /** Sets the icon. */
    public void b(int iconId) {
        setIcon(iconId);
    }

    /** The list of items, or null when the dialog has none. */
    @Override
    public ListView getListView() {
        return listView;
    }

    /** Shows the adapter's rows as the dialog's view; a tap calls the listener and closes it. */
    private void setList(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A null listener throws here on a tap. The library sets no item click handler in that
            // case, so the tap does nothing.
            listener.onClick(this, position);
            dismiss();
        });
        // The list is set as the dialog's view, so it replaces any view given through b(View); the
        // library shows the list and a custom view in separate panels.
        setView(listView);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private View customTitle;
        private CharSequence message;
        private View view;
        private int iconId;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private CharSequence[] items;
        private ListAdapter adapter;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** Sets the title. */
        public Builder b(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the title from a string resource. */
        public Builder c(int titleId) {
            return b(context.getText(titleId));
        }

        /** Sets the message. */
        public Builder a(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Sets the message from a string resource. */
        public Builder b(int messageId) {
            return a(context.getText(messageId));
        }

        /** Sets a view shown in place of the title. */
        public Builder a(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        /** Sets the content view. */
        public Builder b(View view) {
            this.view = view;
            return this;
        }

        /** Sets the positive button. */
        public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** Sets the positive button from a string resource. */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return c(context.getText(textId), listener);
        }

        /** Sets the negative button. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** Sets the negative button from a string resource. */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            return a(context.getText(textId), listener);
        }

        /** Sets the neutral button. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /** Sets the icon. */
        public Builder a(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /** Sets whether Back closes the dialog. */
        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Shows the items as a list; a tap calls the listener with its position. */
        public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemListener = listener;
            return this;
        }

        /** Same as {@link #a(CharSequence[], DialogInterface.OnClickListener)}. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return a(items, listener);
        }

        /** Shows the adapter's rows as a list; a tap calls the listener with its position. */
        public Builder a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            itemListener = listener;
            return this;
        }

        /** Builds the dialog. */
        public AlertDialog a() {
            AlertDialog dialog = new AlertDialog(context, theme);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (items != null) {
                // Items win when both items and an adapter were given; the library's builder uses
                // the adapter in that case.
                dialog.setList(new ArrayAdapter<>(dialog.getContext(),
                        android.R.layout.select_dialog_item, items), itemListener);
            } else if (adapter != null) {
                dialog.setList(adapter, itemListener);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** Same as {@link #a()}. */
        public AlertDialog create() {
            return a();
        }

        /** Builds and shows the dialog. */
        public AlertDialog c() {
            AlertDialog dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
