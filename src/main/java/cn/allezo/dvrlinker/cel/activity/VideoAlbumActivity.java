/*
 * Shows the video album as two tabbed pages whose titles come from string resources, each backed
 * by a fragment that is built once and served by an inner pager adapter. The binding class fills
 * the view fields, and initView then runs its three setup steps in a fixed order. The right title
 * button toggles selection mode and posts the new mode over EventBus, together with the index of
 * the tab last picked. onEditorComplete is registered through EditorAction and turns the mode off
 * again.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.basemodel.wigets.NoScrollViewPager;
import cn.allezo.dvrlinker.cel.ui.fragment.AlbumVideoFragment;
import cn.allezo.dvrlinker.cel.utils.EditorAction;
import cn.allezo.dvrlinker.cel.utils.Event;

import org.greenrobot.eventbus.EventBus;

public class VideoAlbumActivity extends BaseActivity implements EditorAction.editorCompleteListener{
    private String[] tabIndicators;
    private BaseFragment[] fragments;
    TextView id_tv_title;
    Button id_btn_left;
    Button id_btn_right;
    TabLayout tabLayout;
    NoScrollViewPager viewpager;
    Button id_btn_cover;

    private ContentPagerAdapter mAdapter;
    /**
     * Index of the selected tab. It starts at 0, which matches the page the pager shows first, and
     * only the tab listener changes it.
     */
    private int currentFragment;
    /**
     * True while selection mode is on. The right button flips it and onEditorComplete clears it.
     */
    private boolean isEditorModel;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_album;
    }

    @Override
    protected void initView() {
        // initTab links the tabs to the pager, so the adapter that initContent sets must already
        // be in place for the titles to come from getPageTitle.
        initControls();
        initContent();
        initTab();
    }

    private void initControls(){
        id_tv_title.setText(R.string.native_video);
        id_btn_right.setVisibility(View.VISIBLE);
        id_btn_right.setCompoundDrawables(null, null, null, null);
        id_btn_right.setText(R.string.select);
        id_btn_right.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    private void initContent(){
        tabIndicators = new String[] {
                getString(R.string.camera_loop_video),getString(R.string.camera_emergency_video)
        };
        // Both pages are created once and kept here, and the adapter returns these same instances.
        // The array must be as long as tabIndicators, because getCount reads that length.
        fragments = new BaseFragment[2];
        fragments[0] = newFragment(0);
        fragments[1] = newFragment(1);
        mAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(mAdapter);
        // Registers this activity with EditorAction so that onEditorComplete can reset the button
        // and the cover.
        EditorAction.setEditorCompleteListener(this);
    }

    protected BaseFragment newFragment(int position) {
        return AlbumVideoFragment.getInstance(position);
    }

    private void initTab(){
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorOrange));
        ViewCompat.setElevation(tabLayout, 1);
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentFragment = tab.getPosition();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }
    
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_btn_left:
                finish();
                break;
            case R.id.id_btn_right:
                // Each click flips the mode: Select becomes Cancel and the cover button appears,
                // and the next click reverses both. The event carries the new mode and
                // currentFragment, for example (true, 1) when the second tab is active.
                isEditorModel =! isEditorModel;
                id_btn_right.setText(getText(isEditorModel?R.string.cancel:R.string.select));
                id_btn_cover.setVisibility(isEditorModel?View.VISIBLE:View.GONE);
                EventBus.getDefault().post(new Event.EditorModelEvent(isEditorModel,currentFragment));
                break;
            default:
        }
    }

    @Override
    public void onEditorComplete() {
        // Resets to the non-editing state without posting an event, so the ternary below always
        // yields the select text.
        isEditorModel = false;
        id_btn_right.setText(getText(isEditorModel?R.string.cancel:R.string.select));
        id_btn_cover.setVisibility(View.GONE);
    }

    /**
     * Returns the prebuilt fragments. Valid positions are 0 and 1, because getCount is the number
     * of tab titles.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
        @Override
        public int getCount() {
            return tabIndicators.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators[position];
        }
    }


}
