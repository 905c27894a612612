/*
 * Represents one task row: an indicator area beside a text field, both looked up in
 * onFinishInflate after inflation. Tapping the indicator toggles selection, which recolors the
 * text, updates the bound TaskItem and swaps the indicator background, so setTaskItem must run
 * before any tap or setSelected call. Row removal and insertion are reported to the owner through
 * the delete and insert listeners; which path runs depends on NoteUtils.isSupported: when false,
 * delete and enter key presses decide, and when true, the text watcher decides from the text
 * content. onMeasure sizes the row to the full screen width and picks its height by
 * NoteUtils.isAvailable.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScreenUtils;
import com.fssmyxgs.hbbqapp.R;

public class TaskItemLinearLayout extends LinearLayout {
    private static short[] encodedChars = {5335, 5339, 5337, 5274, 5328, 5339, 5312, 5339, 5339, 5336, 5319, 5274,
            5338, 5339, 5312, 5329, 5274, 5314, 5341, 5329, 5315, 5274, 5344, 5333, 5319, 5343, 5373, 5312, 5329, 5337,
            5368, 5341, 5338, 5329, 5333, 5318, 5368, 5333, 5325, 5339, 5313, 5312};

    /**
     * Built once at class load from the first 42 stored values; used as the tag for key-event
     * logging.
     */
    protected static String logTag = decode(0, 42, 5300);

    private RelativeLayout indicatorHolder;

    private EditText editText;
    private ImageButton indicatorButton;

    private TaskItemDeleteListener deleteListener;
    private TaskItemInsertListener insertListener;

    private TaskItem taskItem;
    /**
     * Read only by the fallback branch of onMeasure; stays 0 until setMinLines is called.
     */
    private int minLines;

    /**
     * defStyleAttr is dropped; construction goes through the two-argument form.
     */
    public TaskItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public TaskItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemLinearLayout(Context context) {
        super(context);
    }

    public EditText getEditText() {
        return editText;
    }

    public int getLineHeight() {
        return editText.getLineHeight();
    }

    public TaskItem getTaskItem() {
        return taskItem;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain all three ids; a missing one leaves a null field and
        // the setOnClickListener call below fails.
        indicatorButton = (ImageButton) findViewById(R.id.ib_task_indicator);
        editText = (EditText) findViewById(R.id.et_task_content);
        indicatorHolder = (RelativeLayout) findViewById(R.id.rl_task_indicator_holder);

        indicatorHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the model's state, not the view's, so it throws if setTaskItem
                // has not yet been called.
                setSelected(!taskItem.isSelected());
            }
        });

        /**处理删除编辑框内容和插入新的任务事件*/
        editText.setOnKeyListener(new OnKeyListener() {
            // Each listener keeps its own array, and its own decode shadows the outer static one,
            // so slice indices here refer to this array.
            private final short[] encodedChars = {22849, 22863, 22867, 22889, 22853, 22862, 22863, 22794, 22807, 22794};

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Keys are interpreted only when isSupported is false; otherwise the text watcher
                // below handles row changes.
                if (!NoteUtils.isSupported()) {
                    // Logs every key event, down and up alike, with the key code appended.
                    LogUtils.logInfo(logTag, decode(0, 10, 22826) + keyCode);

                    /*按删除键时，如果当前项内容为空，则将该项删除*/
                    if (TextUtils.isEmpty(editText.getText())) {
                        // Only ACTION_DOWN counts, so one press deletes the row once; with
                        // non-empty text the delete key falls through to the return false below
                        // and the field deletes a char normally.
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (deleteListener != null) {
                                deleteListener.onTaskItemDelete(TaskItemLinearLayout.this);
                            }
                            return true;
                        }
                    }

                    /*按Enter键时插入一条新的任务项*/
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                        if (insertListener != null) {
                            insertListener.onTaskItemInsert(TaskItemLinearLayout.this);
                        }
                        // Consuming the event keeps the enter key from adding a line break to the
                        // text.
                        return true;
                    }
                }
                // Any other key is left to the EditText's default handling.
                return false;
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            // Two stored values for this watcher's own decode: the marker and the leading string.
            private final short[] encodedChars = {-28653, -26114};

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (NoteUtils.isSupported()) {

                    String str = s.toString();

                    // An emptied field removes the row at once, with no further key press needed.
                    if (str.length() == 0) {
                        if (deleteListener != null) {
                            deleteListener.onTaskItemDelete(TaskItemLinearLayout.this);
                        }
                    } else {

                        // When the text holds the one-char marker, the marker is dropped. A new
                        // row is inserted unless the text starts with the second one-char string.
                        if (str.contains(decode(0, 1, -28647))) {
                            if (!str.startsWith(decode(1, 2, -26146))) {
                                if (insertListener != null) {
                                    insertListener.onTaskItemInsert(TaskItemLinearLayout.this);
                                }
                            }
                            // Only the first marker is removed. Changing the Editable here runs
                            // afterTextChanged again on the shorter text, so a second marker
                            // triggers a second pass. Example: "xMy" with M as the marker gives
                            // index 1, and delete(1, 2) leaves "xy".
                            int markerIndex = str.indexOf(decode(0, 1, -28647));
                            s.delete(markerIndex, markerIndex + 1);
                        } else if (str.length() > 1 && str.startsWith(decode(1, 2, -26146))) {
                            // The leading string is dropped only when more text follows it; a lone
                            // copy is kept, so the field never becomes empty here and never
                            // reaches the delete path.
                            s.delete(0, 1);
                        }
                    }
                }

                // Runs on every change, since the row height in onMeasure depends on the line
                // count.
                requestLayout();
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The indicator is measured first because its width is subtracted from the text field's
        // width: a 1080 px screen with a 120 px indicator gives the text exactly 960 px.
        measureChild(indicatorHolder, widthMeasureSpec, heightMeasureSpec);
        int editTextWidthSpec = MeasureSpec.makeMeasureSpec(
                ScreenUtils.getScreenWidth(getContext()) - indicatorHolder.getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        measureChild(editText, editTextWidthSpec, heightMeasureSpec);

        // Width is always the screen width, whatever the parent allows. With isAvailable, height
        // is the taller child; otherwise it is lines times line height, at least minLines lines: 3
        // lines at 48 px with minLines 2 gives max(144, 96) = 144.
        if (NoteUtils.isAvailable()) {
            setMeasuredDimension(
                    ScreenUtils.getScreenWidth(getContext()),
                    Math.max(indicatorHolder.getMeasuredHeight(), editText.getMeasuredHeight())
            );
        } else {
            setMeasuredDimension(
                    ScreenUtils.getScreenWidth(getContext()),
                    Math.max(editText.getLineCount() * getLineHeight(), minLines * getLineHeight())
            );
        }
    }

    public void setMinLines(int minLines) {
        this.minLines = minLines;
        editText.setMinLines(minLines);
    }

    public void setOnTaskItemDeleteListener(TaskItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnTaskItemInsertListener(TaskItemInsertListener insertListener) {
        this.insertListener = insertListener;
    }

    /**
     * 设置该项是否被选中
     *
     * @param selected 该项是否被选中
     */
    @Override
    public void setSelected(boolean selected) {
        // Overrides without calling super, so the view's own selected state stays unchanged; only
        // colors, the model and the indicator background change.
        if (selected) {
            editText.setTextColor(getResources().getColor(R.color.c_task_text_selected)); // 设置文字效果
            taskItem.setSelected(true);
            indicatorButton.setBackgroundResource(R.drawable.button_selected);
        } else {
            editText.setTextColor(getResources().getColor(R.color.c_content_text)); // 设置文字效果
            taskItem.setSelected(false);
            indicatorButton.setBackgroundResource(R.drawable.button_normal);
        }
    }

    /**
     * 设置当前项对应的任务项实体
     *
     * @param taskItem 设置项
     */
    public void setTaskItem(TaskItem taskItem) {
        // setText fires the text watcher, so when isSupported is true, empty content reaches the
        // delete listener if one is already set.
        this.taskItem = taskItem;

        editText.setText(taskItem.getContent());
        setSelected(taskItem.isSelected());
    }

    /**
     * Reads the class's own array; the anonymous listeners above use their own arrays.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Implemented by the row's owner to remove the given row.
     */
    public interface TaskItemDeleteListener {
        public void onTaskItemDelete(TaskItemLinearLayout item);
    }

    /**
     * Implemented by the row's owner to add a row after the given one.
     */
    public interface TaskItemInsertListener {
        public void onTaskItemInsert(TaskItemLinearLayout item);
    }
}
