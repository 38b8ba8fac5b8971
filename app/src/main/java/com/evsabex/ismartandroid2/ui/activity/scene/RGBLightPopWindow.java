/*
 * Builds a bottom popup with one labelled 0 to 255 slider per label, keeping each slider's value
 * in mValues at the index stored in its tag. Dragging only updates the value; on release the whole
 * current colour is sent to the device with cmd 0x03 through PerformSceneActivity.send. The
 * two-label YWLightPopWindow overrides getActionData and getsetColor, since the base versions read
 * exactly three values.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.model.Device;

/**
 * Picks a light colour with red, green and blue sliders; each pick lights the device (or group)
 * at once. getActionData is the colour action's data: R-G-B then "00-00" for 2.4G dimmers,
 * "00-00-00-FF-FF" for RGB lights.
 */
public class RGBLightPopWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener {
    protected final Activity mActivity;
    protected final Device mDevice;
    protected final int[] mValues;

    public RGBLightPopWindow(Activity activity, Device device) {
        this(activity, device, new int[]{R.string.light_red, R.string.light_green, R.string.light_blue});
    }

    protected RGBLightPopWindow(Activity activity, Device device, int[] labels) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mDevice = device;
        mValues = new int[labels.length];
        LinearLayout content = (LinearLayout) getContentView();
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(activity);
            label.setText(labels[i]);
            content.addView(label);
            SeekBar bar = new SeekBar(activity);
            bar.setMax(255);
            // The tag is the slider's index into mValues, read back in onProgressChanged.
            bar.setTag(i);
            bar.setOnSeekBarChangeListener(this);
            content.addView(bar);
        }
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show(int gap) {
        // The popup is anchored on the window's decor view at the bottom gravity, with a vertical
        // offset of minus gap.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, -gap);
    }

    public String getActionData() {
        // Each value prints as two upper-case hex digits: red 255, green 128 and blue 0 give
        // "FF-80-00".
        String rgb = String.format("%02X-%02X-%02X", mValues[0], mValues[1], mValues[2]);
        // For a dimmer that example becomes "FF-80-00-00-00", and for any other light
        // "FF-80-00-00-00-00-FF-FF".
        return rgb + (isDimmer() ? "-00-00" : "-00-00-00-FF-FF");
    }

    protected boolean isDimmer() {
        String type = mDevice.getRctype();
        // Matches rctypes such as 2.4GDimmer2 and 2.4GDimmer5 by prefix, and RT_DIMMER5_GROUP
        // exactly.
        return type.startsWith("2.4GDimmer") || type.equals("RT_DIMMER5_GROUP");
    }

    public int getsetColor() {
        return Color.rgb(mValues[0], mValues[1], mValues[2]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mValues[(Integer) seekBar.getTag()] = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PerformSceneActivity.send(mActivity, mDevice, 0x03, getActionData(), null);
    }
}
