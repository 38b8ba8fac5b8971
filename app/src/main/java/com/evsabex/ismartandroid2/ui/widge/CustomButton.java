/*
 * A Button subclass with no behavior of its own; its constructors pass straight through, and the
 * two-argument one lets layouts inflate it.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The round button of the voice screen.
 */
public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
