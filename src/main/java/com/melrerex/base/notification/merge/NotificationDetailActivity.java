package com.melrerex.base.notification.merge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.adapter.CiyuanBaseAdapter;
import com.melrerex.base.adapter.CiyuanViewHolder;
import com.melrerex.base.bean.SubscriptionArticle;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.widget.AutoImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SubscriptionArticle list passed in the "notificationDetailList" extra, scrolled to the
 * bottom.
 */
public class NotificationDetailActivity extends BaseActivity {
    /**
     * Minimum height of the footer Space, in pixels. The same value is used as the scroll
     * correction below.
     */
    private static final int footViewHeight = 120;
    private ArrayList<SubscriptionArticle> datas;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        initView(initData());
    }

    private void initView(boolean isHasData) {
        setTitle(R.string.app_name);
        setTitleMode(1);
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        listView = (ListView) findViewById(R.id.notification_list);
        Space space = new Space(this);
        space.setMinimumHeight(footViewHeight);
        listView.addFooterView(space);
        // The adapter is set only when the extra holds at least one article.
        if (!isHasData) {
            updateEmptyView(this.datas, listView, true, null);
        } else {
            updateEmptyView(this.datas, listView, true, null);
            listView.setAdapter(new InnerAdapter(this, this.datas));
        }

        // Posted so it runs after layout. Selecting getCount(), one past the last index, jumps to
        // the end; scrolling by the footer height then brings the footer space into view.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount());
                //只有一条数据不需要修正
                if (NotificationDetailActivity.this.datas != null
                        && NotificationDetailActivity.this.datas.size() != 1) {
                    listView.scrollBy(0, footViewHeight);
                }
            }
        });
    }

    /**
     * Returns true only when the extra list is present and non-empty.
     */
    private boolean initData() {
        datas = getIntent().getParcelableArrayListExtra("notificationDetailList");
        return (!ToolUtil.isListEmpty(datas));
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {
        listView.removeAllViewsInLayout();
        datas.clear();
        listView = null;
    }

    @Override
    public void onTitleDoubleClick() {
        UIHelper.smoothScrollToTop(listView);
    }

    static class InnerAdapter
            extends CiyuanBaseAdapter<SubscriptionArticle, InnerAdapter.InnerViewHolder> {
        public InnerAdapter(Context context, @Nullable List<SubscriptionArticle> list) {
            super(context, list);
        }

        @Override
        public InnerViewHolder initViewHolder() {
            return new InnerViewHolder();
        }

        @Override
        public void onBindView(int position, final SubscriptionArticle data,
                InnerViewHolder holder) {
            //清除之前的监听事件
            holder.rootView.setOnClickListener(null);

            // A time of 0 or less hides the time view instead of showing a date.
            if (data.getTime() > 0l) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(DateUtil.timeDistanceStringForSpeCialYear(data.getTime()));
            } else {
                holder.time.setVisibility(View.GONE);
            }
            ImageCacheManager.getInstance()
                    .getImage(data.getImageUrl(), holder.cover, R.drawable.all_picture_loading,
                            R.drawable.all_picture_loading, R.drawable.all_picture_loading);
            holder.description.setText(data.getText());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    // Only official articles are reported before the URL is opened.
                    if (data.isOfficial()) {
                        MeasurementEventManager.INSTANCE.reportOfficialNotification(data.getId());
                    }
                    StringUtil.operationWebviewErciyuanUrl(v.getContext(), data.getUrl());
                }
            });
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_notification_detail;
        }

        class InnerViewHolder implements CiyuanViewHolder {
            public View rootView;
            public TextView time;
            public AutoImageView cover;
            public TextView description;

            @Override
            public void onInFlate(View v) {
                rootView = v;
                time = (TextView) v.findViewById(R.id.notification_time);
                cover = (AutoImageView) v.findViewById(R.id.notification_cover);
                description = (TextView) v.findViewById(R.id.notification_description);
            }
        }
    }
}
