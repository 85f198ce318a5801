/*
 * Shows the logged-in user's topics as a four-column grid of covers, each with a name and a
 * follower count, and each cover opens its topic. onCreate and onResume both find the views and,
 * when the user is logged in, call loadTopics. loadTopics fetches the first 50 topics from cursor
 * "0", then on the main thread installs a new GridLayoutManager and a MyCiyoAdapter over the
 * received TopicData. The adapter binds each cell from that TopicData and stores the topic in the
 * cover's tag. The cover's click listener reads that tag to choose between the topic's detail
 * screen and its info screen.
 */
package com.melrerex.erciyuan.News.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.text.DecimalFormat;
import java.util.List;

public class NewMyCiyoActivity extends BaseActivity{
    private RecyclerView  recyclerView;
    private ImageView backButton;
    /**
     * Set to this activity in onCreate; used for the layout manager, the adapter and Glide.
     */
    public  Context context;
    /**
     * The latest non-empty first page; the adapter holds the same object.
     */
    private TopicData topicData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this,true);
        setStatusBarTransparent(0);
        setContentView(R.layout.new_myciyo_layout);
        context = this;

        // Without a login the initial load is skipped here. onResume skips it as well.
        if (!ToolUtil.isAlreadyLogin()) {
            if (topicData != null) {
                topicData.getTopicList().clear();
            }
            return ;
        }

        initViews();
        loadTopics();
    }



    private void loadTopics() {

        // Only the first page is requested here: cursor "0", up to 50 topics, and no next cursor
        // is followed.
        TopicManager.getInstance().getTopicsByCursor(ToolUtil.getLoginUserId(), String.valueOf(0), 50, new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object o) {
                handleTopics((TopicData) o);
            }

            public void handleTopics(TopicData topicData) {
                // An empty or missing result leaves any grid already shown untouched; errors below
                // are ignored in the same way.
                if (topicData == null || topicData.getTopicList().size() == 0){
                    return;
                }
                NewMyCiyoActivity.this.topicData = topicData;

                // The grid is built inside runOnUiThread, so views are touched on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Four columns; a fresh layout manager and adapter are installed on every
                        // successful load.
                        GridLayoutManager layoutManager = new GridLayoutManager(context,4);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);

                        MyCiyoAdapter adapter = new MyCiyoAdapter(NewMyCiyoActivity.this.topicData,context);
                        recyclerView.setAdapter(adapter);

                    }
                });
            }

            @Override
            public void onErrorResponse(ErrorData error) {
            }
        });

    }


    /**
     * Called from both onCreate and onResume; within the same content view, findViewById returns
     * the same views, so repeated calls only set the listener again.
     */
    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.my_ciyo_recyclerview);
        backButton = (ImageView) findViewById(R.id.my_ciyo_back);
        backButton.setOnClickListener(backClickListener);
    }

    private NoDoubleClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton){
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Android calls onResume after onCreate and on each return to the screen. Besides the load
        // in onCreate, each return fetches the first page again and rebuilds the grid; a
        // logged-out user gets no request.
        super.onResume();
        initViews();
        if (!ToolUtil.isAlreadyLogin()) {
            return ;
        }
        loadTopics();

    }

    /**
     * Holds the TopicData passed at construction; the item count and each bind read its topic list
     * at the time of the call.
     */
    public class MyCiyoAdapter extends RecyclerView.Adapter {

        public TopicData topicData;
        public Context context;

        public MyCiyoAdapter(TopicData topicData, Context context) {
            this.topicData = topicData;
            this.context = context;
        }



        class CiyoViewHolder extends RecyclerView.ViewHolder{
            private final TextView nameView;
            private final RoundedImageView coverView;
            private final TextView countView;
            public CiyoViewHolder(View view){
                super(view);
                nameView = (TextView) view.findViewById(R.id.ciyo_name1);
                coverView = (RoundedImageView) view.findViewById(R.id.ciyo_cover1);
                countView = (TextView) view.findViewById(R.id.ciyo_counts1);
            }

        }

        @NonNull
        public CiyoViewHolder createItemViewHolder(@android.support.annotation.NonNull ViewGroup parent,int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_list_item_view_v2,parent,false);
            return new CiyoViewHolder(view);
        }

        /**
         * Binds one cell: a bold single-line title cut with an ellipsis, a follower count and the
         * cover image.
         */
        public void bindItemView(@android.support.annotation.NonNull CiyoViewHolder holder,int position){
            List<LZTopic> topics = topicData.getTopicList();
            String s = topics.get(position).getTitle();
            holder.nameView.setSingleLine(true);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.nameView.setText(s);

            int i = topics.get(position).getFollowersCount();
            // Counts above 10000 are shown in units of ten thousand with one decimal: 12345 gives
            // 1.2345, formatted "1.2", plus the 万人 suffix; exactly 10000 stays "10000人".
            if (i > 10000){
                DecimalFormat df = new DecimalFormat("0.0");
                s = df.format((double) i/10000);
                holder.countView.setText(s+ "万人");
            }else {
                holder.countView.setText(String.valueOf(i) +"人");
            }



            // Glide loads the cover as a center-cropped bitmap with a placeholder and skips the
            // disk cache, so a cover not held in memory is fetched again.
            Glide.with(context)
                    .load(topics.get(position).getIndexUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.my_ciyo_brc)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.coverView);
            // The tag is reset on every bind, so a recycled holder's listener opens the topic now
            // shown, not the one the holder was first built for.
            holder.coverView.setTag(topicData.getTopicList().get(position));
            holder.coverView.setOnClickListener(new btnListener(holder.coverView));
        }

        @NonNull
        @Override
        public CiyoViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
            // createItemViewHolder inflates topic_list_item_view_v2 without attaching it to the
            // parent.
            return createItemViewHolder(parent,viewType);
        }

        @Override
        public int getItemCount() {
            return topicData.getTopicList().size();
        }

        @Override
        public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns CiyoViewHolder instances.
            bindItemView((CiyoViewHolder) holder,position);
        }

        class btnListener implements View.OnClickListener{

            private RoundedImageView imageView;
            private btnListener(RoundedImageView imageView){
                this.imageView = imageView;
            }

            @Override
            public void onClick(View v) {

                LZTopic lzTopic = (LZTopic) imageView.getTag();
                // Private topics the user does not follow open the info screen; followed private
                // topics and all public ones open the detail screen with a vertical transition.
                if(lzTopic.isPrivate()){
                    if(lzTopic.isFollowed()){
                        ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context,lzTopic.getId(),false,true);
                        SwitchActivityTransitionUtil.transitionVerticalIn(context);
                    }else {
                        ActivityLauncher.startToCiyuanTopicInfoActivity(context,lzTopic,true);
                    }
                }else {
                    ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context,lzTopic.getId(),false,true);
                    SwitchActivityTransitionUtil.transitionVerticalIn(context);
                }

            }
        }
    }



    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
