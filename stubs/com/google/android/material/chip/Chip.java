// Stands in for com.google.android.material.chip.Chip: a small stand-in built on the
// Android framework's Button.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain Button here; Material's Chip extends AppCompatCheckBox.
 */
public class Chip extends Button {

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
