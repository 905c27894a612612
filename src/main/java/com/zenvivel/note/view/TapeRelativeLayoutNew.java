/*
 * Drives a voice-recording layout: each start opens a MediaRecorder that writes a new AMR_NB
 * segment file, plus a parallel 16 kHz AudioRecord whose samples feed the wave view. Each pause
 * stops and releases both, so one session can leave several segment files. A java.util.Timer
 * counts seconds on its own thread and posts to tickHandler, which updates the time text, samples
 * audio and ends recording at five minutes. sineHandler animates the sine wave by reposting itself
 * until message 0 is removed. Finishing merges segments when needed and returns the file's path,
 * name and shown time to RecordDialogActivity; finish, delete and failure paths all end by
 * finishing that activity.
 */
package com.zenvivel.note.view;

import android.annotation.SuppressLint;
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
import com.zenvivel.note.utils.FileUtils;
import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.utils.NoteFiles;
import com.zenvivel.note.utils.StorageMigrator;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制录音布局
 */
public class TapeRelativeLayoutNew extends RelativeLayout {
    /***
     * 编码后的字符串
     */
    private static final short[] ENCODED_STRINGS = {6637, 6616, 6601, 6620, 6635, 6620, 6613, 6616, 6605, 6608, 6607,
            6620, 6645, 6616, 6592, 6614, 6604, 6605, 1465, 1464, 1457, 1464, 1449, 1464, 1435, 1460, 1457, 1464, 1511,
            1533, 1467, 1460, 1459, 1468, 1457, 1435, 1460, 1457, 1464, 1511, 1533, 6460, 6461, 6452, 6461, 6444, 6461,
            6430, 6449, 6452, 6461, 6498, 6520, 6453, 6430, 6449, 6452, 6461, 6498, 6520, 8574, 8563, 8555, 8573, 8551,
            8550, 8525, 8571, 8572, 8564, 8574, 8563, 8550, 8567, 8544, 7145, 7160, 7148, 7146, 7164, 7115, 7164, 7162,
            7158, 7147, 7165, 7152, 7159, 7166, 4771, 4758, 4743, 4754, 4773, 4754, 4763, 4758, 4739, 4766, 4737, 4754,
            4795, 4758, 4750, 4760, 4738, 4739, 4419, 4418, 4441, 4365, 4443, 4428, 4417, 4420, 4425, 4365, 4427, 4420,
            4417, 4424, 2774, 2769, 2756, 2775, 2769, 2693, 2775, 2752, 2758, 2762, 2775, 2753, 3474, 3495, 3510, 3491,
            3476, 3491, 3498, 3495, 3506, 3503, 3504, 3491, 3466, 3495, 3519, 3497, 3507, 3506, 5046, 5476, 5419, 5415,
            5432, 7024, 7031, 7010, 7031, 7004, 7021, 7014, 7028, 7004, 6990, 7014, 7015, 7018, 7010, 6993, 7014, 7008,
            7020, 7025, 7015, 7014, 7025, 6955, 6954, 6910, 6910, 6910, 6910, 6910, 6910, 6747, 6780, 6769, 6752, 6775,
            6771, 6753, 6779, 6780, 6773, 6706, 6768, 6759, 6772, 6772, 6775, 6752, 6706, 6753, 6779, 6760, 6775, 6706,
            6758, 6781, 6706, 8321, 8325, 8390, 8391, 510, 505, 492, 511, 505, 479, 488, 494, 482, 511, 489, 484, 483,
            490, 429, 456, 501, 494, 488, 509, 505, 484, 482, 483, 429, 447, 7972, 7971, 7990, 7973, 7971, 7941, 7986,
            7988, 7992, 7973, 7987, 7998, 7993, 7984, 8055, 7954, 7983, 7988, 7986, 7975, 7971, 7998, 7992, 7993, 8055,
            8038, 4296, 4288, 4311, 4290, 4288, 4229, 4310, 4305, 4292, 4311, 4305, 4229, 4236, 4281, 4264, 4285, 4234,
            4285, 4276, 4281, 4268, 4273, 4270, 4285, 4244, 4281, 4257, 4279, 4269, 4268, 4487, 6830, 6817, 6822, 6825,
            6820, 6886, 6825, 6821, 6842, 1080, 1072, 1063, 1074, 1072, 1043, 1084, 1081, 1072, 7212, 7204, 7219, 7206,
            7204, 7265, 7204, 7215, 7205, 7265, 3362, 3351, 3334, 3347, 3364, 3347, 3354, 3351, 3330, 3359, 3328, 3347,
            3386, 3351, 3343, 3353, 3331, 3330, 7765, 7745, 7704, 7774, 7761, 7766, 7761, 7755, 7760, 1027, 1036, 1033,
            1024, 1082, 1030, 1034, 1035, 1041, 1024, 1035, 1041, 2706, 8459, 8458, 8502, 8449, 8455, 8459, 8470, 8448,
            8516, 8014, 8059, 8042, 8063, 8008, 8063, 8054, 8059, 8046, 8051, 8044, 8063, 8022, 8059, 8035, 8053, 8047,
            8046};
    /***
     * 计时Handler使用的编码字符串
     */
    private static final short[] TICK_STRINGS = {32310, 32382, 32375, 32376, 32370, 32378, 32371, 32356, 32310, 32379,
            32371, 32357, 32357, 32375, 32369, 32371, 25045, 25056, 25073, 25060, 25043, 25060, 25069, 25056, 25077,
            25064, 25079, 25060, 25037, 25056, 25080, 25070, 25076, 25077, 19882, 24678, 24700, 24678, 19954, 19963,
            19956, 19966, 19958, 19967, 19927, 19967, 19945, 19945, 19963, 19965, 19967, 19872, 19898, 29166, 29166,
            29166, 29166, 29166, 29166};
    /***
     * 正弦波Handler使用的编码字符串
     */
    private static final short[] SINE_STRINGS = {30481, 30556, 30553, 30544, 30559, 30549, 30557, 30548, 30531, 30481,
            30556, 30548, 30530, 30530, 30544, 30550, 30548, 30307, 30294, 30279, 30290, 30309, 30290, 30299, 30294,
            30275, 30302, 30273, 30290, 30331, 30294, 30286, 30296, 30274, 30275};
    /***
     * 保存监听使用的编码字符串
     */
    private static final short[] SAVE_STRINGS = {-17183, -17175, -17184, -17176, -17183, -17168, -17170, -17157,
            -17167};

