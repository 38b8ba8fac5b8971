/*
 * An ImageView subclass with no behavior of its own; its only constructor takes attributes, so it
 * is created by layout inflation.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a record row.
 */
public class CustomeImageView extends ImageView {

    public CustomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
