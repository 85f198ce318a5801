/*
 * Shows the followed feed on the home page only to a logged-in user; otherwise it shows an empty
 * layout whose button opens the login and register screen. When the user is logged in, a HomeTab
 * child fragment is added into R.id.content, either from initViews or later from updateLoginState,
 * which refreshes an existing HomeTab instead of adding a second one.
 */
package com.melrerex.erciyuan.News.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.ScrollToTopObject;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;

/**
 * 功能描述：首页关注列表
 */

public class HomeFollowedFragment extends BaseFragment implements ScrollToTopObject {

    private View rootView;

    private RelativeLayout emptyLayout;

    private TextView loginButton;

    private FragmentManager childFragmentManager;

    private HomeTab homeTab;


    /**
     * 当登陆状态改变的时候调用此方法
     */
    public void updateLoginState() {
        // Must run after initViews, which sets emptyLayout and childFragmentManager. Logging out
        // only shows the empty layout; an existing HomeTab stays attached.
        if (ToolUtil.isAlreadyLogin()) {
            emptyLayout.setVisibility(View.GONE);
            // isRefresh records whether a HomeTab existed before this call, so a tab that was just
            // added is not refreshed right away.
            boolean isRefresh = false;
            if (null != homeTab) {
                isRefresh = true;
            }
            if (null == homeTab) {
                homeTab = new HomeTab();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.add(R.id.content, homeTab);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state.
                transaction.commitAllowingStateLoss();
            }
            if (isRefresh) {
                homeTab.triggerRefresh();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on every call and initViews runs again, adding a fresh HomeTab
        // when the user is logged in.
        rootView = inflater.inflate(R.layout.home_page_fragment, null);
        initViews();
        return rootView;
    }

    public void initViews() {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        loginButton = (TextView) rootView.findViewById(R.id.follow_login);
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (!ToolUtil.isAlreadyLogin()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // The login listener is attached only when the user starts out logged out.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startToLoginAndRegisterActivity(HomeFollowedFragment.this.getActivity(), true, -1, false);
                }
            });
        } else {
            homeTab = new HomeTab();
            transaction.add(R.id.content, homeTab);
        }
        // The transaction is committed even when nothing was added to it.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void clearMemory(boolean isEnterBackgroud) {

    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

}
