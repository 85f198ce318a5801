package com.melrerex.base.notification.merge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.model.LZConversation;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.ScrollToTopObject;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LoadingView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.R;

import java.util.List;

/**
 * Hosts the merged notification list and the IM connection state shown in the title views handed
 * over by setTitleView.
 */
public class MergeNotificationFragment extends BaseFragment implements ScrollToTopObject, GenerateConversationTitleAndTextTask.GenerateCallback{

    private View mergeNotificationView;

    private Context context;

    private PullToRefreshListView pullToRefreshListView;

    private ListView listView;

    private MergeNotificationAdapter adapter;

    private TextView titleTextView;

    private LoadingView loadingView;

    private ImageView reconnectImageView;

    private LZProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        mergeNotificationView = inflater.inflate(R.layout.merge_notification_view, null);
        init();

        return mergeNotificationView;
    }

    private void init() {
        initViews();
        refreshNetworkState();
        // If titles and texts were already generated, conversations load at once. Otherwise the
        // generate task runs first, and onComplete loads them.
        if (AppSettings.loadBooleanPreferenceByKey("is_already_generate_conversation_text_tile", false)) {
            initData();
        } else {
            generateConversationTitleAndTextIfNeed();
        }
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) mergeNotificationView
                .findViewById(R.id.listview);
        // 设置禁用下拉刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(R.color.transparent);
        adapter = new MergeNotificationAdapter(context);
        listView.setAdapter(adapter);
        progressDialog=new LZProgressDialog(context);
        progressDialog.setCancel(false);
        progressDialog.setMessage(getResources().getString(R.string.generate_conversation_title_text_ing));

    }

    /**
     * Until this is called, the show/hide methods below do nothing, so the connection state from
     * init stays hidden until the next refreshNetworkState.
     */
    public void setTitleView(TextView titleView,LoadingView loadingView,ImageView reconnectImageView){
        this.titleTextView=titleView;
        this.loadingView=loadingView;
        this.reconnectImageView=reconnectImageView;
        this.reconnectImageView.setOnClickListener(reconnectOnClickListener);
    }

    public void refresh() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void generateConversationTitleAndTextIfNeed(){
        GenerateConversationTitleAndTextTask generateConversationTitleAndTextTask=new
                GenerateConversationTitleAndTextTask(progressDialog,this);
        ThreadPoolManager.executeOnExecutor(generateConversationTitleAndTextTask);
    }

    private void initData() {
        List<LZConversation> datas = DatabaseControl.getAllConversations();
        // setConversations does not notify the list, so that is done here.
        adapter.setConversations(datas);
        adapter.notifyDataSetChanged();
    }

    public void notifyConversationChanged(int conversationId) {
        if (adapter != null) {
            adapter.notifyConversationChanged(conversationId);
        }
    }

    public void refreshAllConversationData(){
        Logger.getInstance().info("refresh_data","refresh all");
        initData();
    }

    public void refreshNetworkState(){
        //显示重新连接
        if(!IMManager.getInstance().getIMIsConnect()){
            showReconnectViewAndHideLoadingView(true);
        }else{//网络连接正常，更新状态为网络连接正常
            hideReconnectViewAndLoadingView();
        }
    }

    /**显示reconnectImageView（连接失败）或loadingView（重连中）
     */
    private void showReconnectViewAndHideLoadingView(boolean isOnclick){
         if(reconnectImageView==null || loadingView==null || titleTextView==null){
            return;
        }

        // true shows the failed state with the reconnect button; false shows the reconnecting
        // spinner.
        if(isOnclick){
            reconnectImageView.setVisibility(View.VISIBLE);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            titleTextView.setText(getResources().getString(R.string.im_connect_fail));
        }else{
            reconnectImageView.setVisibility(View.GONE);
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            titleTextView.setText(getResources().getString(R.string.im_reconnecting));
        }
    }

    /**隐藏loadingView和隐藏reconnectImageView
     */
    private void hideReconnectViewAndLoadingView() {
        if(reconnectImageView==null || loadingView==null || titleTextView==null){
            return;
        }
        reconnectImageView.setVisibility(View.GONE);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        titleTextView.setText(getResources().getString(R.string.ly_btn_message));
    }

    /**
     * Only reached from the reconnect listener, which is attached in setTitleView together with
     * loadingView.
     */
    private boolean isReconnecting(){
        if(loadingView.getVisibility()==View.VISIBLE){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            UIHelper.smoothScrollToTop(listView);
        }
    }

    @Override
    public void clearMemory(boolean isForce) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    /**
     * Called by the generate task when it finishes; loads the conversations that now carry
     * generated titles.
     */
    @Override
    public void onComplete() {
        initData();
    }

    private View.OnClickListener reconnectOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps are ignored while the spinner is showing.
            if(isReconnecting()){
                return;
            }
            showReconnectViewAndHideLoadingView(false);
            IMManager.getInstance().makeSureConnect();
            // After 3000 ms the connection is checked again, unless the fragment has left its
            // screen by then. If it is still down, the view falls back to the failed state, so the
            // spinner never stays longer than that.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        refreshNetworkState();
                    }
                }
            }, 3000);
        }
    };

    private View.OnClickListener backOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

}
