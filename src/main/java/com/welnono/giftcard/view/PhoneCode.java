/*
 * An edit text whose typed text, trimmed, is the SMS code.
 */
package com.welnono.giftcard.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field for the 6-digit SMS code.
 */
public class PhoneCode extends AppCompatEditText {

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getPhoneCode() {
        // getText may return null, so a missing Editable and an empty field both give "".
        return getText() == null ? "" : getText().toString().trim();
    }
}
