/*
 * Shows one note for editing. In initData the note is read from a file when the screen was opened
 * with a view action, loaded from NoteDao by an id extra, or else created new, and refreshHeader
 * then renders it into contentLayout under a date header. The toolbar buttons share the note, add
 * a photo or voice recording, and lock or unlock it. Photos and recordings go out through
 * startActivityForResult and come back in onActivityResult, where the item is inserted; for a
 * photo, a WorkManager job also copies the image. The flags pickingPhoto, voiceRecordPending,
 * resultPending and openedFromUri tell onPause to skip its save, which otherwise stores any
 * unlocked, non-empty note. Intent keys, event names and format patterns are kept as XOR-encoded
 * shorts and decoded when used.
 */
package com.zenvivel.note.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.service.BackUPWorker;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.DialogHelper;
import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteFiles;
import com.zenvivel.note.utils.NoteTextUtils;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScrollViewShot;
import com.zenvivel.note.utils.StorageMigrator;
import com.zenvivel.note.utils.StoragePermissionHelper;
import com.zenvivel.note.view.CustomScrollView;
import com.zenvivel.note.view.LineSeparatorNoteLinearLayout;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tools.permissions.library.DOPermissions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

/**
 * Implements the DOPermissions callbacks, so the results that onRequestPermissionsResult forwards
 * have a receiver here.
 */
public class NoteActivity extends BaseToolbarActivity implements DOPermissions.DOPermissionsCallbacks {
    /**
     * Created in initViews. The voice button checks it before asking for the recording permission.
     */
    private  StoragePermissionHelper permissionHelper;
    /**
     * Request code for PhotoPickActivity, used both by the photo button and by initData when the
     * start action asks for a photo.
     */
    private  final static int REQUEST_PICK_PHOTO = 0;
    /**
     * Request code for RecordDialogActivity. onActivityResult tells the two results apart by
     * comparing these codes.
     */
    private  final static int REQUEST_RECORD = 0x001;

    private TextView dateText; private TextView timeText;
    private CustomScrollView scrollView;
    private LineSeparatorNoteLinearLayout contentLayout;
    private ImageButton moreButton;
    private ImageButton voiceButton;
    private ImageButton photoButton;
    private ImageButton lockButton;
    /**
     * The note being shown. It is null until initData loads or creates one, and saveNote, onPause
     * and the click handlers read it without a null check.
     */
    private Note note;
    /**
     * Cleared in onActivityResult. While it is true, onPause skips saving.
     */
    private boolean resultPending;
    /**
     * True from pickPhoto until onActivityResult. Opening the picker pauses this activity, and
     * this flag keeps that pause from saving.
     */
    private boolean pickingPhoto;
    /**
     * Lets only the first photo tap start a picker. onResume resets it.
     */
    private boolean photoPending;
    /**
     * True from the moment the recorder is started until onActivityResult, so onPause skips its
     * save in between.
     */
    private boolean voiceRecordPending;
    /**
     * Optional keyword from the starting intent. refreshHeader hands it to contentLayout before
     * the note.
     */
    private String keyWord;
    /**
     * Set when the note was read from a file path through LoadNoteTask. onPause then never saves.
     */
    private boolean openedFromUri = false;

    /**
     * Flips the stored lock state (toggleLockState toggles from the current one), then reloads the
     * note so the header and lock icon match the stored record.
     */
    private void updateLock() {
        // A new note is stored first, so there is a record to lock and to reload by its id. An
        // empty one is not stored, and there is nothing to lock.
        if (note.getId() == null) {
            saveNote();
            if (note.getId() == null) {
                return;
            }
        }
        // Passes the note's current isLock so the store can write the opposite. loadNote then
        // reads back the stored value, so the note object and the icon reflect the new state.
        NoteDao.getInstance(this).toggleLockState(note.getId(), note.getIsLock());
        loadNote();
        // Sends a broadcast whose action string is decoded from encodedStrings.
        sendBroadcast(new Intent(decodeString(0, 17, 9814)));
    }

