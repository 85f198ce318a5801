/*
 * Shows the share screen after a post or comment is sent, and sends it on to Sina Weibo, QQ, QZone
 * or WeChat. onCreate reads the post, an optional comment, an optional image path and two mode
 * flags from the Intent, then findViews gives each platform button its own click listener. Each
 * listener builds a link of the form .../web/{newsId} or .../web/{newsId}/comment/{commentId}. The
 * news branch runs first and the comment branch second, so the comment wins when both flags are
 * set. The ShareSDK listeners report back through shareHandler with codes 3, 4 and 5, while WeChat
 * is sent through wxApi once a thumbnail has loaded.
 */
package com.melrerex.news.sendnews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.util.ImageUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.util.WechatUtil;
import com.melrerex.base.view.LZToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

public class RepostOrCreateNewsSuccessActivity extends BaseActivity {
	private View rootView;
	private TextView introView; /* 介绍文字 */
	private LinearLayout wechatShareLayout, wechatMomentLayout, sinaShareLayout, qqShareLayout, qzoneShareLayout; /* 分享图标 */
	/**
	 * Created in onCreate; shareToWeChat registers it and sends the request with it, and the
	 * install and API checks query it.
	 */
	private IWXAPI wxApi;
	/**
	 * Both stay false unless the Intent sets them. Every share path tests isCreateNews first and
	 * isCreateComment second, so a true isCreateComment replaces the news text, link and image.
	 */
	private boolean isCreateNews = false, isCreateComment = false;
	private LZNews news;
	private LZComment comment;
	/**
	 * When set, only the Sina Weibo share uses it, in place of the cached post image or the
	 * bundled icon.
	 */
	private String memoPath; /* 分享用的图片路径 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(this).inflate(
				R.layout.repost_success, null);
		setContentView(rootView);

		news = (LZNews) getIntent().getSerializableExtra("repostOrCreateNews");

		// The default of true never applies, because the flag is read only after hasExtra confirms
		// the extra exists.
		if (getIntent().hasExtra("isCreateNews"))
			isCreateNews = getIntent().getBooleanExtra("isCreateNews",
					true);

		if (getIntent().hasExtra("memoPath"))
			memoPath = getIntent().getStringExtra("memoPath");

		if (getIntent().hasExtra("isCreateComment"))
			isCreateComment = getIntent().getBooleanExtra("isCreateComment", true);

		if (getIntent().hasExtra("comment"))
			comment = (LZComment) getIntent().getSerializableExtra("comment");

		// Created here so the WeChat click handlers can use it; registration with the app id
		// happens later, in shareToWeChat.
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false); /* 注册到微信 */

