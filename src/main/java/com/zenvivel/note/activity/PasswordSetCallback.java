/*
 * Callback for the password setup dialog that the lock button opens when no password is stored.
 * Cancel closes the dialog through DialogHelper, and confirm has an empty body.
 */
package com.zenvivel.note.activity;

import com.zenvivel.note.utils.DialogHelper;

class PasswordSetCallback implements DialogHelper.DialogCallback {

    final NoteActivity activity;

    PasswordSetCallback(NoteActivity noteActivity) {
        activity = noteActivity;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        DialogHelper.dismissDialog();
    }
}
