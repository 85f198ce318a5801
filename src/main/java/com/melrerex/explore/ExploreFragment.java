/*
 * Hosts the explore screen: a title bar with a search button above a ViewPager of topic tabs,
 * driven by ExplorePagerAdapter, with a sliding tab indicator. The fragment passes its own resume
 * and stop on to the adapter's current child page, and forwards like-state updates and refresh
 * requests to the pager. visibleStartTime restarts whenever the fragment becomes visible or
 * resumes, and isStale reports whether 58.5 s have passed since then. onStop also schedules a
 * clear broadcast 60 s later.
 */
package com.melrerex.explore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrerex.api.chat.GroupChatApi;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.explore.adapter.ExplorePagerAdapter;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.PagerSlidingIndicator;

public class ExploreFragment extends BaseFragment {

    /**
     * Taken from getActivity in onAttach or onCreateView, whichever runs first; it is kept once
     * set.
     */
    Context context;

    private View rootView;
    private RelativeLayout titleBar;
    private ImageView searchView;

    private PagerSlidingIndicator indicator;
    ViewPager viewPager;

    ExplorePagerAdapter pagerAdapter;

    private long visibleStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        initViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis();
        }
    }

    private void initViews(View rootView) {
        searchView = (ImageView) rootView.findViewById(R.id.iv_search);
        indicator = (PagerSlidingIndicator) rootView.findViewById(R.id.pager_indicator);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        viewPager = (ViewPager) rootView.findViewById(R.id.explore_pager);

        // This is the same view as searchView; both look up iv_search.
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.iv_search);
        UIHelper.expandViewTouchDelegate(searchBtn, 30, 30, 30, 30);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only when loginIfVistor returns false.
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    GroupChatApi.startSearch(context);
                }
            }
        });

        //初始化ViewPager
        pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //关联ViewPager
        indicator.setViewPager(viewPager);
        indicator.setShouldExpand(false);
        indicator.setSelectedTextColorResource(R.color.ciyo_default_color_light);
        indicator.setTextColorResource(R.color.black_text);
        indicator.setUnderlineHeight(1);
        indicator.setUnderlineColor(getResources().getColor(R.color.gray_divider));
        indicator.setIndicatorColor(getResources().getColor(R.color.ciyo_default_color_light));
        indicator.setIndicatorHeight(UIHelper.dipToPx(context, 3.0F));
        indicator.setTabPaddingLeftRight(5);
        indicator.setDividerColor(0);
        // This call replaces the value 5 set two lines above with 8 dp converted to pixels.
        indicator.setTabPaddingLeftRight(UIHelper.dipToPx(context, 8.0F));
        indicator.setIndicatorPaddingLeftAndRight(UIHelper.dipToPx(context, 10.0F));
        //设置标题栏点击监听
        titleBar.setOnClickListener(new TitleBarClickListener(this));
    }

    private void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resumeCurrentFragment();
        }
        // Resuming counts as becoming visible again, so the stale clock restarts here as well as
        // in setUserVisibleHint.
        visibleStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null) {
            pagerAdapter.stopCurrentFragment();
        }
        //退出前台60s后发送
        BroadCastUtil.sendClearExploreFragment(context, 60000L);
    }

    public void pauseData() {

    }

    /**
     * 刷新各页面
     *
     * @param isAll 是否全部刷新
     */
    @Override
    public void refreshVisibleItems(boolean isAll) {
        // isAll only decides whether the current page is also recycled; every affected page
        // receives false. Passing the current item leaves that page alone unless isAll is true.
        pagerAdapter.refreshFragments(viewPager.getCurrentItem(), isAll);
        // Re-selects the position the adapter last recorded as primary.
        viewPager.setCurrentItem(pagerAdapter.getCurrentPosition());
    }

    public void refreshData() {

    }

    /**
     * 距上次可见是否已超过过期时间
     */
    public boolean isStale() {
        // Example: visible since 100000 ms and now 158500 ms gives a difference of 58500, so it is
        // stale. The limit is 1.5 s shorter than the 60000 ms delay passed in onStop.
        return System.currentTimeMillis() - visibleStartTime >= 58500L;
    }

    /**
     * 更新点赞状态
     */
    public void updateLikeState(long theme_id, int likeCount, boolean isLove) {
        if (pagerAdapter != null && viewPager != null) {
            // Only the page currently shown gets the update.
            pagerAdapter.updateLikeState(viewPager.getCurrentItem(), theme_id, likeCount, isLove);
        }
    }

}