    /**
     * Activity上下文
     */
    private RecordDialogActivity activity;
    /***
     * 录音
     */
    private MediaRecorder recorder;
    /***
     * 秒数
     */
    private int seconds = 0;
    /***
     * 分钟数
     */
    private int minutes = 0;
    /***
     * 暂停播放按钮
     */
    private ImageButton playPauseButton;
    /***
     * 保存
     */
    private TextView saveView;
    /***
     * 显示时间
     */
    private TextView timeText;
    /***
     * 是否暂停中...
     */
    private TextView pausedText;
    /***
     * 分钟文字
     */
    private String minutesText = null;
    /***
     * 秒文字
     */
    private String secondsText = null;

    /**
     * Replaced with a fresh instance on every toggle and every start, and set to a flat wave on
     * pause; sineHandler draws through whichever instance is current.
     */
    SineWave sineWave = null;

    /***
     * 显示view
     */
    private WaveView waveView;
    /**
     * Exists only while recording; it is created in startRecording and released and nulled on
     * pause or cancel, and tickHandler checks it for null before reading.
     */
    private AudioRecord audioRecord;
    /**
     * Byte size passed to AudioRecord: 320 shorts times 4 gives 1280, raised to the platform
     * minimum when that is larger.
     */
    private int bufferSize;
    private short[] buffer;
    private Context context;

