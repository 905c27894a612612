/*
 * Shows a recording panel held by a TapeRelativeLayoutNew and passes the activity's lifecycle and
 * back key on to it. An optional boolean extra in the launching Intent starts recording straight
 * away and switches the play or pause label to pause. Pausing calls finalizeSegments on the panel
 * and destruction calls releaseHandler, each before the matching super call, and both log through
 * LogUtils first.
 */
package com.zenvivel.note.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.view.TapeRelativeLayoutNew;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

public class RecordDialogActivity extends BaseActivity {

    /**
     * Masked characters for the extra key and the log tags and messages, read only through
     * decodeString.
     */
    private static short[] encodedChars = {5324, 5336, 5317, 5319, 5365, 5323, 5326, 5326, 5320, 5323, 5336, -18555, -18510,
            -18508, -18504, -18523, -18509, -18541, -18498, -18506, -18501, -18504, -18512, -18538, -18508, -18525,
            -18498, -18527, -18498, -18525, -18514, -21637, -21642, -21634, -21645, -21648, -21640, -21729, -21637,
            -21638, -21652, -21653, -21651, -21648, -21658, -5741, -5724, -5726, -5714, -5709, -5723, -5755, -5720,
            -5728, -5715, -5714, -5722, -5760, -5726, -5707, -5720, -5705, -5720, -5707, -5704, -3078, -3081, -3073,
            -3086, -3087, -3079, -3170, -3090, -3073, -3093, -3091, -3077};

    private TapeRelativeLayoutNew tapeLayout;
    /**
     * Defaults to false, so recording only starts on its own when the launching Intent asks for
     * it.
     */
    private boolean autoRecord = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_dialog;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or a null Intent leaves autoRecord false.
            autoRecord = intent.getBooleanExtra(decodeString(0, 11, 5290), false);
        }
        if (autoRecord) {
            // tapeLayout must already be set by setupToolbar when initData runs, or this call
            // throws.
            tapeLayout.startRecording();
            TextView btPlayPause = tapeLayout.findViewById(R.id.tv_play_pause);
            btPlayPause.setText(R.string.pause);
        }
    }

    @Override
    protected void setupToolbar() {
        tapeLayout = findViewById(R.id.rl_tape);
        // Setting a listener makes the layout clickable, so taps on it are consumed and do
        // nothing.
        tapeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the activity here; it
        // is passed to finishRecording.
        tapeLayout.finishRecording();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logError(decodeString(11, 31, -18473), decodeString(31, 45, -21697));
        // The panel's handler is released before super.onDestroy, while the view is still
        // attached.
        tapeLayout.releaseHandler();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogUtils.logError(decodeString(45, 65, -5695), decodeString(65, 77, -3138));
        // finalizeSegments runs before super.onPause, on every pause and not only when leaving for
        // good.
        tapeLayout.finalizeSegments();
        UMPostUtils.INSTANCE.onActivityPause(this);
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
    }

    // Decodes an XOR-masked slice of encodedChars.
    private static String decodeString(int start, int end, int key) {
        // start is inclusive and end exclusive; each short is XORed with key and narrowed to a
        // char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
