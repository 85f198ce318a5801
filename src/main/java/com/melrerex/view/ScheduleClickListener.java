/*
 * Click handler for a schedule's join, quit or cancel button. Each click first sends visitors to
 * login, ignores a null schedule, and stops if the privacy check blocks the user. The type fixed
 * at construction then picks the NewsManager call. onOperationStart fires right after the request
 * is issued; for cancel, that happens only after the user confirms in a dialog. The shared
 * operationIsSuccessCallback later reports onOperationResponse with the same type.
 */
package com.melrerex.view;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.view.View;

import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZSchedule;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

/**
 * 描述：活动处理监听
 */
public class ScheduleClickListener implements View.OnClickListener {

	public static final int SCHEDULE_JOIN_TYPE = 0;
	public static final int SCHEDULE_UNJOIN_TYPE = 1;
	public static final int SCHEDULE_CANCLE = 2;
	/**
	 * Fixed at construction and reported back in both the start and response callbacks, so one
	 * handler can serve several buttons.
	 */
	private int type = SCHEDULE_JOIN_TYPE;
	private Context context;
	private LZSchedule schedule;

	private ScheduleOperationCallback scheduleOperationCallback;

	private IsFollowTopicListener isFollowTopicListener;
	
	
	

	public ScheduleClickListener(LZSchedule schedule, int type, Context context, ScheduleOperationCallback scheduleOperationCallback, IsFollowTopicListener isFollowTopicListener) {
		super();
		this.context = context;
		this.schedule = schedule;
		this.type = type;
		this.scheduleOperationCallback = scheduleOperationCallback;
		this.isFollowTopicListener = isFollowTopicListener;
	}

	@Override
	public void onClick(View button) {

		// A true result means login was offered instead, so the click ends here.
		if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
			return;

		if(schedule==null)
			return;
		
		// 私密校验
		if (TopicAndNewsPrivacyUtil.checkIsPrivateToUser(isFollowTopicListener, context)) {
			return;
		}
		

		switch (type) {
		case SCHEDULE_JOIN_TYPE:
			NewsManager.getInstance().joinSchedule(schedule.getId(), operationIsSuccessCallback);
			callback();
			break;
		case SCHEDULE_UNJOIN_TYPE:
			NewsManager.getInstance().quitSchedule(schedule.getId(), operationIsSuccessCallback);
			callback();
			break;
		case SCHEDULE_CANCLE:
			// Cancel needs confirmation first; the request and the start callback run only on the
			// positive button, and the negative button does nothing.
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "确定取消活动并给参与人发布取消通知?", 0, new AlertDialogHelper.ButtonClickListener() {
				
				@Override
				public void onPositiveClick() {
					NewsManager.getInstance().cancelSchedule(schedule.getId(), operationIsSuccessCallback);
					callback();
				}
				
				@Override
				public void onNegativeClick() {
				}
			});
			alertDialogHelper.setNegativeText("我再想想");
			alertDialogHelper.setPositiveText("取消活动");
			alertDialogHelper.show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Null-safe notification that a request has been issued for this listener's type.
	 */
	private void callback() {
		if (scheduleOperationCallback != null) {
			scheduleOperationCallback.onOperationStart(type);
		}
	}
	public interface ScheduleOperationCallback {
		/**
		 * 回调
		 * 
		 * @param isSuccess
		 */
		public void onOperationResponse(int type, boolean isSuccess, ErrorData errorData);

		public void onOperationStart(int type);
	}

	public ScheduleOperationCallback getScheduleOperationCallback() {
		return scheduleOperationCallback;
	}

	/**
	 * One callback object serves every request from this listener and reports its type.
	 */
	private NewsManager.OperationCallback operationIsSuccessCallback = new NewsManager.OperationCallback() {

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (scheduleOperationCallback != null) {
				// Failures are reported as isSuccess false with the manager's error data.
				scheduleOperationCallback.onOperationResponse(type, false, errorData);
			}
		}

		@Override
		public void onResponse(boolean isSuccess) {
			if (scheduleOperationCallback != null) {
				// Normal responses pass the manager's success flag with null error data.
				scheduleOperationCallback.onOperationResponse(type, isSuccess, null);
			}

			switch (type) {
			case SCHEDULE_JOIN_TYPE:
				break;

			default:
				break;
			}
		}
	};
}
