/*
 * Hosts a topic list fragment inside this fragment's R.id.content container. On first creation it
 * adds a new list. After the fragment is recreated it looks up the list that the child fragment
 * manager restored, so only one list ends up in the container. refreshForLoginState re-reads the
 * login state and asks the held list to reload its topics.
 */
package com.melrerex.erciyuan.News.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.topic.MyTopiclistFragment;

public class MyCiyoFragment extends BaseFragment {


    /**
     * Set in onCreate; refreshForLoginState fetches it itself if it is still null.
     */
    private FragmentManager childFragmentManager; // 对应的fragment管理器
    private boolean isLogin = false; // 用于标记当前用户是否已经登录

    /**
     * Null until onCreate has run; refreshForLoginState reloads only when this reference is set.
     */
    private MyTopiclistFragment topicListFragment; // 我的话题列表的fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation. Otherwise the child fragment manager has already
        // restored the list, and adding another would place a second list in the same container.
        if (savedInstanceState == null) {
            initChildFragment();
        } else {
            childFragmentManager = getChildFragmentManager();
            topicListFragment = (MyTopiclistFragment) childFragmentManager.findFragmentById(R.id.content);
            isLogin = ToolUtil.isAlreadyLogin();
        }
    }

    /**
     * 加载我的话题列表fragment
     */
    private void initChildFragment() {
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        if (ToolUtil.isAlreadyLogin()) {
            isLogin = true;
        }

        // the built list fragment (topic.MyTopiclistFragment) reads the login state itself
        topicListFragment = new MyTopiclistFragment();
        fragmentTransaction.add(R.id.content, topicListFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the add not being recorded in that saved state.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the view; this layout must
        // hold R.id.content for the child add to find its container.
        return inflater.inflate(R.layout.frag_ciyo_mygroup, container, false);
    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void clearMemory(boolean flag) {

    }

    /**
     * 根据用户登录的状态刷新对应的Fragment
     */
    public void refreshForLoginState() {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }

        // A missing list, for example before onCreate has run, only updates the flag and triggers
        // no reload.
        boolean isLoadedTopicListFragment = topicListFragment != null;

        if (ToolUtil.isAlreadyLogin()) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        if (isLoadedTopicListFragment) {
            topicListFragment.loadTopics();
        }
    }

}
