/*
 * Shows the screen after a live stream. It reads extras from the launching intent and loads the
 * host photo and stream image with Picasso, keeping the layout's images when a path is missing.
 * When "isLiveEnd" is "1", it swaps the back button for the end panel with the viewer count. Both
 * back controls close the screen.
 */
package com.obnevel.video.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.util.SystemUtil;
import com.obnevel.video.view.CircleImageView;
import com.squareup.picasso.Picasso;

// 直播结束界面
public class LiveStateActivity extends BaseActivity implements View.OnClickListener{

    // 直播图片
    private ImageView liveImageView;

    private CircleImageView headImage;

    private FrameLayout backLayout;

    private LinearLayout endLayout;

    private TextView endBackText, watcherNumText;

    private int minDelay = 3, maxDelay = 6;

    private final String stateIdle = "0", stateLive = "1", stateEnded = "2";

    private String isLiveEnd, liveEndNum;

    private int screenWidth, bgHeight;

    private String liveImagePath = null, userPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_state);

        // Views must be found first: loadExtras hands them to Picasso and may call showEndView,
        // which uses them.
        initViews();

        loadExtras();

        bindListeners();

    }

    private void initViews(){
        liveImageView = (ImageView) findViewById(R.id.ivLive);
        backLayout = (FrameLayout) findViewById(R.id.flBack);
        headImage = (CircleImageView) findViewById(R.id.cIvHead);
        endBackText = (TextView) findViewById(R.id.tvEndBackMain);
        watcherNumText = (TextView) findViewById(R.id.tvWatcherNum);
        endLayout = (LinearLayout) findViewById(R.id.llEndView);

    }

    /**
     * A null or empty count leaves the layout's default viewer text. The panel and its back text
     * appear while the top back frame is hidden, so exactly one back control shows.
     */
    private void showEndView(){
        if(liveEndNum != null && (!liveEndNum.equals(""))){
            watcherNumText.setText(liveEndNum);
        }
        endLayout.setVisibility(View.VISIBLE);
        endBackText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);
    }


    private void loadExtras(){
        // Each extra is null if the intent lacks it or holds a non-String value.
        isLiveEnd = getIntent().getStringExtra("isLiveEnd");
        liveEndNum = getIntent().getStringExtra("isLiveEndNum");
        Log.e("isLiveEnd",String.valueOf(isLiveEnd));
        Log.e("isLiveEndNum",String.valueOf(liveEndNum));
        userPhotoPath = getIntent().getStringExtra("userPhotoPath");
        liveImagePath = getIntent().getStringExtra("liveImagePath");

        // Null or empty paths skip the load. Otherwise the head drawable shows while loading and
        // again if the load fails.
        if( userPhotoPath!= null && (!userPhotoPath.equals("")))
            Picasso.with(this).load(userPhotoPath).placeholder(R.drawable.head).
                    error(R.drawable.head).into(headImage);

        if( liveImagePath!= null && (!liveImagePath.equals("")))
            Picasso.with(this).load(liveImagePath).placeholder(R.drawable.live_bg).
                    error(R.drawable.live_bg).into(liveImageView);

        screenWidth = SystemUtil.getScreenWidth(LiveStateActivity.this);
        // For example, a 1080 px wide screen at density 3 gives 180 dp = 540 px, so bgHeight is
        // 540.
        bgHeight = screenWidth - SystemUtil.dpToPx(LiveStateActivity.this, 180);//屏幕宽度减去180dp

        // Only the exact string "1" counts as ended; null or any other value keeps the normal
        // view.
        if(isLiveEnd != null && isLiveEnd.equals("1")){
            showEndView();
        }
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
        endBackText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both the top back frame and the end-panel back text just finish this activity.
        if(id == R.id.flBack){
            finish();

        }else if(id == R.id.tvEndBackMain){
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
