package cn.allezo.dvrlinker.cel.basemodel.photo;

public class PhotoViewAttacher {

    /** Taps on the picture, as PhotoView reports them. */
    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
        void onOutsidePhotoTap();
    }
}
