/*
 * Builds the body of the share dialog. It is a fixed-width card that previews the shared post,
 * topic or picture and shows who will receive it. It also holds a text field for a note, plus
 * confirm and cancel buttons. The constructor takes all inputs, inflates the layout and fills it
 * at once, and nothing is refreshed later. The buttons only forward to a
 * DialogButtonClickCallback, passing the note text on confirm, so sending is left to whoever
 * registers that callback.
 */
package com.melrerex.base.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.List;

/**
 * 描述：分享(转播)的Dialog视图类
 */
public class LZShareInCiyuanDialogView extends LinearLayout {

    private Context context;

    private TextView receiverNameTextView;
    private ImageView receiverAvatarImageView;
    private LinearLayout shareContentLinearLayout;
    private EditText contentEditText;
    private Button positiveButton;
    private Button negativeButton;

    private int currentContentType = LZShareInCiyuanDialogHelper.SHARE_POST_TYPE;
    private int currentToType = LZShareInCiyuanDialogHelper.TO_USER_TYPE;
    private LZTopic shareTopic;
    private LZNews shareNews;
    private Picture sharePicture;
    private List<LZUser> receiverUsers;
    /**
     * Id of the group shown when toType is TO_GROUP_CHAT_TYPE; 0 when the dialog has no
     * conversation.
     */
    private long groupChatId;

    private DialogButtonClickCallback dialogButtonClickCallback;

