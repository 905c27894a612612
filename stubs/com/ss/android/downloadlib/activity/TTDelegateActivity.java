// Stand-in for the ad SDK's delegate page: shows the compliance page or a confirmation dialog and hands the
// answer back through the handlers' static getters.
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.callback.DownloadActionCallback;
import com.ss.android.downloadlib.addownload.compliance.AdComplianceManager;
import com.ss.android.downloadlib.addownload.compliance.ComplianceRecordStore;
import com.ss.android.downloadlib.addownload.confirm.ProgressConfirmHandler;
import com.ss.android.downloadlib.addownload.confirm.ProgressThresholdHandler;
import com.ss.android.downloadlib.addownload.confirm.SizeLimitConfirmHandler;
import com.ss.android.downloadlib.addownload.confirm.SizeLimitHandler;

public class TTDelegateActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DELETE = "delete";
    private static final String EXTRA_CONFIRM = "confirm";
    private static final String EXTRA_CANCEL = "cancel";
    private static final int TYPE_COMPLIANCE = 1;
    private static final int TYPE_PROGRESS_THRESHOLD = 2;
    private static final int TYPE_SIZE_LIMIT = 3;
    private static final int TYPE_PROGRESS_CONFIRM = 4;
    private static final int TYPE_SIZE_LIMIT_CONFIRM = 5;

    private int type;

    public static void startCompliance(long id) {
        start(new Intent().putExtra(EXTRA_TYPE, TYPE_COMPLIANCE).putExtra(EXTRA_ID, id));
    }

    public static void startDownloadDialog(AdDownloadRecord record, String title, String confirm, String cancel) {
        startDialog(TYPE_PROGRESS_THRESHOLD, title, null, confirm, cancel);
    }

    public static void startDownloadDialogOnly(AdDownloadRecord record, String title, String confirm, String cancel) {
        startDialog(TYPE_SIZE_LIMIT, title, null, confirm, cancel);
    }

    public static void startDownloadDialogWithTitle(AdDownloadRecord record, String title, String delete, String confirm, String cancel) {
        startDialog(TYPE_PROGRESS_CONFIRM, title, delete, confirm, cancel);
    }

    public static void startDownloadDialogVariant(AdDownloadRecord record, String title, String delete, String confirm, String cancel) {
        startDialog(TYPE_SIZE_LIMIT_CONFIRM, title, delete, confirm, cancel);
    }

    private static void startDialog(int type, String title, String delete, String confirm, String cancel) {
        start(new Intent().putExtra(EXTRA_TYPE, type).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_DELETE, delete)
                .putExtra(EXTRA_CONFIRM, confirm).putExtra(EXTRA_CANCEL, cancel));
    }

    private static void start(Intent intent) {
        Context context = AddDownloadContext.getContext();
        context.startActivity(intent.setClass(context, TTDelegateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setOnCancelListener(this);
        if (type == TYPE_COMPLIANCE) {
            AdComplianceManager.getInstance().setActivity(this);
            builder.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);
        } else {
            builder.setTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setPositiveButton(intent.getStringExtra(EXTRA_CONFIRM), this)
                    .setNegativeButton(intent.getStringExtra(EXTRA_CANCEL), this);
            if (getDeleteCallback() != null) {
                builder.setNeutralButton(intent.getStringExtra(EXTRA_DELETE), this);
            }
        }
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            getDeleteCallback().delete();
        } else if (type == TYPE_COMPLIANCE) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                long id = getIntent().getLongExtra(EXTRA_ID, 0);
                AdComplianceManager.getInstance().continueDownload(ComplianceRecordStore.getInstance().getDownloadId(id));
            }
        } else {
            answer(which == DialogInterface.BUTTON_POSITIVE);
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (type != TYPE_COMPLIANCE) {
            answer(false);
        }
        finish();
    }

    private void answer(boolean confirmed) {
        DownloadActionCallback callback = type == TYPE_PROGRESS_THRESHOLD ? ProgressThresholdHandler.getPendingListener()
                : type == TYPE_SIZE_LIMIT ? SizeLimitHandler.getPendingListener()
                : type == TYPE_PROGRESS_CONFIRM ? ProgressConfirmHandler.getCallback()
                : type == TYPE_SIZE_LIMIT_CONFIRM ? SizeLimitConfirmHandler.getCallback() : null;
        if (callback == null) {
            return;
        }
        if (confirmed) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    private DeleteCallback getDeleteCallback() {
        return type == TYPE_PROGRESS_CONFIRM ? ProgressConfirmHandler.getDeleteCallback()
                : type == TYPE_SIZE_LIMIT_CONFIRM ? SizeLimitConfirmHandler.getDeleteCallback() : null;
    }
}
