/*
 * Album entry screen with two folder buttons, one opening the video album activity and the other
 * the picture album activity; the left title button is hidden.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.view.View;
import android.widget.Button;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.activity.PicAlbumActivity;
import cn.allezo.dvrlinker.cel.activity.VideoAlbumActivity;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;

public class AlbumFragment extends BaseFragment {

    Button id_btn_video_folder;
    Button id_btn_pic_folder;
    Button id_btn_left;

    public static AlbumFragment getInstance() {
        AlbumFragment fragment = new AlbumFragment();
        return fragment;
    }

    @Override
    protected void lazyFetchData() {

    }

    @Override
    protected void initView() {
        id_btn_left.setVisibility(View.GONE);
    }

    public void onViewClicked(View view) {
        // The binding wires only the two folder buttons to this method, so the else branch serves
        // the picture folder button.
        if (view.getId()==R.id.id_btn_video_folder){
            startActivity(VideoAlbumActivity.class);
        }else {
            startActivity(PicAlbumActivity.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }
}