		initViews();
	}

	/**
	 * Overrides of BaseActivity hooks; this screen does nothing in either of them.
	 */
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void initViews() {
		findViews();
	}

	/** 寻找所有控件 */
	private void findViews() {
		introView = (TextView) findViewById(R.id.tv_intro);
		setTitleBarMode(2);
		setTitleText("分享");
		// The right button is handled by onRightButtonClick, which closes the screen.
		titleBar.setRightButtonText("关闭");

		sinaShareLayout = (LinearLayout) findViewById(R.id.ll_share_sina);
		qqShareLayout = (LinearLayout) findViewById(R.id.ll_share_qq);
		wechatShareLayout = (LinearLayout) findViewById(R.id.ll_share_wechat);
		wechatMomentLayout = (LinearLayout) findViewById(R.id.ll_share_wechat_moment);
		qzoneShareLayout = (LinearLayout) findViewById(R.id.ll_qzone);

		// The comment text is applied second, so it wins if both flags are true; with neither flag
		// set, the layout's own text stays.
		if (isCreateNews)
			introView.setText("帖子已成功发送");
		
		if (isCreateComment)
			introView.setText("评论已成功发送");

		sinaShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each Weibo share initialises ShareSDK with an explicit key and applies the Sina
				// developer settings from ToolUtil before building the share.
				ShareSDK.initSDK(RepostOrCreateNewsSuccessActivity.this, "YOUR_SHARESDK_APP_KEY");
				HashMap<String, Object> sinaShareParams = ToolUtil
						.getSinaShareParams();
				ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaShareParams);
				OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(SinaWeibo.NAME);

				String content = "";
				String path = "";

				if (isCreateNews) {
					content = news.getText() + " @示例社APP ";
					path = "http://www.share.example/web/" + news.getId();
				}

				if (isCreateComment) {
					content = comment.getContent() + " @示例社APP ";
					path = "http://www.share.example/web/" + comment.getNews().getId() + "/comment/" +
							String.valueOf(comment.getId());
				}

				// Reserves room for the link and an ellipsis inside the 140-character Weibo limit.
				// Example: a 150-character text with a 30-character link reserves 33, so
				// keepLength is 107 and the result is 107 + 3 + 30 = 140 characters.
				int overContentRemoveLength = path.length()
						+ "...".length(); /* 链接与省略号占用的长度 */

				// A text that fits with the link is sent whole, with the link appended directly
				// and no ellipsis.
				if (content.length() + overContentRemoveLength > 140) {
					// If the link and ellipsis alone reach 140 characters, keepLength is 0 and the
					// text becomes the ellipsis plus the link, cut to 140 characters.
					int keepLength = 140 - overContentRemoveLength >= 0 ? 140
							- overContentRemoveLength : 0;
					content = content.substring(0, keepLength)
							+ "..."
							+ path;
					/* 多余内容剪去 */
					if (keepLength == 0)
						content = content.substring(0, 140);
				} else
					content = content + path;
				oks.setText(content);

				oks.setSilent(false);

				oks.setDialogMode();
				// Each callback only posts a code to shareHandler: 3 for an error, 4 for success,
				// 5 for a cancel. A completed share is also reported to TopicManager as a share
				// action.
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int errorCode,
							Throwable throwable) {
						shareHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						shareHandler.sendEmptyMessage(4);
						TopicManager.getInstance().reportAction("share");
					}

					@Override
					public void onCancel(Platform platform, int action) {
						shareHandler.sendEmptyMessage(5);
					}

				});
				
				// The image is chosen in this order: the Intent's memoPath, then the post's cached
				// bitmap, then the round app icon decoded downsampled. A chosen bitmap is written
				// to tempShare.jpg and attached only if saving reported success and the file
				// exists; otherwise no image is set.
				if (memoPath != null) 
					oks.setImagePath(memoPath);
				else {
					// Every handler reuses this same file name, so each share overwrites the
					// previous temporary image.
					String shareImagePath = ErCiYuanApp.getInstance().getCacheDirPath() + "tempShare.jpg";
					Bitmap bitmap = news == null ? null
							: ImageCacheManager.getInstance().getCachedBitmap(news.getImageUrl());
					
					if (bitmap == null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 6;
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.ciyo_icon_round, options);
					}
					
					boolean result = ImageUtil.saveBitmap(shareImagePath, bitmap);
					if (new File(shareImagePath).exists() && result)
						oks.setImagePath(shareImagePath);
				}
				oks.show(RepostOrCreateNewsSuccessActivity.this);
			}

		});

		/* qq分享 */
		qqShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(RepostOrCreateNewsSuccessActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getResources().getString(R.string.share_title));
				String text = "";

				// 如果是创建新闻的分享
				if (isCreateNews) {
					text = news.getText();
					String path = "http://www.share.example/web/" +news.getId();
					oks.setTitleUrl(path);

					oks.setUrl(path);

					String shareImagePath = ErCiYuanApp.getInstance().getCacheDirPath() + "tempShare.jpg";

					if (TextUtils.isEmpty(news.getImageUrl())) {
						boolean result = ImageUtil.saveBitmap(
								shareImagePath,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ciyo_icon_round));
						if (new File(shareImagePath).exists() && result)
							oks.setImagePath(shareImagePath);
					} else
						oks.setImageUrl(news.getImageUrl());
				}
				
				// Runs after the news block, so for a comment the title URL, link, image and text
				// are all replaced.
				if (isCreateComment) {
					text = comment.getContent();
					String path = "http://www.share.example/web/" +comment.getNews().getId() + "/comment/" +
							String.valueOf(comment.getId());
					oks.setTitleUrl(path);

					oks.setUrl(path);

					String shareImagePath = ErCiYuanApp.getInstance().getCacheDirPath() + "tempShare.jpg";

					if (TextUtils.isEmpty(comment.getImageUrl())) {
						boolean result = ImageUtil.saveBitmap(
								shareImagePath,
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ciyo_icon_round));
						if (new File(shareImagePath).exists() && result)
							oks.setImagePath(shareImagePath);
					} else
						oks.setImageUrl(comment.getImageUrl());
				}

				// Same code mapping as the Weibo callback: 3 for an error, 4 for success plus a
				// TopicManager report, 5 for a cancel.
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int errorCode,
							Throwable throwable) {
						shareHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						shareHandler.sendEmptyMessage(4);
						TopicManager.getInstance().reportAction("share");
					}

					@Override
					public void onCancel(Platform platform, int action) {
						shareHandler.sendEmptyMessage(5);
					}

				});
				oks.setText(text);
				oks.setSite("示例");
				oks.setSiteUrl("http://www.share.example/");
				oks.setSilent(true);
				oks.setPlatform(QQ.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();

				oks.show(RepostOrCreateNewsSuccessActivity.this);
			}

		});

		/* qq空间分享 */
		qzoneShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(RepostOrCreateNewsSuccessActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getResources().getString(R.string.share_title));

				String path = "";
				// The link, the image and the text are each chosen news first, then comment, so
				// the comment's values win when both flags are set.
				if (isCreateNews)
					path = "http://www.share.example/web/" + news.getId();
				if (isCreateComment)
					path = "http://www.share.example/web/" + comment.getNews().getId() + "/comment/" +
							String.valueOf(comment.getId());
				oks.setTitleUrl(path);

				oks.setUrl(path);

				String shareImagePath = ErCiYuanApp.getInstance().getCacheDirPath() + "tempShare.jpg";

				String imageUrl = "";
				if (isCreateNews)
					imageUrl = news.getImageUrl();

				if (isCreateComment)
					imageUrl = comment.getImageUrl();

				// An empty or null image URL falls back to the app icon, saved to the temporary
				// file.
				if (TextUtils.isEmpty(imageUrl)) {
					boolean result = ImageUtil.saveBitmap(
							shareImagePath,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ciyo_icon_round));
					if (new File(shareImagePath).exists() && result)
						oks.setImagePath(shareImagePath);
				} else
					oks.setImageUrl(imageUrl);

				String title = "";
				if (isCreateNews)
					title = news.getText();
				if (isCreateComment)
					title = comment.getContent();

				// The QZone text falls back to the share_title string when the post or comment
				// text is empty or null.
				if (TextUtils.isEmpty(title))
					title = getResources().getString(R.string.share_title);
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int errorCode,
							Throwable throwable) {
						shareHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						shareHandler.sendEmptyMessage(4);
						TopicManager.getInstance().reportAction("share");
					}

					@Override
					public void onCancel(Platform platform, int action) {
						shareHandler.sendEmptyMessage(5);
					}

				});
				oks.setText(title);
				oks.setSite("示例");
				oks.setSiteUrl("http://www.share.example/");
				oks.setSilent(true);
				oks.setPlatform(QZone.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();

				oks.show(RepostOrCreateNewsSuccessActivity.this);
			}

		});

		/* 微信分享 */
		wechatShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享给微信好友
				shareToWeChat(1);
			}

		});

		/* 朋友圈分享 */
		wechatMomentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享给朋友圈
				shareToWeChat(2);
			}
		});
	}

	@Override
	public void onRightButtonClick() {
		finish();
	}

	/* 调用微信分享接口 */
	public void shareToWeChat(int target) {
		/* 将应用注册到微信 */
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Moments (2) is refused when WeChat is not installed or lacks API support.
		// Friends (1) is refused whenever WeChat is not installed.
		if ((!isWeChatInstalled() || !isWeChatSupportApi()) && target == 2)
			UIHelper.ToastBadMessage(R.string.wechat_fail);
		else if (!isWeChatInstalled() && target == 1)
			UIHelper.ToastBadMessage(R.string.wechat_fail);
		else {
			// Only 1 maps to a friend chat; 2, the only other value passed in, maps to the
			// timeline.
			final int scene = target == 1 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			/* 初始化一个WXWebpageObject，填写url */
			WXWebpageObject webpage = new WXWebpageObject();
			
			// If neither flag is set, webpageUrl is never assigned.
			if (isCreateNews)
				webpage.webpageUrl = "http://www.share.example/web/" + news.getId();
			
			if (isCreateComment)
				webpage.webpageUrl = "http://www.share.example/web/" + comment.getNews().getId() + "/comment/" +
						String.valueOf(comment.getId());
				

			/* 用webpage对象构建WXMediaMessage */
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			/* 设置消息的简要描述 */
			String description = "";
			
			if (isCreateNews)
				description = news.getText();
			
			if (isCreateComment)
				description = comment.getContent();
			
			// Keeps the description within 140 characters: a 200-character text becomes its first
			// 137 characters plus "...". A null text passes through as null.
			if (description != null && description.length() > 140)
				description = description.substring(0, 137) + "...";
			msg.title = getResources().getString(R.string.share_title);
			msg.description = description;

			String imageUrl = "";
			if (isCreateNews)
				imageUrl = news.getImageUrl();
			
			if (isCreateComment)
				imageUrl = comment.getImageUrl();
			

			// The request is built and sent only inside onResourceReady. When loading fails,
			// it is sent with the app icon as thumbnail. Returning false leaves Glide's normal handling in place.
			ImageCacheManager.getInstance().loadBitmap(imageUrl,
					new RequestListener<String, Bitmap>() {
				
							@Override
							public boolean onException(Exception e,
									String model, Target<Bitmap> target,
									boolean isFirstResource) {
								onResourceReady(null, model, target, false, isFirstResource);
								return false;
							}
				
							@Override
							public boolean onResourceReady(Bitmap resource,
									String model, Target<Bitmap> target,
									boolean isFromMemoryCache,
									boolean isFirstResource) {
								if (resource == null)
									resource = BitmapFactory.decodeResource(getResources(), R.drawable.ciyo_icon_round);
								
								// The bitmap is shrunk before it becomes the byte array that
								// WeChat receives as the thumbnail.
								Bitmap thumbnail = ImageUtil
										.compressBitmapMemorySizeFromByteArray(resource);
								msg.thumbData = WechatUtil.bmpToByteArray(thumbnail, true);
								/* 构造一个Req */
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// A type prefix plus the current time in milliseconds gives each
								// request its own transaction id.
								req.transaction = createTransaction("webpage");
								req.message = msg;
								// scene is declared final so this callback can read it after
								// shareToWeChat has returned.
								req.scene = scene;
								/* 调用api接口发送数据到微信 */
								wxApi.sendReq(req);
								return false;
							}
						});

		}
	}

	/** 生成一个独特的字符串 typ为来源字符串 */
	private String createTransaction(String typ) {
		// Example: "webpage" at 12345 ms gives "webpage12345"; a null type gives only the digits.
		return (typ == null) ? String.valueOf(System.currentTimeMillis())
				: typ + System.currentTimeMillis();
	}

	/** 判断是否安装微信 */
	private boolean isWeChatInstalled() {
		return wxApi.isWXAppInstalled();
	}

	/** 判断微信版本是否支持api */
	private boolean isWeChatSupportApi() {
		return wxApi.isWXAppSupportAPI();
	}

	/** 分享处理 */
	private Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Any share error also removes the stored Sina Weibo account, whichever platform
			// failed.
			case 3:
				/* 分享失败 */
				ShareSDK.getPlatform("SinaWeibo").removeAccount();
				LZToast.makeText(RepostOrCreateNewsSuccessActivity.this,
						"分享失败请重试", 1).show();
				break;
			case 4:
				LZToast.makeText(RepostOrCreateNewsSuccessActivity.this,
						"分享成功", 1).show();
				break;
			case 5:
				LZToast.makeText(RepostOrCreateNewsSuccessActivity.this,
						"分享取消", 1).show();
				break;
			}
		}

	};

}
