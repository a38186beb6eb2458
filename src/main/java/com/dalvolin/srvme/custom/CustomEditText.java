package com.dalvolin.srvme.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The comment box of the booking screen.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Only the XML inflation constructor exists, so this view is created from layouts.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
