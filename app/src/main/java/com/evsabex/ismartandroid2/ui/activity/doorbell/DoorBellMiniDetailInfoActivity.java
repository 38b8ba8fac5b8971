/*
 * Shows one message passed as the doorbell extra: a text chosen by its fun value, its time, and
 * its picture loaded from its path by ImageLoader.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One mini-doorbell message (extra doorbell): its picture, what happened and when.
 */
public class DoorBellMiniDetailInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_mini_detail);
        // fun 2 picks doorbell_tip_2; any other value, such as 1 or 0, shows doorbell_time_tip_1.
        DoorBell doorBell = (DoorBell) getIntent().getSerializableExtra("doorbell");
        ((TextView) findViewById(R.id.doorbell_msg)).setText(doorBell.getFun() == 2
                ? R.string.doorbell_tip_2 : R.string.doorbell_time_tip_1);
        ((TextView) findViewById(R.id.doorbell_msg_time)).setText(doorBell.getTime());
        // ImageLoader loads asynchronously, so the picture can appear after the text.
        ImageLoader.getInstance().displayImage(doorBell.getPath(), (ImageView) findViewById(R.id.doorbell_picture));
    }
}
