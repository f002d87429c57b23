// Stands in for the colour picker library's dialog (shrunk name e.c.a.a): a small stand-in
// built on the Android framework's AlertDialog, GridView and GradientDrawable.
package e.c.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class a {

    /** Hears the chosen colour; the context given to the builder implements it. */
    public interface c_2 {
        void a(int color, String tag);
    }

    /** Builds and shows the picker. */
    public static class b {
        private final Context context;
        private e.c.a.b shape = e.c.a.b.CIRCLE;
        private int[] colors = new int[0];
        private int selected;
        private int columns = 4;
        private String tag;

        public b(Context context) {
            this.context = context;
        }

        /** The swatches' shape. */
        public b a(e.c.a.b shape) {
            this.shape = shape;
            return this;
        }

        /** The colours, from an array resource of colour items. */
        public b a(int arrayRes) {
            TypedArray array = context.getResources().obtainTypedArray(arrayRes);
            colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, 0);
            }
            array.recycle();
            return this;
        }

        /** The colour marked as selected. */
        public b c(int selected) {
            this.selected = selected;
            return this;
        }

        /** The number of columns. */
        public b b(int columns) {
            this.columns = columns;
            return this;
        }

        /** The tag handed back with the chosen colour. */
        public b a(String tag) {
            this.tag = tag;
            return this;
        }

        /** Shows the grid of swatches; a tap hands the colour to the context and closes. */
        public void b() {
            GridView grid = new GridView(context);
            grid.setNumColumns(columns);
            int padding = dp(16);
            grid.setPadding(padding, padding, padding, padding);
            grid.setVerticalSpacing(dp(8));
            grid.setAdapter(new SwatchAdapter());
            AlertDialog dialog = new AlertDialog.Builder(context).setView(grid).create();
            grid.setOnItemClickListener((parent, view, position, id) -> {
                ((a.c_2) context).a(colors[position], tag);
                dialog.dismiss();
            });
            dialog.show();
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }

        /** One round swatch per colour, outlined so white shows; the selected one has a contrasting ring. */
        private class SwatchAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int color = colors[position];
                GradientDrawable swatch = new GradientDrawable();
                if (shape == e.c.a.b.CIRCLE) {
                    swatch.setShape(GradientDrawable.OVAL);
                }
                swatch.setColor(color);
                swatch.setSize(dp(48), dp(48));
                if (color == selected) {
                    int ring = Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE;
                    swatch.setStroke(dp(4), ring);
                } else {
                    swatch.setStroke(dp(1), Color.LTGRAY);
                }
                ImageView view = new ImageView(context);
                view.setImageDrawable(swatch);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                return view;
            }
        }
    }
}
