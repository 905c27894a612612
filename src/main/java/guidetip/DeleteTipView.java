package guidetip;

import com.fssmyxgs.hbbqapp.R;

/**
 * Points at the delete and pin bar; closed by its button.
 */
public class DeleteTipView extends GuideTipView {
    public DeleteTipView() {
        super(R.string.guide_tip_delete, ANCHOR_TOP, FIT_CENTER, true);
    }
}
