/*
 * Renders a shared-resource card inside a chat bubble from a message whose body is JSON.
 * setMessage parses the body into an IMResource and then chooses the image or topic tile,
 * background tint, title and content text, and click action. setNewsLayoutOrNot switches the title
 * between a compact layout and a full-height layout, and setBackgroundShapeColor tints one rounded
 * shape that is reused across calls. Each successful bind sets the listener, visibilities and
 * background again, so a reused view does not carry the previous message's state. An exception
 * during binding blanks the texts and hides both image views.
 */
package com.melrerex.erciyuan.IM;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.IMResource;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.GSONUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SingleTopicView;
import com.melrerex.erciyuan.R;

public class ResourceImItemView extends LinearLayout {

    private Context context;
    private LinearLayout contentLinearLayout;
    private TextView contentTextView;
    private TextView titleTextView;
    private RoundedImageView contentRoundedImageView;
    private SingleTopicView topicView;
    private TextView subTitleTextView;
    private GradientDrawable backgroundShape;
    private LZMessage message;

    public ResourceImItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The layout is added as the only child before init runs, so findViewById can find the
        // inflated ids.
        addView(LayoutInflater.from(context).inflate(R.layout.resource_im_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        backgroundShape = new GradientDrawable();
        backgroundShape.setShape(GradientDrawable.RECTANGLE);
        // Each corner gets a 3dp radius, converted to pixels through Define.DENSITY.
        backgroundShape.setCornerRadii(new float[]{3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY, 3 * Define.DENSITY});//数组长度必须为8

        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contentRoundedImageView = (RoundedImageView) findViewById(R.id.iv_content);
        topicView = (SingleTopicView) findViewById(R.id.topic_view);
        subTitleTextView = (TextView) findViewById(R.id.tv_sub_title);
    }

    public void setMessage(LZMessage message) {
        try {
            this.message = message;
            String contentBody = message.getContentBody();

            // If parsing throws, or returns null so the next call throws, control goes to the
            // catch block below.
            IMResource resource = GSONUtil.INSTANCE.toObject(contentBody, IMResource.class);

            // The listener is replaced or cleared on every bind, so a reused view never keeps the
            // previous message's link.
            if (!TextUtils.isEmpty(resource.getResourceLink())) {
                setOnClickListener(new ResourceItemClickListener(context, resource.getResourceLink()));
            } else {
                setOnClickListener(null);
            }

            // A missing type defaults to "0", which matches none of the branches below, so it is
            // shown as a plain image card with no tinted background.
            if (TextUtils.isEmpty(resource.getResourceType())) {
                resource.setResourceType("0");
            }

            // The title starts in text layout here and is switched to news layout near the end for
            // every type except "8".
            setNewsLayoutOrNot(false);

            // The square side is 21% of the screen width minus 9dp (2 + 2*2 + 3). For example,
            // with a 1000 px screen at density 2, this is 210 - (int)(18.5) = 192 px.
            float width = (float) (UIHelper.getScreenWidthPix(context) / 100 * 21) - (int) ((2 + 2 * 2 + 3.0f) * Define.DENSITY + 0.5f);
            ViewGroup.LayoutParams imageLayoutParams = contentRoundedImageView.getLayoutParams();
            int size = (int) width;
            imageLayoutParams.width = size;
            contentRoundedImageView.getLayoutParams().height = size;
            topicView.getLayoutParams().width = size;
            topicView.getLayoutParams().height = size;
            // The info column gets the same height as the square, so the text column lines up with
            // the image.
            findViewById(R.id.ll_info_content).getLayoutParams().height = size;

            boolean isNews = false;
            boolean isNewsNoPic = false;
            // Types "6", "1", "5" and "7" replace any thumbnail with a fixed drawable URI and get
            // a tinted rounded background. Type "8" shows a topic tile instead of an image.
            if (resource.getResourceType().equals("6")) {
                resource.setResourceThumb("drawable://2131231463");
                isNews = true;
            } else if (resource.getResourceType().equals("1")) {
                resource.setResourceThumb("drawable://2131231207");
                isNews = true;
            } else if (resource.getResourceType().equals("5")) {
                resource.setResourceThumb("drawable://2131232058");
                isNews = true;
            } else if (resource.getResourceType().equals("7")) {
                resource.setResourceThumb("drawable://2131230812");
                isNews = true;
            } else if (resource.getResourceType().equals("8")) {
                isNewsNoPic = true;
            }

            if (isNewsNoPic) {
                contentRoundedImageView.setVisibility(GONE);
                topicView.setVisibility(VISIBLE);

                // The topic tile is built from the resource's color and thumbnail URL, and the
                // thumbnail is used as the topic's index URL.
                LZTopic lzTopic = new LZTopic();
                lzTopic.setColor(resource.getColor());
                lzTopic.setIndexUrl(resource.getResourceThumb());
                topicView.setTopic(lzTopic);
            } else {
                contentRoundedImageView.setVisibility(VISIBLE);
                topicView.setVisibility(GONE);

                // The thumbnail string is loaded through the cache manager, including the drawable
                // URIs set above.
                ImageCacheManager.getInstance().getImageSupportStringDrawable(resource.getResourceThumb(), contentRoundedImageView);
            }

            // Only the four news types get the tinted shape; for every other type the background
            // is cleared so a reused view is not left tinted.
            if (isNews) {
                setBackgroundShapeColor(resource.getColor());
                contentRoundedImageView.setBackgroundDrawable(backgroundShape);
            } else {
                contentRoundedImageView.setBackgroundDrawable(null);
            }

            if (TextUtils.isEmpty(resource.getResourceTitle())) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
            }
            titleTextView.setText(TextUtils.isEmpty(resource.getResourceTitle()) ? "" : resource.getResourceTitle());
            // HTML-like tags and newlines are stripped with a non-greedy match, so
            // "<b>Hi</b>\nthere" becomes "Hithere".
            contentTextView.setText(TextUtils.isEmpty(resource.getResourceContent()) ? "" : resource.getResourceContent().replaceAll("\\<.*?>|\\n", ""));
            // The news layout hides the content text, so the content string set above is visible
            // only for type "8".
            if (!isNewsNoPic) {
                setNewsLayoutOrNot(true);
            }

            subTitleTextView.setText(TextUtils.isEmpty(resource.getSubtitle()) ? "" : resource.getSubtitle());
        } catch (Exception e) {
            // The failure path clears the listener and texts and hides both images. Title
            // visibility, layout and image background keep whatever an earlier step set.
            e.printStackTrace();
            setOnClickListener(null);
            titleTextView.setText("");
            contentTextView.setText("");
            subTitleTextView.setText("");
            contentRoundedImageView.setVisibility(GONE);
            topicView.setVisibility(GONE);
        }
    }

