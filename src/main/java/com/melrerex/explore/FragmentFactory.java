package com.melrerex.explore;

import android.text.TextUtils;

import com.melrerex.erciyuan.base.BaseFragment;

/**
 * Makes the discover page's tab for a tab name the server lists: the featured tab, the live-video
 * tab, or a common tab that loads the posts of its name.
 */
public class FragmentFactory {

    static final String TAB_FEATURED = "精选";
    static final String TAB_LIVE = "皮哲直播";

    private FragmentFactory() {
    }

    public static BaseFragment createFragment(String tabName) {
        if (TextUtils.equals(TAB_FEATURED, tabName)) {
            return new ExploreRecommendTab();
        }
        if (TextUtils.equals(TAB_LIVE, tabName)) {
            return new ObnevelVideoFragment();
        }
        return ExploreCommonTab.newInstance(tabName);
    }
}
