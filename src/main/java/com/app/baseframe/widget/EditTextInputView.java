/*
 * An AppCompatEditText that adds no behaviour; its constructors only pass their arguments on.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 注册表单的输入框。
 */
public class EditTextInputView extends AppCompatEditText {

    public EditTextInputView(Context context) {
        super(context);
    }

    public EditTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
