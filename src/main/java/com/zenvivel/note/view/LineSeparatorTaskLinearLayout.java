/*
 * Shows a Task's items as a vertical list of TaskItemLinearLayout rows over a ruled background.
 * setTask rebuilds the rows from task.getItems(), and the row callbacks insert or remove an item
 * in that list and the child at the same index, so list order and child order must stay equal.
 * After each change, every row's minimum lines are reset to 1, and on a later UI pass the last row
 * is stretched to fill the screen below the action bar. saveContents copies each row's text back
 * into its TaskItem. onDraw paints the background, two vertical margin lines, and horizontal rules
 * either under each row or at a fixed spacing.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScreenUtils;
import com.fssmyxgs.hbbqapp.R;

import java.util.List;

public class LineSeparatorTaskLinearLayout extends LinearLayout implements TaskItemLinearLayout.TaskItemDeleteListener, TaskItemLinearLayout.TaskItemInsertListener{
    private Task task;
    private Paint paint;
    /**
     * Margin-line x positions, read from dimension resources by initResources.
     */
    private float leftFirstLineX;
    private float leftSecondLineX;
    /**
     * Row height in pixels, taken from the first child in onFinishInflate; it stays 0 when the
     * view is built in code rather than inflated from XML.
     */
    private int lineHeight;
    private float actionBarHeight;
    private int backgroundColor;
    private int horizontalLineColor;
    private int verticalLineColor;

    public LineSeparatorTaskLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        // Delegates so that initResources runs for this constructor too.
        this(context, attrs);
    }

    public LineSeparatorTaskLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public LineSeparatorTaskLinearLayout(Context context) {
        super(context);
        initResources();
    }

    private void insertItem(TaskItem item, int position) {
        // Requires setTask to have run and position to be within 0 to the list size.
        task.getItems().add(position, item);

        // Resets every row so that the former last row shrinks back before a new last row is
        // sized.
        for (int i = 0; i < getChildCount(); i++) {
            ((TaskItemLinearLayout) getChildAt(i)).setMinLines(1);
        }

        final TaskItemLinearLayout addedView = addItemView(item, position);

        // Posted so it runs after the new child is added, because updateLastItemLines counts
        // children and reads the last one.
        post(new Runnable() {
            @Override
            public void run() {
                updateLastItemLines();
            }
        });

        addedView.requestFocus();
    }

    private TaskItemLinearLayout addItemView(TaskItem item, int position) {
        TaskItemLinearLayout view = (TaskItemLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_task_taskholder, this, false);
        view.setTaskItem(item);
        view.setOnTaskItemDeleteListener(this);
        view.setOnTaskItemInsertListener(this);
        // -1 appends; any other position inserts, so the child index matches the item's list
        // index.
        if (position == -1) {
            addView(view);
        } else {
            addView(view, position);
        }
        return view;
    }

    private void updateLastItemLines() {
        // Needs at least one child; with none, this is null and the call below throws when space
        // remains.
        TaskItemLinearLayout lastItemView = (TaskItemLinearLayout) getChildAt(getChildCount() - 1);
        // Example: screen 1920, action bar 112 and 10 rows of 96 leave 848; with an EditText line
        // height of 48, this gives 848/48 = 17, plus 1, so 18 minimum lines.
        float spaceRemained = ScreenUtils.getScreenHeight(getContext()) - actionBarHeight - getChildCount() * lineHeight;
        // When the rows already fill the screen, the last row keeps the minimum of 1 from the
        // reset.
        if (spaceRemained > 0) {
            lastItemView.setMinLines((int)(spaceRemained / lastItemView.getEditText().getLineHeight()) + 1);
        }
    }

    private void initResources() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        Resources resources = getResources();
        leftFirstLineX = resources.getDimension(R.dimen.d_note_left_first_line_x);
        leftSecondLineX = resources.getDimension(R.dimen.d_note_left_second_line_x);
        actionBarHeight = resources.getDimension(R.dimen.abc_action_bar_default_height);
        backgroundColor = resources.getColor(R.color.c_note_background);
        horizontalLineColor = resources.getColor(R.color.c_note_line_horizontal);
        verticalLineColor = resources.getColor(R.color.c_note_line_vertical);
    }

    private void removeItem(TaskItem item) {
        // The item must still be in the list; otherwise indexOf gives -1 and remove throws.
        int position = task.getItems().indexOf(item);
        task.getItems().remove(position);

        for (int i = 0; i < getChildCount(); i++) {
            ((TaskItemLinearLayout) getChildAt(i)).setMinLines(1);
        }

        // The same index works for the child because rows and items were always added and removed
        // in step.
        removeViewAt(position);
        // Focus moves to the row above; when the first row is removed, no row is focused
        // explicitly.
        if (position != 0) {
            getChildAt(position - 1).requestFocus();
        }

        post(new Runnable() {
            @Override
            public void run() {
                updateLastItemLines();
            }
        });
    }

    @Override
    public void onTaskItemInsert(TaskItemLinearLayout view) {
        final TaskItem item = view.getTaskItem();
        // Both branches add a row only after a non-empty row, right below it, and differ only in
        // the new item's initial text.
        if (NoteUtils.isSupported()) {
            if (!TextUtils.isEmpty(view.getEditText().getText().toString())) {
                insertItem(new TaskItem(decodeString(0, 1, 6391), false), task.getItems()
                        .indexOf(item) + 1);
            }
        } else {
            if (!TextUtils.isEmpty(view.getEditText().getText().toString())) {
                insertItem(new TaskItem("", false), task.getItems()
                        .indexOf(item) + 1);
            }
        }
    }

    @Override
    public void onTaskItemDelete(TaskItemLinearLayout view) {
        final TaskItem item = view.getTaskItem();
        // Keeps at least one row, so a delete on the only row is ignored.
        if (task.getItems().size() > 1) {
            removeItem(item);
        }
    }
    
    /**
     * Edits live only in the EditTexts until this copies them into the TaskItems by child index.
     */
    public void saveContents() {
		for (int i = 0; i < getChildCount(); i++) {
			TaskItemLinearLayout taskItemView = (TaskItemLinearLayout) getChildAt(i);
			taskItemView.getTaskItem().setContent(taskItemView.getEditText().getText().toString());
		}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so they appear above the background and the rules.
        canvas.drawColor(backgroundColor);
        paint.setColor(verticalLineColor);

        canvas.drawLine(leftFirstLineX, 0, leftFirstLineX, getHeight(), paint);
        canvas.drawLine(leftSecondLineX, 0, leftSecondLineX, getHeight(), paint);
        paint.setColor(horizontalLineColor);

        // This branch draws a rule under each row except the last, so the rules follow rows of
        // varying height.
        if (NoteUtils.isAvailable()) {
            for(int i = 0; i < getChildCount() - 1; i++) {
                int bottomY = getChildAt(i).getBottom();
                canvas.drawLine(0 , bottomY, getWidth(), bottomY, paint);
            }
        } else {
            // draws one ruled line per pixel of height, each lineHeight further down
            int y = lineHeight;
            for(int i = 0; i < getHeight(); i++) {
                canvas.drawLine(0, y, getWidth(), y, paint);
                y += lineHeight;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TaskItemLinearLayout firstItemView = (TaskItemLinearLayout) getChildAt(0);
        
        // The layout XML must contain at least one row, or this cast and call throw.
        lineHeight = firstItemView.getLineHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), ScreenUtils.getScreenWidth(getContext())));
    }

    public void setTask(Task task) {
        // Drops the old rows so the children match only the new task's items.
        removeAllViews();
        this.task = task;
        List<TaskItem> items = task.getItems();
        for (int i = 0; i < items.size(); i++) {
            addItemView(items.get(i), i);
        }
        // Called directly because the rows were just added in this call; an empty item list leaves
        // no last row for it.
        updateLastItemLines();
    }

    private static short[] encodedChars = new short[]
    		{6359};
    /**
     * Returns entries start to end-1 of encodedChars, each XORed with key.
     */
    private static String decodeString(final int start, final int end, final int key) {
        // The result length is end minus start; each char keeps the low 16 bits of the XOR, and
        // indices outside the table throw.
        final char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(LineSeparatorTaskLinearLayout.encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
