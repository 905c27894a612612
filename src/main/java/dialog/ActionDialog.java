package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.fssmyxgs.hbbqapp.R;

/**
 * The daily dialog: a message with a confirm button, a close icon and a "don't remind me again"
 * check box. Confirm and close both close the dialog; the callback is told of each action and,
 * once the dialog is on screen, of onShown.
 */
public class ActionDialog {
    private final Context context;
    private final ActionCallback callback;

    public interface ActionCallback {
        void onConfirm();

        void onShown();

        void onClose();

        void onCheckedChanged(boolean isSelect);
    }

    public ActionDialog(Context context, ActionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_action, null);
        view.findViewById(R.id.tv_action_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onConfirm();
        });
        view.findViewById(R.id.iv_action_close).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onClose();
        });
        ((CheckBox) view.findViewById(R.id.cb_action_no_remind)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> callback.onCheckedChanged(isChecked));
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        callback.onShown();
    }
}
