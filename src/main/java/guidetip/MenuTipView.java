package guidetip;

import com.fssmyxgs.hbbqapp.R;

/**
 * Points at the menu icon; closed by a tap anywhere.
 */
public class MenuTipView extends GuideTipView {
    public MenuTipView() {
        super(R.string.guide_tip_menu, ANCHOR_BOTTOM, FIT_END, false);
    }
}
