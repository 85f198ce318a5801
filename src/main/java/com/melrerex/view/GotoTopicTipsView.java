/*
 * A prompt card built in code from go_to_topic_tips_view that shows a topic's cover, title and
 * description beside a fixed picture, with yes and no buttons. Construction finds the child views
 * and sizes the card to the screen width by 62% of it. It places the buttons and the topic block
 * as fractions of that size and loads the picture once. setTopic fills in the topic, and the
 * YesOrNoCallback gets true or false when a button is tapped.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;

public class GotoTopicTipsView extends LinearLayout {

    private RoundedImageView topicIndexRoundedImageView;
    private TextView topicTitleTextView;
    private TextView topicDesTextView;
    private LinearLayout topicInfomationLinearLayout;
    private ImageView pictureImageView;

    private TextView yesTextView;
    private TextView noTextView;

    private RelativeLayout wholeRelativeLayout;

    /**
     * Set only after the picture loads, so setupPicture works at most once but tries again after
     * an OutOfMemoryError.
     */
    private boolean isSetupPicture = false;

    private YesOrNoCallback yesOrNoCallback;
    /**
     * Used for the screen-width lookup and for sending the broadcast when the picture cannot be
     * loaded.
     */
    private Context context;

    public GotoTopicTipsView(Context context) {

        super(context);

        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.go_to_topic_tips_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        init();
    }

    private void init() {

        initViews();
        // On a 1080 px wide screen the card is 1080 by 669.6, and the height is cast to 669 px in
        // setYesAndNoTextView.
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
     * Every child size and margin is a fraction of the given pixel size, so calling this again
     * rescales them all. It needs initViews to have run. It casts each LayoutParams to its
     * parent's type, so the whole container and the cover (LayoutParams here is LinearLayout's)
     * must sit in LinearLayouts and the buttons and topic block in a RelativeLayout, or a
     * ClassCastException is thrown.
     */
    @SuppressWarnings("deprecation")
    public void setYesAndNoTextView(float destinationWidth,float destinationHeight){

        LinearLayout.LayoutParams wholeLayoutParams = (LinearLayout.LayoutParams) wholeRelativeLayout.getLayoutParams();
        wholeLayoutParams.width = (int) destinationWidth;
        wholeLayoutParams.height = (int) destinationHeight;
        wholeRelativeLayout.setLayoutParams(wholeLayoutParams);

        float yesAndNoWidth= destinationWidth*0.42f;
        float yesAndNoHeight= destinationHeight*0.16f;

        // Example at width 1080 and density 3: (1080 − 72.5) × 0.15 + 36.5 = 187.625, cast to 187
        // px. Buttons and topic block share this margin, so their left edges line up.
        float marginLeft=(destinationWidth-(24*Define.density+0.5f))*0.15f+(12*Define.density+0.5f);
        float marginTopForYes=destinationHeight/2;
        // With height 669.6 the yes-button top is 334.8, the topic-block top is 669.6 / 6 = 111.6
        // and the block height is 669.6 / 4 = 167.4. All of this is float maths, so nothing
        // truncates before the int casts.
        float marginTopForMiddle=destinationHeight/60*10;
        float marginTopForTopicInfomation=destinationHeight/100*25;

        float topicInfomationWidth=destinationWidth/100*60;

        RelativeLayout.LayoutParams yesParams=(RelativeLayout.LayoutParams) yesTextView.getLayoutParams();
        RelativeLayout.LayoutParams noParams=(RelativeLayout.LayoutParams) noTextView.getLayoutParams();
        yesParams.width = (int) yesAndNoWidth;
        yesParams.height = (int) yesAndNoHeight;
        yesParams.leftMargin = (int) marginLeft;
        yesParams.topMargin = (int) marginTopForYes;
        yesTextView.setLayoutParams(yesParams);

        noParams.width = (int) yesAndNoWidth;
        noParams.height = (int) yesAndNoHeight;
        noParams.leftMargin = (int) marginLeft;
        // The no button sits a 10 dp gap below the yes button: 334.8 + 107.136 + 30.5 = 472.436,
        // or 472 px at density 3.
        noParams.topMargin = (int) (marginTopForYes+yesAndNoHeight+(10*Define.density+0.5f));
        noTextView.setLayoutParams(noParams);


        RelativeLayout.LayoutParams topicInfomationParams=(RelativeLayout.LayoutParams) topicInfomationLinearLayout.getLayoutParams();
        topicInfomationParams.width = (int) topicInfomationWidth;
        topicInfomationParams.height = (int) marginTopForTopicInfomation;
        topicInfomationParams.leftMargin = (int) marginLeft;
        topicInfomationParams.topMargin = (int) marginTopForMiddle;
        topicInfomationLinearLayout.setLayoutParams(topicInfomationParams);

        LayoutParams topicIndexLayoutParams = (LayoutParams) topicIndexRoundedImageView.getLayoutParams();
        // The cover is a square whose side equals the topic block's height, 167 px in the example.
        topicIndexLayoutParams.width=(int)marginTopForTopicInfomation;
        topicIndexLayoutParams.height=(int)marginTopForTopicInfomation;
        topicIndexRoundedImageView.setLayoutParams(topicIndexLayoutParams);
    }

    /**
     * On OutOfMemoryError it sends a clearFragment broadcast through the stored context rather
     * than failing. The flag stays false, so a later call tries again.
     */
    @SuppressWarnings("deprecation")
    public void setupPicture(){

        if (!isSetupPicture) {
            try {
                pictureImageView.setImageResource(R.drawable.share_topic_take_a_look);
                isSetupPicture = true;
            }
            catch (OutOfMemoryError oom) {
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * A null topic leaves the card as it is. topic_no_cover is passed for all three drawable
     * arguments of displayImage, and a null title or description is shown as an empty string.
     */
    public void setTopic(LZTopic topic){

        if (topic != null) {
            ImageCacheManager.getInstance().displayImage(topic.getIndexUrl(), topicIndexRoundedImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
            topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
            topicDesTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());
        }
    }

    /**
     * Yes gives true and no gives false; taps before a callback is set do nothing.
     */
    public interface YesOrNoCallback{

        public void onCall(boolean isYes);
    }

    public YesOrNoCallback getYesOrNoCallback() {
        return yesOrNoCallback;
    }

    public void setYesOrNoCallback(YesOrNoCallback yesOrNoCallback) {
        this.yesOrNoCallback = yesOrNoCallback;
    }
}
