// Stands in for the shrunk androidx.core ColorUtils (c.h.f.a): a small stand-in built on the
// Android framework's Color.
package c.h.f;

import android.graphics.Color;

public class a {

    /** The colour with the given alpha, 0 to 255. */
    public static int c(int color, int alpha) {
        // No range check, unlike ColorUtils.setAlphaComponent, which throws outside 0 to 255.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Blends each ARGB channel: ratio 0 gives color1, 1 gives color2. */
    public static int a(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        int alpha = Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio);
        int red = Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio);
        int green = Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio);
        int blue = Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio);
        return Color.argb(alpha, red, green, blue);
    }
}
