/*
 * Runs the main note list screen. It loads notes from NoteDao filtered by a search keyword, shows
 * them in a RecyclerView, and lets the user switch into an edit mode for multi-select delete and
 * pin, or into a search mode. The same infoList object is shared with RecyclerAdapter, and
 * refreshList refills it in place, so every reload goes through that one list. initData reads
 * fields that initViews assigns (refreshLayout, recyclerView, permissionHelper, popMenu's
 * aboutItem), so initViews must run first. A launch intent can start a full-screen video or
 * daily-dialog flow, and a first-run guide tour chains through five steps.
 */
package com.zenvivel.note.activity;

import feedback.FeedbackHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import api.fullvideo.FullVideo_API_TT;

import com.zenvivel.note.adapter.RecyclerAdapter;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.PopMenuMoreItem;
import com.zenvivel.note.guideview.GuideBuilder;
import com.zenvivel.note.guideview.GuideController;
import com.zenvivel.note.guideview.GuideDismissListener;
import com.zenvivel.note.service.BackUPWorker;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.DialogHelper;
import com.zenvivel.note.utils.KeyboardUtils;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.PopMenuWindow;
import com.zenvivel.note.utils.StorageMigrator;
import com.zenvivel.note.utils.StoragePermissionHelper;
import com.zenvivel.toutiaolibrary.TT_FullVideo;
import com.zenvivel.toutiaolibrary.util.SplashCardManager;
import com.zenvivel.toutiaolibrary.util.SplashClickEyeManager;
import com.zenvivel.toutiaolibrary.util.SplashClickEyeUtils;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelverix.body.About;

import guidetip.GuideTipView;
import guidetip.MenuTipView;
import guidetip.PasswordTipView;
import guidetip.LongPressTipView;
import guidetip.DeleteTipView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adgate.ConfigGate;
import dialog.ActionDialog;

/**
 * Acts as its own click listener. initViews registers it on the toolbar images, the fab, the
 * cancel text and both bottom action texts, and onClick dispatches on view id.
 */
