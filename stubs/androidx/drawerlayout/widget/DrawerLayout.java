// Stands in for androidx.drawerlayout.widget.DrawerLayout: a small stand-in built on the
// Android framework's FrameLayout; the child with layout_gravity start is the drawer.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    /** Hears the drawer open and close. */
    public interface e_2 {
        void a(int state);

        void a(View drawerView, float slideOffset);

        /** The drawer has opened. */
        void a(View drawerView);

        /** The drawer has closed. */
        void b(View drawerView);
    }

    private final List<e_2> listeners = new ArrayList<>();
    private View drawer;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            // Only a start-gravity child becomes the drawer; end drawers, which the library
            // supports, stay plain children here.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
                drawer = child;
                drawer.setVisibility(GONE);
                break;
            }
        }
    }

    /** Whether the drawer is open. */
    public boolean e(int gravity) {
        // The gravity argument is ignored, and opening or closing is instant, with no state-change
        // callback.
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /** Opens the drawer. */
    public void g(int gravity) {
        if (drawer == null || e(gravity)) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        for (e_2 listener : listeners) {
            listener.a(drawer, 1f);
            listener.a(drawer);
        }
    }

    /** Closes the drawer. */
    public void a(int gravity) {
        if (drawer == null || !e(gravity)) {
            return;
        }
        drawer.setVisibility(GONE);
        for (e_2 listener : listeners) {
            listener.a(drawer, 0f);
            listener.b(drawer);
        }
    }

    /** Adds a listener. */
    public void a(e_2 listener) {
        listeners.add(listener);
    }
}
