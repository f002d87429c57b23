// Stands in for androidx.appcompat.app.ActionBar: a small stand-in built on the
// Android framework's android.app.ActionBar, which it wraps.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    /**
     * Only forwards to the framework bar; the library's ActionBar is abstract.
     */
    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows or hides the Up arrow. */
    public void e(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Enables or disables the home button. */
    public void d(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
