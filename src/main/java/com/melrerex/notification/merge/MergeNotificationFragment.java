/*
 * Shows the stored conversations in a list and reflects the instant-messaging connection state in
 * title-bar views that the host hands in. On first use, a background task generates conversation
 * titles and texts behind a progress dialog the user cannot cancel. When the task finishes, its
 * onComplete callback loads the conversations from the database into the adapter. Later runs, once
 * the settings flag is true, read the database directly. The reconnect button switches the title
 * bar to a reconnecting state, asks IMManager to connect, and rechecks the connection after three
 * seconds.
 */
package com.melrerex.notification.merge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.logger.Logger;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.task.TaskExecutor;
import com.melrerex.base.view.LoadingView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZConversation;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.List;

public class MergeNotificationFragment extends BaseFragment implements GenerateConversationTitleAndTextTask.GenerateCallback {

    private ImageView reconnectImageView;
    private LoadingView loadingView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private TextView titleTextView;
    private MergeNotificationAdapter adapter;
    private LZProgressDialog progressDialog;
    private View mergeNotificationView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mergeNotificationView = inflater.inflate(R.layout.merge_notification_view, null);
        init();
        return mergeNotificationView;
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void clearMemory(boolean isPreClear) {

    }

    private void init() {
        initViews();
        refreshNetworkState();
        // Titles and texts are generated once; afterwards the stored conversations are loaded directly
        if (AppSettings.getBoolean("is_already_generate_conversation_text_tile", false)) {
            initData();
        } else {
            generateConversationTitleAndTextIfNeed();
        }
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) mergeNotificationView.findViewById(R.id.listview);
        // Pulling is turned off, so the wrapper is used only for the ListView it holds.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(R.color.transparent);
        adapter = new MergeNotificationAdapter(context);
        listView.setAdapter(adapter);
        progressDialog = new LZProgressDialog(context);
        // The dialog cannot be dismissed by the user while generation runs.
        progressDialog.setCancel(false);
        progressDialog.setMessage(getResources().getString(R.string.generate_conversation_title_text_ing));
    }

    /**
     * Until the host calls this, the connection-state methods find these fields null and return
     * without changing anything, so the check made during init has no visible effect. This is also
     * where the reconnect click handler is attached.
     */
    public void setTitleView(TextView titleTextView, LoadingView loadingView, ImageView reconnectImageView) {
        this.titleTextView = titleTextView;
        this.loadingView = loadingView;
        this.reconnectImageView = reconnectImageView;
        this.reconnectImageView.setOnClickListener(reconnectOnClickListener);
    }

    /**
     * Redraws rows from the adapter's current list without rereading the database.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void generateConversationTitleAndTextIfNeed() {
        // Passes this fragment as the callback, so onComplete loads the conversations once
        // generation is done.
        GenerateConversationTitleAndTextTask task = new GenerateConversationTitleAndTextTask(progressDialog, this);
        TaskExecutor.execute(task, new Void[0]);
    }

    @Override
    public void onComplete() {
        initData();
    }

    /**
     * Reads every conversation on the calling thread and replaces the adapter's whole list. Both
     * the first load and refreshAllConversationData go through here.
     */
    private void initData() {
        List<LZConversation> conversations = DatabaseControl.getAllConversations();
        adapter.setConversations(conversations);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates a single conversation by id; does nothing if the views have not been created yet.
     */
    public void notifyConversationChanged(int conversationId) {
        if (adapter != null) {
            adapter.notifyConversationChanged(conversationId);
        }
    }

    public void refreshAllConversationData() {
        Logger.getInstance().log("refresh_data", "refresh all");
        initData();
    }

    /**
     * Disconnected shows the failure state; connected restores the plain title with no icon or
     * spinner.
     */
    public void refreshNetworkState() {
        if (!IMManager.getInstance().getIMIsConnect()) {
            showReconnectViewAndHideLoadingView(true);
        } else {
            hideReconnectViewAndLoadingView();
        }
    }

    /**
     * true gives the failure look: reconnect icon shown, spinner stopped and hidden, failure text.
     * false gives the in-progress look: icon hidden, spinner running, reconnecting text. It
     * returns early if any title-bar view is missing.
     */
    private void showReconnectViewAndHideLoadingView(boolean visibility) {
        if (reconnectImageView == null || loadingView == null || titleTextView == null) {
            return;
        }
        if (visibility) {
            reconnectImageView.setVisibility(View.VISIBLE);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            titleTextView.setText(getResources().getString(R.string.im_connect_fail));
        } else {
            reconnectImageView.setVisibility(View.GONE);
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            titleTextView.setText(getResources().getString(R.string.im_reconnecting));
        }
    }

    private void hideReconnectViewAndLoadingView() {
        if (reconnectImageView == null || loadingView == null || titleTextView == null) {
            return;
        }
        reconnectImageView.setVisibility(View.GONE);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        titleTextView.setText(getResources().getString(R.string.ly_btn_message));
    }

    /**
     * Spinner visibility serves as the reconnecting flag, because only the in-progress state shows
     * it.
     */
    private boolean isReconnecting() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    private View.OnClickListener reconnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while an attempt is already running, so repeated taps do not stack
            // connection requests or delayed checks.
            if (!isReconnecting()) {
                showReconnectViewAndHideLoadingView(false);
                IMManager.getInstance().makeSureConnect();
                // After 3000 ms the real connection state replaces the spinner. The isAdded check
                // skips this once the fragment is detached, since getResources needs an attached
                // fragment.
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            refreshNetworkState();
                        }
                    }
                }, 3000);
            }
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * Does nothing before the views exist.
     */
    public void scrollToTop() {
        if (listView != null) {
            UIHelper.smoothScrollToTop(listView);
        }
    }
}
