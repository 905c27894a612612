package guidetip;

import com.fssmyxgs.hbbqapp.R;

/**
 * Points at the menu icon; closed by a tap anywhere.
 */
public class GuideTipViewA extends GuideTipView {
    public GuideTipViewA() {
        super(R.string.guide_tip_menu, ANCHOR_BOTTOM, FIT_END, false);
    }
}
