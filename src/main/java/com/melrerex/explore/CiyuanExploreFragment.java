/*
 * Builds the Discover screen: a title bar, a sliding tab indicator and a pager of tabs. Creating
 * the view starts a loading spinner and a chain of two requests, live count first and then the tab
 * list. That chain builds the pager adapter, showing the live tab when the count is nonzero. On
 * failure it shows an empty view whose button reruns the chain. View creation also sets up push
 * notifications and registers the current user's push alias and group tag. Resume and stop are
 * forwarded to the adapter's current page, and lastResumeTime backs isStale.
 */
package com.melrerex.explore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.interfaces.MultiClickListener;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.manager.LiveManager;
import com.melrerex.manager.NewsManager2;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.base.bean.TabInfo;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.base.tool.PagerSlidingIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 发现< Discover >
 */
public class CiyuanExploreFragment extends BaseFragment implements Scrollable{

    private RefreshLoadingGroupView loadingView;
    private CiYuanCommonEmptyView emptyView;
    private PagerSlidingIndicator pagerIndicator;
    private ViewPager explorePager;
    private ExplorePagerAdapter pagerAdapter;
    /**
     * Milliseconds at the last onResume or the last time the fragment became visible to the user;
     * isStale measures from it.
     */
    private long lastResumeTime;
    /**
     * Filled from getActivity by whichever of onAttach, onCreate or onCreateView first finds it
     * null. Click handlers and indicator styling read it.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        View exploreView = inflater.inflate(R.layout.fragment_explore, container, false);
        initViews(exploreView);
        initJpushAlias();
        return exploreView;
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
            // In a pager a fragment can become visible without a new onResume, so this also
            // restarts the staleness clock.
            lastResumeTime = System.currentTimeMillis();
        }
    }

    private void initViews(View contentView) {

        loadingView = (RefreshLoadingGroupView) contentView.findViewById(R.id.loading_refresh);
        emptyView = (CiYuanCommonEmptyView) contentView.findViewById(R.id.ciyo_empty_view);
        emptyView.setEmptyButtonText("重新加载");
        emptyView.setEmptyButtonVisibility(View.VISIBLE);
        // The retry button runs the whole live-count-then-tabs chain again, not just the tab
        // request.
        emptyView.setOnEmptyViewButtonClickListener(new CiYuanCommonEmptyView.OnEmptyViewButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                requestTabs();
            }
        });

        pagerIndicator = (PagerSlidingIndicator) contentView.findViewById(R.id.pager_indicator);
        RelativeLayout titleBar = (RelativeLayout) contentView.findViewById(R.id.rl_title_bar);
        explorePager = (ViewPager) contentView.findViewById(R.id.explore_pager);

        ImageView searchIcon = (ImageView) contentView.findViewById(R.id.iv_search);
        // Enlarges the icon's touch area by 30 on each side without changing its drawn size.
        UIHelper.expandViewTouchDelegate(searchIcon, 30, 30, 30, 30);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this returns true the search screen is not opened.
                if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    return;
                }
                ActionRouter.openSearch(context);
            }
        });

        // Only a double tap acts: it scrolls the current tab to the top, and only once the adapter
        // exists.
        titleBar.setOnClickListener(new MultiClickListener() {
            @Override
            public void onSingleClick() {

            }

            @Override
            public void onDoubleClick() {
                if (pagerAdapter != null && explorePager != null) {
                    pagerAdapter.scrollToTop(explorePager.getCurrentItem());
                }
            }
        });

        // The spinner keeps running until the setupTabs callback stops it, which happens on
        // success and on error.
        loadingView.start();
        requestTabs();
    }

    private void initJpushAlias() {
        Log.i("MyJPushReceiver", "initJpushAlias");
        initJpushSettings();
        // On error nothing is done, so no alias or tag is set for that view creation.
        UserManager.getInstance().requestCurrentUser(new UserManager.UserListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
            }

            @Override
            public void onResponse(LZUser user) {
                // Checked because the fragment may have been detached by the time the user
                // response arrives.
                if (getActivity() != null && user != null) {
                    // The alias is the user id as a decimal string, and the result code is only
                    // logged.
                    JPushInterface.setAlias(getActivity(), String.valueOf(user.getId()), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            Log.i("MyJPushReceiver", String.valueOf(code));
                        }
                    });
                    // Spread users over 12 push tag groups
                    long r = user.getId() % 12;
                    //Add tags to group specify user
                    Set<String> tags = new HashSet<String>();
                    // Tag example: user id 27 gives 27 % 12 = 3 and the tag "_g3". Java's
                    // remainder keeps the sign, so a negative id such as -5 would give "_g-5".
                    tags.add(("_g" + String.valueOf(r)));
                    Log.i("MyJPush", String.valueOf(r));
                    JPushInterface.setTags(getActivity(), tags, new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                        }
                    });
                }
            }
        });
    }

    private void initJpushSettings() {
        // Runs on every view creation: sound and vibration start on, and keep what the user set since.
        AppSettings.putBoolean("isMessageOpenVoice", AppSettings.loadBooleanPreferenceByKey("isMessageOpenVoice", true));
        AppSettings.putBoolean("isMessageOpenVibration", AppSettings.loadBooleanPreferenceByKey("isMessageOpenVibration", true));
        // Push is initialised on each view creation with debug logging on. The default builder
        // then gives notifications the app's status-bar icon.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getActivity());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getActivity());
        builder.statusBarDrawable = R.drawable.ciyuan_notification_icon;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    /**
     * A failed live-count request counts as no live tab, so the tab list still loads.
     */
    private void requestTabs() {
        LiveManager.requestLiveCount(new LiveVideoCallback() {
            @Override
            public void onSuccess(int liveCount) {
                super.onSuccess(liveCount);
                setupTabs(liveCount != 0);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                setupTabs(false);
            }
        });
    }

