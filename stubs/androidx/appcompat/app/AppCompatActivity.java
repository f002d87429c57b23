// Stands in for androidx.appcompat.app.AppCompatActivity: a small stand-in built on the
// Android framework's Activity, its action bar and its fragment manager.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar o() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /** The fragment manager that dialog fragments are shown in. */
    public FragmentManager i() {
        // Gives the framework fragment manager; the library's getSupportFragmentManager gives the
        // androidx one.
        return getFragmentManager();
    }
}
