/*
 * Renders one outgoing chat row inside a blue arrow bubble, showing the sender's avatar and one of
 * three payloads: a picture, a shared-resource card or an expression image. bindMessage first sets
 * the bottom margin, upload percentage and send state. It then chooses the payload by content
 * type, sizing images from the screen width and the dimensions carried in the message. The row is
 * its own image-load listener, so a failed picture load falls back to a fixed size. A failed send
 * shows an icon that opens a resend popup, and choosing to send again swaps the icon back to a
 * spinner.
 */
package com.melrerex.im.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.im.ResourceImItemView;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.widget.popup.PopupMessageFailed;

import org.json.JSONObject;

/**
 * Registered as the listener only for picture loads, where onException gives the picture a
 * fallback size.
 */
public class BlueArrowChatItemView extends LinearLayout implements RequestListener<String, Bitmap>{

    private LZMessage message;
    private Context context;

    private TextView userNameText;
    private TextView resourceTipsText;
    private TextView uploadProcessText;
    private ResourceImItemView resourceItemView;
    private RoundedImageView avatar;
    private RelativeLayout contentLayout;
    private RoundedImageView contentImage;
    private ImageView sendFailIcon;
    private ProgressBar progressBar;
    private LinearLayout wholeContent;

    public BlueArrowChatItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.chat_blue_arrow_background_item_view,
                null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(convertView, lp);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        uploadProcessText = (TextView) findViewById(R.id.tv_upload_picture_process);
        resourceTipsText = (TextView) findViewById(R.id.tv_resourct_item_tips);
        resourceItemView = (ResourceImItemView) findViewById(R.id.resourceItemView);
        avatar = (RoundedImageView) findViewById(R.id.riv_avator);
        contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        contentImage = (RoundedImageView) findViewById(R.id.iv_content);
        sendFailIcon = (ImageView) findViewById(R.id.iv_send_fail);
        progressBar = (ProgressBar) findViewById(R.id.pb_sending);
        wholeContent = (LinearLayout) findViewById(R.id.ll_whole_content);
    }

    /**
     * Each bind sets the visibility and listeners it needs, so a rebound row does not keep an
     * earlier message's state. showWholeContentMargin adds the gap below this row.
     */
    public void bindMessage(LZMessage message, LZUser lzUser, boolean showWholeContentMargin) {

        this.message = message;

        if (showWholeContentMargin) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) wholeContent.getLayoutParams();
            // 10 dp rounded to pixels; at density 2 this is (int)(20.5) = 20 px.
            layoutParams.bottomMargin = (int) (10* Define.density +0.5f);
        } else {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) wholeContent.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }

        userNameText.setVisibility(View.INVISIBLE);
        resourceTipsText.setVisibility(View.GONE);

        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A finished upload hides the percentage. Any other value is cast to int before "%" is
        // appended, so a fractional value is truncated.
        if(message.getPictureUploadProcess()==100){
            uploadProcessText.setVisibility(View.GONE);
        }else{
            uploadProcessText.setText(String.valueOf((int) message.getPictureUploadProcess())+"%");
            uploadProcessText.setVisibility(View.VISIBLE);
        }

        // Message type 0 shows the sending spinner, 1 shows neither indicator, and 2 shows the
        // failure icon. Other values leave both as an earlier bind set them.
        switch (message.getMessageType()) {
            case 0: {
                progressBar.setVisibility(View.VISIBLE);
                sendFailIcon.setVisibility(View.GONE);
            }
            break;

            case 1:{
                progressBar.setVisibility(View.GONE);
                sendFailIcon.setVisibility(View.GONE);
            }
            break;

            case 2:{
                progressBar.setVisibility(View.GONE);
                sendFailIcon.setVisibility(View.VISIBLE);
                sendFailIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        // The manager is prepared before the popup opens so a resend chosen there
                        // can proceed.
                        IMManager.getInstance().prepareResend();
                        // The row's context is cast to Activity, so this row must be created from
                        // an Activity for the failure popup to open.
                        CiyuanIMSendMessageFailPopupHelper choosePopupHelper = new CiyuanIMSendMessageFailPopupHelper((Activity)BlueArrowChatItemView.this.context, BlueArrowChatItemView.this.message);
                        choosePopupHelper.setCallback(new PopupMessageFailed.MessageFailedCallback() {

                            @Override
                            public void onSendAgain() {
                                // Choosing to send again immediately shows the spinner in place of
                                // the failure icon, before any result comes back.
                                sendFailIcon.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onCancel() {}
                        });
                        choosePopupHelper.show();
                    }
                });
            }
            break;

            default:
                break;
        }

        switch (message.getContentType()) {
            case 1: {

                contentLayout.setBackgroundResource(R.drawable.chat_blue_arrow_background);
                contentImage.setVisibility(View.VISIBLE);
                resourceItemView.setVisibility(View.GONE);


                userNameText.setText("");
                String contentBody = message.getContentBody();

                {
                    // The body is expected as "url,width,height". Any other number of parts shows
                    // the failure picture.
                    String[] contentBodyStrs = contentBody.split(",");
                    ImageLoader.getInstance().loadImage(lzUser.getAvatarUrl(), avatar, R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark);

                    // For example, "a.jpg,400,300" on a 1000 px screen gives a width of 1000/5 =
                    // 200 and a height of 200*300/400 = 150 px.
                    if (contentBodyStrs.length == 3) {

                        final String url = contentBodyStrs[0];
                        String heightStr = contentBodyStrs[2];
                        String widthStr = contentBodyStrs[1];

                        float imageWidth = Float.valueOf(widthStr.trim());
                        float imageHeight = Float.valueOf(heightStr.trim());

                        float screenWidth = UIHelper.getScreenWidthPix(this.context)/5;

                        // A zero dimension would make the ratio meaningless or divide by zero, so
                        // the size from the layout is kept instead.
                        if(imageHeight != 0 && imageWidth != 0){
                            float realHeight = screenWidth * imageHeight/imageWidth;
                            contentImage.getLayoutParams().height = (int)realHeight;
                            contentImage.getLayoutParams().width = (int)screenWidth;
                        }
                        contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        contentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped picture opens in the image viewer with the url
                                // captured at bind time, not the current message.
                                ActionRouter.showImage(BlueArrowChatItemView.this.context, url, 2);
                            }
                        });

                        // While the message is still sending, only the grey placeholder is shown,
                        // with this row as listener.
                        if(message.getMessageType()==0){

                            ImageLoader.getInstance().loadImage(null, contentImage, R.drawable.hui,
                                    R.drawable.hui, R.drawable.hui,this);
                        }else{
                            ImageLoader.getInstance().loadImage(url.startsWith("/") ? "file://"+url : url, contentImage, R.drawable.hui,
                                    R.drawable.im_load_fail_picture, R.drawable.im_load_fail_picture,this);
                        }
                    } else {
                        ImageLoader.getInstance().loadImage(null, contentImage, R.drawable.im_load_fail_picture,
                                R.drawable.im_load_fail_picture, R.drawable.im_load_fail_picture);
                    }
                }
            }
            break;

            case 4: {
                //资源类

                resourceTipsText.setVisibility(View.GONE);

                contentLayout.setBackgroundResource(R.drawable.chat_blue_arrow_background);
                resourceItemView.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.GONE);
                userNameText.setText("");
                String resourceTypeStr = "0";
                // Any failure to read the body as JSON leaves the type at "0", which falls to the
                // last branch.
                try {
                    String contentBody = message.getContentBody();
                    JSONObject json = new JSONObject(contentBody);
                    if (json.has("resource_type")) {
                        resourceTypeStr = json.getString("resource_type");
                    }
                } catch (Exception e) {
                }

                // Every type except "8" gets the same shared-post text; type "8" gets its own
                // text.
                if(resourceTypeStr.equals("6")){
                    resourceTipsText.setText("分享了一个帖子");
                }else if(resourceTypeStr.equals("1")){
                    resourceTipsText.setText("分享了一个帖子");
                }else if(resourceTypeStr.equals("5")){
                    resourceTipsText.setText("分享了一个帖子");
                }else if(resourceTypeStr.equals("7")){
                    resourceTipsText.setText("分享了一个帖子");
                }else if(resourceTypeStr.equals("8")){
                    resourceTipsText.setText("分享了一个次元");
                }else{
                    resourceTipsText.setText("分享了一个帖子");
                }

                resourceItemView.setMessage(message);

                // For example, on a 1000 px screen at density 2 the card is 1000/10*6 +
                // (int)(30.5) = 600 + 30 = 630 px wide.
                contentLayout.getLayoutParams().width = UIHelper
                        .getScreenWidthPix(this.context)
                        / 10 * 6 + (int) (15 * Define.density + 0.5f);

                ImageLoader.getInstance().loadImage(lzUser.getAvatarUrl(), avatar, R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark);

            }
            break;

            case 5:{
                // Expressions are drawn without the bubble background and scaled to fit rather
                // than cropped.
                contentLayout.setBackgroundResource(0);
                contentImage.setVisibility(View.VISIBLE);
                contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                resourceItemView.setVisibility(View.GONE);

                userNameText.setText("");
                String contentBody = message.getContentBody();

                Gson gson = new Gson();
                LZExpression expressionBag = gson.fromJson(contentBody, LZExpression.class);

                float imageWidth = Float.valueOf(expressionBag.getWidth());
                float imageHeight = Float.valueOf(expressionBag.getHeight());

                // For example, a 100x50 expression on a 1200 px screen is 400 px wide and
                // 400*50/100 = 200 px tall.
                float screenWidth = UIHelper.getScreenWidthPix(this.context)/3;

                if(imageHeight != 0 && imageWidth != 0){
                    float realHeight = screenWidth * imageHeight/imageWidth;
                    contentImage.getLayoutParams().height = (int)realHeight;
                    contentImage.getLayoutParams().width = (int)screenWidth;
                    contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // An empty listener replaces the preview listener that an earlier picture bind may
                // have left on this reused image.
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ImageLoader.getInstance().loadImage(lzUser.getAvatarUrl(), avatar, R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark);

                ImageLoader.getInstance().loadImage(expressionBag.getUrl(), contentImage, R.drawable.white_bg,
                        R.drawable.white_bg, R.drawable.white_bg);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public boolean onException(Exception exception, String model, Target<Bitmap> target,
                     boolean isFirstResource) {
        if(contentImage != null && contentImage.getLayoutParams() != null){

            // After a failed load the picture takes a fifth of the screen width with a 22:24
            // height. On a 1000 px screen that is 200 by (int)(183.3) = 183 px.
            float screenWidth = UIHelper.getScreenWidthPix(this.context)/5;
                        contentImage.getLayoutParams().height = (int)(22*screenWidth/24);
                        contentImage.getLayoutParams().width = (int)screenWidth;
        }
        // Returning false leaves Glide to apply its own failure handling and error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                     boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide place the loaded bitmap into the view as usual.
        return false;
    }
}
