package guidetip;

import com.fssmyxgs.hbbqapp.R;

/**
 * Points at the first row of the list; closed by a tap anywhere.
 */
public class LongPressTipView extends GuideTipView {
    public LongPressTipView() {
        super(R.string.guide_tip_long_press, ANCHOR_BOTTOM, FIT_START, false);
    }
}