    public LZShareInCiyuanDialogView(Context context, int contentType, int toType, LZNews shareNews, LZTopic shareTopic,Picture picture, List<LZUser> receiverUsers, long groupChatId) {
        super(context);
        this.currentContentType = contentType;
        this.currentToType = toType;
        this.context = context;
        this.shareNews = shareNews;
        this.shareTopic = shareTopic;
        this.sharePicture = picture;
        this.receiverUsers = receiverUsers;
        this.groupChatId = groupChatId;

        // Inflated with a null parent and added with explicit params. The width is the screen
        // width minus 150 px, the same figure the name truncation below starts from.
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_alert_view, null);
        LayoutParams layoutParams = new LayoutParams(UIHelper.getScreenWidthPix(context) - 150, LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);
        init();
    }

    private void init () {
        initViews();
    }

    private void initViews () {
        this.receiverNameTextView = (TextView) findViewById(R.id.tv_receiver_name);
        this.receiverAvatarImageView = (ImageView) findViewById(R.id.iv_receiver_avatar);
        this.shareContentLinearLayout = (LinearLayout) findViewById(R.id.ll_share_content);
        this.contentEditText = (EditText) findViewById(R.id.et_content);
        this.positiveButton = (Button) findViewById(R.id.btn_positive);
        this.negativeButton = (Button) findViewById(R.id.btn_negative);

        // The content type picks which preview is added, and an unknown type adds none. The
        // picture case requires sharePicture to be non-null.
        switch (currentContentType) {
            case LZShareInCiyuanDialogHelper.SHARE_POST_TYPE:
                ShareNewsContentView view = new ShareNewsContentView(this.context);
                view.setNews(this.shareNews);
                this.shareContentLinearLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                break;
            case LZShareInCiyuanDialogHelper.SHARE_TOPIC_TYPE:
                TopicListviewItemView topicListviewItemView = new TopicListviewItemView(this.context);
                topicListviewItemView.setTopic(this.shareTopic);
                // The topic row is reused from the topic list, with member count and description
                // shown and the divider and arrow hidden.
                topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
                topicListviewItemView.setWholeViewMargin(UIHelper.dipToPx(5));
                topicListviewItemView.setDividerVisibility(View.GONE);
                topicListviewItemView.setArrowVisibility(View.GONE);
                this.shareContentLinearLayout.addView(topicListviewItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                break;
            case LZShareInCiyuanDialogHelper.SHARE_PICTURE_TYPE:
                SharePictureContentView sharePictureContentView = new SharePictureContentView(this.context);
                sharePictureContentView.setPicuture(this.sharePicture.getPictureUrl());
                this.shareContentLinearLayout.addView(sharePictureContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                break;
        }
        // With one receiver, the avatar and nickname are shown. With several, the avatar is hidden
        // and the names are joined into a two-line, left-aligned label. A null or empty list
        // leaves the layout as inflated.
        switch (currentToType) {
            case LZShareInCiyuanDialogHelper.TO_USER_TYPE:
                if (receiverUsers != null && receiverUsers.size() > 0) {
                    if (receiverUsers.size() == 1) {//单人
                        LZUser user = receiverUsers.get(0);
                        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), receiverAvatarImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
                        this.receiverNameTextView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
                    } else {//多人
                        //隐藏原先布局的头像
                        this.receiverAvatarImageView.setVisibility(View.GONE);
                        /*重新设置布局*/
                        ((LinearLayout.LayoutParams) this.receiverNameTextView.getLayoutParams()).gravity = Gravity.LEFT;
                        receiverNameTextView.setMaxLines(2);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i<receiverUsers.size(); i++) {
                            sb.append(TextUtils.isEmpty(receiverUsers.get(i).getNickName()) ? "" : receiverUsers.get(i).getNickName());
                        if (i != receiverUsers.size() - 1) {
                            sb.append("、");
                        }
                    }
                    // The suffix carries the receiver count, so three receivers end in "等3人".
                    String temp = "等" + receiverUsers.size() + "人";
                    sb.append(temp);
                    String contentText = sb.toString();

                        // The label width is the dialog width less 40 dp. The per-line capacity
                        // from StringUtil is doubled because the label allows two lines.
                        float textViewWidth = (UIHelper.getScreenWidthPix(context) - 150) - UIHelper.dipToPx(40);
                        int maxTextCount = StringUtil.getTextViewMaxTextCountByWidth(receiverNameTextView, contentText, textViewWidth) * 2;
                        int minusTextCount = contentText.length() - maxTextCount;
                        // Text that is too long is cut just before the count suffix and marked
                        // with "...", so the suffix stays visible. Example: 30 characters with
                        // suffix "等3人" and room for 20 gives an excess of 10, end index 27 and
                        // start index 14. The result is the first 14 characters, then "...", then
                        // the suffix, 20 characters in all.
                        if (minusTextCount > 0) {
                            int correctEndIndex = contentText.length() - temp.length();
                            int correctStartIndex = correctEndIndex - minusTextCount - "...".length();
                            // If the start index falls below zero, substring throws and the catch
                            // keeps the untruncated text.
                            try {
                                String reduceString = contentText.substring(correctStartIndex, correctEndIndex);
                                contentText = contentText.substring(0, correctStartIndex) + "..." + contentText.substring(correctEndIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        receiverNameTextView.setText(contentText);

                    }
                }
                break;
            case LZShareInCiyuanDialogHelper.TO_GROUP_CHAT_TYPE:
                // A group not found in the local database gives the default group icon and an
                // empty name.
                LZGroupChatData groupChatData = DatabaseControl.getGroupChatById(this.groupChatId);
                String cover = groupChatData != null ? groupChatData.getCoverUrl() : "";
                ImageCacheManager.getInstance().getImage(cover, this.receiverAvatarImageView, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon);
                String name = groupChatData != null ? groupChatData.getName() : "";
                this.receiverNameTextView.setText(TextUtils.isEmpty(name) ? "" : name);
                break;
        }


        this.positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no registered callback, both buttons do nothing.
                if (dialogButtonClickCallback != null) {
                    // The note is forwarded as typed, possibly empty; the helper skips the extra
                    // message in that case.
                    String editText = contentEditText.getText().toString();
                    dialogButtonClickCallback.onPositiveClick(editText);
                }
            }
        });

        this.negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogButtonClickCallback != null) {
                    dialogButtonClickCallback.onNegativeClick();
                }
            }
        });
    }

    public DialogButtonClickCallback getDialogButtonClickCallback() {
        return dialogButtonClickCallback;
    }

    public void setDialogButtonClickCallback(DialogButtonClickCallback dialogButtonClickCallback) {
        this.dialogButtonClickCallback = dialogButtonClickCallback;
    }

    /**
     * 描述：对话框按钮点击侦听器
     */
    public interface DialogButtonClickCallback {
        /**
         * Called on confirm with the note from the text field, which may be empty.
         */
        public void onPositiveClick(String message);
        /**
         * Called on cancel; no text is passed.
         */
        public void onNegativeClick();
    }
}
