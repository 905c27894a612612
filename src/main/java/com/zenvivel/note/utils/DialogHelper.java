/*
 * Builds and shows the app's modal dialogs from inflated layouts: a confirm box, a plain layout
 * box, a wait box, an unlock box, a set or change password box and a share-picture box. Every show
 * method creates a fresh AlertDialog into the one static dialog field, so dismissDialog closes
 * only the dialog shown most recently. Button presses reach the caller through DialogCallback. The
 * two password dialogs read the stored password through AppPrefs, and the set-password dialog also
 * writes it, closes itself and then calls onConfirm. The other dialogs stay open until the caller
 * closes them with dismissDialog.
 */
package com.zenvivel.note.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvivel.note.view.PasswordEditText;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

/**
 * Dialog帮助类
 */
public class DialogHelper {

    /**
     * The dialog shown last. Each show call overwrites it, after which an earlier dialog can no
     * longer be closed through dismissDialog.
     */
    private static AlertDialog dialog;

    /**
     * The popup that dismissPopup closes and then forgets.
     */
    private static PopupWindow popupWindow;

    /**
     * onConfirm is wired to the positive button and onCancel to the cancel or close button. In
     * showSharePicDialog the save button maps to onCancel and the share button maps to onConfirm.
     */
    public interface DialogCallback {
        // 确定
        void onConfirm();

        // 取消
        void onCancel();
    }

    /**
     * 设置密码展示和隐藏
     */
    private static void togglePasswordVisible(EditText et, ImageView v) {
        // Selected means the digits are currently shown. A selected eye therefore returns to the
        // masked numeric type, and an unselected eye switches to plain numeric. For example, the
        // set-password dialog starts masked and unselected, so the first click shows the digits
        // and marks the eye selected.
        if (v.isSelected()) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        v.setSelected(!v.isSelected());
    }

