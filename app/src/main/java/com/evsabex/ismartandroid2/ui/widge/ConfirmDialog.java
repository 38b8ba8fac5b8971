/*
 * A Dialog on the shared layout that has no title and shows the given message, using the theme
 * passed to the constructor. Either button dismisses it and then calls confirm or cancel on the
 * listener.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * A message with confirm and cancel buttons.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final String message;
    private final OnConfirmDialogListener listener;

    public interface OnConfirmDialogListener {
        void confirm();

        void cancel();
    }

    public ConfirmDialog(Context context, String message, OnConfirmDialogListener listener, int themeResId) {
        super(context, themeResId);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        // Only the message is shown; the title view is hidden.
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        findViewById(R.id.dialog_sure).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, so a listener that opens another dialog does so after
        // this one is gone.
        dismiss();
        if (v.getId() == R.id.dialog_sure) {
            listener.confirm();
        } else {
            // The only other view wired to this handler is the cancel button. A back-key dismissal
            // calls neither listener method.
            listener.cancel();
        }
    }
}
