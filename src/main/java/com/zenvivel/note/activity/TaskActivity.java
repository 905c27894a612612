/*
 * Edits one checklist task. initData loads it through NoteDao by an id extra, or creates a new
 * one, hands it to the LineSeparatorTaskLinearLayout and shows its date in a locale-dependent
 * format. Every onPause copies the layout's edits into the task and drops empty items after the
 * first. A stored task left with one blank item is then deleted; otherwise the task is saved and a
 * refresh broadcast is sent. The toolbar menu shares the task as text through a chooser. Extra
 * keys, actions and the date pattern come from a XOR-masked table read by decodeString.
 */
package com.zenvivel.note.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteTextUtils;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.view.LineSeparatorTaskLinearLayout;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;
import com.tools.permissions.library.DOPermissions;

import java.util.List;

public class TaskActivity extends BaseToolbarActivity implements DOPermissions.DOPermissionsCallbacks {

    private Task task;
    private TextView titleDateView;

    private LineSeparatorTaskLinearLayout taskLayout;
    int taskHash;
    int lastResumeHash = 0;

    private void finishWithTransition() {
        // Shared by toolbar back and system back, so both leave with the same slide animation.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
        finish();
    }

    private void saveTask() {
        try {
            // Contents are pulled from the layout into the task first, so pruning and saving see
            // what is on screen.
            taskLayout.saveContents();
            taskHash = task.hashCode();
            List<TaskItem> list = task.getItems();
            // Walks backwards from the end to index 1, so a removal never shifts an index still to
            // visit and the first item is always kept. Items a, empty, b, empty become a, b.
            for (int i = list.size() - 1; i > 0; i--) {//清除空项目，保留第一项
                if (TextUtils.isEmpty(list.get(i).getContent())) {
                    list.remove(i);
                }
            }
            if (task.getItems().size() == 0) {
                return;
            }
            // Deletion needs a non-null id and a single item that is empty after removing a
            // one-character pattern and trimming. A task without an id always goes to save, even
            // when blank.
            if (task.getId() != null && (task.getItems().size() == 1 && TextUtils.isEmpty(task.getItems().get(0).getContent().replaceAll(decodeString(0, 1, 1470), "").trim()))) {
                NoteDao.getInstance(getApplicationContext()).deleteById(task.getId());
            } else {
                NoteDao.getInstance(getApplicationContext()).save(task);
                // The broadcast uses the same action as ACTION_REFRESH and follows every save that
                // does not throw.
                sendBroadcast(new Intent(decodeString(1, 18, 7838)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while saving is caught and reported with a short toast instead of
            // ending the activity.
            Toast.makeText(this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initData() {
        // If the extra is absent or getById returns null, the fresh task from createTask below is
        // used.
        if (getIntent().getStringExtra(decodeString(18, 20, 2938)) != null) {
            task = (Task) NoteDao.getInstance(getApplicationContext()).getById(getIntent().getStringExtra(decodeString(18, 20, 2938)));
        }

        if (task == null) {
            task = NoteUtils.createTask();
        }
        // taskLayout is assigned in initViews, so this relies on initViews having run before
        // initData.
        taskLayout.setTask(task);

        titleDateView = findViewById(R.id.tv_task_title_date);
        // Outside a Chinese locale the date uses a fixed pattern from the table; otherwise
        // formatDateSmart picks the format.
        if (!NoteUtils.isChineseLocale(getApplicationContext())) {
            titleDateView.setText(NoteUtils.formatDateWithPattern(task.getTime(), decodeString(20, 33, 1461)));
        } else {
            titleDateView.setText(NoteUtils.formatDateSmart(task.getTime()));
        }

    }

    @Override
    protected int getMenuResId() {
        return R.menu.task;
    }

    @Override
    protected int getToolbarId() {
        return R.id.task_toolbar;
    }

    @Override
    protected void initViews() {
        taskLayout = findViewById(R.id.lstll_content);
    }

    @Override
    protected void onMenuItemSelected(int itemId) {
        if (itemId == R.id.task_share_menu) {
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(33, 40, 7941));
            // Pulls the current edits into the task so the shared text matches the screen. They
            // are persisted only by the next saveTask.
            taskLayout.saveContents();
            Intent shareIntent = new Intent();
            String shareContent = NoteTextUtils.exportTask(getApplicationContext(),task);
            shareIntent.putExtra(decodeString(40, 65, 5638), shareContent);
            // The extra key, action and MIME type all come from the table; the chooser title is a
            // string resource.
            shareIntent.setAction(decodeString(65, 91, 1798));
            shareIntent.setType(decodeString(91, 101, 2387));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_to)));
        }
    }

    @Override
    protected void onNavigateBack() {
        finishWithTransition();
    }

    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onPause() {
        // saveTask runs before super.onPause, so edits are persisted each time the activity is
        // paused.
        saveTask();
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded to DOPermissions so it can dispatch to the DOPermissionsCallbacks
        // implemented here, both of which are empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限申请结果回调
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        lastResumeHash = task.hashCode();
    }

    private static final short[] encodedChars = {1460, 7920, 7921, 7914, 7931, 7873, 7923, 7935, 7927, 7920, 7873,
            7916, 7931, 7928, 7916, 7931, 7917, 7926, 2835, 2846, 1528, 1528, 1528, 1429, 1429, 1489, 1489, 1433, 1429,
            1484, 1484, 1484, 1484, 8054, 8032, 8043, 8033, 8026, 8049, 8042, 5735, 5736, 5730, 5748, 5737, 5743, 5730,
            5672, 5743, 5736, 5746, 5731, 5736, 5746, 5672, 5731, 5758, 5746, 5748, 5735, 5672, 5714, 5699, 5726, 5714,
            1895, 1896, 1890, 1908, 1897, 1903, 1890, 1832, 1903, 1896, 1906, 1891, 1896, 1906, 1832, 1895, 1893, 1906,
            1903, 1897, 1896, 1832, 1877, 1859, 1864, 1858, 2343, 2358, 2347, 2343, 2428, 2339, 2367, 2354, 2362, 2365};

    /**
     * The refresh broadcast that saveTask sends and the main list listens for; BackUPActivity
     * sends it after a restore. Declared after encodedChars, which it is decoded from.
     */
    static final String ACTION_REFRESH = decodeString(1, 18, 7838);

    /**
     * For example, decodeString(1, 18, 7838) gives the 17-char action used by both saveTask and
     * ACTION_REFRESH.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) chars[index] = (char) (encodedChars[start + index] ^ key);
        return new String(chars);
    }
}
