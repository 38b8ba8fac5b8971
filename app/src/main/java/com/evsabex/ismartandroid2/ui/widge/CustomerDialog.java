/*
 * A Dialog in the "dialog" style that shows a title, a message and two labeled buttons. All of
 * them are given to the constructor and applied in onCreate, once the views exist. Either button
 * dismisses the dialog and then calls the listener: the sure button calls onDialogEnsure and the
 * other calls onDialogDismiss.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * A titled message with an ensure and a dismiss button.
 */
public class CustomerDialog extends Dialog implements View.OnClickListener {
    private final onDialog listener;
    /**
     * Held until onCreate, since the views do not exist at construction time.
     */
    private final String title, message, ensureText, cancelText;

    public interface onDialog {
        void onDialogEnsure();

        void onDialogDismiss();
    }

    public CustomerDialog(Context context, onDialog listener, String title, String message, String ensureText,
                          String cancelText) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.ensureText = ensureText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        Button sure = (Button) findViewById(R.id.dialog_sure);
        sure.setText(ensureText);
        sure.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the listener show something new without this dialog on top of it.
        dismiss();
        if (v.getId() == R.id.dialog_sure) {
            listener.onDialogEnsure();
        } else {
            listener.onDialogDismiss();
        }
    }
}