    /**
     * Each success builds a fresh adapter and replaces any earlier one. The indicator is bound
     * only after the pager has that adapter, and then styled with a 15sp text size.
     */
    private void setupTabs(final boolean showLiveTab) {
        NewsManager2.getInstance().getExploreTabs(new ResponseCallback<TabInfo[]>() {
            @Override
            public void onResponse(TabInfo[] data) {
                emptyView.setVisibility(View.GONE);
                explorePager.setVisibility(View.VISIBLE);
                loadingView.stop();
                pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager(), data, showLiveTab);
                explorePager.setAdapter(pagerAdapter);

                pagerIndicator.setViewPager(explorePager);
                UIHelper.setDefaultPagerSlidingIndicatorStyle(pagerIndicator, context);
                pagerIndicator.setTextSize(UIHelper.sp2px(15));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                super.onErrorResponse(errorData);
                loadingView.stop();
                emptyView.setVisibility(View.VISIBLE);
                explorePager.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing until setupTabs has built an adapter. Unlike setupTabs, it updates the existing
     * adapter in place. The pager then moves to the index that updateTabs returns.
     */
    public void refreshTabs() {
        if (pagerAdapter == null) {
            return;
        }
        NewsManager2.getInstance().getExploreTabs(new ResponseCallback<TabInfo[]>() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Refresh errors leave the current tabs as they are.
                super.onErrorResponse(errorData);
            }

            @Override
            public void onResponse(TabInfo[] tabInfos) {
                try {
                    // A null or empty tab list is ignored, so a bad response cannot clear the
                    // tabs; any exception is printed and swallowed.
                    if (tabInfos != null && tabInfos.length > 0 && pagerAdapter != null) {
                        int index = pagerAdapter.updateTabs(new ArrayList<TabInfo>(Arrays.asList(tabInfos)));
                        if (pagerIndicator != null) {
                            pagerIndicator.notifyDataSetChanged();
                        }
                        if (explorePager != null) {
                            explorePager.setCurrentItem(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reset() {
    }

    @Override
    public void onResume() {
        // Only the current page is resumed, and the staleness clock restarts.
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resumeCurrent();
        }
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing happens on onStop, not onPause, so the current page keeps running while the
        // fragment is only partly hidden.
        if (pagerAdapter != null) {
            pagerAdapter.pauseCurrent();
        }
    }

    @Override
    public void clearVisibleItems(boolean needScrollBottom) {
        // The adapter clears its fragments starting from the current item and picks the page to
        // show. The pager then jumps to that index.
        pagerAdapter.clearFragments(explorePager.getCurrentItem(), needScrollBottom);
        explorePager.setCurrentItem(pagerAdapter.getCurrentIndex());
    }

    public boolean isStale() {
        // Stale once 58500 ms (58.5 s) have passed since the last resume or visibility. For
        // example, with a resume at t = 0, t = 58499 gives false and t = 58500 gives true.
        if (System.currentTimeMillis() - lastResumeTime < 58500) {
            return false;
        }
        return true;
    }

    public void onNewsStateChanged(NewsState state) {
        if (pagerAdapter == null || explorePager == null) {
            return;
        }
        // A like-state change is applied only to the tab currently shown.
        pagerAdapter.updateLikeState(explorePager.getCurrentItem(), state);
    }

    @Override
    public void scrollToTop() {
        if (pagerAdapter == null || explorePager == null) {
            return;
        }
        pagerAdapter.scrollToTop(explorePager.getCurrentItem());
    }

}