    /**
     * The flag must be set before startActivityForResult, because the pause that follows checks
     * it.
     */
    private void pickPhoto() {
        pickingPhoto = true;
        startActivityForResult(new Intent(NoteActivity.this, PhotoPickActivity.class),  REQUEST_PICK_PHOTO);
    }

    /**
     * Reads a note from a file path off the main thread and shows a wait dialog until it is done.
     * Only initData starts it, for the view-action case.
     */
    private class LoadNoteTask extends AsyncTask<String, Void, Note> {

        @Override
        protected Note doInBackground(String... strings) {
            // strings[0] is the URL-decoded path that initData passes to execute.
            return NoteFiles.readNote(strings[0]);
        }

        @Override
        protected void onPostExecute(Note note) {
            // The parameter shadows the field, so the outer instance is named explicitly.
            NoteActivity.this.note = note;
            refreshHeader();
            // The wait dialog closes only after the note has been rendered.
            DialogHelper.dismissDialog();
            super.onPostExecute(note);
        }

        @Override
        protected void onPreExecute() {
            DialogHelper.showLayoutDialog(NoteActivity.this, R.layout.dialog_wait);
            super.onPreExecute();
        }
    }

    /**
     * Runs the NoteDao lookup on the calling thread, then renders the note and sets the lock icon.
     * A locked note shows the unlock icon, and an unlocked one shows the lock icon.
     */
    private void loadNote() {
        NoteDao noteDao = NoteDao.getInstance(getApplicationContext());
        // The first load reads the id the screen was started with; later reloads keep to the shown
        // note, which a new note only gets once it is stored.
        String noteId = note == null ? getIntent().getStringExtra(decodeString(17, 19, 1695))
                : note.getId();
        Note found = (Note) noteDao.getById(noteId);
        // An id that matches no stored note keeps what is shown; initData then creates a new note.
        if (found == null) {
            return;
        }
        note = found;
        refreshHeader();
        // A value of 1 means locked. onPause treats 0 as unlocked.
        if (note.getIsLock() == 1) {
            lockButton.setImageResource(R.drawable.icon_unlock_white);
            // Sends an event each time a locked note is loaded.
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(19, 29, 5068));
        } else {
            lockButton.setImageResource(R.drawable.icon_lock_white);
        }
    }

    /**
     * Copies the text from the views into note before checking or storing it. Any exception,
     * including one from the store, is caught and shown as a toast, so callers such as onPause
     * never see it.
     */
    private void saveNote() {
        try {
            contentLayout.syncTextContents();
            // an empty single-item note is not saved
            if(TextUtils.isEmpty(note.getItems().get(0).getContent().replaceAll(decodeString(29, 30, 9390), "").trim())&&note.getItems().size()<=1)return;
            NoteDao.getInstance(getApplicationContext()).save(note);
            // The broadcast is sent only after the store call has returned normally.
            sendBroadcast(new Intent(decodeString(30, 47, 4485)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom sheet with three actions: copy the note's text, send it through a chooser, or share
     * an image of the scroll view. Each listener carries its own string table and its own
     * decodeString.
     */
    private void showShareDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);

        ImageView imgCancel = view.findViewById(R.id.img_cancel);
        Button textCopy = view.findViewById(R.id.text_copy);
        Button textShare = view.findViewById(R.id.text_share);
        Button shareImg = view.findViewById(R.id.img_share);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Syncs the views first so the copied text is current. exportNote gets false here and true
        // in the send action.
        textCopy.setOnClickListener(new View.OnClickListener() {
            // Slices are local to this listener; the outer encodedStrings table is a separate
            // array.
            private final short[] encodedStrings = {-32759, -32763, -32742, -32749, -32715, -32739, -32763, -32744,
                    -32754, -30694, -30699, -30704, -30711, -30693, -30698, -30696, -30709, -30691};

            @Override
            public void onClick(View v) {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 9, -32662));
                // Looks up a system service by a decoded name and casts the result to
                // ClipboardManager.
                ClipboardManager clipboardManager =  (ClipboardManager) getSystemService(decodeString(9, 18, -30599));
                contentLayout.syncTextContents();
                // The clip is created with a null label.
                ClipData clipData = ClipData.newPlainText(null, NoteTextUtils.exportNote(getApplicationContext(), note, false) );
                clipboardManager.setPrimaryClip(clipData);
                dialog.dismiss();
                Toast.makeText(NoteActivity.this, "已复制", Toast.LENGTH_SHORT).show();
            }

            // decodes a slice of this listener's encodedStrings with the given XOR key
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        // Builds a send intent: the exported text goes under a decoded extra key, with a decoded
        // action and MIME type. The intent is wrapped in a chooser whose title comes from
        // R.string.send_to.
        textShare.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-26262, -26255, -26248, -26261, -26244, -26298, -26258, -26250,
                    -26261, -26243, -26298, -26246, -26251, -26256, -26246, -26254, -28385, -28400, -28390, -28404,
                    -28399, -28393, -28390, -28336, -28393, -28400, -28406, -28389, -28400, -28406, -28336, -28389,
                    -28410, -28406, -28404, -28385, -28336, -28374, -28357, -28378, -28374, -32749, -32740, -32746,
                    -32768, -32739, -32741, -32746, -32676, -32741, -32740, -32762, -32745, -32740, -32762, -32676,
                    -32749, -32751, -32762, -32741, -32739, -32740, -32676, -32735, -32713, -32708, -32714, -27557,
                    -27574, -27561, -27557, -27648, -27553, -27581, -27570, -27578, -27583};

            @Override
            public void onClick(View v) {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 16, -26343));
                dialog.dismiss();
                Intent sendIntent = new Intent();
                // exportNote is called with true here, unlike the copy action.
                String content = NoteTextUtils.exportNote(getApplicationContext(), note, true);
                sendIntent.putExtra(decodeString(16, 41, -28290), content);
                sendIntent.setAction(decodeString(41, 67, -32654));
                sendIntent.setType(decodeString(67, 77, -27601));
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));
            }

            // decodes a slice of this listener's encodedStrings with the given XOR key
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        // Shares a screenshot of scrollView only while storage permission is held. Otherwise it
        // requests the permission with code 0x42 and leaves the dialog open.
        shareImg.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-30228, -30217, -30210, -30227, -30214, -30272, -30225, -30218,
                    -30212, -30272, -30212, -30221, -30218, -30212, -30220};

            @Override
            public void onClick(View v) {
                DOPermissions permissions = DOPermissions.getInstance();
                // The storage permission group from the permission class.
                String[] perms = permission.PermissionGroups.STORAGE;
                if (permissions.hasPermissions(NoteActivity.this, perms)) {
                    UMPostUtils.INSTANCE.onEvent(getApplicationContext(),
                            decodeString(0, 15, -30305));
                    // The event is sent and the dialog closed only on this branch.
                    ScrollViewShot.shareScrollView(NoteActivity.this, scrollView);
                    dialog.dismiss();
                } else {
                    DOPermissions.getInstance().requestPermissions(NoteActivity.this, "需要获取存储权限", 0x42, perms);
                    return;
                }
            }

            // decodes a slice of this listener's encodedStrings with the given XOR key
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });



        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Also reached through seeNoteListener. On confirm it flips the stored lock state (the note
     * was locked, so it unlocks) and reloads the note.
     */
    private void unlockNote() {
        // On confirm, the dialog is closed, the stored lock state is toggled from the note's
        // current isLock, the note is reloaded, and an event is sent. Cancel only closes the
        // dialog.
        DialogHelper.showUnlockDialog(this, new DialogHelper.DialogCallback() {
            private final short[] encodedStrings = {4948, 4935, 4956, 4949, 4933, 4946, 4933};

            @Override
            public void onConfirm() {
                DialogHelper.dismissDialog();
                // The note is locked when this runs, so toggling from its isLock stores it
                // unlocked.
                NoteDao.getInstance(NoteActivity.this).toggleLockState(note.getId(), note.getIsLock());
                loadNote();
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 7, 4918));
            }
            @Override
            public void onCancel() {
                DialogHelper.dismissDialog();
            }

            // decodes a slice of this callback's encodedStrings with the given XOR key
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Navigates up. requireNonNull throws when getParentActivityIntent finds no declared parent.
     * If going up needs a new task, the parent stack is rebuilt; otherwise this activity finishes
     * with a slide animation.
     */
    private void goBack() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        Objects.requireNonNull(upIntent);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            overridePendingTransition(R.anim.slide_out_left,
                    R.anim.slide_in_right);
            finish();
        }
    }

    /**
     * Gives contentLayout the keyword and then the note, then fills the labels. dateText joins a
     * date with the time using one decoded format string.
     */
    private void refreshHeader() {
        contentLayout.setKeyWord(keyWord);
        contentLayout.setNote(note);
        // Non-Chinese locales format the date with a fixed decoded pattern. Chinese locales use
        // formatDateSmart.
        if (!NoteUtils.isChineseLocale(getApplicationContext())) {
            dateText.setText(String.format(decodeString(47, 52, 2617), NoteUtils.formatDateWithPattern(note.getTime(), decodeString(57, 70, 7807)),
                    NoteUtils.formatDateWithPattern(note.getTime(), decodeString(52, 57, 4771))));
        } else {
            dateText.setText(String.format(decodeString(47, 52, 2617), NoteUtils.formatDateSmart(note.getTime()),
                    NoteUtils.formatDateWithPattern(note.getTime(), decodeString(52, 57, 4771))));
        }
        // timeText shows the time alone, in the same pattern used as the second part of dateText.
        timeText.setText(
                NoteUtils.formatDateWithPattern(note.getTime(), decodeString(52, 57, 4771)));
    }

    /**
     * A locked note ignores the share, photo and voice buttons. The lock button acts in every
     * state.
     */
    private void onViewClick(View v) {
        if (v.getId() == R.id.more_img){
            // The event is sent before the lock check, so taps on a locked note still report it.
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(70, 77, 2084));

            if (note.getIsLock() == 1) {
                return;
            }
            showShareDialog();

        } else if (v.getId() == R.id.photo_img) {
            UMPostUtils.INSTANCE.onEvent(this, decodeString(77, 91, 10099));

            if (note.getIsLock() == 1) {
                return;
            }
            // A repeat tap before onResume sets the flag again but starts no second picker.
            if (!photoPending) {
                pickPhoto();
            }
            photoPending = true;

        } else if (v.getId() == R.id.voice_img) {
            if (note.getIsLock() == 1) {
                return;
            }
            // There are two gates in order: the storage helper first, then one decoded permission
            // through DOPermissions. When either is missing, it is requested and no recording
            // starts.
            if (permissionHelper.checkPermission()) {
                String[] perms = {decodeString(91, 122, 6012)};
                if (DOPermissions.getInstance().hasPermissions(this, perms)) {
                    Intent i = new Intent(this, RecordDialogActivity.class);
                    // The recorder is started with a decoded boolean extra set to false.
                    i.putExtra(decodeString(122, 133, 8648), false);
                    // Set before the recorder starts, like pickingPhoto, so the pause that follows
                    // does not save.
                    voiceRecordPending = true;
                    startActivityForResult(i, REQUEST_RECORD);
                } else {
                    DOPermissions.getInstance().requestPermissions(this, "需要获取相关权限", 0x42, perms);
                }
            } else {
                permissionHelper.requestPermissions();
            }
        } else if (v.getId() == R.id.lock_img) {
            // With no password stored, the password setup dialog comes first. Its confirm does
            // nothing, so the note stays as it was.
            if (TextUtils.isEmpty(AppPrefs.getPassword(this))) {
                DialogHelper.showSetPasswordDialog(this, "", new PasswordSetCallback(this));
            } else if (note.getIsLock() == 1) {
                unlockNote();
            } else {
                updateLock();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note;
    }

    /**
     * Picks where the note comes from, then optionally opens the photo picker at once.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        keyWord = intent.getStringExtra(decodeString(133, 179, 1247));
        // Taken for a decoded action. The data string becomes a file path for LoadNoteTask, and
        // the store is not consulted.
        if (decodeString(179, 205, 9782).equals(intent.getAction())) {
            openedFromUri = true;
            // A decoded prefix is stripped from the data string, and the rest is URL-decoded with
            // a decoded charset name.
            String path = intent.getDataString().replace(decodeString(205, 212, 9017), "");
            try {
                path = URLDecoder.decode(path, decodeString(212, 217, 6165));
                LoadNoteTask task = new LoadNoteTask();
                task.execute(path);
            } catch (UnsupportedEncodingException e) {
                // If the charset is rejected, no task runs and note stays null.
                e.printStackTrace();
            }
        } else {
            // Without the id extra, loadNote is skipped and a new note is created below.
            if (getIntent().getStringExtra(decodeString(217, 219, 687)) != null) {
                loadNote();
            }
            // Covers both a missing id extra and an id that matches no stored note.
            if (note == null) {
                note = NoteUtils.createNote();
                refreshHeader();
            }
        }
        // The start action defaults to 564 when the extra is absent. Only 291 opens the photo
        // picker straight away.
        int startAction = getIntent().getIntExtra(decodeString(219, 262, 8980), 564);
        if (startAction == 291) {
            pickPhoto();
        }
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int getToolbarId() {
        return R.id.note_toolbar;
    }

    @Override
    protected void initViews() {

        // The result callback is empty. The voice button runs checkPermission again on its next
        // tap.
        permissionHelper = new StoragePermissionHelper(this, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted, boolean needGoToSetting) {

            }
        });

        dateText = findViewById(R.id.tv_note_title_date);
        timeText = findViewById(R.id.tv_note_title_time);
        scrollView = findViewById(R.id.sv_content_holder);
        contentLayout = findViewById(R.id.mll_content);
        moreButton = findViewById(R.id.more_img);
        photoButton = findViewById(R.id.photo_img);
        voiceButton = findViewById(R.id.voice_img);
        lockButton = findViewById(R.id.lock_img);
        // 事件绑定
        moreButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        voiceButton.setOnClickListener(clickListener);
        lockButton.setOnClickListener(clickListener);
        // A see-note click inside contentLayout runs unlockNote.
        contentLayout.setOnSeeNoteClickListener(seeNoteListener);
    }

    @Override
    protected void onNavigateBack() {
        goBack();
    }

    /**
     * The three flags are cleared first for every request and result code, so a cancelled picker
     * or recorder does not keep blocking onPause's save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        pickingPhoto = false;
        voiceRecordPending = false;
        resultPending = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_PHOTO) {
                // data is read without a null check on RESULT_OK.
                Uri uri = data.getData();
                // The target folder sits under StorageMigrator.documentsRoot, with the package
                // name between two decoded parts. It is created when missing.
                File path = new File(StorageMigrator.documentsRoot + File.separator + decodeString(262, 263, -30733) + getPackageName()
                        + decodeString(263, 272, -24980)) ;
                if(!path.exists()){
                    path.mkdirs();
                }
                // A picked type ending in a decoded suffix is refused with a toast before anything
                // is inserted. A null type skips this check.
                String uriType = getContentResolver().getType(uri);
                if (uriType != null) {
                    if (uriType.endsWith(decodeString(272, 281, -30998))) {
                        Toast.makeText(this, "不能选择gif图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The file name is the current millisecond time plus a decoded extension, so two
                // picks in the same millisecond would share a name.
                String targetPath = path.getAbsolutePath() + File.separator + System.currentTimeMillis() + decodeString(281, 285, -27638);

                // The item is inserted with the picked URI, and its content is then pointed at the
                // target file, which the worker fills afterwards.
                NoteItem item = contentLayout.insertImage(uri);
                // From API 24 a FileProvider content URI is used, with the authority formed as the
                // package name plus the decoded suffix. Older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri imageUri = FileProvider.getUriForFile(NoteActivity.this, getApplicationContext().getPackageName() + decodeString(285, 298, -24987), new File(targetPath));
                    item.setContent(imageUri.toString());
                }else {
                    Uri imageUri = Uri.fromFile(new File(targetPath));
                    item.setContent(imageUri.toString());
                }// the image is copied to the target path in the background by WorkManager

                // The worker's input is the copy type, the source URI and the target path, under
                // the keys also exposed as the WORK_KEY constants.
                Data inputData = new Data.Builder().putInt(decodeString(298, 302, -28048), BackUPWorker.TYPE_COPY_FILE)
                        .putString(decodeString(302, 305, -22718), uri.toString()).putString(decodeString(305, 313, -25180), targetPath).build();
                WorkRequest workRequest = new OneTimeWorkRequest
                        .Builder(BackUPWorker.class)
                        .setInputData(inputData)
                        .build();
                // The observer is bound to this activity's lifecycle, so it stops when the
                // activity is destroyed.
                WorkManager.getInstance(this).getWorkInfoByIdLiveData(workRequest.getId()).observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        switch (workInfo.getState()) {
                            case FAILED:
                                break;
                            case SUCCEEDED:
                                break;
                        }
                    }
                });
                // The work is enqueued after the observer is attached.
                WorkManager.getInstance(this).enqueue(workRequest);



            } else if (requestCode == REQUEST_RECORD) {//生成语音
                LogUtils.logError(decodeString(326, 338, -31707), decodeString(313, 326, -31015));
                // The recorder returns its file path in a decoded extra. A null path inserts
                // nothing.
                String pathRecord = data.getStringExtra(decodeString(338, 350, -28169));
                LogUtils.logInfo(decodeString(326, 338, -31707),
                        decodeString(350, 363, -30329) + pathRecord);
                if (pathRecord == null) {
                    return;
                }
                contentLayout.insertRecord(pathRecord);
            }
        } else {
            // Only results other than RESULT_OK reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Stops playback every time. The unlocked note is saved unless a picker or recorder is in
     * flight, a result is pending, or the note came from a file.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        if (contentLayout != null) {
            contentLayout.stopAllPlayback();
        }
        if (resultPending || pickingPhoto || openedFromUri || voiceRecordPending) {
            return;
        }
        // Locked notes are never saved from here.
        if (note.getIsLock() == 0) {
            LogUtils.logInfo(decodeString(363, 375, -2704), decodeString(375, 383, -3851));
            saveNote();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also hands the result to DOPermissions, which this activity is registered with as the
        // callback.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets photoPending on every resume, so the photo button works again after the picker
        // closes.
        photoPending = false;
        UMPostUtils.INSTANCE.onActivityResume(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    // 事件监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * Attached to contentLayout in initViews.
     */
    private View.OnClickListener seeNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unlockNote();
        }
    };

    // decodes a slice of encodedStrings with the given XOR key
    private static String decodeString(int start, int end, int key) {
        // end must be between start and the array length. Each char is the short XORed with the
        // key, cut to 16 bits. For example decodeString(0, 17, 9814) yields 17 chars from entries
        // 0 to 16.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

/**
 * Slices are addressed by absolute index, so inserting or removing an entry shifts every later
 * slice used by decodeString.
 */
private static short[] encodedStrings = {9784, 9785, 9762, 9779, 9737, 9787, 9783, 9791, 9784, 9737, 9764, 9779, 9776, 9764, 9779, 9765, 9790, 1782, 1787, 5039, 5031, 5038, 5030, 5055, 5055, 5032, 5038, 5030, 5055, 9380, 4587, 4586, 4593, 4576, 4570, 4584, 4580, 4588, 4587, 4570, 4599, 4576, 4579, 4599, 4576, 4598, 4589, 2588, 2634, 2585, 2588, 2634, 4843, 4843, 4761, 4814, 4814, 7730, 7730, 7730, 7775, 7775, 7707, 7707, 7763, 7775, 7686, 7686, 7686, 7686, 2135, 2113, 2122, 2112, 2171, 2128, 2123, 10013, 10012, 9991, 10006, 10028, 10002, 10007, 10007, 10028, 9987, 10011, 10012, 9991, 10012, 5917, 5906, 5912, 5902, 5907, 5909, 5912, 5970, 5900, 5913, 5902, 5905, 5909, 5903, 5903, 5909, 5907, 5906, 5970, 5934, 5945, 5951, 5939, 5934, 5944, 5923, 5949, 5929, 5944, 5941, 5939, 8622, 8634, 8615, 8613, 8599, 8617, 8620, 8620, 8618, 8617, 8634, 1212, 1200, 1202, 1265, 1211, 1200, 1195, 1200, 1200, 1203, 1196, 1265, 1201, 1200, 1195, 1210, 1265, 1214, 1212, 1195, 1206, 1193, 1206, 1195, 1190, 1265, 1169, 1200, 1195, 1210, 1182, 1212, 1195, 1206, 1193, 1206, 1195, 1190, 1265, 1172, 1178, 1158, 1160, 1168, 1165, 1179, 9815, 9816, 9810, 9796, 9817, 9823, 9810, 9752, 9823, 9816, 9794, 9811, 9816, 9794, 9752, 9815, 9813, 9794, 9823, 9817, 9816, 9752, 9824, 9855, 9843, 9825, 9055, 9040, 9045, 9052, 8963, 8982, 8982, 6208, 6209, 6227, 6200, 6189, 710, 715, 9079, 9083, 9081, 9018, 9072, 9083, 9056, 9083, 9083, 9080, 9063, 9018, 9082, 9083, 9056, 9073, 9018, 9077, 9079, 9056, 9085, 9058, 9085, 9056, 9069, 9018, 9050, 9083, 9056, 9073, 9045, 9079, 9056, 9085, 9058, 9085, 9056, 9069, 9018, 9074, 9080, 9077, 9075, -30755, -25021, -25086, -25085, -25064, -25079, -25060, -25083, -25073, -25057, -31101, -31097, -31093, -31091, -31089, -31035, -31091, -31101, -31092, -27612, -27526, -27548, -27539, -25013, -25085, -25076, -25079, -25088, -25067, -25065, -25078, -25069, -25076, -25087, -25088, -25065, -28156, -28151, -28160, -28139, -22729, -22736, -22741, -25150, -25139, -25144, -25151, -25100, -25147, -25136, -25140, -31061, -31044, -31046, -31050, -31061, -31043, -30983, -31041, -31056, -31049, -31056, -31062, -31055, -31637, -31670, -31663, -31680, -31644, -31674, -31663, -31668, -31661, -31668, -31663, -31652, -28271, -28258, -28261, -28270, -28248, -28268, -28264, -28263, -28285, -28270, -28263, -28285, -30239, -30226, -30229, -30238, -30297, -30236, -30232, -30231, -30221, -30238, -30231, -30221, -30275, -2754, -2785, -2812, -2795, -2767, -2797, -2812, -2791, -2810, -2791, -2812, -2807, -3962, -3948, -3965, -3952, -3919, -3948, -3967, -3948};

/**
 * The input keys of the image copy work, as onActivityResult puts them; BackUPWorker reads them.
 * Declared after encodedStrings, which they are decoded from.
 */
public static final String WORK_KEY_TYPE = decodeString(298, 302, -28048);
public static final String WORK_KEY_SOURCE = decodeString(302, 305, -22718);
public static final String WORK_KEY_TARGET = decodeString(305, 313, -25180);

/**
 * What follows the package name in the FileProvider's authority, as onActivityResult builds it.
 */
static final String FILE_PROVIDER_SUFFIX = decodeString(285, 298, -24987);

}
