/*
 * Shows up to four of the logged-in user's followed topics in fixed layout slots, and below them
 * every topic group built as a grid at runtime. onCreate binds the fixed slot views, registers on
 * EventBus and starts two independent requests: the group list, parsed with Gson into
 * classification, and the followed topics from TopicManager, stored in topicData. Each response
 * callback stores its result and posts an event (Token or Marker), whose main-thread subscriber
 * calls buildGroupViews or updateTopicViews. onResume fetches the followed topics again and
 * redraws the slots from the cached topicData. Fixed views share one NoDoubleClickListener, while
 * each grid cover gets its own btnListener that reads the topic id from the view tag.
 */
package com.melrerex.erciyuan.News.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.Define;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ShareData;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.state.NewsEvents;
import com.melrerex.erciyuan.News.bean.ClassificationBean;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AllCiyoActivity extends BaseActivity {
    /**
     * The four name/count pairs belong to the four fixed slots; slot k shows item k-1 of
     * topicData's topic list.
     */
    private TextView name1,name2,name3,name4,counts1,counts2,counts3,counts4;//存圈子名字的TextView
    private SimpleDraweeView cover1,cover2,cover3,cover4;
    private TextView lookAtMoreView;
    private ImageView backButton;
    private Context context;

    private  LinearLayout moreContainer;
    private  LinearLayout ciyoContainer;
    private ClassificationBean  classification;
    private TopicData topicData;
    /**
     * One listener for every fixed view, told apart by identity. Each cover maps to the list index
     * updateTopicViews filled it from (cover1 to index 0, cover4 to index 3), and topicData is
     * read at click time, so the latest response decides which topic opens.
     */
    private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == cover1) {
                long id1=topicData.getTopicList().get(0).getId();
                ActivityLauncher.startToCiyuanTopicDetailActivity(context,id1,false);
            } else if (v == cover2) {
                long id2=topicData.getTopicList().get(1).getId();
                ActivityLauncher.startToCiyuanTopicDetailActivity(context,id2,false);
            } else if (v == cover3) {
                long id3=topicData.getTopicList().get(2).getId();
                ActivityLauncher.startToCiyuanTopicDetailActivity(context,id3,false);
            } else if (v == cover4) {
                long id4=topicData.getTopicList().get(3).getId();
                ActivityLauncher.startToCiyuanTopicDetailActivity(context,id4,false);
            } else if (v == lookAtMoreView) {
                // Logs the analytics event before opening the full followed-topic list.
                MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "my_ciyo_more");
                Intent intent = new Intent(context, NewMyCiyoActivity.class);
                context.startActivity(intent);
            }else if (v == backButton){
                finish();
            }
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling is applied before the layout is inflated.
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this, true);
        setStatusBarTransparent(Color.TRANSPARENT);
        // Registration comes before loadData starts the requests, so the Token and Marker events
        // posted from their callbacks have a subscriber; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.all_ciyo_layout);
        bindSlotViews();
        // lookAtMoreView is assigned by bindSlotViews above. Wiring the view here lets the "more"
        // link respond before the groups response arrives.
        findViewById(R.id.all_ciyo_look_at_more).setOnClickListener(clickListener);
        // Both click listeners pass this context to ActivityLauncher; clicks can only arrive after
        // onCreate returns, by which point it is set.
        context = this;

        loadData();
    }

    /**
     * Assigns the fixed slot fields used by updateTopicViews, so they exist before either
     * response arrives.
     */
    private void bindSlotViews() {
        ciyoContainer=(LinearLayout)findViewById(R.id.ciyo_container);
        lookAtMoreView= (TextView) findViewById(R.id.all_ciyo_look_at_more);
        cover1= (SimpleDraweeView) findViewById(R.id.ciyo_cover1);
        cover2= (SimpleDraweeView) findViewById(R.id.ciyo_cover2);
        cover3= (SimpleDraweeView) findViewById(R.id.ciyo_cover3);
        cover4= (SimpleDraweeView) findViewById(R.id.ciyo_cover4);
        cover1.setOnClickListener(clickListener);
        cover2.setOnClickListener(clickListener);
        cover3.setOnClickListener(clickListener);
        cover4.setOnClickListener(clickListener);
        name1= (TextView) findViewById(R.id.ciyo_name1);
        name2= (TextView) findViewById(R.id.ciyo_name2);
        name3= (TextView) findViewById(R.id.ciyo_name3);
        name4= (TextView) findViewById(R.id.ciyo_name4);
        counts1=(TextView)findViewById(R.id.ciyo_counts1);
        counts2=(TextView)findViewById(R.id.ciyo_counts2);
        counts3=(TextView)findViewById(R.id.ciyo_counts3);
        counts4=(TextView)findViewById(R.id.ciyo_counts4);
    }

    /**
     * Builds the group rows; the fixed slot fields (covers, names, counts, lookAtMoreView and
     * ciyoContainer) are assigned by bindSlotViews in onCreate, so updateTopicViews does not depend on
     * this having run. Rows are appended to moreContainer without clearing it, so each Token event
     * adds another full set.
     */
    private void buildGroupViews() {
        // moreContainer and backButton are assigned here, not in bindSlotViews, so the back button
        // only responds after the groups response has been handled.
        moreContainer= (LinearLayout) findViewById(R.id.all_coyi_more);
        backButton= (ImageView) findViewById(R.id.all_ciyo_back_black);
        backButton.setOnClickListener(clickListener);
        // Per group: a RelativeLayout holding a bold title and a vertical LinearLayout of rows,
        // each row holding four cells.
        for (int i=0;i<classification.getList().size();i++){

            RelativeLayout.LayoutParams titleLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout titleLayout=new RelativeLayout(this);
            titleLayoutParams.topMargin=ShareData.PxToDpi_xhdpi(30);
            moreContainer.addView(titleLayout,titleLayoutParams);

            TextView title =new TextView(this);
            title.setText(classification.getList().get(i).getGroup_name());
            title.setTextSize(17);
            title.setTextColor(0xFF333333);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            RelativeLayout.LayoutParams titleParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin= ShareData.PxToDpi_xhdpi(30);
            titleLayout.addView(title,titleParams);

            LinearLayout linearLayout=new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // RelativeLayout children default to the top-left corner, so this 50 margin is what
            // places the grid below the title.
            titleLayoutParams.topMargin=ShareData.PxToDpi_xhdpi(50);
            titleLayout.addView(linearLayout,titleLayoutParams);

            // Pads the topic count up to a multiple of four so every row has four cells: 6 topics
            // gives 6 % 4 = 2, so 2 padding cells and 8 in total; 8 topics gives 0 padding.
            int n=classification.getList().get(i).getTopics().size();
            int empty_block_count=0;
            if (n%4!=0){
                empty_block_count=4-(n%4);
            }
            // one row per started group of four topics
            int m=(int)Math.ceil(n/4.0);
            // Keeps the rows in order so the fill loop can pick a row by rowIndex.
            List<LinearLayout> layouts=new ArrayList<LinearLayout>();
            for(int j=0;j<m;j++){

                LinearLayout twolinearLayout =new LinearLayout(this);
                twolinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams twoLayoutParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                twoLayoutParam.weight=1f;
                layouts.add(twolinearLayout);
                linearLayout.addView(twolinearLayout,twoLayoutParam);

            }
            // columnIndex counts 1 to 4 within a row: cells 0 to 3 land in row 0 as columns 1 to
            // 4, and cell 4 moves to row 1 as column 1. The loop runs exactly 4·m times, so
            // rowIndex stays below m.
            int rowIndex=0;
            int columnIndex=0;
            for (int j=0;j<classification.getList().get(i).getTopics().size()+empty_block_count;j++) {
                if(columnIndex==4){
                    rowIndex++;
                    columnIndex=1;
                }
                else{
                    columnIndex++;
                }
                LinearLayout twolinearLayout = layouts.get(rowIndex);
                LinearLayout textlinearLayout= new LinearLayout(this);
                // Each cell is a vertical column 126 units wide, spread across the row by equal
                // weight.
                LinearLayout.LayoutParams twoLayoutParam=new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(126), ViewGroup.LayoutParams.WRAP_CONTENT);
                textlinearLayout.setOrientation(LinearLayout.VERTICAL);
                twoLayoutParam.leftMargin= ShareData.PxToDpi_xhdpi(46);
                twoLayoutParam.topMargin= ShareData.PxToDpi_xhdpi(18);
                twoLayoutParam.weight=1f;

                twolinearLayout.addView(textlinearLayout,twoLayoutParam);

                // Indices below the real topic count get a topic cell; the rest are padding cells.
                if (j < classification.getList().get(i).getTopics().size()) {
                    ClassificationBean.ListBean.TopicsBean topicsBean = classification.getList().get(i).getTopics().get(j);
                    SimpleDraweeView recommendPhoto = new SimpleDraweeView(this);
                    // The topic id rides on the view tag so btnListener can read it back on click.
                    recommendPhoto.setTag(topicsBean.getId());
                    recommendPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    recommendPhoto.setOnClickListener(new btnListener(recommendPhoto));
                    // The rounded hierarchy and image are set only for a non-empty URL; with an
                    // empty URL the cover keeps its default hierarchy and shows no image.
                    if (!topicsBean.getIndex_image().isEmpty()) {
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(25);
                        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc), ScalingUtils.ScaleType.CENTER_CROP)
                                .setFailureImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc))
                                .setRoundingParams(roundingParams).build();
                        recommendPhoto.setHierarchy(hierarchy);
                        recommendPhoto.setImageURI(topicsBean.getIndex_image());

                    }
                    textlinearLayout.addView(recommendPhoto, new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(126), ShareData.PxToDpi_xhdpi(126), 1f));

                    TextView recommendName = new TextView(this);
                    recommendName.setSingleLine(true);
                    recommendName.setEllipsize(TextUtils.TruncateAt.END);
                    recommendName.setTextSize(12);
                    recommendName.setTextColor(0xff333333);
                    String recommendNames = topicsBean.getTitle();
                    recommendName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    recommendName.setText(recommendNames);
                    recommendName.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams rnLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    rnLayoutParam.topMargin = ShareData.PxToDpi_xhdpi(18);
                    textlinearLayout.addView(recommendName, rnLayoutParam);

                    TextView recommendCounts = new TextView(this);
                    recommendCounts.setTextColor(0xffaaaaaa);
                    recommendCounts.setTextSize(11);
                    recommendCounts.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Below 10000 the count is shown as is with "人"; from 10000 up it is divided
                    // by 10000 with one decimal and "万人": 12345 → "1.2万人", 10000 → "1.0万人".
                    int recommendcount = topicsBean.getFollowers_count();
                    if (recommendcount < 10000) {
                        recommendCounts.setText(String.valueOf(recommendcount) + "人");
                    } else if (recommendcount >= 10000) {
                        String countsString = new DecimalFormat("0.0").format((double) recommendcount / 10000.0);
                        recommendCounts.setText(countsString + "万人");
                    }
                    LinearLayout.LayoutParams rcLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    rcLayoutParam.topMargin = ShareData.PxToDpi_xhdpi(2);
                    textlinearLayout.addView(recommendCounts, rcLayoutParam);
                }
                else{

                    // Padding cells get an empty 126×126 image so the last row keeps the same
                    // spacing as full rows.
                    RoundedImageView emptyRecommendPhoto=new RoundedImageView(this);
                    textlinearLayout.addView(emptyRecommendPhoto,new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(126),ShareData.PxToDpi_xhdpi(126)));

                    TextView emptyRecommendName=new TextView(this);
                    emptyRecommendName.setText("");
                    emptyRecommendName.setTextSize(12);
                    emptyRecommendName.setTextColor(0xFF333333);
                }
            }
        }
    }


    /**
     * The two requests run in parallel with no order between them; either event may arrive first,
     * and their handlers fill separate views.
     */
    private void loadData() {
        requestGroups();
        requestTopics();


    }



    /**
     * 获取圈子分类
     */
    private void requestGroups(){
        // The URL is the base URL plus the group-list path, with no query parameters.
        Uri.Builder builder=Uri.parse(Define.REQUEST_BASEURL+"/topic/groups/list").buildUpon();
        String url=builder.build().toString();

        // The response arrives as a JSONObject and is turned back into a string so Gson can map it
        // onto ClassificationBean.
        GsonRequest<JSONObject> groupRequest=new GsonRequest<JSONObject>(Request.Method.GET, url, null, JSONObject.class, new GsonRequest.LZSuccessListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseGroups(response);
            }

            private void parseGroups(JSONObject response) {
                Gson gson=new Gson();
                classification=gson.fromJson(String.valueOf(response),ClassificationBean.class);
                // A null parse posts no event, so the group section stays empty.
                if (classification==null){
                    return;
                }
                // Building the views is left to the Token subscriber, which EventBus runs on the
                // main thread.
                EventBus.getDefault().post(new NewsEvents.Token());

            }
        }, new GsonRequest.LZErrorListener() {
            // Failures are ignored; the group section simply stays empty.
            @Override
            public void onErrorResponse(ErrorData errorData) {

            }
        });
        // Sets a 1000 ms initial timeout for this request.
        groupRequest.setRetryPolicy(new DefaultRetryPolicy(1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The URL doubles as the request's tag in the queue.
        RequestManager.addToRequestQueue(groupRequest, url);
    }

    /**
     * Does nothing when no user is logged in, so topicData keeps whatever it held and no Marker is
     * posted.
     */
    private void requestTopics() {
        if (ToolUtil.isAlreadyLogin()) {
            TopicManager.getInstance().getFollowedTopics(ToolUtil.getLoginUserId(), "0",50, new BaseResponseCallBack(getCallbackPool()) {
                @Override
                public void onResponse(Object response) {
                    handleTopics((TopicData) response);
                }
                @Override
                public void onErrorResponse(ErrorData errorData) {

                }

                // A null response leaves the previous topicData and view state untouched;
                // otherwise the new data is stored before Marker is posted, so the subscriber
                // reads it.
                private void handleTopics(TopicData data) {
                    if (data != null) {
                        topicData = data;
                        EventBus.getDefault().post(new NewsEvents.Marker());
                    }
                }

            });
        }
    }


    /**
     * Both subscribers are named initData; EventBus picks one by the event's parameter type (Token
     * builds the groups, Marker refreshes the slots).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData(NewsEvents.Token token) {
        buildGroupViews();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData(NewsEvents.Marker mark) {
        updateTopicViews();
    }

    /**
     * Hides the section and every slot row first, then shows only the rows for the first n topics.
     * A later call with fewer topics therefore hides rows left over from before, and a null or
     * empty list leaves everything hidden.
     */
    private void updateTopicViews() {
        findViewById(R.id.my_ciyo_title_rll).setVisibility(View.GONE);
        findViewById(R.id.my_ciyo_rll_1).setVisibility(View.GONE);
        findViewById(R.id.my_ciyo_rll_2).setVisibility(View.GONE);
        findViewById(R.id.my_ciyo_rll_3).setVisibility(View.GONE);
        findViewById(R.id.my_ciyo_rll_4).setVisibility(View.GONE);
        findViewById(R.id.ciyo_container).setVisibility(View.GONE);
        if (topicData == null){

            return;

        }
        List<LZTopic>  list=topicData.getTopicList();
        if (list.size()==0){
            return;
        }
        int in=list.size();
        int it=4;
        // The "more" link appears only when there are more topics than the four slots can show: 5
        // topics shows it, 4 hides it.
        if (in>it) {

            lookAtMoreView.setVisibility(View.VISIBLE);



        }
        else {

            lookAtMoreView.setVisibility(View.GONE);
        }

        // n = min(list size, 4), so at most four slots are filled.
        int n;
        if (list.size()<4)
        {
            n=list.size();
        }else{
            n=4 ;
        }
        for (int i=0;i<n;i++) {

            // The first topic also reveals the title row, item container and outer container, so
            // the section appears only when at least one topic exists.
            if (i == 0) {
                findViewById(R.id.my_ciyo_title_rll).setVisibility(View.VISIBLE);
                findViewById(R.id.my_ciyo_rll_1).setVisibility(View.VISIBLE);
                findViewById(R.id.my_ciyo_item_ll).setVisibility(View.VISIBLE);
                ciyoContainer.setVisibility(View.VISIBLE);
                String ciyo_url = list.get(i).getIndexUrl();
                int ciyo_counts1 = list.get(i).getFollowersCount();
                String ciyo_name1 = list.get(i).getTitle();
                // The threshold here is strictly above 10000: 10000 → "10000人", 15000 → "1.5万人".
                if (ciyo_counts1 > 10000) {
                    String countsString = new DecimalFormat("0.0").format((double) ciyo_counts1 / 10000.0);
                    counts1.setText(countsString + "万人");
                } else {
                    counts1.setText(String.valueOf(ciyo_counts1) + "人");
                }
                cover1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The rounded hierarchy and image are applied only when the topic has a non-empty
                // image URL.
                if (!ciyo_url.isEmpty()) {
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(25.0f);
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage((ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc)), ScalingUtils.ScaleType.CENTER_CROP)
                            .setFailureImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc))
                            .setRoundingParams(roundingParams).build();
                    cover1.setHierarchy(hierarchy);
                    cover1.setImageURI(ciyo_url);
                }
                name1.setSingleLine(true);
                name1.setEllipsize(TextUtils.TruncateAt.END);
                name1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                name1.setText(ciyo_name1);
            } else if (i == 1) {
                findViewById(R.id.my_ciyo_rll_2).setVisibility(View.VISIBLE);
                String ciyo_url = list.get(i).getIndexUrl();
                int ciyo_counts2 = list.get(i).getFollowersCount();
                String ciyo_name2 = list.get(i).getTitle();
                // Same formatting as slot one: 23456 → "2.3万人".
                if (ciyo_counts2 > 10000) {
                    String countsString = new DecimalFormat("0.0").format((double) ciyo_counts2 / 10000.0);
                    counts2.setText(countsString + "万人");
                } else {
                    counts2.setText(String.valueOf(ciyo_counts2) + "人");
                }
                cover2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!ciyo_url.isEmpty()) {
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(25.0f);
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage((ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc)), ScalingUtils.ScaleType.CENTER_CROP)
                            .setFailureImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc))
                            .setRoundingParams(roundingParams).build();
                    cover2.setHierarchy(hierarchy);
                    cover2.setImageURI(ciyo_url);
                }
                name2.setSingleLine(true);
                name2.setEllipsize(TextUtils.TruncateAt.END);
                name2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                name2.setText(ciyo_name2);

            } else if (i == 2) {
                findViewById(R.id.my_ciyo_rll_3).setVisibility(View.VISIBLE);
                String ciyo_url = list.get(i).getIndexUrl();
                int ciyo_counts3 = list.get(i).getFollowersCount();
                String ciyo_name3 = list.get(i).getTitle();
                // Same formatting as slot one, applied to the third topic.
                if (ciyo_counts3 > 10000) {
                    String countsString = new DecimalFormat("0.0").format((double) ciyo_counts3 / 10000.0);
                    counts3.setText(countsString + "万人");
                } else {
                    counts3.setText(String.valueOf(ciyo_counts3) + "人");
                }
                cover3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An image is loaded only for a non-null, non-empty URL; otherwise the cover keeps
                // what it had.
                if (ciyo_url != null && !ciyo_url.isEmpty()) {
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(25.0f);
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage((ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc)), ScalingUtils.ScaleType.CENTER_CROP)
                            .setFailureImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc))
                            .setRoundingParams(roundingParams).build();
                    cover3.setHierarchy(hierarchy);
                    cover3.setImageURI(ciyo_url);
                }
                name3.setSingleLine(true);
                name3.setEllipsize(TextUtils.TruncateAt.END);
                name3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                name3.setText(ciyo_name3);
            } else if (i == 3) {
                findViewById(R.id.my_ciyo_rll_4).setVisibility(View.VISIBLE);
                String ciyo_url = list.get(i).getIndexUrl();
                int ciyo_counts4 = list.get(i).getFollowersCount();
                String ciyo_name4 = list.get(i).getTitle();
                // Same formatting as slot one, applied to the fourth topic.
                if (ciyo_counts4 > 10000) {
                    String countsString = new DecimalFormat("0.0").format((double) ciyo_counts4 / 10000.0);
                    counts4.setText(countsString + "万人");
                } else {
                    counts4.setText(String.valueOf(ciyo_counts4) + "人");
                }
                cover4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!ciyo_url.isEmpty()) {
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(25.0f);
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage((ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc)), ScalingUtils.ScaleType.CENTER_CROP)
                            .setFailureImage(ContextCompat.getDrawable(this, R.drawable.my_ciyo_brc))
                            .setRoundingParams(roundingParams).build();
                    cover4.setHierarchy(hierarchy);
                    cover4.setImageURI(ciyo_url);
                }
                name4.setSingleLine(true);
                name4.setEllipsize(TextUtils.TruncateAt.END);
                name4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                name4.setText(ciyo_name4);
            }
        }
    }

    /**
     * Runs on every return to the screen, including right after onCreate, so the first launch
     * sends two followed-topic requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestTopics();
        // Redraws right away from the cached topicData (null on first start, so everything stays
        // hidden); the Marker from the new response redraws again when it arrives.
        updateTopicViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty: the activity does no work on this BaseActivity hook.
     */
    @Override
    protected void clearMemory() {

    }

    /**
     * Left empty: nothing is reloaded on this BaseActivity hook.
     */
    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * One instance per grid cover, built in buildGroupViews. It is a plain OnClickListener, unlike
     * the shared NoDoubleClickListener, and uses the outer activity's context.
     */
    class btnListener implements View.OnClickListener {
        private SimpleDraweeView cover;

        private btnListener(SimpleDraweeView cover) {
            this.cover = cover;
        }

        @Override
        public void onClick(View v) {
            // Reads back the topic id that buildGroupViews stored as the cover's tag.
            int id = (int) cover.getTag();
            ActivityLauncher.startToCiyuanTopicDetailActivity(context, id,false);

        }
    }
}
