/*
 * Shows the list of articles passed in the intent extra "notificationDetailList", opened scrolled
 * to the bottom. An empty spacer footer adds room after the last item. Each row shows a time, a
 * cover image and the item's text. Tapping a row reports official items by id and then opens the
 * item's URL.
 */
package com.melrerex.notification.merge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.adapter.CiyuanBaseAdapter;
import com.melrerex.base.adapter.CiyuanViewHolder;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.widget.AutoImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.melrerex.base.bean.SubscriptionArticle;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailActivity extends BaseActivity {


    /**
     * Space.setMinimumHeight takes pixels, so this is 120 px. The same value sets the footer
     * height and the extra scroll distance.
     */
    private static final int footViewHeight = 120;
    private ListView listView;
    private ArrayList<SubscriptionArticle> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // initData runs first so that datas is filled before the views are built.
        initView(initData());

    }

    private void initView(boolean hasData) {
        setTitle(R.string.app_name);
        setTitleMode(1);

        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        listView = (ListView) findViewById(R.id.notification_list);
        Space space = new Space(this);
        space.setMinimumHeight(footViewHeight);
        listView.addFooterView(space);
        // The adapter is attached only when the extra held a non-empty list.
        if (!hasData) {
            updateEmptyView(datas, listView, true, null);
        } else {
            updateEmptyView(datas, listView, true, null);
            listView.setAdapter(new InnerAdapter(this, datas));
        }
        // Posted so it runs after layout, when getCount includes the footer; for example, 5 items
        // plus the footer give a count of 6, and selecting it jumps to the end. The extra scroll
        // by the footer height happens unless exactly one item is shown; a null list skips it.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount());
                if (datas != null && datas.size() != 1) {
                    listView.scrollBy(0, footViewHeight);
                }
            }
        });
    }

    /**
     * True only when the extra list is present and non-empty according to ToolUtil.isListEmpty.
     */
    private boolean initData() {
        datas = getIntent().getParcelableArrayListExtra("notificationDetailList");
        return ToolUtil.isListEmpty(datas) ? false : true;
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

    public void onTitleDoubleClick() {
        UIHelper.smoothScrollToTop(listView);
    }

    /**
     * CiyuanBaseAdapter inflates getLayoutRes for each row and pairs it with a holder from
     * initViewHolder, then calls onBindView to fill it.
     */
    static class InnerAdapter extends CiyuanBaseAdapter<SubscriptionArticle, InnerAdapter.InnerViewHolder> {


        public InnerAdapter(Context mContext, @Nullable List<SubscriptionArticle> data) {
            super(mContext, data);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_notification_detail;
        }

        @Override
        public InnerViewHolder initViewHolder() {
            return new InnerViewHolder();
        }

        @Override
        public void onBindView(int position, final SubscriptionArticle data, InnerViewHolder holder) {
            // The listener is cleared and then set again for this item, so a row never keeps the
            // listener of the item it last showed.
            holder.rootView.setOnClickListener(null);
            // A time of 0 or below hides the time field, for example for an item with no
            // timestamp.
            if (data.getTime() > 0) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(DateUtil.timeDistanceStringForSpeCialYear(data.getTime()));
            } else {
                holder.time.setVisibility(View.GONE);
            }
            // The same loading drawable is passed for all three placeholder arguments.
            ImageCacheManager.getInstance().displayImage(data.getImageUrl(), holder.cover, R.drawable.all_picture_loading, R.drawable.all_picture_loading, R.drawable.all_picture_loading);
            holder.description.setText(data.getText());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data != null) {
                        // Only official items are reported, and only their id is sent, before the
                        // URL is opened.
                        if (data.isOfficial()) {
                            MeasurementEventManager.INSTANCE.reportOfficialNotification(data.getId());
                        }
                        StringUtil.operationWebviewErciyuanUrl(view.getContext(), data.getUrl());
                    }
                }
            });

        }

        /**
         * Looks up the child views once in onInFlate so binding does not repeat findViewById.
         */
        class InnerViewHolder implements CiyuanViewHolder {


            public View rootView;

            public TextView time, description;
            public AutoImageView cover;

            @Override
            public void onInFlate(View rootView) {
                this.rootView = rootView;
                time = (TextView) rootView.findViewById(R.id.notification_time);
                cover = (AutoImageView) rootView.findViewById(R.id.notification_cover);
                description = (TextView) rootView.findViewById(R.id.notification_description);
            }
        }
    }
}
