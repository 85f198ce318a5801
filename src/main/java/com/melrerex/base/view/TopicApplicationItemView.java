/*
 * Shows one request to join a topic as a list row, with the applicant's nickname, gender icon,
 * avatar and reason, and lets the viewer approve or decline it. The constructor inflates the row
 * and binds its child views, and setTopicApplication stores the topic and application pair, then
 * fills those views. The agree and reject listeners check that stored pair, fire the optional
 * start hook and send the request through TopicManager. Each request gets a callback from
 * callbackFor; success goes to the listener, while failures and errors go to the shared callback,
 * which shows a toast.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

/**
 * 圈子成员申请的视图
 *
 */

public class TopicApplicationItemView extends LinearLayout{
    
    /**
     * Used to send the broadcast when an OutOfMemoryError is caught while binding.
     */
    private Context context;
    /**
     * Set only by setTopicApplication; clicks before that stop at the null-topic toast.
     */
    private LZTopic topic;
    private LZTopicApplication topicApplication;
    
    private RoundedImageView avatarImageView; // 头像
    private TextView nikenameTextView; //昵称
    private ImageView sexImageView; //性别
    private TextView applyTipsTextView; // 申请理由提示
    private TextView contenTextView; // 文本内容
    private LinearLayout agreeLinearLayout;
    private LinearLayout rejectLinearLayout;
    private TextView agreeTextView; // 同意文本
    private LinearLayout wholeLinearLayout; // 整体布局
    
    /**
     * Optional listener. Every use is null-checked, so a row without it still sends requests but
     * reports nothing back.
     */
    private ConfirmOrRejectTopicApplicationCallback confirmOrRejectTopicApplicationCallback;
    
    public TopicApplicationItemView(Context context) {
        super(context);
        
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // Inflating with a null root drops the layout root's own params, so the MATCH_PARENT width
        // and WRAP_CONTENT height are supplied here instead.
        addView(inflater.inflate(R.layout.topic_application_item_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         
        // This must run after addView, because findViewById only searches views already attached
        // under this row.
        init();
    }

    private void init(){
        initViews();
    }
    
    private void initViews(){
        agreeTextView = (TextView) findViewById(R.id.tv_agree);
        contenTextView = (TextView)findViewById(R.id.tv_content);
        nikenameTextView = (TextView)findViewById(R.id.tv_nikename);
        applyTipsTextView = (TextView)findViewById(R.id.tv_apply_tips);
        sexImageView = (ImageView)findViewById(R.id.iv_sex);
        avatarImageView = (RoundedImageView)findViewById(R.id.riv_avatar);
        wholeLinearLayout = (LinearLayout)findViewById(R.id.ll_whole);
        rejectLinearLayout = (LinearLayout)findViewById(R.id.ll_reject);
        agreeLinearLayout = (LinearLayout)findViewById(R.id.ll_agree);
        
        // Both buttons are wired once here; whatever topic and application are stored at click
        // time are the ones acted on.
        agreeLinearLayout.setOnClickListener(agreeClickListener);
        rejectLinearLayout.setOnClickListener(rejectClickListener); 
    }
    
    private OnClickListener agreeClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The checks run in order. A missing topic is the only case the user sees as a toast;
            // a missing application or user is only logged and the click does nothing.
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_topic);
                return;
            }
            
            if (topicApplication == null) {
                Logger.getInstance().error("topicApplication为空");
                return;
            }
            
            if (topicApplication.getUser() == null) {
                Logger.getInstance().error("user信息缺失");
                return;
            }
            
            // The start hook fires before the request is sent, so the listener can show progress
            // even if the request later fails.
            if (confirmOrRejectTopicApplicationCallback != null) {
                confirmOrRejectTopicApplicationCallback.onConfrimOrRejectStart();
            }
            
