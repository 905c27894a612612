/*
 * Image view whose only addition to AppCompatImageView is setDeleteMode: it dims the whole view to
 * 40% opacity in delete mode and restores full opacity afterwards. The constructors only forward
 * to the parent.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 笔记中的图片，删除模式下变淡
 */
public class CoverImageView extends AppCompatImageView {

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDeleteMode(boolean deleteMode) {
        setAlpha(deleteMode ? 0.4f : 1.0f);
    }
}
