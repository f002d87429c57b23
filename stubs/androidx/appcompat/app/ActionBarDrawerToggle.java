// Stands in for androidx.appcompat.app.ActionBarDrawerToggle: a small stand-in built on the
// Android framework; the toolbar's navigation button opens and closes the drawer.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.e_2 {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;

    /**
     * closeDescription is ignored here; the library's toggle shows it while the drawer is open.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDescription, int closeDescription) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
    }

    /** Puts the drawer button on the toolbar. */
    public void b() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(openDescription);
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.e(Gravity.START)) {
                drawerLayout.a(Gravity.START);
            } else {
                drawerLayout.g(Gravity.START);
            }
        });
    }

    /**
     * These callbacks are empty; the library's toggle animates its icon here.
     */
    @Override
    public void a(int state) {
    }

    @Override
    public void a(View drawerView, float slideOffset) {
    }

    @Override
    public void a(View drawerView) {
    }

    @Override
    public void b(View drawerView) {
    }
}
