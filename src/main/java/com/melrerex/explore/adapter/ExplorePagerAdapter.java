/*
 * Supplies the eight explore tabs to a ViewPager, building each tab fragment once and returning
 * the same instance from getItem. Entries in titles match fragments by index, so both must keep
 * the same order and length. When the primary page changes, every other page is recycled through
 * refreshFragments. currentPosition records the shown page for the resume, stop, like and scroll
 * helpers the host fragment calls.
 */
package com.melrerex.explore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.melrerex.analytics.AnalyticsTracker;
import com.melrerex.explore.basefrag.ExploreListFragment;
import com.melrerex.explore.childfragment.FragAnima;
import com.melrerex.explore.childfragment.FragDouB;
import com.melrerex.explore.childfragment.FragGame;
import com.melrerex.explore.childfragment.FragIdol;
import com.melrerex.explore.childfragment.FragInterest;
import com.melrerex.explore.childfragment.FragLife;
import com.melrerex.explore.childfragment.FragOrganization;
import com.melrerex.explore.childfragment.FragRecommend;

import java.util.LinkedList;
import java.util.List;

public class ExplorePagerAdapter extends FragmentStatePagerAdapter {

    private List<ExploreListFragment> fragments = new LinkedList<ExploreListFragment>();
    private String[] titles = {"推荐", "兴趣", "动漫", "游戏", "生活", "逗比", "社团", "偶像"};
    private int currentPosition = 0;

    public ExplorePagerAdapter(FragmentManager fm) {
        super(fm);
        createFragments();
    }

    private void createFragments() {
        fragments.add(new FragRecommend());
        fragments.add(new FragInterest());
        fragments.add(new FragAnima());
        fragments.add(new FragGame());
        fragments.add(new FragLife());
        fragments.add(new FragDouB());
        fragments.add(new FragOrganization());
        fragments.add(new FragIdol());
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // rebuild them all.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // currentPosition starts at 0, so showing the first page at start recycles nothing. Each
        // later change recycles all pages except the new one and then records it.
        if (currentPosition != position) {
            refreshFragments(position, false);
            this.currentPosition = position;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only logs; the superclass removal is not called, so a page leaving the offscreen range
        // keeps its fragment in the FragmentManager.
        AnalyticsTracker.getInstance().debug("pageradapter", "执行了destroy");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void refreshFragments(int pos, boolean isAll) {
        AnalyticsTracker.getInstance().info("explore_clear", "pos>>>>>>  " + pos + "     isall>>>>>>  " + isAll);
        // isAll recycles every page including pos; in either branch each page receives false.
        if (isAll) {
            for (ExploreListFragment fragment : fragments) {
                fragment.refreshVisibleItems(false);
            }
        } else {
            // Example with 8 pages: pos 0 recycles 1–7, and pos 3 recycles 0–2 and 4–7. For pos 7
            // both the middle and the last branch run, so pages 0–6 get the call twice. A pos
            // below 0 or of 8 and above recycles nothing.
            if (pos == 0) {
                for (int i = 1; i < fragments.size(); i++) {
                    fragments.get(i).refreshVisibleItems(false);
                }
            }
            if (pos > 0 && pos < fragments.size()) {
                for (int i = 0; i < pos; i++) {
                    fragments.get(i).refreshVisibleItems(false);
                }
                for (int i = pos + 1; i < fragments.size(); i++) {
                    fragments.get(i).refreshVisibleItems(false);
                }
            }
            if (pos == fragments.size() - 1) {
                for (int i = 0; i < pos; i++) {
                    fragments.get(i).refreshVisibleItems(false);
                }
            }
        }
    }

    public void resumeCurrentFragment() {
        ExploreListFragment fragment = fragments.get(currentPosition);
        if (fragment != null) {
            // Calls the child's lifecycle method directly rather than through the FragmentManager.
            fragment.onResume();
        }
    }

    public void stopCurrentFragment() {
        fragments.get(currentPosition).onStop();
    }

    /**
     * 更新点赞状态
     */
    public void updateLikeState(int index, long theme_id, int likeCount, boolean isLove) {
        ExploreListFragment fragment = fragments.get(index);
        if (fragment != null) {
            fragment.updateLikeState(theme_id, likeCount, isLove);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void scrollFragmentToTop(int position) {
        ExploreListFragment fragment = fragments.get(position);
        if (fragment != null) {
            ((ExploreListFragment) fragment).scrollToTop();
        }
    }

}
