/*
 * Renders one topic row for a list. setTopic fills the title, certification badge, member count,
 * manager nickname and description from an LZTopic, and the other setters toggle optional parts
 * such as the index number, arrow, divider and join label. Tapping the row hands the current topic
 * to an OnSelectTopicListener. Tapping the join label either follows the topic or, after a
 * confirmation dialog, unfollows it through TopicManager. Both paths set the topic's followed flag
 * from the server reply, redraw the join label and send broadcasts so other screens refresh.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.SingleTopicView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

/**
 * Listview中显示的某个ciyuan item
 */
public class TopicListviewItemView extends LinearLayout
{
	/**
	 * Used for dialogs, activity launches and broadcasts from inside the network callbacks.
	 */
	private Context context;
	/**
	 * The async callbacks read this field when they run, not when the request starts, so they act
	 * on whatever topic is bound at that moment.
	 */
	private LZTopic topic;
	private SingleTopicView singleTopicView;
	private TextView titleTextView;
	private TextView indexTextView;
	private TextView memberCountTextView;
	private TextView managerTextView;
	private TextView topicDescriptionTextView;
	private TextView joinTextView;
	private ImageView arrowImageView;
	private ImageView certificationImageView;

	private View divider;
	/**
	 * Divider left margin in pixels while an index number is shown; init sets it to 105 dp.
	 */
	private int dividerLeftMargin;
	/**
	 * Divider margin from the layout, captured by setIndex and restored by
	 * setIndexTextVisibility(GONE); zero means it has not been captured yet.
	 */
	private int defaultLeftMargin;

	private LinearLayout memberCountManagerLinearLayout;

	private boolean needShowJoinButton;

