/*
 * Hosts two child fragments, a web-based explore page and a welfare page, in one container and
 * switches between them with tab headers; it also opens the search and category-list screens.
 * onCreateView binds the header views and takes the child fragment manager. It then reuses any
 * children already registered under the tags "web_explore" and "fuli" before showing tab 0.
 * showTab is the single switch path: in one transaction it hides every existing child, records the
 * tab in currentTab, restyles the headers, then adds or shows the chosen child. The tab indexes
 * used are 0 and 3; any other value only hides both children.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;

import java.lang.reflect.Field;

/**
 * 探索页(发现、福利两个tab)
 */
public class ThreeTabExploreFragment extends BaseFragment {
    private View rootView;

    // 搜索按钮
    private ImageView searchIcon;

    // 福利标签
    private ImageView fuliIcon;
    private TextView fuliText;
    private RelativeLayout fuliTab;

    // 探索标签
    private ImageView exploreIcon;
    private TextView exploreText;
    private RelativeLayout exploreTab;

    // 分类按钮
    private TextView categoryText;

    private FragmentManager fragmentManager;
    /**
     * Starts at 0 to match the tab shown from onCreateView, so the first showTab(0) is reported by
     * isSameTab as a repeat tap.
     */
    private int currentTab = 0; // 当前tab
    private WebviewExploreFragment webExploreFragment; // 探索tab对应的fragment
    private FuliFragment fuliFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.three_tab_explore_view, null);

        initViews();

        fragmentManager = getChildFragmentManager();
        // Looking the children up by tag reuses instances the child manager already holds after
        // recreation, so showTab shows them rather than adding a second copy to R.id.content.
        webExploreFragment = (WebviewExploreFragment) fragmentManager.findFragmentByTag("web_explore");
        fuliFragment = (FuliFragment) fragmentManager.findFragmentByTag("fuli");
        // 首次启动时显示探索tab
        showTab(0);

        return rootView;
    }

    /** 初始化视图 **/
    private void initViews(){
        // 福利 icon
        fuliIcon = (ImageView) rootView.findViewById(R.id.iv_fuli);
        // 福利 文字
        fuliText = (TextView) rootView.findViewById(R.id.tv_fuli);

        // 发现 icon
        exploreIcon = (ImageView) rootView.findViewById(R.id.iv_explore);
        // 发现 文字
        exploreText = (TextView) rootView.findViewById(R.id.tv_explore);

        // 福利标签(文字icon + tab)
        fuliTab = (RelativeLayout) rootView.findViewById(R.id.rl_fuli);
        // 发现标签(文字icon+tab)
        exploreTab = (RelativeLayout)rootView.findViewById(R.id.rl_explore);

        // 分类文字类别标签 (左)
        categoryText = (TextView) rootView.findViewById(R.id.tv_category);
        // 搜索
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开搜索页面
                ActivityLauncher.startToExploreSearchTwoPointZeroActivity(getActivity());
            }
        });

        // 分类
        categoryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开分类列表
                ActivityLauncher.startToTopicCategoryListActivity(getActivity());
            }
        });

        exploreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        fuliTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Welfare uses index 3, the only index other than 0 that showTab and
                // updateTabStyle handle.
                showTab(3);
            }
        });
    }

    /**
     * 显示tab页
     * @param expIndex 页号
     */
    final void showTab(int expIndex) {

        // fragmentManager is set only in onCreateView, so a call made before the view exists does
        // nothing.
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Hiding both children first means that after commit only the one shown below stays
            // visible.
            hideFragments(ft);

            // 忽略同一页两次点击
            boolean ignoreClick = isSameTab(expIndex);

            // 更新tab样式
            updateTabStyle(expIndex);

            switch (expIndex) {
                case 0: // 点击 发现 按钮
                    if (webExploreFragment == null) {
                        webExploreFragment = new WebviewExploreFragment();
                        ft.add(R.id.content, webExploreFragment, "web_explore");
                    } else {
                        // 从其他tab切换回来时通知webExploreFragment
                        if(!ignoreClick){
                            // Notified only when arriving from another tab, never on a repeat tap
                            // of the same tab.
                            webExploreFragment.onFragmentIdle();
                        }
                        ft.show(webExploreFragment);
                    }
                    break;
                case 3: // 点击 福利 按钮
                    if (fuliFragment == null) {
                        fuliFragment = new FuliFragment();
                        ft.add(R.id.content, fuliFragment, "fuli");
                    } else {
                        if(!ignoreClick) {
                            fuliFragment.onLazyLoad();
                        }
                        ft.show(fuliFragment);
                    }
                    break;
                default:
                    break;
            }
            ft.commit();
        }
    }

    /*** 更新tabIcon、tabText **/
    public void updateTabStyle(int expIndex) {
        // For index 0 the explore text turns black, the welfare icon becomes invisible and its
        // text gray, and the whole R.id.rl_fuli container is set GONE. The explore icon ends
        // INVISIBLE because the later setVisibility call overrides the earlier VISIBLE. Index 3
        // shows the welfare icon and grays the explore text, but leaves the visibility of
        // R.id.rl_fuli unchanged.
        switch (expIndex) {
            case 0: // 点击 发现 按钮
                // 发现图标可见
                exploreIcon.setVisibility(View.VISIBLE);
                exploreText.setTextColor(getResources().getColor(R.color.black));

                // 福利图标不可见
                fuliIcon.setVisibility(View.INVISIBLE);
                // 福利文字变成灰色
                fuliText.setTextColor(getResources().getColor(R.color.gray_text));
                // 隐藏福利按钮
                rootView.findViewById(R.id.rl_fuli).setVisibility(View.GONE);
                // 隐藏发现图标
                exploreIcon.setVisibility(View.INVISIBLE);

                break;
            case 3: // 点击 福利 按钮
                // 发现图标不可见
                exploreIcon.setVisibility(View.INVISIBLE);
                exploreText.setTextColor(getResources().getColor(R.color.gray_text));

                // 福利图标可见
                fuliIcon.setVisibility(View.VISIBLE);
                fuliText.setTextColor(getResources().getColor(R.color.black));

                break;
            default:
                break;
        }
    }

    /**
     * 忽略点击同一tab
     */
    private boolean isSameTab(int expIndex){
        // currentTab is set to expIndex in both branches, so calling this has a side effect beyond
        // the returned flag.
        boolean ignoreClick = false;
        if(expIndex == currentTab){
            currentTab = expIndex;
            ignoreClick = true;
        }else{
            currentTab = expIndex;
        }

        return ignoreClick;
    }

    /*** 隐藏fragment **/
    private void hideFragments(FragmentTransaction ft) {
        if (webExploreFragment != null) {
            ft.hide(webExploreFragment);
        }
        if (fuliFragment != null) {
            ft.hide(fuliFragment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field after detaching, so a
            // re-attached instance does not keep the manager from its earlier attachment. The
            // field is found by name through reflection; if it is absent or cannot be set, the
            // catch blocks rethrow as RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void clearVisibleItems(boolean visible) {}
}
