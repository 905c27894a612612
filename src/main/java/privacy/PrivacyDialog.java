package privacy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.R;

/**
 * The first-launch consent dialog: the privacy text, Agree and Disagree. It can only be left
 * through one of the two buttons, each reported once to the callback.
 */
public class PrivacyDialog extends Dialog {
    private final String text;
    private PrivacyCallback callback;

    public PrivacyDialog(Activity activity, String text) {
        super(activity);
        this.text = text;
        setCancelable(false);
    }

    public void setCallback(PrivacyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.privacy_content)).setText(text);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            dismiss();
            callback.onAgree();
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(v -> {
            dismiss();
            callback.onDisagree();
        });
    }

    public interface PrivacyCallback {
        void onAgree();

        void onDisagree();
    }
}
