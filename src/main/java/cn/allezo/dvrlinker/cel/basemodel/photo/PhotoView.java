package cn.allezo.dvrlinker.cel.basemodel.photo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of the picture viewer, from the PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
