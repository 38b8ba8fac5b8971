/*
 * Shows an environment sensor passed as a serialized Device and lets the user pick one of the
 * environment linkages stored for the sensor's room. Each tap on the linkage button reads the
 * linkages afresh, ordered by id, and the chosen linkage's start and end times replace the label
 * when the dialog closes.
 */
package com.evsabex.ismartandroid2.ui.activity.environment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.ui.widge.EnviroLinkageConfigDialog;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;

/**
 * An environment sensor (extra deviceinfo): the pick of one of its room's environment linkages.
 */
public class EnvironmentActivity extends Activity implements View.OnClickListener {
    private Device mDevice;
    private TextView mLinkageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment);
        // The activity needs the deviceinfo extra, since both the title and the room query read
        // it.
        mDevice = (Device) getIntent().getSerializableExtra("deviceinfo");
        ((TextView) findViewById(R.id.title)).setText(mDevice.getName());
        mLinkageText = (TextView) findViewById(R.id.linkage_text);
        findViewById(R.id.linkage_btn).setOnClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The empty braces make an anonymous subclass, which is how this generic DAO is built here
        // for the EnvironmentLinkage table.
        AbstractDao<EnvironmentLinkage> dao = new AbstractDao<EnvironmentLinkage>(this, "EnvironmentLinkage", EnvironmentLinkage.class) {
        };
        final EnviroLinkageConfigDialog dialog = new EnviroLinkageConfigDialog(this,
                dao.query("roomId=?", new String[]{"" + mDevice.getRoomId()}, "id"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                EnvironmentLinkage linkage = dialog.getSelectEnvironmentLinkage();
                // A dismiss without a selection leaves the label as it was.
                if (linkage != null) {
                    mLinkageText.setText(linkage.getStartTime() + "-" + linkage.getEndTime());
                }
            }
        });
        dialog.show();
    }
}
