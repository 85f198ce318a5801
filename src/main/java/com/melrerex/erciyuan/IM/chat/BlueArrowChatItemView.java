/*
 * Binds one chat message to a bubble row with an avatar. It sets the spacing, the upload
 * percentage and the sending or failed indicators from the message type. It then fills the bubble
 * by content type: 1 is a picture body of the form "url,width,height", 4 is a JSON resource handed
 * to ResourceImItemView, and 5 is an expression JSON parsed with Gson. Picture loads report back
 * through the RequestListener methods, which give the image a fallback size when loading fails.
 * Other content types leave the bubble as it was last bound.
 */
package com.melrerex.erciyuan.IM.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.widget.popup.PopupMessageFailed;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.IM.ResourceImItemView;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.R;

import org.json.JSONObject;

/**
 * Implementing Glide's listener lets picture loads for content type 1 call back into this view.
 */
public class BlueArrowChatItemView extends LinearLayout implements RequestListener<String, Bitmap> {

    private Context context;
    private LZMessage message;

    private TextView userNameTextView;
    private RoundedImageView avatorRoundedImageView;
    private RelativeLayout contentRelativeLayout;
    private RoundedImageView contentImageView;
    private ResourceImItemView resourceImItemView;
    private TextView resourctItemTipsTextView;
    private TextView uploadPictureProcessTextView;
    private LinearLayout wholeContentLinearLayout;

    private ImageView sendFailImageView;
    private ProgressBar sendingProgressBar;

    public BlueArrowChatItemView(Context context) {
        super(context);
        this.context = context;

        addView(LayoutInflater.from(context).inflate(R.layout.chat_blue_arrow_background_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        uploadPictureProcessTextView = (TextView) findViewById(R.id.tv_upload_picture_process);
        resourctItemTipsTextView = (TextView) findViewById(R.id.tv_resourct_item_tips);
        resourceImItemView = (ResourceImItemView) findViewById(R.id.resourceItemView);
        avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
        contentRelativeLayout = (RelativeLayout) findViewById(R.id.ll_content);
        contentImageView = (RoundedImageView) findViewById(R.id.iv_content);

        sendFailImageView = (ImageView) findViewById(R.id.iv_send_fail);
        sendingProgressBar = (ProgressBar) findViewById(R.id.pb_sending);

        wholeContentLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_content);
    }

    /**
     * The user argument supplies only the avatar URL; willShowDateTips adds a 10dp bottom margin
     * under the row.
     */
    public void setMessage(final LZMessage message, LZUser user, boolean willShowDateTips) {
        this.message = message;

        if (willShowDateTips) {
            ((LinearLayout.LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
            ((LinearLayout.LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }

        // INVISIBLE keeps the name's layout space while hiding it, and the tips line is hidden for
        // every content type, including type 4, which sets its text.
        userNameTextView.setVisibility(View.INVISIBLE);
        resourctItemTipsTextView.setVisibility(View.GONE);
        // The scale type is reset here because type 5 switches it to FIT_CENTER, and a reused view
        // would otherwise keep that.
        contentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Only a progress of exactly 100 hides the percentage; any other value is shown truncated,
        // for example 42.7 shows "42%".
        if (message.getPictureUploadProcess() == 100f) {
            uploadPictureProcessTextView.setVisibility(View.GONE);
        } else {
            uploadPictureProcessTextView.setText(String.valueOf((int) message.getPictureUploadProcess()) + "%");
            uploadPictureProcessTextView.setVisibility(View.VISIBLE);
        }

        // Type 0 shows the progress bar, 1 hides both indicators, and 2 shows the fail icon with a
        // tap handler. Any other value leaves the indicators as they were.
        switch (message.getMessageType()) {
            case 0:
                sendingProgressBar.setVisibility(View.VISIBLE);
                sendFailImageView.setVisibility(View.GONE);
                break;
            case 1:
                sendingProgressBar.setVisibility(View.GONE);
                sendFailImageView.setVisibility(View.GONE);
                break;
            case 2:
                sendingProgressBar.setVisibility(View.GONE);
                sendFailImageView.setVisibility(View.VISIBLE);

                sendFailImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The IM manager is asked to ensure a connection before the resend popup
                        // is offered.
                        IMManager.getInstance().makeSureConnect();

                        // The cast requires this view to be built with an Activity context. The
                        // message is read from the field at click time, so it is the message most
                        // recently bound.
                        CiyuanIMSendMessageFailPopupHelper ciyuanMessageFailPopupHelper = new CiyuanIMSendMessageFailPopupHelper((Activity) context, BlueArrowChatItemView.this.message);
                        ciyuanMessageFailPopupHelper.setCallback(new PopupMessageFailed.MessageFailedCallback() {
                            @Override
                            public void onResend() {
                                // On resend, the row switches to the progress bar at once, without
                                // waiting for the send result.
                                sendFailImageView.setVisibility(View.GONE);
                                sendingProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onCancle() {
                            }
                        });
                        ciyuanMessageFailPopupHelper.showSharePopup();
                    }
                });
                break;
        }
        switch (message.getContentType()) {
            case 1:
                contentRelativeLayout.setBackgroundResource(R.drawable.chat_blue_arrow_background);

                contentImageView.setVisibility(View.VISIBLE);
                resourceImItemView.setVisibility(View.GONE);

                userNameTextView.setText("");

                String contentBody = message.getContentBody();
                // The body must split into exactly three comma-separated parts. For example,
                // "a.jpg,800,600" gives width 800 and height 600; a URL containing a comma falls
                // to the failure image below.
                String[] contentBodyArray = contentBody.split(",");
                ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark);
                if (contentBodyArray.length == 3) {
                    final String imageUrl = contentBodyArray[0];
                    // Both sizes must parse as numbers, because Float.valueOf throws otherwise and
                    // nothing in this method catches it.
                    float width = Float.valueOf(contentBodyArray[1].trim());
                    float height = Float.valueOf(contentBodyArray[2].trim());

                    // Size the view from the reported dimensions before the image loads
                    float smallWidth = UIHelper.getScreenWidthPix(context) / 5;
                    // The width is one fifth of the screen and the height keeps the aspect ratio.
                    // On a 1080 px screen an 800x600 picture becomes 216 by 162. A width of 0
                    // skips resizing, so the previous size stays.
                    if (width != 0) {
                        contentImageView.getLayoutParams().height = (int) (height / width * smallWidth);
                        contentImageView.getLayoutParams().width = (int) (smallWidth);
                    }

                    contentRelativeLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

                    contentImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.startToNewsPictureViewActivity(context, imageUrl, 2);
                        }
                    });

                    // While the message type is 0, no URL is passed and the hui drawable is given
                    // for all three states.
                    if (message.getMessageType() == 0) {
                        ImageCacheManager.getInstance().getImage(null, contentImageView,
                                R.drawable.hui,
                                R.drawable.hui,
                                R.drawable.hui, this);
                    } else {
                        ImageCacheManager.getInstance().getImage(imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl, contentImageView,
                                R.drawable.hui,
                                R.drawable.im_load_fail_picture,
                                R.drawable.im_load_fail_picture, this);
                    }
                } else {
                    ImageCacheManager.getInstance().getImage(null, contentImageView,
                            R.drawable.im_load_fail_picture,
                            R.drawable.im_load_fail_picture,
                            R.drawable.im_load_fail_picture);
                }
                break;
            case 4:
                resourctItemTipsTextView.setVisibility(View.GONE);
                contentRelativeLayout.setBackgroundResource(R.drawable.chat_blue_arrow_background);

                resourceImItemView.setVisibility(View.VISIBLE);
                contentImageView.setVisibility(View.GONE);
                userNameTextView.setText("");

                // The type defaults to "0" when the body is not JSON or has no resource_type, and
                // parse errors are ignored.
                String resourceType = "0";
                try {
                    String content = message.getContentBody();
                    JSONObject resourceObject = new JSONObject(content);
                    if (resourceObject.has("resource_type")) {
                        resourceType = resourceObject.getString("resource_type");
                    }
                } catch (Exception e) {
                }
                // Only type "8" gets its own tip string; every other type, including the default,
                // shares one string.
                if (resourceType.equals("6")) {
                    resourctItemTipsTextView.setText("分享了一个帖子");
                } else if (resourceType.equals("1")) {
                    resourctItemTipsTextView.setText("分享了一个帖子");
                } else if (resourceType.equals("5")) {
                    resourctItemTipsTextView.setText("分享了一个帖子");
                } else if (resourceType.equals("7")) {
                    resourctItemTipsTextView.setText("分享了一个帖子");
                } else if (resourceType.equals("8")) {
                    resourctItemTipsTextView.setText("分享了一个次元");
                } else {
                    resourctItemTipsTextView.setText("分享了一个帖子");
                }


                // The card parses the same body again and handles its own parse errors.
                resourceImItemView.setMessage(message);

                // The bubble is 60% of the screen plus 15dp. For example, a 1080 px screen at
                // density 3 gives 648 + 45 = 693 px.
                contentRelativeLayout.getLayoutParams().width = (int) (UIHelper.getScreenWidthPix(context) / 10 * 6) + (int) (15 * Define.DENSITY + 0.5f);

                ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark);
                break;
            case 5:
                // Expressions are drawn without the bubble background.
                contentRelativeLayout.setBackgroundResource(0);

