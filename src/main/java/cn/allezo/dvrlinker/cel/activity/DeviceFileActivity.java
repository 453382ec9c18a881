package cn.allezo.dvrlinker.cel.activity;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.ui.fragment.VideoListFragment;

/**
 * The recorder's videos: a loop tab and an emergency tab of VideoListFragment, with the same title
 * bar, tabs and edit mode as the phone's videos in VideoAlbumActivity.
 */
public class DeviceFileActivity extends VideoAlbumActivity {

    @Override
    protected void initView() {
        super.initView();
        id_tv_title.setText(R.string.video_list_prompt);
    }

    @Override
    protected BaseFragment newFragment(int position) {
        return VideoListFragment.getInstance(position);
    }
}
