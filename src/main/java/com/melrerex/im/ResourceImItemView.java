/*
 * Renders a shared-resource message as a card: a square thumbnail or topic tile beside a title, a
 * body text and a subtitle. setMessage parses the message body as JSON into an IMResource. It then
 * chooses a look from the resource type, sizes the thumbnail from the screen width, and sets the
 * click target from the resource link. One rounded GradientDrawable is reused as the tinted
 * thumbnail background. setNewsLayoutOrNot switches the text column between a single centred title
 * and a title stacked over body text.
 */
package com.melrerex.im;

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

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.IMResource;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.detail.SingleTopicView;
import com.melrerex.util.GsonUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;

public class ResourceImItemView extends LinearLayout {

    private Context context;

    private LinearLayout contentLayout;
    private RoundedImageView contentImage;
    private TextView titleText;
    private TextView contentText;
    private TextView subtitleText;
    private SingleTopicView topicView;

    private LZMessage message;

    /**
     * Shared by every bind and recoloured by setBackgroundShapeColor. It only shows behind the
     * thumbnail for the icon resource types.
     */
    private GradientDrawable cornerDrawable;

    public ResourceImItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null root, so the MATCH_PARENT width and WRAP_CONTENT
        // height come from lp in addView.
        View convertView = inflater.inflate(R.layout.resource_im_item_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(convertView,lp);
        init();
    }

    private void init(){
        initViews();
    }

    private void initViews(){

        cornerDrawable = new GradientDrawable();
        cornerDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are the x and y radii of each of the four corners, all 3 dp. At density
        // 2 each radius is 6 px.
        cornerDrawable.setCornerRadii(new float[] { Define.density*3, Define.density*3, Define.density*3, Define.density*3,
                Define.density*3, Define.density*3, Define.density*3, Define.density*3 });

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        contentImage = (RoundedImageView) findViewById(R.id.iv_content);
        topicView = (SingleTopicView) findViewById(R.id.topic_view);
        subtitleText = (TextView) findViewById(R.id.tv_sub_title);

    }

