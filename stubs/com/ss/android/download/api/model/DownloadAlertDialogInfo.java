// Stand-in for the ad SDK's dialog description, which the host's dialog factory turns into a Dialog.
package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;

public class DownloadAlertDialogInfo {
    public Context context;
    public String title;
    public String message;
    public String positiveBtnText;
    public String negativeBtnText;
    public OnDialogClickListener clickListener;
    public int type;

    public interface OnDialogClickListener {
        void onPositiveBtnClick(DialogInterface dialog);

        void onNegativeBtnClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public static class Builder {
        private final DownloadAlertDialogInfo info = new DownloadAlertDialogInfo();

        public Builder(Context context) {
            info.context = context;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            info.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            info.positiveBtnText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            info.negativeBtnText = text;
            return this;
        }

        public Builder setClickListener(OnDialogClickListener listener) {
            info.clickListener = listener;
            return this;
        }

        public Builder setType(int type) {
            info.type = type;
            return this;
        }

        public DownloadAlertDialogInfo build() {
            return info;
        }
    }
}
