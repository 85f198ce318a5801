/*
 * Supplies a ViewPager with fragments held in one list: the followed page at index 0, the home
 * list page at index 1, and then one CiyoMultifunctionalFragment for each tab given to addTabs.
 * getItemPosition returns POSITION_NONE for every object, so a later notifyDataSetChanged makes
 * the pager drop every page and ask for it again from getItem.
 */
package com.melrerex.erciyuan.News.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melrerex.base.bean.TabInfo;
import com.melrerex.erciyuan.News.fragment.CiyoMultifunctionalFragment;
import com.melrerex.erciyuan.News.fragment.HomeFollowedFragment;
import com.melrerex.erciyuan.News.fragment.HomeListFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeMainAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    private HomeListFragment listFragment;
    private HomeFollowedFragment followedFragment;
    private CiyoMultifunctionalFragment currentFragment;
    private TabInfo[] tabs;

    public HomeMainAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        followedFragment = new HomeFollowedFragment();
        fragments.add(followedFragment);
        listFragment = new HomeListFragment();
        fragments.add(listFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list gets null instead of an exception.
        if (fragments != null && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public HomeFollowedFragment getFollowedFragment() {
        return followedFragment;
    }

    /**
     * Each call replaces the tab pages of the previous call; currentFragment ends as the last tab's
     * fragment.
     */
    public void addTabs(TabInfo[] t) {
        // Everything after the two fixed pages is removed before the input is checked, so a null
        // or empty array leaves only the followed and list pages while tabs and currentFragment
        // keep their earlier values; for example, 3 tabs followed by 2 tabs gives 4 fragments, not
        // 7.
        fragments.subList(2, fragments.size()).clear();
        if (t == null || t.length == 0) return;
        tabs = t;
        for (int i = 0; i < t.length; i++) {
            currentFragment = CiyoMultifunctionalFragment.newInstance(t[i].getId());
            fragments.add(currentFragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page, fixed or tab, has an empty title.
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
