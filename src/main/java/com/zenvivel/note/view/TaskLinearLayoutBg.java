/*
 * Paints a lined-paper background under its children: a fill color, two vertical margin lines at
 * offsets from dimension resources, then horizontal rules. initResources loads the paint, offsets
 * and colors once, from the one- and two-argument constructors (the three-argument one delegates).
 * NoteUtils.isAvailable chooses the rule layout: one rule under each child except the last, or
 * even spacing taken from the first child's height. onMeasure keeps the height at least the screen
 * width.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScreenUtils;
import com.fssmyxgs.hbbqapp.R;

public class TaskLinearLayoutBg extends LinearLayout {
    private Paint paint;

    private float firstLineX;
    private float secondLineX;
    /**
     * Spacing of the evenly spaced rules, read again from the first child on every draw.
     */
    private int rowHeight;
    private float actionBarHeight;

    private int backgroundColor;
    private int horizontalLineColor;

    private int verticalLineColor;

    public TaskLinearLayoutBg(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public TaskLinearLayoutBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public TaskLinearLayoutBg(Context context) {
        super(context);
        initResources();
    }

    private void initResources() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        Resources resources = getResources();
        firstLineX = resources.getDimension(R.dimen.d_note_left_first_line_x);
        secondLineX = resources.getDimension(R.dimen.d_note_left_second_line_x);

        actionBarHeight = resources.getDimension(R.dimen.abc_action_bar_default_height);

        backgroundColor = resources.getColor(R.color.c_note_background);
        horizontalLineColor = resources.getColor(R.color.c_note_line_horizontal);
        verticalLineColor = resources.getColor(R.color.c_note_line_vertical);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paper background
        canvas.drawColor(backgroundColor);

        paint.setColor(verticalLineColor);
        canvas.drawLine(firstLineX, 0, firstLineX, getHeight(), paint);
        canvas.drawLine(secondLineX, 0, secondLineX, getHeight(), paint);
        paint.setColor(horizontalLineColor);

        if (NoteUtils.isAvailable()) {
            // len is one less than the child count, so there is no rule under the last child: 3
            // children get rules at the bottoms of children 0 and 1.
            for (int i = 0, len = getChildCount() - 1; i < len; ++i) {
                canvas.drawLine(0, getChildAt(i).getBottom(), getWidth(), getChildAt(i).getBottom(), paint);
            }
        } else {
            // The first child has its height only once laid out, so the spacing is read here.
            rowHeight = getChildAt(0).getHeight();
            // The first rule sits at rowHeight and the rest follow every rowHeight px; with
            // rowHeight 50 they fall at 50, 100, 150 and so on.
            for (int i = rowHeight, n = 0; n < getHeight(); ++n, i += rowHeight) {
                canvas.drawLine(0, i, getWidth(), i, paint);
            }
        }

        // Runs after the background and rules are drawn, so anything the superclass draws lands on
        // top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be an ImageView; its height, read again in onDraw after layout,
        // sets the rule spacing.
        rowHeight = ((ImageView) getChildAt(0)).getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is raised to at least the screen width: measured 600 px on a 1080 px-wide screen
        // becomes 1080.
        setMeasuredDimension(getMeasuredWidth(), Math.max(
                getMeasuredHeight(), ScreenUtils.getScreenWidth(getContext())));
    }
}
