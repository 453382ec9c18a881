package cn.allezo.dvrlinker.cel.basemodel.wigets;

/**
 * An adapter whose items are grouped under headers, from the StickyGridHeaders library.
 */
public interface StickyGridHeadersSimpleAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {
}
