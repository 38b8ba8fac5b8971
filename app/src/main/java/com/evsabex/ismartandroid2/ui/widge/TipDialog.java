package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;

/**
 * A dialog-styled message (extra TipMessage); closing it answers SUCCESS when extra success was
 * true, else FAIL. A doorbell tip (type "doorbell") then opens the message of extra doorbell.
 */
public class TipDialog extends Activity implements View.OnClickListener {
    public static final int SUCCESS = 101;
    public static final int FAIL = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialog_message)).setText(getIntent().getStringExtra("TipMessage"));
        findViewById(R.id.dialog_sure).setOnClickListener(this);
        setResult(getIntent().getBooleanExtra("success", false) ? SUCCESS : FAIL);
    }

    @Override
    public void onClick(View v) {
        if ("doorbell".equals(getIntent().getStringExtra("type"))) {
            startActivity(new Intent(this, DoorBellMiniDetailInfoActivity.class).putExtras(getIntent()));
        }
        finish();
    }
}