    /**
     * 判断popupwindow是否展示
     */
    public static boolean dismissPopup() {
        // Returns true only when a popup was held and closed. Clearing the field makes a second
        // call return false.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    public static void dismissDialog() {
        // The isShowing check turns a repeated call, or a call after the user already closed the
        // dialog, into a no-op. The field itself is not cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 密码回显显示
     */
    private static void onPasswordEyeClick(EditText etPassword, ImageView ivEye, View v) {
        // The clicked view is not used; only the field and its eye icon matter.
        togglePasswordVisible(etPassword, ivEye);
    }

    /**
     * 确认密码回显显示
     */
    private static void onConfirmEyeClick(EditText etConfirm, ImageView ivEye2, View v) {
        togglePasswordVisible(etConfirm, ivEye2);
    }

    /**
     * 确认提示窗
     *
     * @param title   提示标题
     * @param msg     提示内容
     * @param cb      点击回调
     */
    public static void showConfirmDialog(final Context context, String title, String msg, final DialogCallback cb) {
        // Replaces the static dialog, so a later dismissDialog targets this one.
        dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_confirm, null);
        ((TextView)view.findViewById(R.id.dialog_confirm_title)).setText(title);
        ((TextView)view.findViewById(R.id.dialog_confirm_msg)).setText(msg);
        // The button only forwards to the callback and does not close the dialog; closing is left
        // to the callback, for example through dismissDialog.
        view.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onCancel();
                }
            }
        });
        view.findViewById(R.id.dialog_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onConfirm();
                }
            }
        });
        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 信息框
     */
    public static void showLayoutDialog(final Context context, int layoutId) {
        // No listeners are attached, so the layout's own buttons do nothing here. The dialog
        // closes through dismissDialog or the usual back and outside-touch behaviour.
        dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, layoutId, null);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Has no buttons wired and stays up until dismissDialog is called.
     */
    public static void showWaitDialog(final Context context, String title, String msg) {
        dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_wait, null);
        ((TextView)view.findViewById(R.id.tv_prompt_dialog_title)).setText(title);
        ((TextView)view.findViewById(R.id.pb_prompt_msg)).setText(msg);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 解锁dialog
     */
    public static void showUnlockDialog(final Context context, final DialogCallback cb) {
        dialog = new AlertDialog.Builder(context).create();
        // Touching outside does not close it, so the cancel icon or a correct password is the
        // intended way out.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_unlock, null);
        // Used as a plain EditText for reading and clearing the typed password.
        PasswordEditText et = view.findViewById(R.id.passwordEditText);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onCancel();
                }
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs first, so an empty field gets its own message and never
                // reaches the comparison.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The input is compared with the value stored through AppPrefs.getPassword. A
                // mismatch clears the field so the user retypes from empty.
                if (!et.getText().toString().equals(AppPrefs.getPassword(context))) {
                    Toast.makeText(context, "密码输入错误", Toast.LENGTH_SHORT).show();
                    et.setText("");
                    return;
                }
                // A correct password does not close the dialog here; the callback is expected to
                // call dismissDialog.
                if (cb != null) {
                    cb.onConfirm();
                }
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 设置密码及原始密码输入
     */
    public static void showSetPasswordDialog(final Context context, String title, final DialogCallback cb) {
        dialog = new AlertDialog.Builder(context).create();
        // Touching outside is ignored, so the user can't lose a half-typed password by accident.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_set_password, null);
        final ImageView ivEye = view.findViewById(R.id.iv_eye);
        final ImageView ivEye2 = view.findViewById(R.id.iv_eye2);
        final ImageView ivEye3 = view.findViewById(R.id.iv_eye3);
        final EditText etPassword = view.findViewById(R.id.et_password);
        final EditText etConfirm = view.findViewById(R.id.et_confirm);
        final EditText etOrigin = view.findViewById(R.id.et_origin_password);
        final TextView inputOrigin = view.findViewById(R.id.textView);
        final TextView inputNew = view.findViewById(R.id.textView2);
        final TextView inputConfirm = view.findViewById(R.id.textView3);

        // A non-empty title switches to change mode. The title is shown, and the
        // original-password row appears with new-password labels.
        if (!TextUtils.isEmpty(title)) {
            ((TextView)view.findViewById(R.id.dialog_confirm_title)).setText(title);
            // In change mode the third eye and the original-password field are shown; otherwise
            // they keep the layout's default visibility.
            ivEye3.setVisibility(View.VISIBLE);
            etOrigin.setVisibility(View.VISIBLE);
            // 输入原密码
            inputOrigin.setVisibility(View.VISIBLE);
            inputNew.setText("输入新密码");
            inputConfirm.setText("再次输入新密码");
        }
        // 初始隐藏密码
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // All three fields start masked, which matches each eye starting unselected.
        etConfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etOrigin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Each eye toggles its own field; the original-password one is shown in change mode only.
        ivEye.setOnClickListener(v -> {
            onPasswordEyeClick(etPassword, ivEye, v);
        });
        ivEye2.setOnClickListener(v -> {
            onConfirmEyeClick(etConfirm, ivEye2, v);
        });
        // The original-password eye calls the toggle directly, with the same effect as the two
        // helpers above.
        ivEye3.setOnClickListener(v -> togglePasswordVisible(etOrigin, ivEye3));

        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onCancel();
                }
            }
        });

        // Checks run in a fixed order, and the first one that fails shows a toast and returns with
        // the dialog still open.
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            // Character table read by decodeString below to build the analytics event name.
            private static short[] encodedChars = new short[]{-32658, -32668, -32656, -32656, -32658, -32647, -32658};

            @Override
            public void onClick(View v) {
                // An empty title means first-time set mode, which has no original password to
                // check.
                if (TextUtils.isEmpty(title)) {
                    if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a minimum is enforced here: "123" is rejected, while "1234" and "12345"
                    // both pass this check.
                    if (etPassword.getText().length() < 4) {
                        Toast.makeText(context, "请输入4位数密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(etConfirm.getText().toString())) {
                        Toast.makeText(context, "请再次输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(etOrigin.getText().toString())) {
                        Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etPassword.getText().length() < 4) {
                        Toast.makeText(context, "请输入4位数新密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(etConfirm.getText().toString())) {
                        Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The original password is compared last, after every field is known to be
                    // non-empty. A mismatch clears only the original field, so the new entries are
                    // kept.
                    if (!etOrigin.getText().toString().equals(AppPrefs.getPassword(context))) {
                        Toast.makeText(context, "原密码输入错误,请重新输入", Toast.LENGTH_SHORT).show();
                        etOrigin.setText("");
                        return;
                    }
                }

                // Applies in both modes. On a mismatch the toast appears and both fields keep
                // their text.
                if (!etPassword.getText().toString().equals(etConfirm.getText().toString())) {
                    Toast.makeText(context, "两次密码输入不一致，请重新设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saving happens only when a callback was passed. With a null cb, valid input
                // leaves the stored password unchanged and the dialog open.
                if (cb != null) {
                    // Logs the analytics event before the new password is stored.
                    UMPostUtils.INSTANCE.onEvent(context, decodeString(0, 7, -32739));
                    Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    // At this point etConfirm equals etPassword, so either field gives the same
                    // value.
                    AppPrefs.setPassword(context, etConfirm.getText().toString());
                    // Closing first means a callback that opens another dialog replaces the static
                    // field after this dialog is gone, and does not have its new dialog closed
                    // instead.
                    dismissDialog();
                    cb.onConfirm();
                }
            }

            // XORs each short in the range start to end with key and keeps the low 16 bits as a
            // char. A range of 0 to 7 yields a seven-character string.
            private static String decodeString(int start, int end, int key) {
                char[] value = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    value[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(value);
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Both buttons only forward to the callback; the dialog stays open until dismissDialog is
     * called.
     */
    public static void showSharePicDialog(final Context context, final DialogCallback cb) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_share_pic, null);
        // The save button reports through onCancel, so callers treat onCancel as "save" here.
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onCancel();
                }
            }
        });
        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onConfirm();
                }
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }
}
