/*
 * Supplies the two ranking pages to the ViewPager in RankHomeFragment in a fixed order, and
 * derives each tab title from the page's class.
 */
package com.melrerex.erciyuan.User.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 排行榜页面 adapter
 */
public class RankSegmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled once in the constructor: index 0 is the active-rank page and index 1 the BigMan page,
     * and positions and titles follow this order.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public RankSegmentAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new RankActiveSegmentFragment());
        fragments.add(new RankBigManSegmentFragment());
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments == null || position >= fragments.size() ? null : fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return fragments == null? 0: fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if(fragments != null && position < fragments.size()){
            if(fragments.get(position) instanceof RankActiveSegmentFragment){
                return "活跃榜";
            } else if(fragments.get(position) instanceof RankBigManSegmentFragment){
                return "大咖榜";
            }
        }
        // Any other page class falls back to the base title.
        return super.getPageTitle(position);
    }

}
