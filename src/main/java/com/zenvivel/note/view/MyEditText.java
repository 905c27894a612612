/*
 * An EditText whose measured height is at least its minimum lines times its line height, plus a
 * fixed bottom space from resources, and which requests focus once inflated. It keeps its own copy
 * of the min-lines value for the measure step to read. On the back key it logs, sends a broadcast
 * and returns false. Its log tags, messages and broadcast action are built by decodeString from a
 * short table.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.fssmyxgs.hbbqapp.R;

public class MyEditText extends CursorCompatEditText {
	private int minLines = 0;
	private int extraBottomSpace = 0;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyEditText(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Log.v(decodeString(0, 3, 7135), decodeString(3, 7, 8529));
		// Goes through the override below, so the minLines field is set to 1 as well.
		setMinLines(1);
		extraBottomSpace = (int) getResources().getDimension(R.dimen.d_note_text_bottom_extra_space);
	}

	public int getMinLines() {
		return minLines;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		requestFocusFromTouch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(decodeString(7, 10, -4646), decodeString(10, 18, -4879));
			getContext().sendBroadcast(new Intent(decodeString(18, 30, -3694)));
			// Returning false reports the key as unhandled, so the usual back handling still runs
			// after the broadcast.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int currentLineInMeasurement = getLineCount();
		setMeasuredDimension(getMeasuredWidth(), Math.max(currentLineInMeasurement
				* getLineHeight() + extraBottomSpace, getMinLines() * getLineHeight()
				+ extraBottomSpace));
	}

	@Override
	public void setMinLines(int minlines) {
		minLines = minlines;
		super.setMinLines(minlines);
	}
	

    private static short[] encodedChars = new short[]
    		{7051, 7070, 7064, 8468, 8469, 8472, 8453, -4722, -4709, -4707, -4934, -4940, -4952, -4946, -4941, -4944, -4942, -4934, -3623, -3625, -3637, -3631, -3619, -3626, -3625, -3635, -3632, -3629, -3631, -3623};

    /**
     * Returns entries start to end-1 of encodedChars, each XORed with key.
     */
    private static String decodeString(final int start, final int end, final int key) {
        // Each char is the low 16 bits of a table entry XORed with the key; indices outside the
        // table throw.
        final char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(MyEditText.encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
	
}
