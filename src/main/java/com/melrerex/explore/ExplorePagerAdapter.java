/*
 * Pager adapter for the explore screen that holds one fragment per tab title. It builds the tabs
 * from server tab info or from a built-in list of names, and skips the "关注" tab for users without
 * friends and the "皮哲直播" tab unless showLiveTab is set. fragments and tabTitles are parallel
 * lists. updateTabs rebuilds both, reusing existing fragments matched by title and keeping the
 * shown tab by title. setPrimaryItem tracks the shown page in currentIndex and asks the other
 * fragments to recycle their visible rows. The resume, pause and like-state helpers act through
 * currentIndex or a given index.
 */
package com.melrerex.explore;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.base.bean.TabInfo;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.Recyclable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ExplorePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Default tab names, used only when the constructor gets no tab info.
     */
    private static String[] tabNames = new String[]{"精选", "关注", "视频", "GIF", "表情包", "自拍", "cosplay", "兴趣", "动漫", "游戏", "生活", "逗比", "社团", "偶像",};
    /**
     * Parallel to tabTitles: index i of each list describes the same tab.
     */
    private List<BaseFragment> fragments = new LinkedList<>();
    private List<String> tabTitles;
    /**
     * Index of the shown page, updated by setPrimaryItem and updateTabs.
     */
    private int currentIndex = 0;
    private boolean showLiveTab;

    public ExplorePagerAdapter(FragmentManager fm, @NonNull TabInfo[] tabInfos, boolean showLiveTab) {
        super(fm);
        this.showLiveTab = showLiveTab;
        tabTitles = new LinkedList<>();
        initTabs(tabInfos);
    }

    /**
     * Null or empty tab info falls back to tabNames, each wrapped in a TabInfo with only its name
     * set.
     */
    private void initTabs(TabInfo[] tabInfos) {
        if (tabInfos != null && tabInfos.length > 0) {
            buildFragments(tabInfos);
        } else {
            tabInfos = new TabInfo[tabNames.length];
            for (int index = 0; index < tabNames.length; index++) {
                TabInfo info = new TabInfo();
                info.setName(tabNames[index]);
                tabInfos[index] = info;
            }
            buildFragments(tabInfos);
        }
    }

    /**
     * Runs only while no fragments exist, so a repeat call keeps the first set. A null name throws
     * at equals and, like a factory failure, is caught so only that tab is skipped. The title is
     * added after the fragment, which keeps both lists aligned.
     */
    private void buildFragments(TabInfo[] tabInfos) {
        LZUser loginUser = UserManager.getInstance().getCurrentUser();
        boolean hasFriends = loginUser != null && loginUser.getFriendCount() > 0;
        if (fragments.isEmpty()) {
            if (tabTitles.size() > 0) {
                tabTitles.clear();
            }
            for (int i = 0; i < tabInfos.length; i++) {
                try {
                    String tabName = tabInfos[i].getName();
                    if (tabName.equals("关注") && !hasFriends) {
                        // 1.无关注栏目 2.无好友
                        continue;
                    }

                    if (TextUtils.equals("皮哲直播", tabName) && !showLiveTab) {
                        continue;
                    }

                    fragments.add(FragmentFactory.createFragment(tabName));
                    tabTitles.add(tabName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the tabs from new info, reusing the fragment of any known title, and returns the
     * new index of the previously shown tab. Example: titles [精选, 视频, GIF] with GIF shown and new
     * info [精选, 关注, GIF] for a user without friends give [精选, GIF] and return 1. If the shown
     * title is gone, the return is 0, while currentIndex keeps its old value clamped to the last
     * tab.
     */
    public int updateTabs(List<TabInfo> tabInfos) {
        // Empty input or an empty current state changes nothing and returns the current index.
        if (ToolUtil.isListEmpty(tabInfos)) {
            return currentIndex;
        }
        if (ToolUtil.isListEmpty(tabTitles)) {
            return currentIndex;
        }
        if (ToolUtil.isListEmpty(fragments)) {
            return currentIndex;
        }
        int newCurrentIndex = 0;
        List<BaseFragment> tempFragments = new ArrayList<>();
        List<String> tempTitles = new ArrayList<>();
        HashMap<String, BaseFragment> fragmentsMap = mapFragmentsByTitle();
        LZUser loginUser = UserManager.getInstance().getCurrentUser();
        boolean hasFriends = loginUser != null && loginUser.getFriendCount() > 0;
        // An out-of-range current index yields an empty title to match against.
        String currentTabTitle = currentIndex < tabTitles.size() ? tabTitles.get(currentIndex) : "";
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            String tabName = tabInfo.getName();
            if (tabName.equals("关注") && !hasFriends) {
                // 1.无关注栏目 2.无好友
                continue;
            }
            if (TextUtils.equals("皮哲直播", tabName) && !showLiveTab) {
                continue;
            }
            tempTitles.add(tabName);
            tempFragments.add(getOrCreateFragment(tabName, fragmentsMap));
            if (tabName.equals(currentTabTitle)) {
                newCurrentIndex = tempTitles.size() - 1;
                currentIndex = newCurrentIndex;
            }
        }
        fragmentsMap.clear();
        tabTitles.clear();
        tabTitles.addAll(tempTitles);
        tempTitles.clear();
        fragments.clear();
        fragments.addAll(tempFragments);
        tempFragments.clear();
        if (currentIndex > fragments.size() - 1) {
            currentIndex = fragments.size() - 1;
        }
        // With getItemPosition returning POSITION_NONE, this makes the pager drop and re-add every
        // page in the new order.
        notifyDataSetChanged();
        return newCurrentIndex;
    }

    /**
     * Maps titles to fragments for reuse. Returns null when either list is empty or their lengths
     * differ, so every tab then gets a new fragment. With duplicate titles, the later fragment
     * wins.
     */
    private HashMap<String, BaseFragment> mapFragmentsByTitle() {
        if (ToolUtil.isListEmpty(tabTitles) || ToolUtil.isListEmpty(fragments)) {
            return null;
        }
        if (tabTitles.size() != fragments.size()) {
            return null;
        }
        HashMap<String, BaseFragment> map = null;
        try {
            int count = tabTitles.size();
            HashMap<String, BaseFragment> tempMap = new HashMap<>();
            for (int i = 0; i < count; i++) {
                tempMap.put(tabTitles.get(i), fragments.get(i));
            }
            map = tempMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private BaseFragment getOrCreateFragment(@NonNull String tabName, HashMap<String, BaseFragment> fragmentsMap) {
        BaseFragment fragment = null;
        if (fragmentsMap != null) {
            fragment = fragmentsMap.get(tabName);
        }
        if (fragment == null) {
            fragment = FragmentFactory.createFragment(tabName);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentIndex != position) {
            clearFragments(position, false);
            currentIndex = position;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Logger.getInstance().info("pageradapter", "执行了destroy");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ToolUtil.isListEmpty(tabTitles) ? "" : tabTitles.get(position);
    }

    /**
     * 根据条件清理View
     *
     * @param pos  滑动到了哪个Tab
     * @param isAll 是否全部清理 true 是
     */
    public void clearFragments(int pos, boolean isAll) {
        Logger.getInstance().debug("explore_clear", "pos>>>>>>  " + pos + "     " + "isall>>>>>>  " + isAll);
        // With isAll, only fragments implementing Recyclable are asked, all with false. Otherwise
        // every fragment except pos is asked: pos 2 of 5 clears 0, 1, 3 and 4. A pos outside 0 to
        // size-1 clears nothing.
        if (isAll) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof Recyclable) {
                    fragment.clearVisibleItems(false);
                }
            }
        } else {
            if (pos == 0) {
                for (int i = 1; i < fragments.size(); i++) {
                    fragments.get(i).clearVisibleItems(false);
                }
            }
            if (pos > 0 && pos < fragments.size()) {
                for (int i = 0; i < pos; i++) {
                    fragments.get(i).clearVisibleItems(false);
                }
                for (int i = pos + 1; i < fragments.size(); i++) {
                    fragments.get(i).clearVisibleItems(false);
                }
            }
            if (pos == fragments.size() - 1) {
                for (int i = 0; i < pos; i++) {
                    fragments.get(i).clearVisibleItems(false);
                }
            }
        }
    }

    /**
     * Forwards resume to the shown fragment; an index error or a failure inside onResume is logged
     * instead of thrown.
     */
    public void resumeCurrent() {
        try {
            BaseFragment fragment = fragments.get(currentIndex);
            if (fragment != null) {
                fragment.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("explore", e);
        }
    }

    /**
     * Calls onStop directly on the shown fragment rather than through the fragment lifecycle.
     */
    public void pauseCurrent() {
        BaseFragment fragment = fragments.get(currentIndex);
        fragment.onStop();
    }

    /**
     * Only ExploreListFragment pages update their like state; other tabs are ignored.
     */
    public void updateLikeState(int fragmentIndex, NewsState newsState) {
        BaseFragment fragment = fragments.get(fragmentIndex);
        if (fragment != null && fragment instanceof ExploreListFragment) {
            ((ExploreListFragment) fragment).updateLikeState(newsState);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void scrollToTop(int index) {
        if (fragments.get(index) != null && fragments.get(index) instanceof Scrollable) {
            ((Scrollable) fragments.get(index)).scrollToTop();
        }
    }
}
