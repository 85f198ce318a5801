/*
 * Runs the invite screen for a topic passed in the "topic" extra, offering three ways to invite:
 * picking in-app friends, sharing a web link to WeChat, and sharing through OnekeyShare to QQ. The
 * "type" extra selects the layout: from topic detail it shows only a left title button, while
 * after creating a topic it hides the in-app friend row and shows a skip button. Both share paths
 * first fetch the logged-in user, because the invite text and the invite URL embed that user's
 * nickname and id. Friends picked in the friend picker come back through onActivityResult and are
 * sent to TopicManager as one comma-separated id string.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.AtPeopleActivity;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.WechatUtil;
import com.melrerex.view.TitleBarView;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InviteFriendJoinMyTopicActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener
{

	/* view */
	private TitleBarView titleBarView;
	private LinearLayout inviteMyFriendLinearLayout;
	private LinearLayout inviteWechatLinearLayout;
	private LinearLayout inviteQQLinearLayout;
	
	private View topDivider;
	
	/**
	 * Passed to startActivityForResult for the friend picker and matched again in
	 * onActivityResult.
	 */
	private static final int INVITE_MY_FRIEND_REQUEST_CODE = 0;
	/**
	 * Created in onCreate; shareWechatOrMoment and the install and support checks all go through
	 * this instance.
	 */
	private IWXAPI api;
	
	private long topicId;
	
	private LZTopic topic;
	
	// 来自已加入次元，和创建成功两种情况
	public static final int FROM_CIYUAN_DETAIL_TYPE = 0;
	public static final int FROM_CREATE_TOPIC = 1;
	
	/**
	 * Stays FROM_CREATE_TOPIC when the starting intent carries no "type" extra.
	 */
	private int currentFromType = FROM_CREATE_TOPIC;
	
	private String shareText = "";
	
	// share
	public static final int SHARE_WECHAT = 1;
	public static final int SHARE_MOMENT = 2;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_join_topic);
		// The "topic" extra is required: its id is read at once, and the topic title goes into
		// every invite text.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		topicId = topic.getId();
		if (getIntent().hasExtra("type")) {
			currentFromType = getIntent().getIntExtra("type", FROM_CREATE_TOPIC);
		}
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		init();
	}

	private void init ()
	{
		initViews();
	}

	private void initViews ()
	{
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setOnItemClickListener(this);
		titleBarView.setTitle("邀请好友");

		topDivider = findViewById(R.id.v_top_divider);

		// Init invite entries
		inviteMyFriendLinearLayout = (LinearLayout) findViewById(R.id.ll_invite_my_friend);
		inviteWechatLinearLayout = (LinearLayout) findViewById(R.id.ll_invite_wechat);
		inviteQQLinearLayout = (LinearLayout) findViewById(R.id.ll_invite_qq);

		switch (currentFromType) {
			case FROM_CIYUAN_DETAIL_TYPE:
				titleBarView.setMode(TitleBarView.MODE_LEFT);
				break;
			case FROM_CREATE_TOPIC: // create topic
				titleBarView.setMode(TitleBarView.MODE_RIGHT);
				titleBarView.setRightButtonText("跳过");
				inviteMyFriendLinearLayout.setVisibility(View.GONE);
				// 重新设置topDivider布局
				LinearLayout.LayoutParams topDividerLayoutParams = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
				topDividerLayoutParams.leftMargin = 0;
				topDivider.setLayoutParams(topDividerLayoutParams);
				
				// 重新设置ViewGroup的Layout
				LinearLayout topDividerViewGroup = (LinearLayout) topDivider.getParent();
				LinearLayout.LayoutParams topDividerViewGroupLayoutParams = (LinearLayout.LayoutParams) topDividerViewGroup.getLayoutParams();
				// The margin is 25 scaled by Define.DENSITY, so a density of 2 gives a top margin
				// of 50 pixels.
				topDividerViewGroupLayoutParams.topMargin = (int) (Define.DENSITY * 25);
				topDividerViewGroup.setLayoutParams(topDividerViewGroupLayoutParams);
				break;
		}
		
		inviteMyFriendLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick (View v)
			{
				Intent intent = new Intent(InviteFriendJoinMyTopicActivity.this, AtPeopleActivity.class);
				intent.putExtra("type", 20);
				// The chosen friends return through onActivityResult under request code 0.
				startActivityForResult(intent, INVITE_MY_FRIEND_REQUEST_CODE);
			}
		});
		
		inviteWechatLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick (View v)
			{
				// The user lookup is asynchronous, so the share starts only inside onResponse; a
				// failed lookup leaves the click with no visible effect.
				UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
				{
					
					@Override
					public void onResponse (LZUser user)
					{
						shareWechatOrMoment(SHARE_WECHAT, createInviteText(user, topic), InviteFriendJoinMyTopicActivity.this, null, createInviteUrl(user, String.valueOf(topicId)));
					}
					
					@Override
					public void onErrorResponse (ErrorData errorData)
					{
						
					}
				});
			}
		});
		
		inviteQQLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick (View v)
			{
				UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
				{
					
					@Override
					public void onResponse (LZUser user)
					{
						ShareSDK.initSDK(InviteFriendJoinMyTopicActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setTitle("邀请你进入次元");
						String shareUrl = createInviteUrl(user, String.valueOf(topicId));
						// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
						oks.setTitleUrl(shareUrl);
						
						// url仅在微信（包括好友和朋友圈）中使用
						oks.setUrl(shareUrl);
						
						// text是分享文本，所有平台都需要这个字段
						oks.setText(createInviteText(user, topic));
						
						// site是分享此内容的网站名称，仅在QQ空间使用
						oks.setSite("次元");
						
						Bitmap _bitmap = null;
						// The icon is written to a fixed file name under the app picture path, so
						// each QQ share overwrites the previous temp image.
						String shareSavePath = ErCiYuanApp.getInstance().getPicPath() + "tempShare.jpg";
						boolean saveTakePictureResult = false;
						if (_bitmap == null) {
							try {
								_bitmap = BitmapFactory.decodeResource(InviteFriendJoinMyTopicActivity.this.getResources(), R.drawable.ciyo_icon_500);
							} catch (OutOfMemoryError e) {
								// If the icon cannot be decoded for lack of memory, the method
								// returns before the share dialog is shown.
								return;
							}
						}
						saveTakePictureResult = ImageUtil.saveBitmap(shareSavePath, _bitmap);
						File mFile = new File(shareSavePath);
						// The image path is attached only when the save reports success and the
						// file exists; otherwise the share goes out without an image.
						if (mFile.exists() && saveTakePictureResult) {
							oks.setImagePath(shareSavePath);
						}
						
						// siteUrl是分享此内容的网站地址，仅在QQ空间使用
						oks.setSiteUrl(shareUrl);
						oks.setSilent(true);
						oks.setPlatform(QQ.NAME);
						oks.setDialogMode();
						oks.disableSSOWhenAuthorize();
						// A refused or failed share is told; a finished or cancelled one closes quietly.
						oks.setCallback(new PlatformActionListener() {
							@Override
							public void onError(Platform platform, int action, Throwable throwable) {
								Toast.makeText(InviteFriendJoinMyTopicActivity.this, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							}

							@Override
							public void onCancel(Platform platform, int action) {
							}
						});
						
						// 启动分享GUI
						oks.show(InviteFriendJoinMyTopicActivity.this);
					}
					
					@Override
					public void onErrorResponse (ErrorData errorData)
					{
						
					}
				});
			}
		});
	}
	
	// 创建邀请链接，邀请朋友圈进入次元
	private String createInviteUrl(LZUser invitor, String topicId) {
		String urlBase = "http://app.example/topic/invite/%1$s?invitor=%2$s";
		// Fills %1$s with the topic id and %2$s with the inviter's id, so topic "42" and user id 7
		// end the link with "42?invitor=7".
		return String.format(urlBase, topicId, String.valueOf(invitor.getId()));
	}
	
	// 创建邀请朋友圈进入次元的默认内容字符串
	private String createInviteText(LZUser invitor, LZTopic topic) {
		String inviteTextBase = "%1$s邀请你入驻%2$s次元，一起来玩吧！";
		// Puts the inviter's nickname in %1$s and the topic title in %2$s.
		return String.format(inviteTextBase, invitor.getNickName(), topic.getTitle());
	}
	
	@Override
	public void onTitleBarItemClick (int position)
	{
		// Position 1 just closes the screen. Position 2 opens the topic detail with the id under
		// "tid", then closes this screen so Back does not return to it.
		switch (position) {
			case 1:
				finish();
				break;
			case 2:
				Intent intent = new Intent(InviteFriendJoinMyTopicActivity.this, CiyuanTopicDetailActivity.class);
				intent.putExtra("tid", topicId);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}
	
	/** Share a web page to WeChat friends or moments **/
	public void shareWechatOrMoment (int type, String shareContent, Context context, Bitmap bitmap, final String shareUrl)
	{
		// Registration happens on every call, before any request is sent through api.
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Tracing the two checks: for SHARE_WECHAT the outer test passes because the type is not
		// SHARE_MOMENT, and the inner test then needs WeChat installed. For SHARE_MOMENT the outer
		// test needs WeChat both installed and supporting the API, and the inner test passes
		// because the type is not SHARE_WECHAT. Each failing check shows the same wechat_fail
		// toast.
		if ((isWechatIns() && isWechatSupport()) || type != SHARE_MOMENT) {
			if (isWechatIns() || type != SHARE_WECHAT) {
				int checkboxSelection = 0;
				// The value becomes req.scene: 0 sends to a WeChat chat and 1 to Moments, matching
				// the SDK's session and timeline scenes.
				if (type == SHARE_WECHAT) {
					checkboxSelection = 0;
				} else {
					checkboxSelection = 1;
				}
				// 初始化一个WXWebpageObject对象，填写url
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareUrl;
				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// For Moments the invite text itself is the title; for a chat a fixed share_title
				// string is the title. The invite text is the description in both cases.
				if (type == SHARE_MOMENT) {
					msg.title = shareContent;
				} else {
					msg.title = context.getResources().getString(R.string.share_title);
				}
				msg.description = shareContent;
				
				// This screen always passes null here, so the app icon is used as the thumbnail; a
				// decode failure for lack of memory ends the share silently.
				if (bitmap == null) {
					try {
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_500);
					} catch (OutOfMemoryError e) {
						return;
					}
				}
				msg.thumbData = WechatUtil.bmpToByteArray(ImageUtil.compressBitmapMemorySizeFromByteArray(bitmap), true);
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Gives each request a tag made of "webpage" followed by the current time in
				// milliseconds.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = checkboxSelection;
				api.sendReq(req);
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.wechat_fail), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.wechat_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns without RESULT_OK, and nothing is sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case INVITE_MY_FRIEND_REQUEST_CODE:
					if (data != null && data.hasExtra("atedPeople") == true) {
						ArrayList<LZUser> resultList = (ArrayList<LZUser>) data.getSerializableExtra("atedPeople");
						StringBuilder inviteUserIdStringBuilder = new StringBuilder();
						// Joins the ids with commas and adds none after the last one, so users 3,
						// 8 and 15 give "3,8,15".
						for (int i = 0; i < resultList.size(); i++) {
							inviteUserIdStringBuilder.append(String.valueOf(resultList.get(i).getId()));
							if (i != resultList.size() - 1) {
								inviteUserIdStringBuilder.append(",");
							}
						}
						String inviteUserIds = inviteUserIdStringBuilder.toString();
						
						// The topic id and the id list are both sent as strings.
						TopicManager.getInstance().inviteFriendJoinTopic(String.valueOf(topicId), inviteUserIds);
					}
					break;
			}
		}
		
	}
	
	private String buildTransaction (String str)
	{
		// A null prefix gives just the millisecond time; otherwise the prefix is followed directly
		// by the time.
		return str == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder().append(str).append(System.currentTimeMillis()).toString();
	}
	
	private boolean isWechatIns ()
	{
		return api.isWXAppInstalled();
	}
	
	private boolean isWechatSupport ()
	{
		return api.isWXAppSupportAPI();
	}
	
}
