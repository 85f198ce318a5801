/*
 * Builds the tabbed ranking page shown inside RankActivity. getContentView inflates the layout and
 * pushes it below the status bar. initPager then wires a ViewPager to a RankSegmentAdapter of two
 * child fragments and links a sliding tab indicator to it. The indicator goes into the action bar
 * as its title, next to a back button that closes the host activity.
 */
package com.melrerex.erciyuan.User.rank;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.fragment.BaseActionBarFragment;
import com.melrerex.base.tool.PagerSlidingIndicator;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

public class RankHomeFragment extends BaseActionBarFragment implements View.OnClickListener {

    private View headerView;
    private ViewPager viewPager;
    private PagerSlidingIndicator indicator;
    private FragmentManager childFragmentManager;
    private RankSegmentAdapter segmentAdapter;

    @Override
    protected View getContentView() {
        headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_rank_home_v2, null, false);
        // Top padding equal to the status bar height keeps the header from being drawn under the
        // status bar, which RankActivity tints transparent.
        int statusHeight = getStatusBarHeight();
        headerView.setPadding(0, statusHeight, 0, 0);
        initPager();
        return headerView;
    }

    private void initPager() {
        viewPager = (ViewPager) headerView.findViewById(R.id.view_pager);
        // The pages are nested fragments, so the child manager handles them rather than the
        // activity's manager, and they follow this fragment's lifecycle.
        childFragmentManager = getChildFragmentManager();
        segmentAdapter = new RankSegmentAdapter(childFragmentManager);
        viewPager.setAdapter(segmentAdapter);
        // The indicator has its own inflated layout because it is handed to the action bar below
        // rather than placed in headerView.
        View indicatorLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_title_page_indicator, null);

        indicator = (PagerSlidingIndicator) indicatorLayout.findViewById(R.id.pager_indicator);
        indicator.setViewPager(viewPager);

        UIHelper.setDefaultPagerSlidingIndicatorStyle(indicator, getActivity());
        // These style overrides run after the default style so they replace its values.
        indicator.setTabPaddingLeftRight(0);
        indicator.setIndicatorPaddingLeftAndRight(UIHelper.dipToPx(5));
        indicator.setUnderlineHeight(0);
        indicator.setTextColor(Color.parseColor("#818181"));
        indicator.setSelectedTextColor(Color.parseColor("#202020"));
        indicator.setIndicatorColor(getResources().getColor(R.color.main_blue));
        // Converts 14sp to pixels with the display's scaled density, e.g. 14 × 3.0 = 42 px.
        indicator.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        indicator.setOnPageChangeListener(pageChangeListener);
        setActionBarTitleView(indicatorLayout);
        // -1 is the int 0xFFFFFFFF, which is opaque white.
        setActionBarBackgroundColor(-1);

        ImageView backIf = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.dipToPx(24), UIHelper.dipToPx(24));
        backIf.setLayoutParams(params);
        backIf.setImageResource(R.drawable.cy_title_bar_back);
        backIf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        addActionBarLeftView(100, backIf);

        viewPager.setCurrentItem(0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void clearMemory(boolean isLowMemory) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

}
