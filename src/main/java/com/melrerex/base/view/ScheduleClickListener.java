/*
 * Handles a click for one schedule with one fixed operation: join, leave or cancel. A click stops
 * if the visitor check returns true, if the schedule is null, or if the privacy check returns
 * true; otherwise the request goes to NewsManager, and cancel first asks for confirmation. The
 * caller's ScheduleOperationCallback gets onOperationStart once the request call returns, and
 * onOperationResponse with the type and the result or error from NewsManager.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.View;

import com.melrerex.model.LZSchedule;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

public class ScheduleClickListener implements View.OnClickListener {
    private LZSchedule schedule;

    private Context context;

    public static final int SCHEDULE_JOIN_TYPE = 0;

    public static final int SCHEDULE_UNJOIN_TYPE = 1;

    public static final int SCHEDULE_CANCLE = 2;// 取消活动

    /**
     * Fixed per instance and passed back in every callback, so one ScheduleOperationCallback can
     * serve several listeners and tell their operations apart.
     */
    private int type = SCHEDULE_JOIN_TYPE;

    private ScheduleOperationCallback scheduleOperationCallback;

    private IsFollowTopicListener isFollowTopicListener;



    public ScheduleClickListener(LZSchedule schedule, int type, Context context,
                                 ScheduleOperationCallback callback, IsFollowTopicListener isFollowTopicListener) {
        this.context = context;
        this.schedule = schedule;
        this.type = type;
        this.scheduleOperationCallback = callback;
        this.isFollowTopicListener = isFollowTopicListener;
    }

    @Override
    public void onClick(View v) {
        // When loginIfVistor returns true, the click ends here and no request is sent.
        if(TopicAndNewsPrivacyUtil.loginIfVistor(context)){
            return;
        }
        if (schedule  == null)
            return;
        // When checkIsPrivateToUser returns true, no request is sent.
        if(TopicAndNewsPrivacyUtil.checkIsPrivateToUser(isFollowTopicListener,context))
            return;

        switch (type) {
            case SCHEDULE_JOIN_TYPE:
                NewsManager.getInstance().joinSchedule(schedule.getId(), operationIsSuccessCallback);
                // onOperationStart is called after joinSchedule returns, not before the request is
                // issued.
                callback();
                break;

            case SCHEDULE_UNJOIN_TYPE:
                NewsManager.getInstance().leaveSchedule(schedule.getId(), operationIsSuccessCallback);
                callback();
                break;

            case SCHEDULE_CANCLE:
                // Cancelling needs confirmation: the request and onOperationStart happen only on
                // the positive button; the negative button does nothing.
                AlertDialogHelper dialogHelper = new AlertDialogHelper(
                        context ,
                        context.getResources().getString(R.string.app_name),
                        "确定取消活动并给参与人发布取消通知?",
                        0,
                        new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                NewsManager.getInstance().cancelSchedule(schedule.getId(), operationIsSuccessCallback);
                                callback();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }
                );

                dialogHelper.setNegativeText("我再想想");
                dialogHelper.setPositiveText("取消活动");
                dialogHelper.show();
                break;

            // Any type other than the three constants makes the click do nothing.
            default:

        }

    }

    /**
     * Shared by all three operations; a plain response reports the boolean with null error data,
     * and an error response reports false with the error data.
     */
    private NewsManager.BooleanResultCallback operationIsSuccessCallback = new NewsManager.BooleanResultCallback() {
        @Override
        public void onResponse(boolean isTrue) {
            if (scheduleOperationCallback != null) {
                scheduleOperationCallback.onOperationResponse(type, isTrue, null);
            }

            switch (type) {
                case SCHEDULE_CANCLE:
                    break;

                default:
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (scheduleOperationCallback != null) {
                scheduleOperationCallback.onOperationResponse(type, false, errorData);
            }
        }
    };

    /**
     * Called only when a request has been sent; does nothing without a callback.
     */
    private void callback(){
        if(scheduleOperationCallback != null){
            scheduleOperationCallback.onOperationStart(type);
        }
    }


    /**
     * onOperationStart comes when a request is sent, onOperationResponse when NewsManager answers;
     * both carry the listener's operation type.
     */
    public interface ScheduleOperationCallback{

        void onOperationStart(int type);

        void onOperationResponse(int type,boolean isSuccess, ErrorData errorData);
    }

    public ScheduleOperationCallback getScheduleOperationCallback() {
        return scheduleOperationCallback;
    }
}
