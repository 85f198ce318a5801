/*
 * Hosts the home video feed as a YViewPager of FragmentInnerForHome pages. It starts with pages 0
 * and 1 and appends the next page whenever the last one is selected while the network is up.
 * Selecting a page records its index in VideoBean and in currentPosition, then starts that page's
 * player. An EventBus subscriber steps back one page on a delete message. onPause releases all
 * players, hiding pauses or resumes the media manager, and onDestroyView clears the page list
 * along with the shared video state.
 */
package com.melrerex.erciyuan.Video.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.util.CheckNetUtils;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.bean.VideoBean;
import com.melrerex.erciyuan.Video.bean.VideoPositionBean;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.melrerex.erciyuan.Video.videoplayer.JZMediaManager;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayerStandard;
import com.melrerex.erciyuan.Video.yviewpager.FragmentSwitcherAdapter;
import com.melrerex.erciyuan.Video.yviewpager.YViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the inflated layout is reused.
     */
    private View rootView;
    private List<FragmentInnerForHome> fragments;
    private YViewPager viewPager;
    VideoPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private int currentPosition = 0;
    /**
     * setupViewPager runs on every onCreateView. This flag keeps a second listener from being
     * added to the same pager, and the one listener reads the fragments field, so it sees each new
     * list.
     */
    private boolean pageListenerAdded = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // 注册刷新事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // Checking isRegistered first keeps repeated onCreateView calls from registering
            // twice, which EventBus rejects with an exception.
            EventBus.getDefault().register(this);
        }
        // Each call builds a new two-page list and resets currentPosition to 0.
        setupViewPager();
        return rootView;
    }


    private void setupViewPager(){

        //添加视频列表介面
        fragments = new ArrayList<>();
        currentPosition = 0;

        // Only two pages exist at first; onPageSelected appends the rest one at a time.
        FragmentInnerForHome fragment1 = FragmentInnerForHome.newInstance(0);
        fragments.add(fragment1);

        FragmentInnerForHome fragment2 = FragmentInnerForHome.newInstance(1);
        fragments.add(fragment2);

        viewPager = (YViewPager)rootView.findViewById(R.id.viewpager);

        // Uses the child fragment manager, so the pages are managed inside this fragment rather
        // than by the activity.
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.bottom_progress);
        // Hands the bottom progress bar to the player class through a static setter, so it is
        // shared by all pages.
        JZVideoPlayerStandard.setBottomProgressBar(progressBar);

        viewPager.setOffscreenPageLimit(2);

        viewPager.setDirection(0);
        if (pageListenerAdded) {
            return;
        }
        pageListenerAdded = true;
        viewPager.addOnPageChangeListener(new YViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected index goes into VideoBean as well as currentPosition, so code
                // outside this class can read it.
                VideoBean.getInstance().setPosition(i);
                currentPosition = i;

                // getVideoPlayer is null until that page's loadVideo has run, so a page not yet
                // loaded is not started here.
                if (fragments.get(i).getVideoPlayer() != null) {
                    fragments.get(i).getVideoPlayer().start("forlist");
                }
                // 滑到最后一页时追加下一页
                if (fragments.size() - 1 == i) {
                    // With no network nothing is appended, so the last page stays last until it is
                    // selected again while online.
                    if (CheckNetUtils.getInstance().checkNetworkState()) {
                        // For example, with pages 0 and 1, selecting 1 appends page 2, whose
                        // loadVideo fetches with the cursor VideoBean holds.
                        FragmentInnerForHome fragment = FragmentInnerForHome.newInstance(i + 1);
                        fragments.add(fragment);
                        // Makes the adapter report the new count, so the pager can offer the added
                        // page.
                        pagerAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    class VideoPagerAdapter extends FragmentSwitcherAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions map straight onto indexes of the fragments list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initPage(EventRefreshinfo eventRefreshinfo) {
        if (eventRefreshinfo.getMessage().equals("tab删除视频")) {
            // Only the delete message is handled, by moving the pager to the page before the
            // current one; other messages are ignored.
            viewPager.setCurrentItem(currentPosition - 1);
        }
    }

    @Override
    public void clearMemory(boolean isTrimMemory) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Together with clearing VideoBean and VideoPositionBean and resetting the player flags,
        // this makes the next view start again from page 0 with nothing cached.
        fragments.clear();
        fragments = null;
        VideoBean.getInstance().clearAll();//清空视频列表数据
        VideoPositionBean.clearAll();
        JZVideoPlayer.releaseAllVideos();
        MyJZVideoPlayerStandardForHome.isFirstPlay = true;
        MyJZVideoPlayerStandardForHome.isPlayStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here rather than in onDestroyView, because registration is kept while the
        // view is re-created.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player when this fragment pauses, so no video keeps playing in the
        // background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when pages exist and the current page's player is set up with currentState 3.
        // Hiding pauses the shared media manager and showing again starts it.
        if (fragments != null && fragments.size() != 0 && fragments.get(currentPosition).getVideoPlayer() != null && fragments.get(currentPosition).getVideoPlayer().currentState == 3) {
            if (hidden) {
                JZMediaManager.instance();
                JZMediaManager.pause();
            } else {
                JZMediaManager.instance();
                JZMediaManager.start();
            }
        }
    }
}
