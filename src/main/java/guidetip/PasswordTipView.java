package guidetip;

import com.fssmyxgs.hbbqapp.R;

/**
 * Points at the password item of the pop-up menu; closed by its button.
 */
public class PasswordTipView extends GuideTipView {
    public PasswordTipView() {
        super(R.string.guide_tip_password, ANCHOR_BOTTOM, FIT_CENTER, true);
    }
}
