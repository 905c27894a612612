/*
 * Handles the answer to the record-delete dialog. Either answer closes the dialog. Confirming also
 * posts an analytics event, then has the owner remove the record's item, view and file, unless the
 * owner's player is playing that same record.
 */
package com.zenvivel.note.view;

import com.zenvivel.note.utils.DialogHelper;
import com.zenvivel.umlibrary.UMPostUtils;

class DeleteRecordConfirmCallback implements DialogHelper.DialogCallback {

    final DeleteRecordClickListener listener;

    DeleteRecordConfirmCallback(DeleteRecordClickListener listener) {
        this.listener = listener;
    }

    // 异或编码的字符串表
    private static short[] encodedChars = {2250, 2242, 2251, 2243, 2266, 2250, 2245, 2256, 2266};

    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public void onConfirm() {
        UMPostUtils.INSTANCE.onEvent(listener.owner.getContext(), decodeString(0, 9, 2217));
        DialogHelper.dismissDialog();
        // A record that is playing right now is left in place, though the dialog has already
        // closed.
        if (listener.owner.mediaPlayer != null && listener.owner.mediaPlayer.isPlaying() && listener.path.equals(listener.owner.playingPath)) {
            return;
        }
        listener.owner.deleteMediaItem(0, listener.itemView, listener.path, null);
    }

    @Override
    public void onCancel() {
        DialogHelper.dismissDialog();
    }
}
