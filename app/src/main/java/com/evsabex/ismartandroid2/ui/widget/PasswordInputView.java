/*
 * Makes the field take numeric, hidden input and caps entry at six characters, all in the
 * constructor.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A 6-digit PIN field.
 */
public class PasswordInputView extends EditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces every filter set from the layout, such as maxLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
