/*
 * Hosts three fragment pages in a non-swiping pager and keeps the pager and a bottom tab bar in
 * step in both directions. initView creates storage folders, then builds the fragments, the
 * adapter and the tabs. Tab taps move the pager, and page changes update the tab bar and
 * currentTabPosition, which is saved and restored across recreation. Back must be pressed twice
 * within two seconds to exit the process.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragmentAdapter;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.wigets.NoScrollViewPager;
import cn.allezo.dvrlinker.cel.bean.TabEntity;
import cn.allezo.dvrlinker.cel.ui.fragment.AboutFragment;
import cn.allezo.dvrlinker.cel.ui.fragment.AlbumFragment;
import cn.allezo.dvrlinker.cel.ui.fragment.DeviceFragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * Bundle key shared by onSaveInstanceState and onCreate for the selected page index.
     */
    public static final String CURRENT_TAB_POSITION = "HOME_CURRENT_TAB_POSITION";

    @BindView(R.id.id_main_viewPager)
    NoScrollViewPager mViewPager;
    @BindView(R.id.id_common_table)
    CommonTabLayout mCommonTabLayout;
    private BaseFragment[] fragments;
    private String[] mTitles;

    /**
     * Icon arrays are indexed in parallel with main_titles and the fragments array: 0 album, 1
     * device, 2 about.
     */
    private int[] mIconUnselectIds = {R.drawable.icon_album_normal, R.drawable.icon_device_normal, R.drawable.icon_about_normal};
    private int[] mIconSelectIds = {R.drawable.icon_album_selector, R.drawable.icon_device_selector, R.drawable.icon_about_selector};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Last page index reported by the pager. It defaults to 0, but initTabs selects page 1 on
     * first build.
     */
    int currentTabPosition = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, jumps the pager to the saved page index. With no saved state, the page
        // chosen in initTabs stands.
        if (savedInstanceState != null) {
            currentTabPosition = savedInstanceState.getInt(CURRENT_TAB_POSITION);
            mViewPager.setCurrentItem(currentTabPosition);
        }
    }

    @Override
    protected void initView() {
        FileUtil.CreateFilePath();
        initControls();

    }

    /**
     * 初始化控件
     */
    private void initControls() {
        mTitles = getResources().getStringArray(R.array.main_titles);
        // The array length follows main_titles, but exactly three slots are filled by index. The
        // string array must have three entries: fewer throws, and more leaves null fragments.
        fragments = new BaseFragment[mTitles.length];
        fragments[0] = AlbumFragment.getInstance();
        fragments[1] = DeviceFragment.getInstance();
        fragments[2] = AboutFragment.getInstance();
        // 设置适配器
        BaseFragmentAdapter mBaseFragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mBaseFragmentAdapter);
        initTabs();
    }

    /**
     * 构造Tabs
     */
    private void initTabs() {
        // One TabEntity per title pairs it with its selected and unselected icons. Titles beyond
        // three would overrun the icon arrays.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mCommonTabLayout.setTabData(mTabEntities);
        // Tab taps drive the pager; reselecting the current tab does nothing.
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the index for saving and pushes the change back to the tab bar, so a
                // page set in code also updates the highlighted tab.
                currentTabPosition = position;
                mCommonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the device page, index 1, rather than the first tab.
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_TAB_POSITION, currentTabPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * 监听back按钮
     */
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        // firstTime starts at 0, so the first press always shows the toast. For example, a press
        // at 10,000 ms stores that time; a press at 11,500 gives 1,500 < 2,000 and exits, while
        // one at 12,500 gives 2,500, shows the toast again and re-arms.
        if (System.currentTimeMillis() - firstTime < 2000) {
            // Finishes, sends the task to the background, then ends the process with System.exit.
            finish();
            moveTaskToBack(true);
            System.exit(0);
        } else {
            showToast(getString(R.string.double_click_exit));
            firstTime = System.currentTimeMillis();
        }
    }
}
