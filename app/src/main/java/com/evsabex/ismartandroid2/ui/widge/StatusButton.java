package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The image button of a title bar; its picture follows the button state.
 */
public class StatusButton extends ImageButton {
    public StatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