    /**
     * Any exception while binding is caught and printed, and the card is cleared so it shows
     * nothing of an earlier message.
     */
    public void setMessage(final LZMessage message){
        try {
            this.message = message;
            String resourceStr = message.getContentBody();

            IMResource imResource = GsonUtil.INSTANCE.toObject(resourceStr, IMResource.class);;

            // An empty link clears the click listener.
            if (!TextUtils.isEmpty(imResource.getResourceLink())) {
                this.setOnClickListener(new ResourceItemClickListener(context, imResource.getResourceLink()));
            } else {
                this.setOnClickListener(null);
            }

            // A missing type becomes "0" so the equals chain below never calls equals on null. "0"
            // matches no branch, so it gets the plain thumbnail with no background.
            if (TextUtils.isEmpty(imResource.getResourceType())) {
                imResource.setResourceType("0");
            }

            boolean newsLayout = false;
            boolean showBackground = false;
            boolean showTopic = false;

            // Applies the stacked title-and-body arrangement first. The call further down makes
            // the final choice once the resource type is known.
            setNewsLayoutOrNot(newsLayout);
            // The square side is 21% of the screen width minus 9 dp. For example, a 1000 px screen
            // at density 2 gives 1000/100*21 = 210, minus (int)(18.5) = 18, which is 192 px.
            float imageWHLength = UIHelper.getScreenWidthPix(context)/100*21-(int) (9*Define.density+0.5);
            contentImage.getLayoutParams().width=(int) imageWHLength;
            contentImage.getLayoutParams().height=(int) imageWHLength;
            topicView.getLayoutParams().width=(int) imageWHLength;
            topicView.getLayoutParams().height=(int) imageWHLength;
            // The text column takes the same height as the thumbnail, so the card's text lines up
            // with the square image.
            findViewById(R.id.ll_info_content).getLayoutParams().height=(int) imageWHLength;

            float titleFontSize = 15* Define.scaledDensity +0.5f;
            float contentFontSize = 14*Define.scaledDensity +0.5f;

            // Types 6, 1, 5 and 7 replace the thumbnail with a bundled category icon and show the
            // tinted rounded background. Type 8 switches to the topic tile instead.
            if(imResource.getResourceType().equals("6")){
                imResource.setResourceThumb("drawable://"+R.drawable.item_class_new);
                showBackground=true;
            }else if(imResource.getResourceType().equals("1")){
                imResource.setResourceThumb("drawable://"+R.drawable.item_class_ask);
                showBackground=true;
            }else if(imResource.getResourceType().equals("5")){
                imResource.setResourceThumb("drawable://"+R.drawable.item_class_activity);
                showBackground=true;
            }else if(imResource.getResourceType().equals("7")){
                imResource.setResourceThumb("drawable://"+R.drawable.item_class_feature);
                showBackground=true;
            }else if(imResource.getResourceType().equals("8")){
                showTopic=true;
            }


            // The topic tile is built only from the resource colour and thumbnail URL, wrapped in
            // a fresh LZTopic.
            if(showTopic){
                contentImage.setVisibility(View.GONE);
                topicView.setVisibility(View.VISIBLE);
                LZTopic newTopic = new LZTopic();
                newTopic.setColor(imResource.getColor());
                newTopic.setIndexUrl(imResource.getResourceThumb());
                topicView.setTopic(newTopic);
            }else{
                contentImage.setVisibility(View.VISIBLE);
                topicView.setVisibility(View.GONE);

                ImageCacheManager.getInstance().displayImage(imResource.getResourceThumb(), contentImage);
            }


            // Only the category-icon types get the tinted background. All others clear it so a
            // rebound card does not keep an earlier tint.
            if(showBackground){
                setBackgroundShapeColor(imResource.getColor());
                contentImage.setBackgroundDrawable(cornerDrawable);
            }else{
                contentImage.setBackgroundDrawable(null);
            }

            if (TextUtils.isEmpty(imResource.getResourceTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
            titleText.setText((TextUtils.isEmpty(imResource.getResourceTitle()) ? "" : imResource.getResourceTitle()));
            // The lazy pattern removes each tag and each newline separately. For example,
            // "<b>Hi</b>\nthere" becomes "Hithere".
            contentText.setText((TextUtils.isEmpty(imResource.getResourceContent()) ? "" : imResource.getResourceContent().replaceAll("\\<.*?>|\\n", "")));

            // Every type except the topic type ends in the news arrangement, which hides the body
            // text set above.
            if(!showTopic){
                newsLayout=true;
            }
            // 新闻样式
            setNewsLayoutOrNot(newsLayout);

            subtitleText.setText((TextUtils.isEmpty(imResource.getSubtitle()) ? "" : imResource.getSubtitle()));

        }catch(Exception e) {
            e.printStackTrace();
            this.setOnClickListener(null);
            titleText.setText("");
            contentText.setText("");
            subtitleText.setText("");
            contentImage.setVisibility(GONE);
            topicView.setVisibility(GONE);
        }
    }

    /**
     * In news mode the title gets weight 1 and height 0, so it fills the text column and is
     * centred vertically, and the body text is hidden. Otherwise the title wraps its text at the
     * top and the body shows below it.
     */
    private void setNewsLayoutOrNot(boolean news){
        if(news){
            contentText.setVisibility(View.GONE);
            LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams)titleText.getLayoutParams();
            lpp.weight=1f;
            lpp.height = 0;
            titleText.setGravity(Gravity.CENTER_VERTICAL);

        }else{
            contentText.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams)titleText.getLayoutParams();
            lpp.weight=0f;
            lpp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            titleText.setGravity(Gravity.TOP);
        }

    }

    /**
     * The colour is accepted with or without a leading '#': "12AB34" and "#12AB34" both parse as
     * "#12AB34". An empty value, or one Color.parseColor rejects, falls back to the app's blue
     * colour resource.
     */
    private void setBackgroundShapeColor(@Nullable String color){
        if(TextUtils.isEmpty(color)){
            cornerDrawable.setColor(getResources().getColor(R.color.ciyuan_blue));
        }else{
            try{
                color = color.replace("#", "");
                cornerDrawable.setColor(Color.parseColor("#"+color));
            }catch(Exception e){
                e.printStackTrace();
                cornerDrawable.setColor(getResources().getColor(R.color.ciyuan_blue));
            }
        }
    }

}
