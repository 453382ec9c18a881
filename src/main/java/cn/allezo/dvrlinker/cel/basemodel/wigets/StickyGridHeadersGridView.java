package cn.allezo.dvrlinker.cel.basemodel.wigets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of files under date headers, from the StickyGridHeaders library.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