	/**
	 * Toggles membership: a followed topic goes to the quit flow with its dialog, anything else to
	 * joinTopic; with no topic bound, joinTopic's callback returns early.
	 */
	private View.OnClickListener joinTopicClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (topic != null)
			{
				if (topic.isFollowed())
					quitTopic();
				else
					joinTopic();
			}
			else
				joinTopic();
		}
	};

	/**
	 * Forwards the row tap only when both a topic and a listener are set; otherwise the tap does
	 * nothing.
	 */
	private View.OnClickListener selectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (topic != null && onSelectTopicListener != null)
				onSelectTopicListener.onSelect(topic);
		}
	};

	private OnSelectTopicListener onSelectTopicListener;

	public interface OnSelectTopicListener
	{
		void onSelect(LZTopic topic);
	}

	public TopicListviewItemView(Context context)
	{
		this(context, null);
	}

	/**
	 * Inflates the row layout and adds it filling this view; init must come after addView because
	 * findViewById searches the added subtree.
	 */
	public TopicListviewItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.topic_listview_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		init();
	}

	private void init()
	{
		dividerLeftMargin = UIHelper.dipToPx(105);
		initViews();
	}

	private void initViews()
	{
		singleTopicView = (SingleTopicView) findViewById(R.id.single_topic_view);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		memberCountTextView = (TextView) findViewById(R.id.tv_member_count);
		managerTextView = (TextView) findViewById(R.id.tv_manager);
		topicDescriptionTextView = (TextView) findViewById(R.id.tv_topic_description);
		arrowImageView = (ImageView) findViewById(R.id.iv_arrow);
		certificationImageView = (ImageView) findViewById(R.id.iv_topic_certify);
		memberCountManagerLinearLayout = (LinearLayout) findViewById(R.id.ll_member_count_manager);
		indexTextView = (TextView) findViewById(R.id.tx_index);
		joinTextView = (TextView) findViewById(R.id.show_has_join_topic);
		divider = findViewById(R.id.divider);

		// The join label is clickable, so it consumes its own taps and they never reach the row's
		// select listener set below.
		joinTextView.setOnClickListener(joinTopicClickListener);
		setOnClickListener(selectClickListener);

	}

	/**
	 * The topic must be non-null, since it is dereferenced directly. A missing title or
	 * description shows as empty text, and a missing manager or nickname leaves only the label
	 * prefix; 12 followers gives "12成员". The join label is not updated here; showJoinButton does
	 * that.
	 */
	public void setTopic(LZTopic topic)
	{
		this.topic = topic;
		singleTopicView.setTopic(topic);

		titleTextView.setText(TextUtils.isEmpty(topic.getTitle()) ? "" : topic.getTitle());
		certificationImageView.setVisibility(topic.isCertified() ? View.VISIBLE : View.GONE);
		memberCountTextView.setText(topic.getFollowersCount() + "成员");
		String managerTitle = (topic.getManager() != null && topic.getManager().getNickName() != null) ? topic.getManager().getNickName() : "";
		managerTextView.setText("领主 " + managerTitle);

		topicDescriptionTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());

	}

	/**
	 * Search-result variant: the key is highlighted inside the title, drawn in ciyuan_blue when
	 * isFollow is true and otherwise in the colour TopicColorUtil picks for this topic.
	 */
	public void setTopic(LZTopic topic, boolean isFollow, String key)
	{
		this.topic = topic;
		singleTopicView.setTopic(topic);
		int normalColor = isFollow ? UIHelper.getResourceColor(R.color.ciyuan_blue) : TopicColorUtil.getTopicColor(topic);
		titleTextView.setText(TextUtils.isEmpty(topic.getTitle()) ? "" : StringUtil.highLightKeyWord(key, normalColor, topic.getTitle()));
		certificationImageView.setVisibility(topic.isCertified() ? View.VISIBLE : View.GONE);
		memberCountTextView.setText(topic.getFollowersCount() + "成员");
		String managerTitle = (topic.getManager() != null && topic.getManager().getNickName() != null) ? topic.getManager().getNickName() : "";
		managerTextView.setText("领主 " + managerTitle);

		topicDescriptionTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());
	}

	public void setMemberCountAndManagerGroupVisibility(int visibility)
	{
		memberCountManagerLinearLayout.setVisibility(visibility);
	}

	public void setTopicDescriptionVisibility(int visibility)
	{
		topicDescriptionTextView.setVisibility(visibility);
	}

	public void setArrowVisibility(int visibility)
	{
		// While needShowJoinButton is set, the arrow stays hidden whatever visibility is
		// requested, because it shares the spot with the join label.
		if (needShowJoinButton)
			arrowImageView.setVisibility(View.GONE);
		else
			arrowImageView.setVisibility(visibility);
	}

	public void setDividerVisibility(int visibility)
	{
		divider.setVisibility(visibility);
	}

	/**
	 * Replaces the description with the topic's reason; call it after setTopic, which would
	 * overwrite it, and it does nothing when no topic is bound.
	 */
	public void showReason()
	{
		if (topic != null)
		{
			topicDescriptionTextView.setText(topic.getReason());
		}
	}

	/**
	 * Moves the divider right to dividerLeftMargin and shows the rank. A single digit is padded to
	 * keep the width, so 7 becomes " 7 " while 12 stays "12".
	 */
	public void setIndex(int index)
	{
		if (indexTextView != null)
		{
			if (divider != null)
			{
				LayoutParams params = (LayoutParams) divider.getLayoutParams();
				// The layout's own margin is stored before being overwritten, so that hiding the
				// index can put it back.
				if (defaultLeftMargin == 0)
					defaultLeftMargin = params.leftMargin;
				params.leftMargin = dividerLeftMargin;
				divider.setLayoutParams(params);
			}

			indexTextView.setText(index < 10 ? (" " + index + " ") : String.valueOf(index));
			indexTextView.setVisibility(View.VISIBLE);
		}
	}

	public void setIndexTextVisibility(int visibility)
	{
		if (indexTextView != null)
		{
			indexTextView.setVisibility(visibility);
			// Only GONE restores the original divider margin; INVISIBLE keeps the shifted margin
			// taken from setIndex.
			if (visibility == View.GONE)
			{
				LayoutParams params = (LayoutParams) divider.getLayoutParams();
				params.leftMargin = defaultLeftMargin;
				divider.setLayoutParams(params);
			}
		}
	}

	/**
	 * The join label and the arrow are shown as alternatives. Visibility changes only when it
	 * differs from the current state, but the label's text and background are refreshed on every
	 * call.
	 */
	public void showJoinButton(boolean showJoinButton)
	{
		if (showJoinButton)
		{
			if (joinTextView.getVisibility() != View.VISIBLE)
			{
				joinTextView.setVisibility(View.VISIBLE);
				arrowImageView.setVisibility(View.GONE);
			}
		}
		else
		{
			if (joinTextView.getVisibility() != View.GONE)
			{
				joinTextView.setVisibility(View.GONE);
				arrowImageView.setVisibility(View.VISIBLE);
			}
		}

		setJoinTextViewState();
	}

	/**
	 * 设置整个ciyuan item view和singletopicview的边距
	 *
	 * @param margin 整个ciyuan item view上下边距 以及 singletopicview的左边距
	 */
	public void setWholeViewMargin(int margin)
	{
		// Edits the existing LayoutParams objects in place, applying the margin above and below
		// the content group and to the left of singleTopicView.
		View contentViewGroup = findViewById(R.id.ll_content_view_group);
		LinearLayout.LayoutParams param = (LayoutParams) contentViewGroup.getLayoutParams();
		param.setMargins(0, margin, 0, margin);

		LinearLayout.LayoutParams param1 = (LayoutParams) findViewById(R.id.single_topic_view).getLayoutParams();
		param1.setMargins(margin, 0, 0, 0);
	}

	/**
	 * A followed topic shows has_join on dark gray; an unfollowed topic, or no topic, shows join
	 * on blue.
	 */
	private void setJoinTextViewState()
	{
		if (topic != null)
		{
			joinTextView.setText(topic.isFollowed() ? R.string.has_join : R.string.join);
			joinTextView.setBackgroundResource(topic.isFollowed() ? R.drawable.bg_dark_gray_round_text : R.drawable.bg_blue_round_text);
		}
		else
		{
			joinTextView.setText(R.string.join);
			joinTextView.setBackgroundResource(R.drawable.bg_blue_round_text);
		}
	}

	private void joinTopic()
	{
		// Visitors go no further; nothing is requested when loginIfVistor returns true.
		if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
			return;

		UserManager.getInstance().loadLoginUser(new UserManager.UserCallback()
		{
			@Override
			public void onResponse(LZUser user)
			{
				if (topic == null)
					return;
				if (user == null)
					return;
				// A user already in 1000 or more topics, for example exactly 1000, gets a dialog
				// instead of a follow request.
				if (user.getTopicsCount() >= 1000)
				{
					AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context,
							context.getResources().getString(R.string.app_name),
							"大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙",
							2, new AlertDialogHelper.DialogCallback()
					{
						@Override
						public void onPositiveClick()
						{
						}

						@Override
						public void onNegativeClick()
						{

						}
					});

					alertDialogHelper.setNegativeText("残念");
					alertDialogHelper.show();
				}
				else
				{
					// Above 990 a warning toast is shown, and the join then carries on below.
					if (ErCiYuanApp.getInstance().getActiveActivityCount() > 990)
						UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
					// Topics that require an application open the apply screen instead of
					// following directly, so the followed flag is not changed here.
					if (topic.isApplyToFollow())
						ActivityLauncher.startToApplyToFollowTopicActivity(context, topic, user);
					else
						TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback()
						{
							@Override
							public void onResponse(boolean success)
							{
								if (topic == null)
									return;
								// The refresh broadcast is sent whether or not the follow
								// succeeded.
								BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);
								topic.setFollowed(success);
								if (success)
								{
									// Redraws the label, now in the has_join state because the
									// followed flag was just set to true.
									showJoinButton(true);
									UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
									ErCiYuanApp.getInstance().updateActiveActivityCount(true);
								}
								else
								{
									UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
								}
							}

							@Override
							public void onErrorResponse(ErrorData error)
							{
								if (topic == null)
									return;
								// A request error leaves the topic unfollowed and redraws the
								// label to match.
								topic.setFollowed(false);
								setJoinTextViewState();
								UIHelper.ToastBadMessage(R.string.operation_fail);
							}
						});
				}
			}

			@Override
			public void onErrorResponse(ErrorData error)
			{
				// Failure to load the user only redraws the label and reports the error; the topic
				// is not touched.
				setJoinTextViewState();
				UIHelper.ToastBadMessage(R.string.operation_fail);
			}
		});
	}

	private void quitTopic()
	{
		// unfollowTopic runs only after the positive button is pressed; cancelling does nothing.
		// The join listener calls this only with a non-null topic.
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, getResources().getString(R.string.app_name),
				"退出次元同时将会退出该次元的群聊哦~", 0, new AlertDialogHelper.DialogCallback()
		{
			@Override
			public void onPositiveClick()
			{
				TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback()
				{
					@Override
					public void onResponse(boolean success)
					{
						if (topic == null)
							return;
						BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);
						BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(context);
						// Success clears the followed flag; a failed reply keeps it set.
						topic.setFollowed(!success);
						if (success)
							BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(context, topic.getId());
						setJoinTextViewState();
					}

					@Override
					public void onErrorResponse(ErrorData error)
					{
						if (topic == null)
							return;
						setJoinTextViewState();
						UIHelper.ToastBadMessage(R.string.operation_fail);
					}
				});
			}

			@Override
			public void onNegativeClick()
			{
			}
		});

		alertDialogHelper.setPositiveText("退出");
		alertDialogHelper.setNegativeText("取消");
		alertDialogHelper.show();
	}

	public OnSelectTopicListener getOnSelectTopicListener()
	{
		return onSelectTopicListener;
	}

	public void setOnSelectTopicListener(OnSelectTopicListener onSelectTopicListener)
	{
		this.onSelectTopicListener = onSelectTopicListener;
	}
}
