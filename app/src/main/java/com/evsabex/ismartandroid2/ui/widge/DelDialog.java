/*
 * An activity drawn as an untitled dialog. Its message comes from the replaceTip extra, and its
 * button labels come from sureText and cancleText when given, otherwise from the layout. The sure
 * button sets RESULTCODE before finishing; cancel just finishes, leaving RESULT_CANCELED for the
 * caller.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * A dialog-styled question (replaceTip, sureText, cancleText); confirming answers RESULTCODE.
 */
public class DelDialog extends Activity implements View.OnClickListener {
    /**
     * 100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers test for it directly.
     */
    public static final int RESULTCODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialog_message)).setText(getIntent().getStringExtra("replaceTip"));
        Button sure = (Button) findViewById(R.id.dialog_sure);
        if (getIntent().getStringExtra("sureText") != null) {
            sure.setText(getIntent().getStringExtra("sureText"));
        }
        sure.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.dialog_cancel);
        if (getIntent().getStringExtra("cancleText") != null) {
            cancel.setText(getIntent().getStringExtra("cancleText"));
        }
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sure) {
            setResult(RESULTCODE);
        }
        finish();
    }
}
