/*
 * Reuses the topic list item layout as a dashed tile with a plus icon. The cover image is sized to
 * one of three columns across the screen with a 4:3 ratio and padded so the icon sits inside it.
 * The color and member count views are hidden, and a click on the root calls
 * BroadCastUtil.goToSelectedTopics.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

public class TopicListAddTopicPlusView extends LinearLayout {
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BroadCastUtil.goToSelectedTopics();
        }
    };
    private Context context;
    private View root;
    private RoundedImageView indexImage;

    public TopicListAddTopicPlusView(Context context) {
        super(context);
        this.context = context;
        // Not attached on inflate, then added with MATCH_PARENT width and WRAP_CONTENT height.
        addView(LayoutInflater.from(context).inflate(R.layout.topic_list_item_view, this, false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        this.root = findViewById(R.id.root);
        this.indexImage = (RoundedImageView) findViewById(R.id.iv_topic_index);
        this.indexImage.setmIsNoBottomRadius(true);
        // The width is the screen width, less each 10dp padding twice and three 6dp gaps, divided
        // by 3. Example at density 2 on a 720px screen: paddings are 20 each and the margin is 36.
        // That gives a width of (720-40-40-36)/3 ≈ 201.3 and a height ≈ 151.
        int leftPadding = (int) ((Define.density * 10.0f) + 0.5f);
        int rightPaddingt = (int) ((Define.density * 10.0f) + 0.5f);
        int margin = (int) ((6.0f * Define.density) * 3.0f);
        float imageWidth = ((float) (((UIHelper.getScreenWidthPix(this.context) - (leftPadding * 2)) - (rightPaddingt * 2)) - margin)) / 3.0f;
        float imageHeight = (imageWidth / 4.0f) * 3.0f;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.indexImage.getLayoutParams();
        params.height = (int) imageHeight;
        this.indexImage.setLayoutParams(params);
        findViewById(R.id.iv_topic_color).setVisibility(INVISIBLE);
        findViewById(R.id.tv_member_count).setVisibility(INVISIBLE);
        this.root.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_dash_stroke_round_shape));
        int plusSize = UIHelper.dipToPx(5.0f);
        // The icon area is half the image height. The leftover vertical space splits 3:1 above and
        // below, less plusSize at the top. With height 151 and plusSize 10: icon 75.5, horizontal
        // padding 62, top 46, bottom 18.
        float addResourceSize = imageHeight / 2.0f;
        int plusPaddingHorizontal = (int) ((imageWidth - addResourceSize) / 2.0f);
        int plusPaddingTop = (int) ((((imageHeight - addResourceSize) / 4.0f) * 3.0f) - plusSize);
        int plusPaddingBottom = (int) (((imageHeight - addResourceSize) / 4.0f) * 1.0f);
        this.indexImage.setPadding(plusPaddingHorizontal, plusPaddingTop, plusPaddingHorizontal, plusPaddingBottom);
        this.indexImage.setImageResource(R.drawable.ciyuan_add);
        TextView titleTextView = (TextView) findViewById(R.id.tv_topic_title);
        titleTextView.setText("\u6dfb\u52a0\u65b0\u6b21\u5143");
        titleTextView.setTextColor(getResources().getColor(R.color.gray_text));
        this.root.setOnClickListener(this.addClickListener);
    }
}
