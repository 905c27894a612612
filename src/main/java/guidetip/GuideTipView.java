package guidetip;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.guideview.GuideComponent;
import com.zenvivel.note.guideview.GuideDismissListener;

/**
 * A guide tip: a line of text beside the target and, for the tips that close only through
 * their listener, a button that tells the dismiss listener. This one points at the search icon.
 */
public class GuideTipView implements GuideComponent {
    private final int textResId;
    private final int anchor;
    private final int fitPosition;
    private final boolean withButton;
    private GuideDismissListener dismissListener;

    public GuideTipView() {
        this(R.string.guide_tip_search, ANCHOR_BOTTOM, FIT_END, true);
    }

    GuideTipView(int textResId, int anchor, int fitPosition, boolean withButton) {
        this.textResId = textResId;
        this.anchor = anchor;
        this.fitPosition = fitPosition;
        this.withButton = withButton;
    }

    /**
     * May be set after the guide is shown: the button reads it when clicked.
     */
    public void setOnDismissListener(GuideDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_tip, null);
        ((TextView) view.findViewById(R.id.tv_guide_tip)).setText(textResId);
        View button = view.findViewById(R.id.tv_guide_ok);
        button.setVisibility(withButton ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return anchor;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
