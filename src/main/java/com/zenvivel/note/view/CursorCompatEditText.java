/*
 * AppCompatEditText with no behaviour of its own. Its three constructors only forward, so it can
 * be inflated from XML with AppCompat's styling and cursor handling.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框基类（AppCompat 样式与光标）
 */
public class CursorCompatEditText extends AppCompatEditText {

    public CursorCompatEditText(Context context) {
        super(context);
    }

    public CursorCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
