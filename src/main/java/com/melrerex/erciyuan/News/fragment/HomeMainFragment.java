/*
 * Builds the home screen: a ViewPager whose pages come from HomeMainAdapter, and a title bar with
 * a follow entry (page 0), a category entry (page 1), a search entry and a horizontal strip of
 * tabs built from server tab titles, where tab i opens page i + 2. Every route to a page goes
 * through selectPage, whether it is a swipe, a menu click or a tab click. selectPage restyles the
 * title bar, sends analytics events, nudges the tab strip and moves the pager. currentPage,
 * tabTextViews and tabLayouts are the state shared by selectPage and the tab-title callback.
 * getContentView creates the pager, adapter and container before it asks for tab titles, because
 * the response writes into all three.
 */
package com.melrerex.erciyuan.News.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.TabInfo;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.base.fragment.BaseActionBarFragment;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.ScrollToTopObject;
import com.melrerex.erciyuan.News.adapter.HomeMainAdapter;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeMainFragment extends BaseActionBarFragment implements ScrollToTopObject {

    private View contentView;
    private HorizontalScrollView scrollView;
    private LinearLayout container;
    private View categoryMenuView, followMenuView;
    private TextView categoryTextView, followTextView;
    /**
     * Parallel lists built by the tab-title response, where entry i of both belongs to page i + 2.
     * They stay null until the first response arrives.
     */
    private List<TextView> tabTextViews;
    private List<RelativeLayout> tabLayouts;
    private RelativeLayout searchView;

    private ViewPager viewPager;
    private HomeMainAdapter adapter;
    private FragmentManager fragmentManager;
    /**
     * Pager positions of the two fixed pages; selectPage switches on them, and tab pages start
     * right after them at 2.
     */
    private final int followTabIndex = 0;
    private final int categoryTabIndex = 1;
    /**
     * Page last passed to selectPage. It starts at the category page, so the first selectPage call
     * skips the tab-strip scroll, which divides by tabTextViews.size() while no tabs exist yet.
     */
    private int currentPage = 1;

    @Override
    protected View getContentView() {
        // Top padding is set to getActionBarHeight(); the other sides stay 0.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.home_main_fragment, null);
        int statusBarHeight = getActionBarHeight();
        contentView.setPadding(0, statusBarHeight, 0, 0);
        // initViews must run first, because loadData's response adds pages to adapter and views to
        // container, and both are created in initViews.
        initViews();
        loadData();
        return contentView;
    }

    private void initViews() {
        setupViewPagerAndMenu();
    }

    private void loadData() {
        loadTabTitles();
    }

    private void setupViewPagerAndMenu() {
        viewPager = (ViewPager) contentView.findViewById(R.id.home_pager);

        fragmentManager = getChildFragmentManager();
        adapter = new HomeMainAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        // Keeps up to 10 pages on each side of the current one alive, so switching among the fixed
        // pages and the first tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe passes 0 as the second argument, so reaching the category page by
                // swiping sends no category events.
                selectPage(position, 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Inflated without a parent; its layout params are set below, before it becomes the action
        // bar title view.
        View titleMenuView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_title_menu, null);
        container = (LinearLayout) titleMenuView.findViewById(R.id.container);
        scrollView = (HorizontalScrollView) titleMenuView.findViewById(R.id.scroll_view);
        categoryMenuView = titleMenuView.findViewById(R.id.view_menu_category);
        categoryTextView = (TextView) categoryMenuView.findViewById(R.id.tv_menu_category);
        followMenuView = titleMenuView.findViewById(R.id.view_menu_follow);
        followTextView = (TextView) followMenuView.findViewById(R.id.tv_menu_follow);
        searchView = (RelativeLayout) titleMenuView.findViewById(R.id.view_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToExploreSearchTwoPointZeroActivity(getActivity());
            }
        });
        titleMenuView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Styles the title bar for the category page and sends its events (second argument 1)
        // before any tabs exist. The pager still sits on item 0 here, so selectPage moves it to
        // page 1.
        selectPage(categoryTabIndex, 1);
        followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a view that is already in the selected state do nothing.
                if (v.isSelected()) {
                    return;
                }
                selectPage(followTabIndex, 0);
            }
        });
        categoryTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                selectPage(categoryTabIndex, 1);
            }
        });
        setActionBarTitleView(titleMenuView);
    }

    /**
     * Asks ExploreManager for the tab titles. Only a non-null response while the fragment is added
     * changes anything, and an error leaves the current tabs as they are.
     */
    private void loadTabTitles() {
        // Each response replaces the earlier response's tabs in the adapter and its views in the
        // container. tabTextViews and tabLayouts are rebuilt and hold only this response's views.
        ExploreManager.getInstance().getTabTitles(new BaseResponseCallBack<TabInfo[]>() {

            @Override
            public void onResponse(TabInfo[] response) {
                handleTabInfos(response);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
            }

            public void handleTabInfos(final TabInfo[] tabInfos) {
                // On a null response only the two fixed pages remain. A response that arrives
                // after the fragment has left its screen has no context to build tabs with.
                if (tabInfos == null || !isAdded()) {
                    return;
                }

                // The adapter is told its data changed, so the pager's page count includes the new
                // tab pages before any new tab can be clicked.
                if (adapter != null) {
                    adapter.addTabs(tabInfos);
                    adapter.notifyDataSetChanged();
                }
                // Only views recorded in tabLayouts are removed, so whatever else container holds
                // stays in place, and a repeated load (for example from refresh) leaves no
                // duplicate tabs.
                if (tabLayouts != null) {
                    for (RelativeLayout oldLayout : tabLayouts) {
                        container.removeView(oldLayout);
                    }
                }
                tabTextViews = new ArrayList<>();
                tabLayouts = new ArrayList<>();
                for (int i = 0; i < tabInfos.length; i++) {
                    RelativeLayout layout = new RelativeLayout(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Margins and padding are raw pixel values: the text sits 25 px below the top
                    // and each tab gets 15 px on both sides.
                    layoutParams.setMargins(0, 25, 0, 0);
                    layout.setPadding(15, 0, 15, 0);
                    // Copied into a final local so each listener keeps its own index; with the
                    // offset below, the third tab (i = 2) opens page 4.
                    final int tabIndex = i;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.isSelected()) {
                                return;
                            }
                            // the first two pages are the follow and category pages
                            selectPage(tabIndex + 2, 0);
                        }
                    });
                    TextView textView = new TextView(getContext());
                    textView.setText(tabInfos[i].getName());
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setTextSize(15);
                    // Both lists are filled in the same order as tabInfos, which is what lets
                    // selectPage find a tab's views at position - 2.
                    tabTextViews.add(textView);
                    tabLayouts.add(layout);
                    layout.addView(textView, layoutParams);
                    container.addView(layout);
                }
            }
        });
    }

    /**
     * Brings the title bar and pager to the given page. selectedTabIndex only matters on the
     * category page, where 1 sends its analytics events and any other value skips them; the follow
     * page always sends its events.
     */
    private void selectPage(int position, int selectedTabIndex) {
        // Scrolls the tab strip only when leaving a tab page, by one average tab width toward the
        // new page. With a strip 1000 px wide and 5 tabs, moving from page 3 to page 4 scrolls 200
        // px right, while moving from page 3 to page 0 scrolls 200 px left.
        if (currentPage != categoryTabIndex && currentPage != followTabIndex) {
            int scrollWidth = scrollView.getWidth() / tabTextViews.size();
            if (position > currentPage) {
                scrollView.smoothScrollBy(scrollWidth, 0);
            } else {
                scrollView.smoothScrollBy(-scrollWidth, 0);
            }
        }
        // Updated before the styling and the pager move, so the nested call that setCurrentItem
        // can trigger through onPageSelected sees this page as current.
        currentPage = position;
        switch (position) {
            case categoryTabIndex:
                if (selectedTabIndex == 1) {
                    MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "home_view_chosen");
                    MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "home_tag1_active");
                }
                // Enlarges and bolds the category entry, shrinks the follow entry, and resets
                // every tab to normal size and unselected.
                categoryTextView.setTextSize(21);
                followTextView.setTextSize(15);
                categoryTextView.getPaint().setFakeBoldText(true);
                followTextView.getPaint().setFakeBoldText(false);
                if (tabTextViews != null && tabTextViews.size() > 0) {
                    for (int i = 0; i < tabTextViews.size(); i++) {
                        tabTextViews.get(i).getPaint().setFakeBoldText(false);
                        tabTextViews.get(i).setTextSize(15);
                    }
                }
                if (tabLayouts != null && tabLayouts.size() > 0) {
                    for (int i = 0; i < tabLayouts.size(); i++) {
                        tabLayouts.get(i).setSelected(false);
                    }
                }
                break;
            case followTabIndex:
                MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "followtag");
                MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "home_tag2_active");
                // Same styling as the category page, with the follow and category roles swapped.
                categoryTextView.setTextSize(15);
                followTextView.setTextSize(21);
                categoryTextView.getPaint().setFakeBoldText(false);
                followTextView.getPaint().setFakeBoldText(true);
                if (tabTextViews != null && tabTextViews.size() > 0) {
                    for (int i = 0; i < tabTextViews.size(); i++) {
                        tabTextViews.get(i).getPaint().setFakeBoldText(false);
                        tabTextViews.get(i).setTextSize(15);
                    }
                }
                if (tabLayouts != null && tabLayouts.size() > 0) {
                    for (int i = 0; i < tabLayouts.size(); i++) {
                        tabLayouts.get(i).setSelected(false);
                    }
                }
                break;
            // Cases 2 to 19 share the styling under case 19; each page sends only its own event,
            // e.g. page 2 sends home_tag3_active.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "home_tag" + (position + 1) + "_active");
                categoryTextView.getPaint().setFakeBoldText(false);
                followTextView.getPaint().setFakeBoldText(false);
                categoryTextView.setTextSize(15);
                followTextView.setTextSize(15);
                categoryMenuView.setSelected(false);
                followMenuView.setSelected(false);
                if (tabTextViews != null && tabTextViews.size() > 0) {
                    for (int i = 0; i < tabTextViews.size(); i++) {
                        TextPaint paint = tabTextViews.get(i).getPaint();
                        // Tab i belongs to page i + 2, so on page 5 only the tab at index 3
                        // becomes bold, size 21 and selected; all others return to size 15 and
                        // unselected.
                        if (i == position - 2) {
                            paint.setFakeBoldText(true);
                            tabTextViews.get(i).setTextSize(21);
                        } else {
                            paint.setFakeBoldText(false);
                            tabTextViews.get(i).setTextSize(15);
                        }
                    }
                }
                if (tabLayouts != null && tabLayouts.size() > 0) {
                    for (int i = 0; i < tabLayouts.size(); i++) {
                        if (i == position - 2) {
                            tabLayouts.get(i).setSelected(true);
                        } else {
                            tabLayouts.get(i).setSelected(false);
                        }
                    }
                }
                break;
            // Pages from 20 up get no restyling and no event, but the pager still moves to them
            // below.
            default:
                break;
        }

        // When selectPage is reached from a swipe, the pager already shows position, so it is not
        // asked to move again.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }

    }

    /**
     * Needs getContentView to have run, since adapter is created there. It reinitialises the
     * followed page's views, then fetches the tab titles again, which rebuilds the strip.
     */
    public void refresh() {
        adapter.getFollowedFragment().initViews();
        loadTabTitles();
    }

    /**
     * Scroll-to-top and the memory hooks below are empty overrides, so none of them has any effect
     * here.
     */
    @Override
    public void scrollToTop() {

    }

    @Override
    public void clearMemory(boolean isForce) {

    }

    /**
     * Passes straight through to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

}
