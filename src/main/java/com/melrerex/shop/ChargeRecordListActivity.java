/*
 * Shows the user's charge records in a pull-to-refresh list, fetched ten per request. initViews
 * sets pull-from-start mode and calls setRefreshing. A refresh always asks for cursor "0" and
 * replaces the adapter's rows, while a load-more asks for the cursor saved from the latest
 * response and appends. Both callbacks stop the loading view first and store each non-null
 * response in chargeRecordData, the only source of the next cursor.
 */
package com.melrerex.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.adapter.CiyuanBaseAdapter;
import com.melrerex.base.adapter.CiyuanViewHolder;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.ChargeManager;
import com.melrerex.model.ChargeRecordData;
import com.melrerex.model.ChargeRecordInfo;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private RefreshLoadingGroupView loadingGroupView;

    private PullToRefreshListView listView;
    private ChargeRecordAdapter adapter;

    /**
     * Latest page from either callback. It is null until the first response arrives and supplies
     * the cursor for the next load-more request.
     */
    private ChargeRecordData chargeRecordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);
        initViews();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void initViews() {
        setTitleText("充值记录");
        setTitleBarMode(TitleBarView.MODE_LEFT);

        loadingGroupView = (RefreshLoadingGroupView) findViewById(R.id.refresing);
        listView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);

        // Starts with no list; rows arrive only through the callbacks.
        adapter = new ChargeRecordAdapter(this, null);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);

        listView.setRefreshing();

    }

    /**
     * Field initialisers run during construction, before onCreate, so getCallbackPool() is
     * called at that point.
     */
    private ResponseCallback<ChargeRecordData> refreshCallback = new ResponseCallback<ChargeRecordData>(getCallbackPool()) {

        @Override
        public void onResponse(ChargeRecordData chargeRecordData) {
            handleResponse(chargeRecordData);
        }

        public void handleResponse(ChargeRecordData data) {

            loadingGroupView.stop();

            // A null response leaves the rows, chargeRecordData and load-more state as they were;
            // only the loading view is stopped.
            if (data != null) {

                chargeRecordData = data;
                List<ChargeRecordInfo> recordList = chargeRecordData.getRecords();
                // An empty page clears the adapter's old rows, and the list and page state
                // still update.
                if (!ToolUtil.isListEmpty(recordList)) {
                    if (adapter != null && listView != null) {
                        adapter.updateData(recordList);
                    }
                } else if (adapter != null) {
                    adapter.updateData(new ArrayList<ChargeRecordInfo>());
                }
                // Both the empty and non-empty branches reach these two calls, so they run for
                // every non-null response.
                updateEmptyView(recordList, listView);
                updateLoadMoreMode(data, listView);
            }
        }
    };

    private ResponseCallback<ChargeRecordData> loadMoreCallback = new ResponseCallback<ChargeRecordData>(getCallbackPool()) {

        @Override
        public void onResponse(ChargeRecordData chargeRecordData) {
            handleResponse(chargeRecordData);
        }

        public void handleResponse(ChargeRecordData data) {

            loadingGroupView.stop();

            if (data != null) {

                chargeRecordData = data;
                List<ChargeRecordInfo> recordList = chargeRecordData.getRecords();
                // Unlike a refresh, an empty page here leaves the existing rows unchanged, and
                // load-more state is still updated from the response.
                if (!ToolUtil.isListEmpty(recordList)) {
                    if (adapter != null && listView != null) {
                        adapter.addMore(recordList);
                    }
                }
                updateLoadMoreMode(data, listView);
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Cursor "0" requests the first page, 10 records per page.
        ChargeManager.loadRecords("0", 10, refreshCallback);

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase refreshView) {

        // Before the first response there is no cursor, so a pull-up at that point sends no
        // request.
        if (chargeRecordData != null) {

            ChargeManager.loadRecords(chargeRecordData.getCursor(), 10, loadMoreCallback);

        }

    }

    /**
     * Binds each ChargeRecordInfo to an item_charge_record row through a ChargeRecordViewHolder.
     */
    private static class ChargeRecordAdapter extends CiyuanBaseAdapter {

        public ChargeRecordAdapter(Context context, @Nullable List list) {
            super(context, list);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_charge_record;
        }

        @Override
        public void onBindView(int position, Object obj, CiyuanViewHolder holder) {
            // The casts assume every item is a ChargeRecordInfo and every holder came from
            // initViewHolder.
            bindViewHolder(position, (ChargeRecordInfo) obj, (ChargeRecordViewHolder) holder);
        }

        @Override
        public ChargeRecordViewHolder initViewHolder() {
            return new ChargeRecordViewHolder();
        }

        public void bindViewHolder(int position, ChargeRecordInfo recordInfo, ChargeRecordViewHolder viewHolder) {

            // Coin amount and total fee are formatted into string resources, and pay time is shown
            // as "yyyy-MM-dd HH:mm:ss".
            viewHolder.tipsText.setText(StringUtil.getResourceStringAndFormat(getContext(), R.string.charge_tips, recordInfo.getCiyo_coin()));
            viewHolder.priceText.setText(StringUtil.getResourceStringAndFormat(getContext(), R.string.prices, recordInfo.getTotal_fee()));
            viewHolder.timeText.setText(DateUtil.timestampToStr(recordInfo.getPay_time(), "yyyy-MM-dd HH:mm:ss"));

        }

        static class ChargeRecordViewHolder implements CiyuanViewHolder {

            View rootView;
            TextView tipsText;
            TextView timeText;
            TextView priceText;

            @Override
            public void onInFlate(View v) {
                // Looks up the three text views once per inflated row so that binding reuses them.
                rootView = v;
                tipsText = (TextView) v.findViewById(R.id.tv_charge_tips);
                timeText = (TextView) v.findViewById(R.id.tv_charge_time);
                priceText = (TextView) v.findViewById(R.id.tv_charge_price);
            }

        }

    }

}
