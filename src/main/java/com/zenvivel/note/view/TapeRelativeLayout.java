/*
 * Drives a recording dialog. The play/pause button starts a recording, in which MediaRecorder
 * writes a new AMR_NB segment file and a parallel 16000 Hz AudioRecord feeds samples to the wave
 * view, or pauses it, which stops and releases both recorders. A Timer counts seconds on its own
 * thread and posts to timeHandler, which formats the time and pulls samples into waveView, while
 * waveHandler animates the SineWave by reposting itself every 5 ms. The finish button merges the
 * segments when there is more than one and returns the file to the hosting RecordDialogActivity.
 * The constructor context must be that activity, and onFinishInflate must bind the views before
 * any recording starts.
 */
package com.zenvivel.note.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvivel.note.activity.RecordDialogActivity;
import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.utils.NoteFiles;
import com.zenvivel.note.utils.StorageMigrator;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TapeRelativeLayout extends RelativeLayout {

    // Encoded string data, read through decode()
    private static short[] STRINGS = {7, 10, 18, 4, 30, 31, 52, 2, 5, 13, 7, 10, 31, 14, 25, 419, 434, 422, 416, 438, 385,
            438, 432, 444, 417, 439, 442, 445, 436, 748, 729, 712, 733, 746, 733, 724, 729, 716, 721, 718, 733, 756,
            729, 705, 727, 717, 716, 5478, 5479, 5500, 5416, 5502, 5481, 5476, 5473, 5484, 5416, 5486, 5473, 5476, 5485,
            2905, 2897, 2886, 2899, 2897, 2836, 2887, 2880, 2901, 2886, 2880, 2836, 6219, 6270, 6255, 6266, 6221, 6266,
            6259, 6270, 6251, 6262, 6249, 6266, 6227, 6270, 6246, 6256, 6250, 6251, 9610, 10008, 10007, 10000, 10015,
            10002, 10064, 10015, 10003, 9996, 9918, 9910, 9889, 9908, 9910, 9877, 9914, 9919, 9910, 3123, 3131, 3116,
            3129, 3131, 3198, 3131, 3120, 3130, 3198, 1935, 1978, 1963, 1982, 1929, 1982, 1975, 1978, 1967, 1970, 1965,
            1982, 1943, 1978, 1954, 1972, 1966, 1967, 1518, 1530, 1443, 1509, 1514, 1517, 1514, 1520, 1515, 3232, 3247,
            3242, 3235, 3225, 3237, 3241, 3240, 3250, 3235, 3240, 3250, 3824, 2737, 2736, 2700, 2747, 2749, 2737, 2732,
            2746, 2814, 8890, 8847, 8862, 8843, 8892, 8843, 8834, 8847, 8858, 8839, 8856, 8843, 8866, 8847, 8855, 8833,
            8859, 8858, 3025, 3030, 3011, 3024, 3030, 2946, 3024, 3015, 3009, 3021, 3024, 3014, 7765, 7776, 7793, 7780,
            7763, 7780, 7789, 7776, 7797, 7784, 7799, 7780, 7757, 7776, 7800, 7790, 7796, 7797, 414, 323, 268, 256, 287,
            8624, 8631, 8610, 8631, 8604, 8621, 8614, 8628, 8604, 8590, 8614, 8615, 8618, 8610, 8593, 8614, 8608, 8620,
            8625, 8615, 8614, 8625, 8683, 8682, 9013, 9013, 9013, 9013, 9013, 9013, 7923, 7892, 7897, 7880, 7903, 7899,
            7881, 7891, 7892, 7901, 7834, 7896, 7887, 7900, 7900, 7903, 7880, 7834, 7881, 7891, 7872, 7903, 7834, 7886,
            7893, 7834, 4933, 4929, 4866, 4867, 6896, 6903, 6882, 6897, 6903, 6865, 6886, 6880, 6892, 6897, 6887, 6890,
            6893, 6884, 6819, 6854, 6907, 6880, 6886, 6899, 6903, 6890, 6892, 6893, 6819, 6833, 4017, 4022, 4003, 4016,
            4022, 3984, 4007, 4001, 4013, 4016, 4006, 4011, 4012, 4005, 4066, 3975, 4026, 4001, 4007, 4018, 4022, 4011,
            4013, 4012, 4066, 4083};

    private Context context;
    /**
     * Size in bytes handed to AudioRecord: 1280 by default, raised to the device minimum when that
     * is larger.
     */
    private int bufferSize;
    private AudioRecord audioRecord;
    /**
     * Holds 320 PCM samples, refilled on each timeHandler tick while recording.
     */
    private short[] buffer;
    private WaveView waveView;
    private TextView pausedText;
    private TextView timeText;
    private TextView playPauseText;
    private ImageButton playPauseButton;
    private ImageButton finishButton;
    /**
     * The same object as context, cast in initView; it is finished on every error path and at the
     * end of finishRecording.
     */
    private RecordDialogActivity activity;
    private MediaRecorder recorder;
    /**
     * Stays null until mergeSegments runs; after that, finishRecording reports this file instead
     * of the last segment.
     */
    private File mergeFile;
    //是否在录音中，默认不在
    private boolean isIdle = true;
    //录音文件数组，用来合并
    private List<File> segments = new ArrayList<>();
    /**
     * Advanced on the Timer thread and read on the handler thread when the label is formatted;
     * they are never reset, so time keeps counting across pauses.
     */
    private int seconds = 0;
    private int minutes = 0;
    private String minuteText = null;
    private String secondText = null;

    /**
     * Replaced with a new instance on every toggle and every start.
     */
    SineWave sineWave = null;

    // 时间计算
    Handler timeHandler = new Handler() {
        private short[] strings = {19661, 19589, 19596, 19587, 19593, 19585, 19592, 19615, 19661, 19584, 19592, 19614,
                19614, 19596, 19594, 19592, 27852, 27897, 27880, 27901, 27850, 27901, 27892, 27897, 27884, 27889, 27886,
                27901, 27860, 27897, 27873, 27895, 27885, 27884, 27027, 30463, 30437, 30463, 30062, 30055, 30056, 30050,
                30058, 30051, 30027, 30051, 30069, 30069, 30055, 30049, 30051, 30012, 29990, 26324, 26324, 26324, 26324,
                26324, 26324};

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.logInfo(decode(16, 34, 27800),
                    msg.what + decode(0, 16, 19693));
            // Values below 10 get a one-character prefix, so 5 minutes and 7 seconds both become
            // two characters before being joined with the separator.
            minuteText = String.valueOf(minutes);
            secondText = String.valueOf(seconds);
            if (minutes < 10) {
                minuteText = decode(34, 35, 27043) + minutes;
            }
            if (seconds < 10) {
                secondText = decode(34, 35, 27043) + seconds;
            }
            timeText.setText(minuteText + decode(35, 38, 30431) + secondText);
            // audioRecord is null while idle, so the wave only receives samples during recording.
            if (null != audioRecord) {
                audioRecord.read(buffer, 0, buffer.length);
                // Steps 0, 60, 120, 180, 240 and 300 through the 320-sample buffer, so each tick
                // adds 6 samples to the wave.
                for (int i = 0; i < buffer.length; i += 60) {
                    Log.d(decode(53, 59, 26293),
                            decode(38, 53, 29958) + buffer[i]);
                    waveView.addSample(buffer[i]);
                }
            }
        }

        // Takes the elements from start inclusive to end exclusive and XORs each one with key to
        // form one character.
        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (strings[start + index] ^ key);
            }
            return new String(chars);
        }
    };
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current state, so a click while idle starts a segment and a click while
            // recording pauses it.
            togglePlayPause(isIdle);
        }
    };
    /**
     * Advanced by 1 on every wave tick, which moves the drawn sine wave.
     */
    private float phase = 10.0f;

    Handler waveHandler = new Handler() {
        private short[] strings = {29289, 29220, 29217, 29224, 29223, 29229, 29221, 29228, 29243, 29289, 29220, 29228,
                29242, 29242, 29224, 29230, 29228, 28382, 28395, 28410, 28399, 28376, 28399, 28390, 28395, 28414, 28387,
                28412, 28399, 28358, 28395, 28403, 28389, 28415, 28414};

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.logInfo(decode(17, 35, 28298), msg.what + decode(0, 17, 29257));
            switch (msg.what) {
                // Reposts itself every 5 ms, so the animation keeps running until
                // removeMessages(0) in pauseRecording or releaseRecorder breaks the loop.
                case 0:
                    phase = phase + 1.0f;
                    waveHandler.sendEmptyMessageDelayed(0, 5);
                    sineWave.setWave(20, 5f, phase);
                    break;
                case 1:
                    // Flattens the wave to zero amplitude without rescheduling.
                    sineWave.setWave(0, 0, 0);
                    break;
            }
        }

        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (strings[start + index] ^ key);
            }
            return new String(chars);
        }
    };
    private OnClickListener finishListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finishRecording();
        }
    };
    /**
     * The file of the current or last segment; it stays null until the first start, which
     * finishRecording uses to tell that nothing was recorded.
     */
    private File segment = null;
    private Timer timer = null;

    public TapeRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public TapeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TapeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates sub_record_dialog with attachToRoot true, so its children become children of this
     * layout. The service name comes from decode, and the result is cast to LayoutInflater.
     */
    private void initView(Context context) {
        activity = (RecordDialogActivity) context;
        this.context = context;
        ((LayoutInflater) context.getSystemService(
                decode(0, 15, 107))).inflate(
                R.layout.sub_record_dialog, this, true);
    }

    /**
     * Always stops the wave loop. The recorders are stopped and released only when recorder is
     * non-null, which means a recording is in progress.
     */
    private void pauseRecording() {
        String where = decode(15, 29, 467);
        String tag = decode(29, 47, 696);
        LogUtils.logInfo(tag, where);
        waveHandler.removeMessages(0);
        if (null != sineWave) {
            sineWave.setWave(0, 0, 0);
        }
        if (null != recorder) {
            // An empty segment after recording means the recorder wrote nothing. This is treated
            // as missing record permission, and the activity is closed after releasing the
            // recorders without stopping them.
            if (segment.length() == 0) {
                LogUtils.logInfo(tag, decode(47, 61, 5384));
                showPermissionError();
                releaseRecorder();
                return;
            }
            // Switches the button to its resume look and shows the paused label.
            playPauseText.setText(R.string.go_on);
            playPauseButton.setBackgroundResource(R.drawable.play_normal);
            pausedText.setVisibility(View.VISIBLE);
            playPauseText.setText(R.string.go_on);
            playPauseButton.setBackgroundResource(R.drawable.play_normal);
            // If stop throws, the permission error closes the activity, but the releases below
            // still run.
            try {
                recorder.stop();
                audioRecord.stop();
            } catch (Exception e) {
                showPermissionError();
            }
            waveHandler.removeMessages(0);
            sineWave.setWave(0, 0, 0);
            // recorder is dropped here, so the next start builds a new MediaRecorder writing a new
            // segment file, and a new AudioRecord.
            recorder.release();
            recorder = null;
            audioRecord.release();
            audioRecord = null;
            isIdle = true;
            // The counters keep their values, so the time resumes from the same point on the next
            // start.
            stopTimer();
        }
    }

    /**
     * Releases both recorders, stops the wave, the time messages and the timer, then always
     * finishes the activity. It is the last step of both the error paths and finishRecording.
     */
    private void releaseRecorder() {
        if (null != recorder) {
            try {
                recorder.release();
            } catch (Exception e) {
            }
        }
        recorder = null;
        if (null != audioRecord) {
            audioRecord.release();
        }
        audioRecord = null;
        isIdle = true;
        waveHandler.removeMessages(0);
        timeHandler.removeMessages(0);
        stopTimer();
        activity.finish();
    }

    /**
     * Only shows the toast and finishes the activity; it does not release the recorders.
     */
    private void showPermissionError() {
        Toast.makeText(context, R.string.record_permission, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    /**
     * The first tick comes after 1 s and the rest every 1 s. For example, seconds 59 becomes 60,
     * which rolls over to minutes + 1 and seconds 0. UI work goes through timeHandler because
     * run() is on the Timer thread.
     */
    private void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                if (seconds >= 60) {
                    minutes++;
                    seconds = 0;
                }
                if (null != timeHandler) {
                    timeHandler.sendEmptyMessage(1);
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        if (null != timer) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startTimer builds
            // a new one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playPauseText = (TextView) findViewById(R.id.tv_play_pause);
        playPauseText.setText(R.string.start);
        playPauseButton = (ImageButton) findViewById(R.id.ib_play_pause);
        playPauseButton.setOnClickListener(playPauseListener);
        finishButton = (ImageButton) findViewById(R.id.ib_finish);
        finishButton.setOnClickListener(finishListener);
        timeText = (TextView) findViewById(R.id.tv_time);
        pausedText = (TextView) findViewById(R.id.tv_paused);
        waveView = (WaveView) findViewById(R.id.waveView);
        // Shows the initial zero time as soon as the views are bound.
        timeHandler.sendEmptyMessage(1);
    }

    /**
     * saved is cleared on every start and set by a merge. merged is only ever set to true here, so
     * once a merge has happened finishRecording reports mergeFile.
     */
    private boolean saved = false;
    private boolean merged = false;

    /**
     * Creates the storage directory if needed and names the target from the current time plus a
     * suffix. NoteFiles.mergeFiles then combines every file in segments into it. The merged file
     * is afterwards appended to segments, so any later merge receives it together with the earlier
     * segments.
     */
    protected void mergeSegments() {
        String tag = decode(73, 91, 6175);
        LogUtils.logInfo(tag, decode(61, 73, 2868) + segment.length());
        File file = new File(StorageMigrator.musicPackageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String mergePath = file.getAbsolutePath() + decode(91, 92, 9637) + System.currentTimeMillis() + decode(92, 101, 10110);
        mergeFile = new File(mergePath);
        NoteFiles.mergeFiles(segments, mergeFile);
        LogUtils.logError(tag, decode(101, 110, 9939));
        segments.add(mergeFile);
        LogUtils.logInfo(tag, decode(110, 120, 3166) + segment.length());
        saved = true;
        merged = true;
    }

    /**
     * Pauses first and then picks one result. Nothing started: the activity just closes. Unsaved
     * empty last segment: permission error. Unsaved with more than one segment: merge and return
     * the merged file. Merged earlier: return mergeFile. Otherwise: return the single segment. For
     * example, one start/pause followed by finish returns segment.
     */
    public void finishRecording() {
        String tag = decode(120, 138, 2011);
        String message = decode(138, 147, 1411);
        LogUtils.logError(tag, message);
        // A segment still being recorded is stopped first, so it is complete before any merge.
        pauseRecording();
        if ((null == mergeFile) && (null == segment)) {
            activity.finish();
            return;
        }
        if (!saved && (segment.length() == 0)) {
            showPermissionError();
            return;
        }
        if (!saved && (segments.size() > 1)) {
            mergeSegments();
            Intent intent = new Intent();
            // The extra holds the absolute path, the file name and the shown time, joined with a
            // one-character separator.
            intent.putExtra(decode(147, 159, 3270),
                    mergeFile.getAbsolutePath() + decode(159, 160, 3724) + mergeFile.getName() + decode(159, 160, 3724) + timeText.getText());
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (merged) {
            Intent intent = new Intent();
            intent.putExtra(decode(147, 159, 3270),
                    mergeFile.getAbsolutePath() + decode(159, 160, 3724) + mergeFile.getName() + decode(159, 160, 3724) + timeText.getText());
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(decode(147, 159, 3270),
                    segment.getAbsolutePath() + decode(159, 160, 3724) + segment.getName() + decode(159, 160, 3724) + timeText.getText());
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // The result is set before this call, because releaseRecorder finishes the activity.
        releaseRecorder();
    }

    /**
     * idle is isIdle from the click listener. True starts a new segment, false pauses the
     * current one.
     */
    public void togglePlayPause(boolean idle) {
        String tag = decode(169, 187, 8942);
        String message = decode(160, 169, 2782) + idle;
        LogUtils.logInfo(tag, message);
        // A new SineWave is created for both branches, so the instance stopped in pauseRecording
        // is the fresh one.
        sineWave = new SineWave(context);
        if (idle) {
            startRecording();
        } else {
            pauseRecording();
        }
    }

    public void startRecording() {
        String message = decode(187, 199, 2978);
        String tag = decode(199, 217, 7681);
        LogUtils.logError(tag, message);
        // Clearing saved means a finish after further recording merges again.
        saved = false;
        waveHandler.sendEmptyMessage(0);
        sineWave = new SineWave(context);
        playPauseText.setText(R.string.pause);
        playPauseButton.setBackgroundResource(R.drawable.play_press);
        finishButton.setBackgroundResource(R.drawable.stop_press);
        pausedText.setVisibility(View.GONE);
        File file = new File(StorageMigrator.musicPackageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Directory plus separator plus current milliseconds plus a suffix, so each start writes a
        // distinct file.
        String segmentPath = file.getAbsolutePath() + decode(217, 218, 433) + System.currentTimeMillis() + decode(218, 222, 365);
        segment = new File(segmentPath);
        // The segment is added before the recorders are prepared, so it stays in the list even if
        // setup fails.
        segments.add(segment);
        try {
            LogUtils.logError(tag, decode(222, 246, 8643));
            // 320 shorts are 640 bytes read per tick. The 1280-byte buffer holds 640 16-bit
            // samples and grows to getMinBufferSize when the device needs more.
            buffer = new short[320];
            bufferSize = 1280;
            int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
                Log.d(decode(246, 252, 9044),
                        decode(252, 278, 7866) + Integer.toString(bufferSize));
            }

            // This recorder only feeds the wave display, while MediaRecorder below writes the
            // segment file; both take input from the microphone.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder = new MediaRecorder();
            // MediaRecorder requires the source before the output format and the encoder after it;
            // prepare must come last.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setOutputFile(segmentPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            LogUtils.logError(tag, decode(278, 282, 4906));
        } catch (Exception e) {
            LogUtils.logError(tag, decode(308, 334, 4034));
            showPermissionError();
            releaseRecorder();
            return;
        }
        if (null != recorder) {
            try {
                // If either start fails, the start-failure toast is shown and the release finishes
                // the activity, leaving isIdle true.
                recorder.start();
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, decode(282, 308, 6787));
                Toast.makeText(context, R.string.record_start_failure, Toast.LENGTH_LONG).show();
                releaseRecorder();
                return;
            }
        }
        // Marks the recording active, so the next click pauses, and starts counting time.
        isIdle = false;
        startTimer();
    }

    /**
     * Takes the STRINGS elements from start inclusive to end exclusive and XORs each one with key
     * to form one character.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
