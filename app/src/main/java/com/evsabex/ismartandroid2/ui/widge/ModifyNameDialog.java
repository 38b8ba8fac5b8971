/*
 * Shows the edit field and routes both buttons to onClick. onClick records whether the trimmed
 * text is a real change, then dismisses the dialog.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evsabex.ismartandroid2.R;

/**
 * Edits a name; after it closes, isModify tells whether a new non-empty name was confirmed.
 */
public class ModifyNameDialog extends Dialog implements View.OnClickListener {
    private EditText mEtName;
    private String mOldName;
    private boolean mModify;

    public ModifyNameDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_modify_name);
        mEtName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
    }

    public void setName(String name) {
        mOldName = name;
        mEtName.setText(name);
    }

    public String getName() {
        return mEtName.getText().toString().trim();
    }

    public boolean isModify() {
        return mModify;
    }

    @Override
    public void onClick(View v) {
        // Recomputed on each click, so cancel clears it. The old name is compared untrimmed, so
        // with an old name of " Hall", typing " Hall" gives "Hall" and counts as modified.
        mModify = v.getId() == R.id.ok && getName().length() > 0 && !getName().equals(mOldName);
        dismiss();
    }
}