public class MainActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Starts empty, then initData replaces it with the DAO result and hands that same object to
     * the adapter. After that it is only cleared and refilled, never reassigned, so the adapter
     * keeps seeing current rows.
     */
    private List<Info> infoList = new ArrayList<>();

    /**
     * Toolbar and edit-mode images, all assigned in initViews and shown or hidden by setEditMode
     * and setSearchMode.
     */
    private ImageView menuImg,searchImg,deleteImg,deleteBackImg;

    private SwipeRefreshLayout refreshLayout;
    private ImageView gifImageView;
    private TextView titleText;

    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private FloatingActionButton fab;

    /**
     * Written only in onResume and onPause. The full-screen video listener reads it so the cached
     * video is shown only while this screen is in the foreground.
     */
    private boolean isResumed;
    /**
     * Mode flags. setEditMode and setSearchMode return early when asked for the current value, so
     * repeated calls do not redo view changes.
     */
    private boolean editMode;
    private boolean searchMode;
    private PopMenuWindow popMenu;
    /**
     * Kept as a field so setAboutTitle can reset this item's text after the menu list has been
     * built.
     */
    private PopMenuMoreItem aboutItem;

    private AppCompatEditText searchEdit;
    private TextView cancelText;
    private TextView deleteText;
    private TextView pinTopText;
    private ConstraintLayout deleteLayout;
    private View bottomView;
    private AppBarLayout appBarLayout;
    /**
     * Filter for refreshReceiver, built from a decoded action string. initViews registers the
     * receiver with it, and onDestroy unregisters it.
     */
    private IntentFilter intentFilter = new IntentFilter(decodeString(0, 17, 5652));

    /**
     * Shared lookup table for the outer decodeString. Each call reads one slice of it, chosen by a
     * start and end index, and XORs that slice with its own key.
     */
    private static short[] encodedChars = new short[]{5754, 5755, 5728, 5745, 5707, 5753, 5749, 5757, 5754, 5707, 5734, 5745, 5746, 5734, 5745, 5735, 5756, 45, 45, 45, 45, 25, 25, 48, 48, 7043, 7119, 7116, 7118, 7110, 7128, 7133, 6999, 6979, 6978, 7001, 4723, 4735, 4720, 4715, 4735, 4722, 6236, 6227, 6216, 6217, 6222, 6245, 6232, 6235, 6233, 6225, 6223, 6218, 6245, 6218, 6229, 6218, 6245, 6217, 6226, 6229, 6221, 6657, 6677, 6676, 6671, 6719, 6658, 6657, 6659, 6667, 6677, 6672, 6719, 6670, 6677, 6669, 8662, 8667, 8658, 8647, 1066, 1065, 1060, 1086, 1087, 1044, 1080, 1059, 1060, 1084, 1308, 1286, 1318, 1309, 1306, 1282, 1341, 1300, 1305, 1299, 1318, 1285, 1305, 1300, 1286, 1309, 7788, 7777, 7788, 7788, 7776, 7782, 7783, 7780, 7781, -26242, -26252, -26249, -26263, -26257, -26244, -26242, -28783, -28795, -28776, -28775, -28797, -28793, -28778, -28784, -28782, -28760, -28778, -28781, -28781, -28760, -28780, -28773, -28770, -28780, -28772, -28371, -28383, -28381, -28320, -28374, -28383, -28358, -28383, -28383, -28382, -28355, -28320, -28384, -28383, -28358, -28373, -28320, -28369, -28371, -28358, -28377, -28360, -28377, -28358, -28361, -28320, -28416, -28383, -28358, -28373, -28401, -28371, -28358, -28377, -28360, -28377, -28358, -28361, -28320, -28376, -28382, -28369, -28375, -16877, -16878, -16887, -16872, -16820};

    /** The first backup folder checkBackup looks at; BackUPActivity and BackUPWorker share it. */
    public static File backupWorkDir() {
        // Both folders join StorageMigrator.documentsAltAppDir with the same decoded subfolder and
        // separator. They differ only in the decoded last segment.
        return new File(StorageMigrator.documentsAltAppDir + decodeString(25, 32, 7085) + File.separator + decodeString(32, 36, 6966));
    }

    /** The second backup folder checkBackup looks at. */
    public static File backupArchiveDir() {
        return new File(StorageMigrator.documentsAltAppDir + decodeString(25, 32, 7085) + File.separator + decodeString(36, 42, 4638));
    }

    /**
     * Builds a string of length end - start, where each char is the table entry at start + i XOR
     * key. When start equals end the result is empty. An end past the table throws
     * ArrayIndexOutOfBoundsException, and an end below start throws NegativeArraySizeException.
     * Example: decodeString(0, 17, 5652) reads entries 0 to 16 and returns 17 chars.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Reloads the list from the DAO on any broadcast that matches intentFilter, using the current
     * keyword.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Notes checked while in edit mode. onItemSelect adds and removes entries, setEditMode clears
     * it on every mode change, and the pin action clears it after updating. Removal relies on Info
     * equality.
     */
    protected List<Info> selectedInfos = new ArrayList<>();
    /**
     * Search text sent to NoteDao.searchByKeyword and RecyclerAdapter.setKeyword. The Enter key
     * sets it, and leaving search mode resets it to empty.
     */
    private String keyword = "";

    /**
     * Set from a boolean extra only when the intent is non-null. A null intent leaves the previous
     * value in place.
     */
    private boolean launchFromIntent;
    /**
     * Its formatted output goes through Long.parseLong in showDailyDialog and its onShown
     * callback. The pattern must therefore produce digits only, or a NumberFormatException
     * follows.
     */
    private DateFormat dateFormat =new SimpleDateFormat(decodeString(17, 25, 84));
    private StoragePermissionHelper permissionHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Loads the title and list, attaches the adapter's listeners, sets the layout manager (which
     * also attaches the adapter), checks for backups, runs the launch-intent flow, and finally
     * queues data migration.
     */
    @Override
    protected void initData() {
        setupTitle();

        // This result becomes the list object shared with the adapter created below.
        infoList = NoteDao.getInstance(getApplicationContext()).searchByKeyword(keyword);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // Uses the application context and the same infoList instance that refreshList later
        // mutates.
        adapter = new RecyclerAdapter(getApplicationContext(), infoList);
        adapter.setOnRecyclerClickListener(new RecyclerAdapter.OnRecyclerItemClickListener() {
            // This listener's own table, which shadows the outer field. The decodeString inside
            // this class reads only this array.
            private final short[] encodedChars = {7755, 7745, 7746, 7772, 7770, 7753, 7755, 5282, 5294, 5292, 5359, 5285, 5294,
                    5301, 5294, 5294, 5293, 5298, 5359, 5295, 5294, 5301, 5284, 5359, 5280, 5282, 5301, 5288, 5303,
                    5288, 5301, 5304, 5359, 5263, 5294, 5301, 5284, 5248, 5282, 5301, 5288, 5303, 5288, 5301, 5304,
                    5359, 5258, 5252, 5272, 5270, 5262, 5267, 5253, 702, 703, 676, 693, 672, 689, 695, 693, 7385, 7380};

            @Override
            public void onItemClick(int index, View view) {
                // Only type 273 (NoteActivity, also given the current keyword) and type 546
                // (TaskActivity) set a target class. Any other type leaves the intent with no
                // class set.
                Info info = infoList.get(index);
                Intent intent = new Intent();
                switch (info.getType()) {
                    case 273:
                        intent.setClass(MainActivity.this, NoteActivity.class);
                        intent.putExtra(decodeString(7, 53, 5313), keyword);
                        break;
                    case 546:
                        intent.setClass(MainActivity.this, TaskActivity.class);
                        break;
                    default:
                        break;
                }

                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(53, 61, 720));
                // The id is read again from infoList at the same index, so it matches the info
                // used for the switch above.
                String id = infoList.get(index).getId();//获取当前选区id
                intent.putExtra(decodeString(61, 63, 7344), id);//传递id
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int index, View view) {
                // setEditMode clears selectedInfos only when the mode actually changes. A long
                // press while already in edit mode keeps the current selection.
                setEditMode(true);
                deleteText.setEnabled(false);
                pinTopText.setEnabled(false);
                // Checking the pressed row reports it as a tap does, which enables delete and pin.
                adapter.onItemChecked(index, true);
            }

            @Override
            public void onItemSelect(int index, View view) {
                // By this point the adapter has already flipped isSelect, so the flag gives the
                // new state. Example: checking a row turns it true, and the info is added.
                Info info = infoList.get(index);
                boolean isSelect = info.isSelect();
                if (isSelect) {
                    selectedInfos.add(info);
                } else {
                    selectedInfos.remove(info);
                }
                if (selectedInfos.size() > 0) {
                    deleteText.setEnabled(true);
                    // Queried again on every selection change, so the pin limit always uses the
                    // current count of pinned records.
                    List<Info> topInfos = NoteDao.getInstance(MainActivity.this).queryPinned();
                    int haveTop = 0;
                    int haveNoTop = 0;
                    int noTopSize = 0;
                    // Scans the selection once. haveTop and haveNoTop are 0 or 1 flags, and
                    // noTopSize counts unpinned notes, since only those would add to the pinned
                    // total.
                    for (int i = 0; i < selectedInfos.size(); i ++) {
                        int isTop = selectedInfos.get(i).getIsTop();
                        if (isTop == 1) {
                            haveTop = 1;
                        } else {
                            haveNoTop = 1;
                            noTopSize ++;
                        }
                    }
                    // A mixed selection is labelled 置顶 (pin). Example: one pinned and one unpinned
                    // note give haveTop 1, haveNoTop 1, noTopSize 1. The label text matters
                    // because onClick reads it to choose between pinning and unpinning.
                    if (haveTop != 0 && haveNoTop != 0) {
                        pinTopText.setText("置顶");
                        pinTopText.setEnabled(true);
                    } else if (haveTop == 0 && haveNoTop != 0){
                        pinTopText.setText("置顶");
                        pinTopText.setEnabled(true);
                    } else if (haveTop != 0 && haveNoTop == 0){
                        pinTopText.setText("取消置顶");
                        pinTopText.setEnabled(true);
                    }
                    // The pin limit check runs after the label branch and overrides the enabled
                    // state set there. Example: 3 records already returned by queryPinned plus
                    // 3 selected unpinned notes gives 6 > 5, so pinning is disabled and the toast
                    // shows. With 2 unpinned notes selected, 3 + 2 = 5 and pinning stays enabled.
                    if (topInfos.size() + noTopSize > 5) {
                        pinTopText.setEnabled(false);
                        Toast.makeText(MainActivity.this, "最多可置顶5篇笔记", Toast.LENGTH_SHORT).show();
                    } else {
                        pinTopText.setEnabled(true);
                    }
                } else {
                    // With nothing selected both actions are disabled and the pin limit is not
                    // checked.
                    deleteText.setEnabled(false);
                    pinTopText.setEnabled(false);
                }
            }

            @Override
            public void onTopClick(int index, View view, boolean isChecked) {
                if (!isChecked) {
                    List<Info> topInfos = NoteDao.getInstance(MainActivity.this).queryPinned();
                    if (topInfos.size() >= 5) {
                        Toast.makeText(MainActivity.this, "最多可置顶5篇笔记", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 7, 7736));
                String id = infoList.get(index).getId();
                // Writes the opposite of isChecked, then reloads. Because the reload can reorder
                // rows, the loop below finds the note again by id.
                NoteDao.getInstance(MainActivity.this).updatePinState(id, !isChecked);
                refreshList();
                // Defaults to 0, so if the id is not found after the reload, row 0 is the one
                // checked.
                int position = 0;
                for (int i =0;i<infoList.size();i++){
                    if (infoList.get(i).getId().equals(id)) {
                        position = i;
                        break;
                    }
                }
                // Marks the note checked at its new position after the pin change.
                adapter.onItemChecked(position,true);
            }

            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }

        });

        // Picks grid or linear from the saved index and attaches the adapter. It must run after
        // the adapter is created above.
        setupLayoutManager();
        checkBackup();
        handleIntent(getIntent());

        // Handler() binds to this thread's looper, so migration runs in a later message on the UI
        // thread, after initData returns.
        new Handler().post(() -> StorageMigrator.migrateLegacyData(MainActivity.this));
    }

    /**
     * Needs storage permission and does nothing without it. Once the backup-checked flag is set,
     * every later call queues an automatic backup. Before that, it scans the two backup folders
     * and may offer to open BackUPActivity.
     */
    private void checkBackup() {
        if (!permissionHelper.checkPermission()) {
            return;
        }

        if (AppPrefs.isBackupChecked(this)) {
            // Backup-checked path: queue a one-time automatic backup via WorkManager, tagged with
            // BackUPWorker.TYPE_AUTO_BACKUP in its input data.
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(63, 78, 6752));
            // The request is built first so its id can be observed before it is enqueued. The
            // observer is tied to this activity's lifecycle.
            final WorkRequest request = new OneTimeWorkRequest.Builder(BackUPWorker.class)
                    .setInputData(new Data.Builder().putInt(decodeString(78, 82, 8610), BackUPWorker.TYPE_AUTO_BACKUP).build())
                    .build();
            WorkManager.getInstance(MainActivity.this).getWorkInfoByIdLiveData(request.getId()).observe(MainActivity.this, new Observer<WorkInfo>() {
                private final short[] encodedChars = {9497, 9498, 9496, 9488, 9486, 9483};

                @Override
                public void onChanged(WorkInfo workInfo) {
                    switch (workInfo.getState()) {
                        case SUCCEEDED:
                            Log.e(decodeString(0, 6, 9563), "成功");
                            break;
                        case FAILED:
                            Log.e(decodeString(0, 6, 9563), "失败");
                            break;
                        case RUNNING:
                            Log.e(decodeString(0, 6, 9563), "正在备份");
                            break;
                        case CANCELLED:
                            Log.e(decodeString(0, 6, 9563), "取消");
                            break;
                        case ENQUEUED:
                            Log.e(decodeString(0, 6, 9563), "任务入队");
                            break;
                        default:
                            break;
                    }
                }

                private String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
            // Enqueued after the observer is attached, so the observer can see the state from the
            // first one WorkManager reports.
            WorkManager.getInstance(this).enqueue(request);
        } else {
            // Both folders come from the static helpers that BackUPActivity and BackUPWorker also
            // use.
            File workDir = backupWorkDir();
            File archiveDir = backupArchiveDir();

            // Traced cases: a work folder with files keeps true. An empty work folder with no
            // archive folder sets false. An empty work folder beside an archive folder with files
            // keeps true. A missing work folder with an archive folder that has files keeps true.
            // Neither folder existing sets false.
            boolean hasBackup = true;
            // When both folders exist and are empty, or only archiveDir exists and is empty, the
            // method returns here. It never reaches setBackupChecked in that case.
            if (workDir.exists()) {
                if (workDir.listFiles().length <= 0 && archiveDir.exists()) {
                    if (archiveDir.listFiles().length <= 0) {
                        return;
                    }
                } else if (workDir.listFiles().length <= 0) {
                    hasBackup = false;
                }
            } else if (archiveDir.exists()) {
                if (archiveDir.listFiles().length <= 0) {
                    return;
                }
            } else {
                hasBackup = false;
            }

            // Only asks the user. Confirming dismisses the dialog and opens BackUPActivity, and
            // cancelling just dismisses it.
            if (hasBackup) {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(42, 63, 6202));
                DialogHelper.showConfirmDialog(MainActivity.this, "恢复备份", "检测到有过去的便签备份文件，是否查看备份文件？", new DialogHelper.DialogCallback() {
                    // This callback's own table, read by its own decodeString for the analytics
                    // event on confirm.
                    private final short[] encodedChars = {154, 153, 155, 147, 141, 136, 167, 136, 151, 136, 167, 155, 144,
                            157, 155, 147, 167, 155, 148, 145, 155, 147};

                    @Override
                    public void onConfirm() {
                        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 22, 248));
                        DialogHelper.dismissDialog();
                        Intent intent = new Intent(getApplicationContext(), BackUPActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        DialogHelper.dismissDialog();
                    }

                    private String decodeString(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encodedChars[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }

            // Reached whether or not a backup was found, except on the early returns above. Once
            // set, the next call takes the WorkManager branch.
            AppPrefs.setBackupChecked(this, Boolean.TRUE);
        }
    }

    /**
     * Does nothing while muted. Otherwise it either shows the dialog or arms it for a later call.
     * It is called from handleIntent, and from the video listener when the video closes or fails.
     */
    private void showDailyDialog() {
        if (!AppPrefs.isDailyDialogMuted(getApplicationContext())) {
            // Holds the numeric form of the formatted time saved by onShown, or 0 if never saved.
            // Example: a saved value of 5 and a current value of 6 lets the dialog show, while a
            // current value of 5 does not.
            long preTime = AppPrefs.getDailyDialogTime(getApplicationContext());
            Date date = new Date(System.currentTimeMillis());
            String currentTime = dateFormat.format(date);
            // The dialog shows when it is armed and either nothing has been stored yet (0) or
            // the current formatted time is greater than the stored one. Unarmed, the
            // call only turns it on, so the dialog can first appear on a later call.
            if (AppPrefs.isDailyDialogArmed(getApplicationContext()) && (preTime == 0 || Long.parseLong(currentTime) > preTime)) {
                new ActionDialog(this, new ActionDialog.ActionCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirm and close both set the mute, which suppresses this dialog on
                        // every later call. The checkbox sets the mute to its own state.
                        AppPrefs.setDailyDialogMuted(getApplicationContext(), true);
                    }

                    @Override
                    public void onShown() {
                        // Saves the time at the moment of showing, so the next show needs a
                        // strictly larger formatted value.
                        String time = dateFormat.format(new Date(System.currentTimeMillis()));
                        AppPrefs.setDailyDialogTime(getApplicationContext(), Long.parseLong(time));
                    }

                    @Override
                    public void onClose() {
                        AppPrefs.setDailyDialogMuted(getApplicationContext(), true);
                    }

                    @Override
                    public void onCheckedChanged(boolean isSelect) {
                        AppPrefs.setDailyDialogMuted(getApplicationContext(), isSelect);
                    }
                }).showDialog();
            } else {
                // Also reached when armed but the time has not advanced. In that case it rewrites
                // true with no other effect.
                AppPrefs.setDailyDialogArmed(getApplicationContext(), true);
            }
        }
    }

    /**
     * Only delegates to setAboutTitle, which needs aboutItem, so initViews must have built the
     * menu first.
     */
    private void setupTitle() {
        setAboutTitle();
    }

    /**
     * Runs a search when the Enter key reaches the search field. Returning true for Enter keeps
     * the key from the field, and any other key passes through by returning false.
     */
    private void setupSearchListener() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            private final short[] encodedChars = {20265, 20259, 20281, 20256, 20280, 20267, 20265};

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 7, 20314));
                    // Trimmed, so input made only of spaces searches with an empty keyword.
                    keyword = searchEdit.getText().toString().trim();
                    refreshList();
                    KeyboardUtils.hideKeyboard(MainActivity.this, searchEdit);
                    return true;
                }
                return false;
            }

            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Tries the in-activity splash card first. Only when that cannot show does it try the
     * click-eye view in the content root, and if neither applies it shows nothing.
     */
    private void showSplashAd() {
        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
            SplashCardManager.getInstance().showInnerActivitySplashCard(this);
        } else if (SplashClickEyeManager.getInstance().isSupportSplashClickEye()) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            SplashClickEyeUtils.showSplashClickEyeData(viewGroup);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.main_toolbar;
    }

    /**
     * Creates the permission helper, registers the refresh receiver, looks up views, builds the
     * popup menu, and attaches click listeners. It also starts the guide tour if it has not been
     * completed.
     */
    @Override
    protected void initViews() {
        // Supplies an empty result callback, so a permission result triggers nothing here.
        // checkBackup only reads checkPermission.
        permissionHelper = new StoragePermissionHelper(this, (granted, shouldShowRationale) -> {

        });

        // Registered here and unregistered in onDestroy. Each creation of this activity registers
        // once.
        registerReceiver(refreshReceiver, intentFilter);

        appBarLayout = findViewById(R.id.main_appbar);
        menuImg = findViewById(R.id.menu_img);
        deleteImg = findViewById(R.id.delete_img);
        deleteBackImg = findViewById(R.id.delete_back);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        titleText = findViewById(R.id.tv_main_title);
        gifImageView = findViewById(R.id.gifimageview);
        fab = findViewById(R.id.fab);
        searchImg = findViewById(R.id.search_img);
        searchEdit = findViewById(R.id.et_search);
        cancelText = findViewById(R.id.tv_cancel);
        deleteLayout = findViewById(R.id.layout_delete);
        deleteText = findViewById(R.id.tv_delete);
        pinTopText = findViewById(R.id.tv_pin_top_top);
        bottomView = findViewById(R.id.view_bottom);

        // Item ids 0 to 6 here must match the cases in onItemSelected, and list position 2 must
        // stay the password item because showMenuGuide targets getItemView(2).
        popMenu = new PopMenuWindow(this);
        ArrayList<PopMenuMoreItem> popMenuItems = new ArrayList<>();
        popMenuItems.add(new PopMenuMoreItem(0, R.drawable.ic_right_arrow, getString(R.string.show_list_mode)));
        popMenuItems.add(new PopMenuMoreItem(1, R.drawable.ic_right_arrow, getString(R.string.backup)));
        popMenuItems.add(new PopMenuMoreItem(2, R.drawable.ic_right_arrow, getString(R.string.password_set)));
        popMenuItems.add(new PopMenuMoreItem(3, R.drawable.ic_right_arrow, getString(R.string.recycle)));
        popMenuItems.add(new PopMenuMoreItem(4, R.drawable.ic_right_arrow, getString(R.string.feedback)));
        aboutItem = new PopMenuMoreItem(5, R.drawable.ic_right_arrow, getString(R.string.about));
        popMenuItems.add(aboutItem);
        popMenuItems.add(new PopMenuMoreItem(6, R.drawable.ic_right_arrow, getString(R.string.new_task)));
        popMenu.setItems(popMenuItems);
        popMenu.setOnItemSelectedListener(new PopMenuWindow.ItemSelectedListener() {
            // This listener's own table, sliced by its decodeString for event names and the
            // feedback argument.
            private final short[] encodedChars = {7906, 7905, 7916, 7926, 7927, 7900, 7904, 7919, 7914, 7904, 7912, 9969, 9970,
                    9970, 9971, 9973, 9974, 9972, 9980, 9889, 9889, 9889, 9943, 9894, 9893, 9889, 9913, 9972, 9976,
                    9978, 3732, 3730, 3713, 3731, 3720, 3775, 3714, 3721, 3726, 3775, 3715, 3724, 3721, 3715, 3723};

            @Override
            public void onItemSelected(View itemView, PopMenuMoreItem item, int position) {
                // These cases match the ids 0 to 6 given to the menu items in initViews.
                switch (item.getId()) {
                    case 0:
                        // Toggles between 0 and 1. Any value other than 0 becomes 0. Example: 0
                        // becomes 1, and the rebuild then switches from a two-column grid to a
                        // linear list.
                        int index = AppPrefs.getLayoutIndex(getApplicationContext());
                        if (index == 0) {
                            AppPrefs.setLayoutIndex(getApplicationContext(), 1);
                        } else {
                            AppPrefs.setLayoutIndex(getApplicationContext(), 0);
                        }
                        setupLayoutManager();
                        break;

                    case 1:
                        Intent intent = new Intent(getApplicationContext(), BackUPActivity.class);
                        startActivity(intent);
                        break;

                    case 2:
                        // AppPrefs.getPassword decides the dialog title: an empty title when it
                        // returns nothing, "修改密码" otherwise.
                        String password = AppPrefs.getPassword(MainActivity.this);
                        // Passed to DialogHelper.showSetPasswordDialog. The confirm callback is
                        // empty, and cancel only dismisses the dialog.
                        String title = "";
                        if (!TextUtils.isEmpty(password)) {
                            title = "修改密码";
                        }
                        DialogHelper.showSetPasswordDialog(MainActivity.this, title, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                DialogHelper.dismissDialog();
                            }
                        });
                        break;

                    case 3:
                        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(30, 45, 3808));
                        startActivity(new Intent(getApplicationContext(), RecycleActivity.class));
                        break;

                    case 5:
                        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 11, 7811));
                        About.getInstance(getApplicationContext()).jumpAboutActivity();
                        break;

                    case 4:
                        // The case order does not matter. Each case matches only its own item id,
                        // so 4 opens feedback and 5 opens About.
                        FeedbackHelper.INSTANCE.openFeedback(getApplicationContext(), decodeString(11, 30, 9879), "意见反馈");
                        break;

                    case 6:
                        startActivity(new Intent(getApplicationContext(), TaskActivity.class));
                        break;

                    default:
                        break;
                }
            }

            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }

        });
        menuImg.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
        deleteBackImg.setOnClickListener(this);
        fab.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        pinTopText.setOnClickListener(this);

        setupSearchListener();

        // The tour runs on each launch until showDeleteGuide saves the flag. Posting to searchImg
        // delays it until after initViews returns, so the target view can be attached first.
        if (!AppPrefs.isGuideShown(this)) {
            searchImg.post(this::showSearchGuide);
        }
    }

    /**
     * Logs an analytics event each time, then resets the About item's text from its string
     * resource.
     */
    private void setAboutTitle() {
        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(82, 92, 1099));
        aboutItem.setText(getResources().getString(R.string.about));
    }

    /**
     * Clears and refills the shared list rather than replacing it, which keeps the adapter's
     * reference valid. It also stops the swipe spinner when a swipe started the reload. The swipe
     * listener, the receiver, search, pinning and deletion all call it.
     */
    private void refreshList() {
        infoList.clear();
        infoList.addAll(NoteDao.getInstance(getApplicationContext()).searchByKeyword(keyword));
        adapter.setKeyword(keyword);
        adapter.notifyDataSetChanged();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Turns the adapter's selection UI on or off and swaps the toolbar and bottom bar. On
     * entering, it disables swipe-to-refresh and shows the cancel text and delete bar. On leaving,
     * it restores the normal toolbar and fab.
     */
    private void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;
        adapter.setSelectMode(editMode);

        if (editMode) {
            refreshLayout.setEnabled(false);
            searchEdit.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText(getString(R.string.cancle));
            searchImg.setVisibility(View.GONE);
            menuImg.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.edit));
            deleteBackImg.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);


        } else {
            refreshLayout.setEnabled(true);
            searchEdit.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            searchImg.setVisibility(View.VISIBLE);
            menuImg.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.note));
            deleteBackImg.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
        // Runs on every real mode change, so entering or leaving edit mode always starts from an
        // empty selection.
        selectedInfos.clear();
    }

    /**
     * Index 0 gives a two-column GridLayoutManager, and any other value gives a
     * LinearLayoutManager. The adapter is set again each time, so calling this is also how the
     * toggle in the popup menu rebuilds the list.
     */
    private void setupLayoutManager() {
        int layoutIndex = AppPrefs.getLayoutIndex(getApplicationContext());
        if (layoutIndex == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setHasFixedSize(true);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * A launch intent flagged by the decoded extra either loads the full-screen video, which shows
     * the daily dialog after it closes or fails, or shows the daily dialog and splash views
     * directly. Any exception is only printed.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                launchFromIntent = intent.getBooleanExtra(decodeString(92, 108, 1397), false);
            }
            if (launchFromIntent) {
                if (ConfigGate.INSTANCE.isFullVideoEnabled(MainActivity.this)) {
                    loadFullVideoAd();
                } else {
                    showDailyDialog();
                    showSplashAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering shows the edit field with focus and the keyboard. Leaving clears the field and
     * keyword and reloads the full list.
     */
    private void setSearchMode(boolean searchMode) {
        if (this.searchMode == searchMode) {
            return;
        }

        this.searchMode = searchMode;

        if (searchMode) {
            searchEdit.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            searchImg.setVisibility(View.GONE);
            menuImg.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            deleteBackImg.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);

            // Makes the field focusable before requesting focus, then opens the keyboard on it.
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(this, searchEdit);

        } else {
            searchEdit.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            searchImg.setVisibility(View.VISIBLE);
            menuImg.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            deleteBackImg.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);

            // Resets the keyword before refreshList, so the reload returns all notes instead of
            // the last search.
            searchEdit.setText("");
            keyword = "";
            refreshList();
        }
    }

    /**
     * First step of the guide tour. Its onDismiss starts showEditGuide. With setCancelable(false),
     * the GuideTipView dismiss listener is what dismisses the controller.
     */
    private void showSearchGuide() {
        GuideBuilder builder = new GuideBuilder();
        // 增加目标View
        builder.setTargetView(searchImg)
                .setMaskAlpha(150)
                .setShape(1)
                .setCancelable(false)
                .setOffset(20);
        builder.setCallback(new GuideBuilder.GuideCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // 引导提示消失后的回调
                showEditGuide();
            }
        });

        GuideTipView tipView = new GuideTipView();
        builder.addComponent(tipView);

        GuideController guideController = builder.build();
        guideController.show(this);
        tipView.setOnDismissListener(new GuideDismissListener() {
            @Override
            public void dismiss() {
                guideController.dismiss();
            }
        });
    }

    /**
     * Targets the menu button. On dismissal it clicks that button to open the popup, then waits
     * 300 ms before showMenuGuide so the popup's item views exist.
     */
    private void showEditGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(menuImg)
                .setMaskAlpha(150)
                .setShape(1)
                .setOffset(20);
        builder.setCallback(new GuideBuilder.GuideCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                menuImg.performClick();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMenuGuide();
                    }
                }, 300);
            }
        });
        builder.addComponent(new MenuTipView());
        GuideController guideController = builder.build();
        guideController.show(this);
    }

    /**
     * Loads a full-screen video with a decoded id and the argument 1. When the cache is ready it
     * shows only if the screen is resumed. If the screen is not resumed then, neither the video
     * nor the daily dialog appears.
     */
    private void loadFullVideoAd() {
        TT_FullVideo fullVideoAd = new TT_FullVideo();
        FullVideo_API_TT.TTFullVideoListener fullVideoListener = new FullVideo_API_TT.TTFullVideoListener() {
            // This listener's own table, sliced by its decodeString for event names and log
            // strings.
            private final short[] encodedChars = {-16755, -16767, -16759, -16754, -16705, -16765, -16760, -16767, -16752, -16759,
                    -16754, -16761, -16705, -16752, -16747, -16756, -16756, -16762, -16767, -16759, -16756, -16763,
                    -16764, -20654, -20642, -20651, -20652, -20725, -22660, -22660, -22660, -22724, -22732, -22750,
                    -22750, -22736, -22730, -22732, -22677, -17545, -17573, -17581, -17580, -17549, -17580, -17586,
                    -17569, -17592, -17573, -17575, -17586, -17581, -17579, -17580, -17537, -17592, -17592, -17579,
                    -17592, 3251, 3263, 3255, 3248, 3201, 3261, 3254, 3263, 3246, 3255, 3248, 3257, 3201, 3245, 3254,
                    3249, 3241, 31431, 31435, 31427, 31428, 31477, 31433, 31426, 31435, 31450, 31427, 31428, 31437,
                    31477, 31433, 31430, 31427, 31433, 31425, 17858, 17870, 17862, 17857, 17904, 17868, 17863, 17870,
                    17887, 17862, 17857, 17864, 17904, 17884, 17860, 17862, 17887};

            @Override
            public void onFullScreenVideoCachedReady() {
                if (isResumed) {
                    fullVideoAd.show(MainActivity.this);
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(94, 111, 17839));
            }

            @Override
            public void onObShow() {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(59, 76, 3294));
            }

            @Override
            public void onObVideoBarClick() {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(76, 94, 31402));
            }

            @Override
            public void onObClose() {
                //广告关闭的回调
                showDailyDialog();
            }

            @Override
            public void onError(int code, String message) {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 23, -16672));
                // The log message joins two decoded labels with the error code and message.
                Log.e(decodeString(39, 59, -17606), decodeString(23, 28, -20687) + code + decodeString(28, 39, -22703) + message);
                showDailyDialog();
            }

            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        };
        fullVideoAd.LoadTTFullVideo(MainActivity.this, decodeString(108, 117, 7765), 1, fullVideoListener);
    }

    /**
     * Scales the new screen up from the center of the tapped view, starting from zero width and
     * height.
     */
    private void startWithAnimation(Intent intent, View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ContextCompat.startActivity(MainActivity.this, intent, options.toBundle());
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Logs an event, opens NoteActivity with 564 under a decoded key, and logs a
                // second event after the start call.
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(124, 143, -28681));
                Intent intent = new Intent(this, NoteActivity.class);
                intent.putExtra(decodeString(143, 186, -28338), 564);
                startWithAnimation(intent, v);
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(186, 191, -16771));
                break;

            case R.id.search_img:
                setSearchMode(true);
                break;

            // The cancel text serves both modes. Edit mode is checked first, and the keyboard is
            // hidden only when leaving search.
            case R.id.tv_cancel:
                if (editMode) {
                    setEditMode(false);
                } else if (searchMode) {
                    KeyboardUtils.hideKeyboard(MainActivity.this, searchEdit);
                    setSearchMode(false);
                }
                break;

            case R.id.menu_img:
                popMenu.showAt(menuImg, 10, 10);
                break;

            case R.id.tv_delete:
            case R.id.delete_img:
                // The delete text and the delete image share this path. With nothing selected, it
                // only shows a toast.
                if (selectedInfos.size() > 0) {
                    DialogHelper.showConfirmDialog(MainActivity.this, "放入回收站", "确认将该条便签放入回收站？", new DialogHelper.DialogCallback() {
                        // This callback's own table, read by its decodeString for the confirm
                        // event.
                        private final short[] encodedChars = {6185, 6207, 6160, 6187, 6186, 6179, 6186, 6203, 6186, 6160, 6188,
                                6182, 6179, 6188, 6180};

                        @Override
                        public void onConfirm() {
                            DialogHelper.dismissDialog();
                            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 15, 6223));
                            // Both DAO updates read selectedInfos before setEditMode(false) clears
                            // it. Clearing first would pass an empty list.
                            NoteDao.getInstance(getApplicationContext()).updatePinStates(selectedInfos, false);
                            NoteDao.getInstance(getApplicationContext()).updateDeleteStates(selectedInfos, false);
                            setEditMode(false);
                            refreshList();
                        }

                        @Override
                        public void onCancel() {
                            DialogHelper.dismissDialog();
                        }

                        private String decodeString(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (encodedChars[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                } else {
                    Toast.makeText(this, getResources().getText(R.string.no_select), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.delete_back:
                if (editMode) {
                    setEditMode(false);
                }
                break;

            case R.id.tv_pin_top_top:
                if (selectedInfos.size() > 0) {
                    // Chooses pin or unpin by comparing with the exact label that onItemSelect
                    // wrote. Any label other than 置顶 unpins.
                    if (pinTopText.getText().equals("置顶")) {
                        NoteDao.getInstance(getApplicationContext()).updatePinStates(selectedInfos, true);
                    } else {
                        NoteDao.getInstance(getApplicationContext()).updatePinStates(selectedInfos, false);
                    }
                    UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(117, 124, -26355));
                    // Clears the selection after updating but leaves edit mode on.
                    selectedInfos.clear();
                    refreshList();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        ActivityCompat.finishAfterTransition(MainActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                setEditMode(false);
                return true;
            } else if (searchMode) {
                setSearchMode(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onModuleNavigateBack() {

    }

    /**
     * Needs the popup built by initViews and returns early without it. The guide is shown inside
     * the popup's content view. On dismissal it closes the popup and moves on to the long-press
     * step.
     */
    public void showMenuGuide() {
        if (popMenu == null) {
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        // 增加目标View
        builder.setTargetView(popMenu.getItemView(2))
                .setMaskAlpha(150)
                .setPadding(20)
                .setCancelable(false)
                .setOffset(20);
        builder.setCallback(new GuideBuilder.GuideCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // 引导提示消失后的回调
                popMenu.dismiss();
                showLongPressGuide();
            }
        });

        PasswordTipView tipView = new PasswordTipView();
        builder.addComponent(tipView);

        GuideController guideController = builder.build();
        guideController.show(this, (ViewGroup) popMenu.getContentView());
        tipView.setOnDismissListener(new GuideDismissListener() {
            @Override
            public void dismiss() {
                guideController.dismiss();
            }
        });
    }

    /**
     * Targets the list's first child view. On dismissal it long-clicks the holder at adapter
     * position 0, which enters edit mode through onItemLongClick, and shows the delete guide 500
     * ms later. With no holder at position 0, the tour stops here and the shown flag is not saved.
     */
    public void showLongPressGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(recyclerView.getChildAt(0))
                .setMaskAlpha(150)
                .setPadding(20)
                .setOffset(10);
        builder.setCallback(new GuideBuilder.GuideCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    holder.itemView.performLongClick();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteGuide();
                        }
                    }, 500);
                }
            }
        });
        builder.addComponent(new LongPressTipView());
        GuideController guideController = builder.build();
        guideController.show(this);
    }

    /**
     * Final step, aimed at the bottom view under the delete bar. On dismissal it clicks the back
     * image to leave edit mode.
     */
    public void showDeleteGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(bottomView)
                .setMaskAlpha(150)
                .setCancelable(false)
                .setPadding(100).setOffset(5);
        builder.setCallback(new GuideBuilder.GuideCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // 引导提示消失后的回调
                deleteBackImg.performClick();
                // This write ends the guide tour. initViews shows the first guide only while
                // isGuideShown is false, so the tour repeats on every launch until this line runs.
                AppPrefs.setGuideShown(MainActivity.this, Boolean.TRUE);
            }
        });

        DeleteTipView tipView = new DeleteTipView();
        builder.addComponent(tipView);
        GuideController guideController = builder.build();
        guideController.show(this);
        tipView.setOnDismissListener(new GuideDismissListener() {
            @Override
            public void dismiss() {
                guideController.dismiss();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        isResumed = true;
    }

}
