/*
 * Keeps its own checked flag and shows it as text and a background colour. The view listens to its
 * own clicks, flips the flag and reports it.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off toggle; only a tap tells the listener.
 */
public class Switch extends TextView implements View.OnClickListener {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch switchButton, boolean isChecked);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another click listener from outside replaces this one, and taps then stop
        // toggling.
        setOnClickListener(this);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setText(checked ? "ON" : "OFF");
        setBackgroundColor(checked ? 0xFF43A047 : 0xFF9E9E9E);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // The flag flips before the listener runs, so the listener gets the new state: a tap while
        // OFF reports true.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }
}