                contentImageView.setVisibility(View.VISIBLE);
                contentImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                resourceImItemView.setVisibility(View.GONE);
                userNameTextView.setText("");

                contentBody = message.getContentBody();

                // The body must be valid expression JSON, and its width and height must be numeric
                // strings for Float.valueOf.
                LZExpression expression = new Gson().fromJson(contentBody, LZExpression.class);
                float width = Float.valueOf(expression.getWidth());
                float height = Float.valueOf(expression.getHeight());

                // Size the view from the reported dimensions before the image loads
                float smallWidth = UIHelper.getScreenWidthPix(context) / 3;
                // Resizing needs both dimensions to be non-zero. For example, on a 1080 px screen
                // a 200x100 expression becomes 360 by 180; otherwise the previous sizes are kept.
                if (height != 0 && width != 0) {
                    contentImageView.getLayoutParams().height = (int) (height / width * smallWidth);
                    contentImageView.getLayoutParams().width = (int) (smallWidth);

                    contentRelativeLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                }

                // This empty listener replaces any picture-viewer listener left from an earlier
                // type 1 bind, so tapping an expression does nothing.
                contentImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark);

                // No listener is passed here, so load failures for expressions do not reach
                // onException.
                ImageCacheManager.getInstance().getImage(expression.getUrl(), contentImageView,
                        R.drawable.white_bg,
                        R.drawable.white_bg,
                        R.drawable.white_bg);
                break;
        }
    }

    /**
     * A failed picture load gets a fallback size of one fifth of the screen wide and 0.9166667 of
     * that tall, so a 1080 px screen gives 216 by 198. Returning false lets Glide go on to show
     * its error drawable.
     */
    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        if (contentImageView != null && contentImageView.getLayoutParams() != null) {
            // Fallback size when the image fails to load
            float smallWidth = UIHelper.getScreenWidthPix(context) / 5;
            contentImageView.getLayoutParams().height = (int) (smallWidth * 0.9166667f);
            contentImageView.getLayoutParams().width = (int) (smallWidth);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
