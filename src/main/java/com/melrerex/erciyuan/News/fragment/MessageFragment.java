/*
 * Hosts the merged notification screen as a child fragment and puts a custom title bar in the
 * action bar. getContentView inflates the page and pads it below the status bar. It then reuses a
 * MergeNotificationFragment already in the content container or adds a new one. The title, loading
 * view and reconnect icon from the title layout go to that child, which drives them, and the
 * public refresh methods pass calls on to it.
 */
package com.melrerex.erciyuan.News.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.base.fragment.BaseActionBarFragment;
import com.melrerex.base.view.LoadingView;
import com.melrerex.erciyuan.R;
import com.melrerex.notification.merge.MergeNotificationFragment;

public class MessageFragment extends BaseActionBarFragment{


    private View rootView;

    private MergeNotificationFragment mergeNotificationFragment;
    private FragmentManager childFragmentManager;
    private TextView titleTextView;
    private LoadingView loadingView;
    private ImageView reconnectImageView;

    @Override
    protected View getContentView() {
        // Inflated with no parent, so the layout's root params are not applied here.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.home_page_fragment, null);
        int statusBarHeight = getStatusBarHeight();
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, statusBarHeight, 0 , 0);
        initMergeFragment();
        return rootView;
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void clearMemory(boolean showToast) {

    }

    private void initMergeFragment() {
        childFragmentManager = getChildFragmentManager();
        // After recreation the child manager may already hold the fragment. Reusing it avoids
        // adding a second one to the same container.
        Fragment existing = childFragmentManager.findFragmentById(R.id.content);
        if (existing instanceof MergeNotificationFragment) {
            mergeNotificationFragment = (MergeNotificationFragment) existing;
        } else {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            mergeNotificationFragment = new MergeNotificationFragment();
            transaction.add(R.id.content, mergeNotificationFragment);
            // The commit runs later and is allowed after state is saved. The reference is kept at
            // once, so setTitleView and the forwarding methods can reach the child right away.
            transaction.commitAllowingStateLoss();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_message_title, null);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        loadingView = (LoadingView) view.findViewById(R.id.loadding_view);
        reconnectImageView = (ImageView) view.findViewById(R.id.iv_reconnect);
        // The child gets the title views before the view is set as the action bar title.
        mergeNotificationFragment.setTitleView(titleTextView, loadingView, reconnectImageView);
        setActionBarTitleView(view);
    }

    public void refresh() {
        // The child exists only after getContentView has run. Before that, these calls do
        // nothing.
        if (mergeNotificationFragment != null) {
            mergeNotificationFragment.refresh();
        }
    }

    public void refreshAllConversations() {
        if (mergeNotificationFragment != null) {
            mergeNotificationFragment.refreshAllConversationData();
        }
    }

    public void notifyConversationChanged(int id) {
        if (mergeNotificationFragment != null) {
            mergeNotificationFragment.notifyConversationChanged(id);
        }
    }


}