    /**
     * When true, the content text is hidden and the title fills the remaining height (weight 1,
     * height 0) and is centred vertically. When false, the title wraps its text at the top and the
     * content text shows below it.
     */
    private void setNewsLayoutOrNot(boolean isNews) {
        if (isNews) {
            contentTextView.setVisibility(View.GONE);
            LayoutParams layoutParams = (LayoutParams) titleTextView.getLayoutParams();
            layoutParams.weight = 1.0f;
            layoutParams.height = 0;
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            LayoutParams layoutParams = (LayoutParams) titleTextView.getLayoutParams();
            layoutParams.weight = 0.0f;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            titleTextView.setGravity(Gravity.TOP);
        }
    }

    /**
     * A null or empty color falls back to ciyuan_blue. Otherwise every "#" is removed and one is
     * added back, so "ff0000" and "#ff0000" both parse. A value that still fails to parse also
     * falls back to blue.
     */
    private void setBackgroundShapeColor(@Nullable String color) {
        if (TextUtils.isEmpty(color)) {
            backgroundShape.setColor(getResources().getColor(R.color.ciyuan_blue));
        } else {
            try {
                color = color.replace("#", "");
                backgroundShape.setColor(Color.parseColor("#" + color));
            } catch (Exception e) {
                e.printStackTrace();
                backgroundShape.setColor(getResources().getColor(R.color.ciyuan_blue));
            }
        }
    }
}
