/*
 * Gives a ViewPager the fragments of a fixed array by index, so valid positions run from 0 to the
 * array's length minus 1.
 */
package cn.allezo.dvrlinker.cel.basemodel.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages a fixed array of fragments.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private final BaseFragment[] fragments;

    public BaseFragmentAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment tagged for the position
        // yet.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
