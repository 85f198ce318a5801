/*
 * Displays a prompt card asking whether to go to a topic: the topic's cover, title and description
 * sit over a fixed picture, with yes and no buttons. The buttons report to YesOrNoCallback as true
 * and false. Construction inflates the layout, looks up the child views, sizes the card to the
 * screen width with a height of 0.62 times that width, and loads the picture once.
 * setYesAndNoTextView derives every child size and margin from the card size, so calling it again
 * with other dimensions lays the card out again. setTopic fills in the content and can be called
 * repeatedly.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class GotoTopicTipsView extends LinearLayout {
    private TextView topicDesTextView;
    private TextView topicTitleTextView;
    private LinearLayout topicInfomationLinearLayout;
    private RoundedImageView topicIndexRoundedImageView;

    private ImageView pictureImageView;
    /**
     * Set only after the picture loads, so an out-of-memory failure leaves it false and a later
     * setupPicture call tries again.
     */
    private boolean isSetupPicture = false;

    private TextView yesTextView;
    private TextView noTextView;
    private RelativeLayout wholeRelativeLayout;

    private YesOrNoCallback yesOrNoCallback;

    /**
     * Kept for the screen-width lookup and for sending the broadcast.
     */
    private Context context;

    public GotoTopicTipsView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.go_to_topic_tips_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        init();
    }

    private void init() {
        initViews();
        // For a 1080 px wide screen this gives 1080 x 669.6, which the casts turn into 1080 x 669.
        setYesAndNoTextView(UIHelper.getScreenWidthPix(context), UIHelper.getScreenWidthPix(context) * 0.62f);
        setupPicture();
    }

    private void initViews() {
        topicDesTextView = (TextView) findViewById(R.id.tv_topic_des);
        topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
        topicInfomationLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_infomation);
        topicIndexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_topic_index);

        pictureImageView = (ImageView) findViewById(R.id.iv_picture);
        yesTextView = (TextView) findViewById(R.id.tv_yes);
        noTextView = (TextView) findViewById(R.id.tv_no);
        wholeRelativeLayout = (RelativeLayout) findViewById(R.id.whole);

        noTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOrNoCallback != null) {
                    yesOrNoCallback.onCall(false);
                }
            }
        });

        yesTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOrNoCallback != null) {
                    yesOrNoCallback.onCall(true);
                }
            }
        });
    }

    /**
     * The cast assumes wholeRelativeLayout sits directly in a LinearLayout. The worked numbers
     * below use width 1080, height 669.6 and Define.DENSITY 3.
     */
    public void setYesAndNoTextView(float layoutWidth, float layoutHeight) {
        // 设置资源布局大小
        LayoutParams layoutParams = (LayoutParams) wholeRelativeLayout.getLayoutParams();
        layoutParams.width = (int) layoutWidth;
        layoutParams.height = (int) layoutHeight;
        wholeRelativeLayout.setLayoutParams(layoutParams);

        // 计算各View的尺寸和边距
        float buttonHeight = layoutHeight * 0.16f;
        // Subtracts 24dp from the width, takes 15% of the remainder and adds 12dp: (1080 - 72.5) *
        // 0.15 + 36.5 ≈ 187.6, cast to 187.
        float buttonMarginLeft = (layoutWidth - (24f * Define.DENSITY + 0.5f)) * 0.15f + (12f * Define.DENSITY + 0.5f);
        float buttonMarginTop = layoutHeight / 2;

        // One sixth of the height: 669.6 / 6 = 111.6, cast to 111.
        float topicInfomationMarginTop = layoutHeight / 60 * 10;

        // 25% of the height (167.4) and 60% of the width (648); the height also sets the cover's
        // side.
        float topicHeight = layoutHeight / 100 * 25;
        float topicWidth = layoutWidth / 100 * 60;

        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) yesTextView.getLayoutParams();
        RelativeLayout.LayoutParams noLayoutParams = (RelativeLayout.LayoutParams) noTextView.getLayoutParams();

        // Both buttons are 42% of the width (453.6, cast to 453) and 16% of the height (107.1,
        // cast to 107).
        buttonLayoutParams.width = (int) (layoutWidth * 0.42f);
        noLayoutParams.width = (int) (layoutWidth * 0.42f);

        buttonLayoutParams.height = (int) buttonHeight;
        noLayoutParams.height = (int) buttonHeight;

        buttonLayoutParams.leftMargin = (int) buttonMarginLeft;
        noLayoutParams.leftMargin = (int) buttonMarginLeft;

        // The yes button starts at half the height (334.8). The no button sits one button height
        // plus 10dp below it: 334.8 + 107.1 + 30.5 ≈ 472.
        buttonLayoutParams.topMargin = (int) buttonMarginTop;
        noLayoutParams.topMargin = (int) (buttonMarginTop + buttonHeight + (10f * Define.DENSITY + 0.5f));

        yesTextView.setLayoutParams(buttonLayoutParams);
        noTextView.setLayoutParams(noLayoutParams);

        RelativeLayout.LayoutParams topicInfomationLinearLayoutLp = (RelativeLayout.LayoutParams) topicInfomationLinearLayout.getLayoutParams();
        topicInfomationLinearLayoutLp.width = (int) topicWidth;
        topicInfomationLinearLayoutLp.height = (int) topicHeight;
        // Shares the buttons' left margin, so the topic block lines up with them.
        topicInfomationLinearLayoutLp.leftMargin = (int) buttonMarginLeft;
        topicInfomationLinearLayoutLp.topMargin = (int) topicInfomationMarginTop;

        topicInfomationLinearLayout.setLayoutParams(topicInfomationLinearLayoutLp);

        LinearLayout.LayoutParams topicIndexLp = (LinearLayout.LayoutParams) topicIndexRoundedImageView.getLayoutParams();
        // The cover is a square whose side equals the topic block's height.
        topicIndexLp.width = (int) topicHeight;
        topicIndexLp.height = (int) topicHeight;
        topicIndexRoundedImageView.setLayoutParams(topicIndexLp);
    }

    public void setupPicture() {
        if (!isSetupPicture) {
            try {
                pictureImageView.setImageResource(R.drawable.share_topic_take_a_look);

                isSetupPicture = true;
            } catch (OutOfMemoryError e) {
                // On out-of-memory, broadcasts "clearFragment" through the stored context and
                // leaves the picture unset.
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
            }
        }
    }

    public void setTopic(final LZTopic topic) {
        // A null topic is ignored, so the previous content stays on screen.
        if (topic == null)
            return;

        // topic_no_cover is passed for all three drawable arguments of the cover request.
        ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), topicIndexRoundedImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
        // Null title or description is shown as empty text.
        topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
        topicDesTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());
    }

    public YesOrNoCallback getYesOrNoCallback() {
        return yesOrNoCallback;
    }

    public void setYesOrNoCallback(YesOrNoCallback yesOrNoCallback) {
        this.yesOrNoCallback = yesOrNoCallback;
    }

    /**
     * Receives true from the yes button and false from the no button.
     */
    public interface YesOrNoCallback {
        public void onCall(boolean isGoto);
    }
}
