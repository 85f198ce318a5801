/*
 * Screen for creating a topic. On start it asks TopicManager for the remaining creation quota and
 * shows it as a tip. Title bar item 2 submits the typed name and item 1 closes. Submitting is held
 * back until the quota has arrived and refused when the quota is zero or below; otherwise addTopic
 * runs behind a progress dialog. On success the screen may send a friend invite, then opens
 * InviteFriendJoinMyTopicActivity with the new topic and finishes.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;

public class CreateTopicActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {
    private TitleBarView titleBarView;
    private EditText topicEditText;
    private LZProgressDialog progressDialog;
    private ToggleButton recommendToggleButton;
    private TextView createTopicTipsTextView;
    private RelativeLayout createTopicTipsRelativeLayout;
    /**
     * Stays -1 until the quota request answers; an error reply leaves it at -1, so each submit tap
     * retries the request.
     */
    private int quotaCount = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_topic_view);
        init();
    }

    private void init() {
        initViews();
        GetQuotaCount();
    }

    private void GetQuotaCount()
    {
        TopicManager.getInstance().getTopicCreatingQuota(new TopicManager.GetQuotaCountCallback() {
            @Override
            public void onResponse(int quota) {
                quotaCount = quota;
                if(quota > 0)
                {
                    String template = "你还可以创建%1$s个次元";
                    String text = String.format(template,String.valueOf(quota));
                    SpannableString spannableString= new SpannableString(text);
                    //得到要改变的字的颜色
                    int color = getResources().getColor(R.color.red);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    // Colors the number red: the template has six characters before the
                    // placeholder, so for a quota of 12 the span covers indices 6 to 8, exclusive,
                    // which are the two digits.
                    spannableString.setSpan(foregroundColorSpan, 6, 6 + String.valueOf(quota).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    createTopicTipsTextView.setText(spannableString);
                }else{
                    createTopicTipsTextView.setText("你创建次元数已达上限啦~");
                }
            }
            @Override
            public void onErrorResponse(ErrorData errorData) {
            }
        });
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        // Back can dismiss the dialog, but the request keeps running and its callback still fires.
        progressDialog.setCancelable(true);
        topicEditText = (EditText) findViewById(R.id.et_topic);
        recommendToggleButton = (ToggleButton) findViewById(R.id.tb_recommend);
        createTopicTipsTextView = (TextView) findViewById(R.id.tv_create_topic_tips);
        createTopicTipsRelativeLayout = (RelativeLayout) findViewById(R.id.rl_create_topic_tips);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_BOTH);
        titleBarView.setTitle("创建次元");
        titleBarView.setRightButtonText("创建");
        titleBarView.setOnItemClickListener(this);
    }

    /**
     * The isShowing checks keep repeated calls from showing or dismissing twice.
     */
    private void showOrDimissDialog(boolean show) {
        if (show) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    @Override
    public void onTitleBarItemClick(int id) {
        switch (id) {
            case 2:
                // Quota still unknown: retry the fetch and tell the user to try later, without
                // sending a create request.
                if(quotaCount == -1)
                {
                    GetQuotaCount();
                    Toast.makeText(CreateTopicActivity.this, "正在获取可创建次元数，请稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog text is fixed and does not use the fetched quota.
                if(quotaCount < 1)
                {
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(CreateTopicActivity.this,"次元","每个人只能创建10个次元哦~",1,new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                    dialogHelper.setPositiveText("好的");
                    dialogHelper.show();
                    return;
                }

                String topicTitle = topicEditText.getText().toString();
                // Only an empty name is rejected; a name of only spaces is sent as typed.
                if (TextUtils.isEmpty(topicTitle)) {
                    Toast.makeText(CreateTopicActivity.this, "请输入次元名称", Toast.LENGTH_LONG).show();
                    return;
                }
                showOrDimissDialog(true);
                TopicManager.getInstance().addTopic(topicTitle, new TopicManager.GetLZTopicCallback() {

                    @Override
                    public void onResponse(LZTopic lzTopic) {
                        showOrDimissDialog(false);
                        // The invite is sent with a null callback, so its result is ignored; the
                        // invite screen opens whether or not the toggle is on.
                        if (recommendToggleButton.isChecked()) {// 邀请好友
                            TopicManager.getInstance().inviteFriendJoinTopic(String.valueOf(lzTopic.getId()), null);
                        }
                        Intent intent = new Intent(CreateTopicActivity.this, InviteFriendJoinMyTopicActivity.class);
                        intent.putExtra("topic", lzTopic);
                        startActivity(intent);
                        // Finishing means back from the invite screen does not return to this
                        // form.
                        finish();
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        showOrDimissDialog(false);
                        // Only the code of the first error in the reply picks the message.
                        Toast.makeText(CreateTopicActivity.this, ErrorCodeTable.getTipsString(errorData.getErrors().get(0).getCode()), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // Closes without creating anything.
            case 1:
                finish();
                break;
            default:
                break;
        }

    }


}
