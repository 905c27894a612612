/*
 * Handles a tap on a record's delete button by opening a confirm dialog, keeping the owning
 * layout, the record's file path and its player view for the callback.
 */
package com.zenvivel.note.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenvivel.note.utils.DialogHelper;

class DeleteRecordClickListener implements View.OnClickListener {

    final String path;
    final RelativeLayout itemView;
    final LineSeparatorNoteLinearLayout owner;

    DeleteRecordClickListener(LineSeparatorNoteLinearLayout owner, String path, RelativeLayout itemView) {
        this.owner = owner;
        this.path = path;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showConfirmDialog(owner.getContext(), "", "确定删除这条录音吗？", new DeleteRecordConfirmCallback(this));
    }
}
