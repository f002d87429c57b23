// Stands in for the shrunk link helper h.a.a.a (linkifies text views, links clickable):
// a small stand-in built on the Android framework's Linkify and LinkMovementMethod.
package h.a.a;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class a {

    /** Turns the matches of the mask into clickable links in each view. */
    public static void a(int mask, TextView... views) {
        for (TextView view : views) {
            Linkify.addLinks(view, mask);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