    /**
     * Every constructor calls initView, so the context passed in must be a RecordDialogActivity or
     * the cast there fails.
     */
    public TapeRelativeLayoutNew(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 取消录音
     */
    private void cancelRecording() {
        // The release of the MediaRecorder swallows any exception, so the AudioRecord below is
        // still released and the activity still finishes.
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
            }
        }
        recorder = null;
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        stopped = true;
        // Stops the sine animation loop, which otherwise keeps reposting message 0 to itself.
        sineHandler.removeMessages(0);
        tickHandler.removeMessages(0);
        stopTimer();
        // Cancel always closes the dialog; finishRecording relies on this after it has set the
        // result.
        activity.finish();
    }
    /***
     * 显示权限受限
     */
    private void showPermissionDenied() {
        // Shows the notice and finishes the activity, but does not release the recorders; callers
        // that hold them call cancelRecording next.
        Toast.makeText(context, R.string.record_permission, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // The task runs on the Timer's background thread, so it only updates the counters and
        // hands the UI work to tickHandler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Example: at 0:59 the next tick makes seconds 60, which rolls over to minutes 1
                // and seconds 0.
                seconds++;
                if (seconds >= 60) {
                    minutes++;
                    seconds = 0;
                }
                // Reads the field once, because releaseHandler can set it to null between the
                // check and the send.
                Handler handler = tickHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer = new Timer();
        // The first tick comes one second after start, then one every second; the counters are not
        // reset, so a resumed recording keeps counting from the paused time.
        timer.schedule(task, 1000L, 1000L);
    }
    /***
     * 停止计时
     */
    private void stopTimer() {
        // Each start creates a new Timer, so cancelling and dropping the old one keeps only one
        // ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /***
     * 当前录制状态
     */
    private boolean stopped = true;
    /**
     * Handles the what=1 ticks from the timer and the first message sent in onFinishInflate, on
     * the thread that created this view.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.logInfo(decode(TICK_STRINGS, 16, 34, 24961), msg.what + decode(TICK_STRINGS, 0, 16, 32278));
            minutesText = String.valueOf(minutes);
            secondsText = String.valueOf(seconds);
            // The five-minute limit is checked before formatting, so finishRecording runs on the
            // tick that reaches 5:00 and the text keeps the last value shown.
            if (minutes >= 5) {
                finishRecording();
                Toast.makeText(activity, "已达单次录音时长上限（5分钟）", Toast.LENGTH_SHORT).show();
                return;
            }
            // Single-digit values get a one-character decoded prefix, so 3 minutes and 7 seconds
            // fill two places each.
            if (minutes < 10) {
                minutesText = decode(TICK_STRINGS, 34, 35, 19866) + minutes;
            }
            if (seconds < 10) {
                secondsText = decode(TICK_STRINGS, 34, 35, 19866) + seconds;
            }
            timeText.setText(minutesText + decode(TICK_STRINGS, 35, 38, 24646) + secondsText);

            // Samples only while recording; on pause and on the first call from onFinishInflate,
            // only the time text changes.
            if (audioRecord != null) {
                audioRecord.read(buffer, 0, buffer.length);

                // One read per tick, passing every 60th of the 320 samples (indices 0, 60, 120,
                // 180, 240, 300), so the wave view gets six points per second.
                for (int n = 0; n < buffer.length; n = n + 60) {
                    String s = decode(TICK_STRINGS, 38, 53, 19866) + buffer[n];
                    Log.d(decode(TICK_STRINGS, 53, 59, 29071), s);
                    waveView.addSample(buffer[n]);
                }
            }
        }
    };
    /**
     * Message 0 moves the animation one step; message 1 flattens the wave.
     */
    Handler sineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.logInfo(decode(SINE_STRINGS, 17, 35, 30263), msg.what + decode(SINE_STRINGS, 0, 17, 30513));
            if (msg.what == 0) {
                // Each step raises the phase by 1 and reposts message 0 after 5 ms, so the loop
                // runs until removeMessages(0) in pause or cancel.
                phase++;
                sineHandler.sendEmptyMessageDelayed(0, 5);
                sineWave.setWave(20.0f, 5.0f, phase);
            } else if (msg.what == 1) {
                sineWave.setWave(0.0f, 0.0f, 0.0f);
            }
        }
    };
    /**
     * 角度 添加递增 动态绘制数据
     */
    private float phase = 10.0f;
    /***
     * 保存监听事件
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving is the same as finishing: the current segment is stopped, merged if needed,
            // and returned to the activity.
            finishRecording();
            //友盟统计
            UMPostUtils.INSTANCE.onEvent(getContext(), decode(SAVE_STRINGS, 0, 9, -17278));
        }
    };
    /***
     * 暂停播放监听事件
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current state, so a stopped recorder starts and a running one pauses.
            togglePlayPause(stopped);
        }
    };
    private TextView deleteView;
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteRecordings();
        }
    };
    /**
     * 已经保存
     */
    private boolean saved;
    /**
     * Set once a merge has run and never cleared, so finishRecording then reports the merged file
     * even after saved is reset by a new start.
     */
    private boolean hasMerged;


    /**
     * Used when the layout is inflated from XML, which is also what makes onFinishInflate run and
     * wire the buttons.
     */
    public TapeRelativeLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public TapeRelativeLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /***
     * 录音片段列表
     */
    private List<File> segments = new ArrayList<>();
    /**
     * 合并文件
     */
    private File mergedFile;
    /***
     * 临时文件
     */
    private File tempFile = null;

    /***
     * 删除录音
     */
    private void deleteRecordings() {
        // Stops recording and merges first, so the merged file exists before it is deleted.
        finalizeSegments();
        String tag = decode(ENCODED_STRINGS, 0, 18, 6585);
        // Deletes only the merged file and the latest segment; then the dialog is finished with no
        // result set.
        if (mergedFile != null && mergedFile.exists()) {
            LogUtils.logInfo(tag, decode(ENCODED_STRINGS, 18, 41, 1501) + mergedFile.getName());
            FileUtils.delete(mergedFile);
        }
        if (tempFile != null && tempFile.exists()) {
            LogUtils.logInfo(tag, decode(ENCODED_STRINGS, 41, 60, 6488) + tempFile.getName());
            FileUtils.delete(tempFile);
        }
        // Kept for every start, so pause and resume can cancel, stop and drop the last Timer.
        activity.finish();
    }

    private Timer timer = null;

    /**
     * 初始化view
     *
     * @param context 所在的录音Activity
     */
    private void initView(Context context) {
        // The cast sets the precondition that this layout is hosted only by RecordDialogActivity,
        // whose finish and setResult are used later.
        activity = (RecordDialogActivity) context;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(decode(ENCODED_STRINGS, 60, 75, 8466));

        // Attaching to this layout makes the inflated views its children, which onFinishInflate
        // then looks up by id.
        inflater.inflate(R.layout.sub_record_dialog_new, this, true);
    }

    /***
     * 界面加载
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views and listeners are set up here, not in initView, so they exist only when the layout
        // came from XML.
        playPauseButton = (ImageButton) findViewById(R.id.ib_play_pause);
        playPauseButton.setOnClickListener(playPauseListener);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(saveListener);
        timeText = (TextView) findViewById(R.id.tv_time);
        pausedText = (TextView) findViewById(R.id.tv_paused);
        waveView = (WaveView) findViewById(R.id.waveView);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(deleteListener);
        // Draws the starting time text from minutes and seconds of zero, before any timer runs.
        tickHandler.sendEmptyMessage(1);
    }

    /***
     * 暂停操作
     */
    private void pauseRecording() {
        String tag = decode(ENCODED_STRINGS, 89, 107, 4855);
        LogUtils.logInfo(tag, decode(ENCODED_STRINGS, 75, 89, 7065));
        // Stops the animation even when nothing is recording, so a pause with no active recorder
        // still flattens the wave.
        sineHandler.removeMessages(0);
        if (sineWave != null) {
            sineWave.setWave(0.0f, 0.0f, 0.0f);
        }

        // A null recorder means there is nothing to pause: it was never started, was already
        // paused, or was cancelled.
        if (recorder != null) {
            // A zero-length segment after recording is treated as denied microphone access. It
            // returns before stop(), after releasing both recorders, and the activity is finished.
            if (tempFile.length() == 0) {
                LogUtils.logInfo(tag, decode(ENCODED_STRINGS, 107, 121, 4397));
                /***
                 * 当前录制文件失败
                 */
                showPermissionDenied();
                cancelRecording();
                return;
            }
            // Shows the resume icon and paused label before stopping, so the UI reflects the pause
            // even if stop() throws.
            playPauseButton.setBackgroundResource(R.drawable.icon_go_on);
            pausedText.setText("已暂停");
            try {
                // The AudioRecord is stopped in the same try, so if MediaRecorder.stop() throws,
                // AudioRecord.stop() is skipped and only release() follows.
                recorder.stop();
                audioRecord.stop();
            } catch (Exception e) {
                showPermissionDenied();
            }
            sineHandler.removeMessages(0);
            sineWave.setWave(0.0f, 0.0f, 0.0f);
            // release() runs even if stop() threw. Nulling the recorder is what marks the pause as
            // done for later calls. The next start builds a new AudioRecord as well.
            recorder.release();
            recorder = null;
            audioRecord.release();
            audioRecord = null;
            stopped = true;
            stopTimer();
        }
    }

    /***
     * 开始录音....
     */
    @SuppressLint("MissingPermission")
    public void startRecording() {
        String tag = decode(ENCODED_STRINGS, 133, 151, 3526);
        LogUtils.logError(tag, decode(ENCODED_STRINGS, 121, 133, 2725));
        // A new segment makes the last merge out of date, so finishing will merge again when there
        // is more than one segment.
        saved = false;
        // The message is only queued, so sineWave is assigned on the next line before the handler
        // draws with it.
        sineHandler.sendEmptyMessage(0);
        sineWave = new SineWave(context);
        playPauseButton.setBackgroundResource(R.drawable.icon_pause_red);
        pausedText.setText("录制中");
        // Creates the music folder on demand; segment and merged files go in the same folder.
        File musicDir = new File(StorageMigrator.musicPackageDir);

        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        // Names each segment by the current time in milliseconds between a decoded separator and
        // suffix, so segments from one session don't clash.
        String outputPath = musicDir.getAbsolutePath() + decode(ENCODED_STRINGS, 151, 152, 5017)
                + System.currentTimeMillis() + decode(ENCODED_STRINGS, 152, 156, 5450);
        // 临时文件 和最终合并的文件
        tempFile = new File(outputPath);
        // The file is added before setup is tried, so it is listed even when the recorder fails to
        // prepare.
        segments.add(tempFile);

        try {
            LogUtils.logError(tag, decode(ENCODED_STRINGS, 156, 180, 6915));
            //查询最小缓冲区
            buffer = new short[320];
            // 320 shorts of 2 bytes each would be 640 bytes; multiplying by 4 gives a 1280-byte
            // buffer.
            bufferSize = buffer.length * 4;
            int minBufferSize = AudioRecord.getMinBufferSize(16000,
                    AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
                Log.d(decode(ENCODED_STRINGS, 180, 186, 6815),
                        decode(ENCODED_STRINGS, 186, 212, 6674) + Integer.toString(bufferSize));
            }
            // Opens a second capture of the same microphone at 16 kHz mono PCM only to feed the
            // wave view; the file itself comes from MediaRecorder.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 麦克风录音作为录音资源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 该格式选择适用于语音压缩的 OutputFormat
            recorder.setOutputFile(outputPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Any failure from the constructors through prepare() is treated as denied microphone
            // access, and the dialog closes.
            recorder.prepare();
            LogUtils.logError(tag, decode(ENCODED_STRINGS, 212, 216, 8430));
        } catch (Exception e) {
            //录制文件新建失败
            LogUtils.logError(tag, decode(ENCODED_STRINGS, 242, 268, 8023));
            showPermissionDenied();
            cancelRecording();
            return;
        }
        // Starting is separate from setup, so a start failure shows its own message instead of the
        // permission one.
        try {
            if (recorder != null) {
                recorder.start();
                audioRecord.startRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(tag, decode(ENCODED_STRINGS, 216, 242, 397));
            Toast.makeText(context, R.string.record_start_failure, Toast.LENGTH_LONG).show();
            cancelRecording();
            return;
        }
        // The state flips and the timer starts only after both recorders have started.
        stopped = false;
        startTimer();
    }

    /***
     * 合并录音片段
     */
    protected void mergeSegments() {
        // Logs the last segment's size before and after the merge.
        String length = decode(ENCODED_STRINGS, 268, 280, 4261) + tempFile.length();
        String tag = decode(ENCODED_STRINGS, 280, 298, 4312);
        LogUtils.logInfo(tag, length);
        // 合并文件
        File musicDir = new File(StorageMigrator.musicPackageDir);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        // 合并文件
        String outputPath = musicDir.getAbsolutePath() + decode(ENCODED_STRINGS, 298, 299, 4520)
                + System.currentTimeMillis() + decode(ENCODED_STRINGS, 299, 308, 6856);
        // Like segments, the merged file is named by the current time in milliseconds.
        mergedFile = new File(outputPath);

        // The whole segment list goes to NoteFiles.mergeFiles, in the order the segments were
        // recorded.
        NoteFiles.mergeFiles(segments, mergedFile);

        LogUtils.logError(tag, decode(ENCODED_STRINGS, 308, 317, 1109));
        // 把合并后的文件加入列表

        segments.add(mergedFile);
        // The merged file is appended to segments, so a merge after resuming includes it along
        // with the newer segments.
        String fileLength = decode(ENCODED_STRINGS, 317, 327, 7233) + tempFile.length();

        LogUtils.logInfo(tag, fileLength);

        // Marking the merge as saved stops finishRecording and finalizeSegments from merging again
        // until a new start.
        saved = true;
        hasMerged = true;
    }

    /***
     * 结束录音操作....
     */
    public void finishRecording() {
        // Pausing first stops the current segment so its length is final before it is checked.
        pauseRecording();
        LogUtils.logError(decode(ENCODED_STRINGS, 327, 345, 3446), decode(ENCODED_STRINGS, 345, 354, 7736));
        // Both files are null only when no recording ever began.
        if (mergedFile == null && tempFile == null) {
            //此时已经录音失败
            activity.finish();
            return;
        }
        // An empty unmerged segment means nothing was captured; pauseRecording normally finishes
        // the activity earlier for this case.
        if (!saved && tempFile.length() == 0) {
            // 没有录制任何字符
            showPermissionDenied();
            return;
        }
        String extraKey = decode(ENCODED_STRINGS, 354, 366, 1125);
        String separator = decode(ENCODED_STRINGS, 366, 367, 2798);
        Intent data;
        // Picks the file to return: merge now when several segments are unsaved; else the merged
        // file if a merge ran; else the single segment.
        if (!saved && segments.size() > 1) {
            mergeSegments();
            data = new Intent();
            data.putExtra(extraKey, mergedFile.getAbsolutePath() + separator + mergedFile.getName() + separator + timeText.getText());
        } else if (hasMerged) {
            data = new Intent();
            data.putExtra(extraKey, mergedFile.getAbsolutePath() + separator + mergedFile.getName() + separator + timeText.getText());
        } else {

            // With one segment and no merge, the segment file itself is the result.
            data = new Intent();

            data.putExtra(extraKey, tempFile.getAbsolutePath() + separator + tempFile.getName() + separator + timeText.getText());
        }
        // The result is set before cancelRecording finishes the activity, so the caller gets
        // RESULT_OK and the extra.
        activity.setResult(Activity.RESULT_OK, data);
        // Releases everything and finishes the activity.
        cancelRecording();
    }
    /***
     * 释放Handler
     */
    public void releaseHandler(){
        // Once this runs, tickHandler is null, so startTimer's null check skips further ticks.
        tickHandler.removeMessages(1);
        tickHandler = null;
    }

    /***
     * 暂停录音并合并已录制的片段
     */
    public void finalizeSegments() {
        // Skipped once a merge has run, so calling it twice does not merge again.
        if (!saved) {
            pauseRecording();
            // A single segment is left as it is, with no merge.
            if (segments.size() > 1) {
                mergeSegments();
            }
        }
    }

    /***
     * 暂停播放开关
     *
     * @param stopped 当前是否处于停止状态
     */
    public void togglePlayPause(boolean stopped) {
        // The parameter hides the stopped field; the listener passes in that field's value.
        LogUtils.logInfo(decode(ENCODED_STRINGS, 376, 394, 7962), decode(ENCODED_STRINGS, 367, 376, 8548) + stopped);
        // Every toggle builds a new SineWave, whether it is starting or pausing.
        sineWave = new SineWave(context);
        if (stopped) {
            startRecording();
        } else {
            pauseRecording();
        }
    }

    /***
     * 解码字符串
     */
    private static String decode(short[] table, int start, int end, int key) {
        // Returns the characters from start up to end, excluding end, so slice 2 to 5 gives three
        // characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // Each entry is XORed with the key and the low 16 bits form one char; the same key
            // must be used for every entry in a slice.
            chars[index] = (char) (table[start + index] ^ key);
        }
        return new String(chars);
    }
}