            // Both ids are sent as strings. callbackFor captures the current topic and application
            // so the success report names this pair.
            TopicManager.getInstance().confirmTopicApplication(String.valueOf(topic.getId()), String.valueOf(topicApplication.getUser().getId()), callbackFor(topic, topicApplication));
        }
    };
    
    private OnClickListener rejectClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Same guards as agree, in the same order, so both buttons fail in the same way.
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_topic);
                return;
            }
            
            if (topicApplication == null) {
                Logger.getInstance().error("topicApplication为空");
                return;
            }
            
            if (topicApplication.getUser() == null) {
                Logger.getInstance().error("user信息缺失");
                return;
            }
            
            if (confirmOrRejectTopicApplicationCallback != null) {
                confirmOrRejectTopicApplicationCallback.onConfrimOrRejectStart();
            }
            
            // Same as agree but calls rejectTopicApplication; the success report is identical, so
            // the listener cannot tell the two actions apart.
            TopicManager.getInstance().rejectTopicApplication(String.valueOf(topic.getId()), String.valueOf(topicApplication.getUser().getId()), callbackFor(topic, topicApplication));
        }
    };
    
    /**
     * Shared by agree and reject. Each request wraps it via callbackFor, which keeps the topic and
     * application captured at click time, so a rebound view still reports the pair acted on.
     */
    private TopicManager.TopicMemberCallback operationIsSuccessCallback = new TopicManager.TopicMemberCallback() {
        
        @Override
        public void onResponse(boolean operationIsSuccess) {
            if (operationIsSuccess) {
                if (confirmOrRejectTopicApplicationCallback != null) {
                    confirmOrRejectTopicApplicationCallback.onConfrimOrRejectSuccess(topic, topicApplication);
                }
            }else {
                UIHelper.ToastBadMessage(R.string.toast_action_failed);
            }
        }
        
        @Override
        public void onErrorResponse(ErrorData error) {
            // Takes the first entry of the error list, casts it to LZError and maps it to a
            // user-facing tip through ErrorCodeTable.
            LZError lzError = (LZError) error.getErrors().get(0);
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(lzError));
        }
    };
    
    /**
     * A success response reports the captured requestTopic and requestApplication. A false result
     * and an error response are handed to operationIsSuccessCallback, which only shows a toast, so
     * no failure ever reaches the listener.
     */
    private TopicManager.TopicMemberCallback callbackFor(final LZTopic requestTopic, final LZTopicApplication requestApplication) {
        return new TopicManager.TopicMemberCallback() {
            
            @Override
            public void onResponse(boolean operationIsSuccess) {
                if (operationIsSuccess) {
                    if (confirmOrRejectTopicApplicationCallback != null) {
                        confirmOrRejectTopicApplicationCallback.onConfrimOrRejectSuccess(requestTopic, requestApplication);
                    }
                }else {
                    operationIsSuccessCallback.onResponse(false);
                }
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                operationIsSuccessCallback.onErrorResponse(error);
            }
        };
    }
      
    /**
     * A null avatar view is taken to mean initViews has not run yet, so the binding code below is
     * skipped.
     */
    private boolean checkIsNotInit() {
        return avatarImageView == null;
    }
    
    /**
     * 设置圈子申请信息
     * 
     * @param topicApplication
     * @param topic
     */
    public void setTopicApplication(LZTopicApplication topicApplication, LZTopic topic){
        // Both fields are stored before the init check, so the click handlers see the new pair
        // even when the views are not filled.
        this.topicApplication = topicApplication;
        this.topic = topic;
        
        try {
            // 控件未初始化时直接返回
            if (checkIsNotInit())
                return;
            
            // topicApplication itself must be non-null, since getUser is called on it without a
            // check.
            if (topicApplication.getUser() != null) {
                nikenameTextView.setText(topicApplication.getUser().getNickName());
                
                if (topicApplication.getUser().getGender() != null) {
                    // Only the exact string "male" shows the male icon; any other non-null gender
                    // shows the female icon. A null gender hides the icon with INVISIBLE, which
                    // keeps its space.
                    if (topicApplication.getUser().getGender().equals("male")) {
                        sexImageView.setImageResource(R.drawable.ic_gender_male);
                    }else {
                        sexImageView.setImageResource(R.drawable.ic_gender_female);
                    }  
                    sexImageView.setVisibility(View.VISIBLE);
                }else {
                    sexImageView.setVisibility(View.INVISIBLE);
                }        
            }
            
            // A null title or description becomes an empty string. For example, title "Anime" with
            // description "Hi" gives "申请加入[Anime]。Hi".
            String content = String.format("申请加入[%1$s]。%2$s", topic == null || topic.getTitle() == null ? "" : topic.getTitle(), topicApplication.getDescription() == null ? "" : topicApplication.getDescription());
            contenTextView.setText(content);
            
            String applyTips = "";
            if (topic != null && topic.getTitle() != null) {
                applyTips = topic.getTitle();
            }   
            // With title "Anime" this reads "申请加入[Anime]的理由", and with no title it reads
            // "申请加入[]的理由".
            applyTipsTextView.setText(String.format("申请加入[%1$s]的理由", applyTips));
            
            if (topicApplication.getUser() != null) {
                // default_250 is passed for all three image slots, so loading and fallback all
                // show the same picture.
                ImageCacheManager.getInstance().getImage(topicApplication.getUser().getAvatarUrl(), avatarImageView, R.drawable.default_250, R.drawable.default_250, R.drawable.default_250);
            }
           
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the rest of the binding is abandoned: a "clearFragment"
            // broadcast goes to any receiver registered for that action, and the JVM is asked to
            // collect garbage.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
            System.gc();
        }      
    }

    public ConfirmOrRejectTopicApplicationCallback getConfirmTopicApplicationCallback() {
        return confirmOrRejectTopicApplicationCallback;
    }

    public void setConfirmOrRejectTopicApplicationCallback(
            ConfirmOrRejectTopicApplicationCallback confirmOrRejectTopicApplicationCallback) {
        this.confirmOrRejectTopicApplicationCallback = confirmOrRejectTopicApplicationCallback;
    }
    
    /**
     * There is no failure method here; failures are only shown as toasts. onConfrimOrRejectSuccess
     * receives the pair captured when the button was clicked.
     */
    public interface ConfirmOrRejectTopicApplicationCallback{
        /**
         * 开始通过或拒绝圈子申请
         */
        public void onConfrimOrRejectStart();
        
        /**
         * 通过或拒绝圈子申请成功
         * @param lzTopic
         * @param topicApplication
         */
        public void onConfrimOrRejectSuccess(LZTopic lzTopic, LZTopicApplication topicApplication);
    }
}
