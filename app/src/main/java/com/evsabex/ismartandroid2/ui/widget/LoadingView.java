/*
 * Forces the ProgressBar into indeterminate mode in its constructor, so it spins without any
 * progress value.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A turning loading indicator.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
