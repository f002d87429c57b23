// Stands in for com.google.android.material.navigation.NavigationView: a small stand-in built
// on the Android framework; it shows the visible items of a framework Menu as a ListView.
package com.google.android.material.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    /** Hears taps on the menu's items. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final List<MenuItem> shownItems = new ArrayList<>();
    private final ListView listView;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        listView = new ListView(context);
        listView.setAdapter(new ItemAdapter(context));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The return value is dropped and no item gets checked; in NavigationView,
                // returning true shows the item as selected.
                listener.onNavigationItemSelected(shownItems.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The fields are not set yet while the super constructor runs.
        if (listView != null && visibility == VISIBLE && getVisibility() == VISIBLE) {
            // The list is rebuilt only on becoming visible, so menu changes made while shown wait
            // until then; NavigationView redraws on each change.
            refresh();
        }
    }

    /** Rebuilds the list from the menu's visible items. */
    private void refresh() {
        shownItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items of a sub-menu are not listed; NavigationView shows them under a subheader.
            if (item.isVisible()) {
                shownItems.add(item);
            }
        }
        ((ItemAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** One row per shown item: its icon and title. */
    private class ItemAdapter extends ArrayAdapter<MenuItem> {

        ItemAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, shownItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) super.getView(position, convertView, parent);
            MenuItem item = getItem(position);
            row.setText(item.getTitle());
            float density = getResources().getDisplayMetrics().density;
            Drawable icon = item.getIcon();
            if (icon != null) {
                int size = Math.round(24 * density);
                icon.setBounds(0, 0, size, size);
            }
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setCompoundDrawablePadding(Math.round(16 * density));
            return row;
        }
    }
}
