/*
 * Screen for entering a short tag for a user within a topic. It reads the topic, the user and a
 * mode from the intent, then shows the user's avatar, nickname and current tag. The right
 * title-bar button sends the text through TopicManager. Mode 0 adds a tag and mode 1 updates one,
 * and both report to the same TopicTitleCallback.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

public class SetUserTopicTitleActivity extends BaseActivity {
    private RoundedImageView avatarView;
    private TextView nameView;
    private EditText titleEdit;
    LZProgressDialog progressDialog;

    private LZTopic topic;
    LZUser user;
    /**
     * Set on every right-button press, before validation, so it holds the last text tried even
     * when that text was rejected.
     */
    String enteredTitle;
    /**
     * 0 adds and 1 updates. Comes from the "type" extra and defaults to 0 when the extra is
     * absent.
     */
    private int type = 0;
    /**
     * Built in the field initialiser, so it holds a reference to this activity from construction
     * on.
     */
    private TopicManager.CreateCallback callback = new TopicTitleCallback(this);

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // showUserInfo uses user without a null check, so the "user" extra must be present.
        user = (LZUser) getIntent().getSerializableExtra("user");
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.set_user_topic_title_view);
        setUp();
    }

    private void setUp() {
        bindViews();
        showUserInfo();
    }

    private void bindViews() {
        progressDialog = new LZProgressDialog(this);
        avatarView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        titleEdit = (EditText) findViewById(R.id.et_topic_title);
        setTitleText("添加标签");
        titleBar.setRightButtonText("完成");
        setTitleBarMode(0);
    }

    private void showUserInfo() {
        nameView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user
                .getNickName());

        if (TextUtils.isEmpty(user.getTopicTitle())) {
            titleEdit.setText("");
        } else {
            titleEdit.setText(user.getTopicTitle());
            // Places the cursor after the existing tag so the user can keep typing at its end.
            titleEdit.setSelection(user.getTopicTitle().length());
        }

        // The same drawable fills all three fallback image slots.
        ImageCacheManager.getInstance().displayImage(
                user.getAvatarUrl(),
                avatarView,
                R.drawable.default_146px_light,
                R.drawable.default_146px_light,
                R.drawable.default_146px_light);
    }

    @Override
    public void onRightButtonClick() {
        enteredTitle = titleEdit.getText().toString();
        // Empty text and anything longer than 6 characters are rejected. For example, 6 characters
        // pass and 7 show the max-count toast. length() counts UTF-16 units.
        if (TextUtils.isEmpty(enteredTitle)) {
            UIHelper.ToastBadMessage(R.string.toast_tag_emtpy);
        } else if (enteredTitle.length() > 6) {
            UIHelper.ToastBadMessage(R.string.toast_tag_max_char_count);
        } else {
            showProgressDialog(progressDialog, true);
            switch (type) {
                case 0:
                    // Both ids are sent as strings built with String.valueOf.
                    TopicManager.getInstance().addUserTopicTitle(
                            String.valueOf(topic.getId()),
                            String.valueOf(user.getId()),
                            enteredTitle,
                            callback);
                    break;

                case 1:
                    TopicManager.getInstance().updateUserTopicTitle(
                            String.valueOf(topic.getId()),
                            String.valueOf(user.getId()),
                            enteredTitle,
                            callback);
                    break;
                default:
                    break;
            }
        }
    }

}
