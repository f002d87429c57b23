// Stands in for the shrunk androidx.core ContextCompat (c.h.e.a): a small stand-in built on
// the Android framework's Context.
package c.h.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {

    /** The drawable of the given id. */
    public static Drawable c(Context context, int id) {
        // Needs API 21; ContextCompat also serves older API levels.
        return context.getDrawable(id);
    }
}
