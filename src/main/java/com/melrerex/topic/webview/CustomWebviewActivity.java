/*
 * Shows the page named by the "url" intent extra in an embedded WebView and, when a serialized
 * promotion is passed, offers buttons to share that promotion to QZone, Sina Weibo, QQ, WeChat
 * chat or WeChat Moments. onCreate reads both extras and creates the WeChat API, then initialize
 * binds views, attaches the share listeners, configures the WebView and finally loads the URL. The
 * promotion field is shared state read by the title bar, every share handler and the link
 * interceptor. Weibo share results come back through a listener and are posted to shareHandler as
 * codes 3 to 5 for toasts. Links with the erciyuan scheme open native topic or news screens
 * instead of loading.
 */
package com.melrerex.topic.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZPromotion;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.util.WechatUtil;
import com.melrerex.base.view.LZToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class CustomWebviewActivity extends BaseActivity {

	private View rootView;
	private LinearLayout shareLayout;
	private LinearLayout sinaShareLayout;
	private LinearLayout qqShareLayout;
	private LinearLayout wechatShareLayout;
	private LinearLayout wechatMomentShareLayout;
	private LinearLayout qzoneShareLayout;
	private ImageView emptyLoadImage;
	private WebView webView;
	private IWXAPI wxApi;

	private String targetUrl;
	private LZPromotion promotion;

	/**
	 * Turns Weibo share results into toasts on the looper of the thread that built the activity: 3
	 * is an error, 4 is success, 5 is cancel. On error it also removes the stored SinaWeibo
	 * account before showing the toast.
	 */
	private Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				ShareSDK.getPlatform("SinaWeibo").removeAccount();
				LZToast.makeText(CustomWebviewActivity.this, "分享失败请重试", LZToast.LENGTH_LONG).show();
				break;
			case 4:
				LZToast.makeText(CustomWebviewActivity.this, "分享成功", LZToast.LENGTH_LONG).show();
				break;
			case 5:
				LZToast.makeText(CustomWebviewActivity.this, "分享取消", LZToast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.custom_webview, null);
		setContentView(rootView);
		targetUrl = getIntent().getStringExtra("url");
		// promotion stays null without this extra, and bindViews relies on that null to hide the
		// share bar.
		if (getIntent().hasExtra("promotion"))
			promotion = (LZPromotion) getIntent().getSerializableExtra("promotion");
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Must come after promotion is read, because bindViews checks it for the title and the
		// share bar.
		initialize();
	}

	private void initialize() {
		bindViews();
		// Runs after bindViews because webView is assigned there, and configureWebView has already
		// set the settings and client before the first load.
		loadPage();
	}

	private void loadPage() {
		webView.loadUrl(targetUrl);
	}

	private void bindViews() {
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		webView = (WebView) findViewById(R.id.wv_web);
		sinaShareLayout = (LinearLayout) findViewById(R.id.ll_share_sina);
		qqShareLayout = (LinearLayout) findViewById(R.id.ll_share_qq);
		wechatShareLayout = (LinearLayout) findViewById(R.id.ll_share_wechat);
		wechatMomentShareLayout = (LinearLayout) findViewById(R.id.ll_share_wechat_moment);
		qzoneShareLayout = (LinearLayout) findViewById(R.id.ll_qzone);
		emptyLoadImage = (ImageView) findViewById(R.id.iv_empty_load_image);
		setTitleBarMode(1);
		// With no promotion the whole share bar is GONE, so none of the share buttons can be
		// clicked; otherwise the promotion title becomes the title bar text.
		if (promotion == null)
			shareLayout.setVisibility(View.GONE);
		else {
			setTitleText(promotion.getTitle());
		}
		qzoneShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(promotion.getTitle());
				oks.setTitleUrl(promotion.getUrl());
				oks.setUrl(promotion.getUrl());
				String imagePath = ErCiYuanApp.getInstance().getAppCachePath() + "tempShare.jpg";
				oks.setImageUrl(promotion.getShareImageUrl());

				String siteTitle = promotion.getShareText();
				// The 140 limit counts the link plus an ellipsis. With a 40-char link, otherLength
				// is 43; a 120-char share text gives 163 > 140, so cutLength is 97 and the text
				// becomes its first 97 chars plus "..." (100 chars). The link itself travels
				// through setUrl and setTitleUrl, not inside the text.
				int shareMessageLength = 140;
				String linkString = promotion.getUrl();
				String QzoneFinalText = "";
				int otherLength = linkString.length() + "...".length();
				if (siteTitle.length() + otherLength > shareMessageLength) {
					int cutLength =
							shareMessageLength - otherLength >= 0 ? shareMessageLength - otherLength : 0;
					String newQzoneText = (siteTitle.substring(0, cutLength) + "...");
					// When the link alone reaches 140 chars, cutLength is 0 and the text collapses
					// to just "...".
					QzoneFinalText =
							cutLength == 0 ? newQzoneText.substring(0, Math.min(shareMessageLength, newQzoneText.length())) : newQzoneText;
				} else {
					QzoneFinalText = "" + siteTitle;
				}
				// An empty result, such as from an empty share text, is replaced by a fixed
				// default string.
				oks.setText(TextUtils.isEmpty(QzoneFinalText) ? "示例" : QzoneFinalText);

				oks.setSite("示例");
				oks.setSiteUrl("http://site.example");
				oks.setSilent(true);
				oks.setPlatform(QZone.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				oks.show(CustomWebviewActivity.this);
			}
		});
		// 启动新浪微博分享
		sinaShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imagePath = promotion.getShareSinaImageUrl();
				// The SDK and the Weibo developer info from ToolUtil are set up again on every
				// click, before the share object is built.
				ShareSDK.initSDK(CustomWebviewActivity.this, "YOUR_SHARESDK_APP_KEY");
				HashMap<String, Object> dataMap = ToolUtil.getSinaShareParams();
				ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, dataMap);
				OnekeyShare sweibo = new OnekeyShare();
				sweibo.setPlatform(SinaWeibo.NAME);
				// Weibo text is the share text, a fixed mention and the URL joined with spaces,
				// with no length trimming, unlike the QZone and QQ paths.
				String title = promotion.getShareText() + " @示例应用" + " " + promotion.getUrl();
				sweibo.setTitle(promotion.getTitle());
				sweibo.setText(title);
				sweibo.setSilent(false);
				sweibo.setDialogMode();
				// 设置快捷分享结果接收器
				sweibo.setCallback(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
						shareHandler.sendEmptyMessage(3);
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						shareHandler.sendEmptyMessage(4);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						shareHandler.sendEmptyMessage(5);
					}
				});
				// An image is attached only when the Sina-specific image URL is non-empty;
				// otherwise the post is text only.
				if (!TextUtils.isEmpty(imagePath))
					sweibo.setImageUrl(imagePath);
				sweibo.show(CustomWebviewActivity.this);
			}
		});

		qqShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(promotion.getTitle());
				oks.setTitleUrl(promotion.getUrl());
				oks.setUrl(promotion.getUrl());
				String imagePath = ErCiYuanApp.getInstance().getAppCachePath() + "tempShare.jpg";
				oks.setImageUrl(promotion.getShareImageUrl());

				String siteTitle = promotion.getShareText();
				int shareMessageLength = 140;
				String linkString = promotion.getUrl();
				String QufinalText = "";
				int otherLength = linkString.length() + "...".length();
				// Same 140-char trimming as the QZone button, but an empty result is passed on as
				// is and the site name comes from the app_name resource.
				if (siteTitle.length() + otherLength > shareMessageLength) {
					int cutLength =
							shareMessageLength - otherLength >= 0 ? shareMessageLength - otherLength : 0;
					String newText = (siteTitle.substring(0, cutLength) + "...");
					QufinalText =
							cutLength == 0 ? newText.substring(0, Math.min(shareMessageLength, newText.length())) : newText;
				} else {
					QufinalText = "" + siteTitle;
				}

				oks.setText(QufinalText);

				oks.setSite(getResources().getString(R.string.app_name));
				oks.setSiteUrl("http://site.example");
				oks.setSilent(true);
				oks.setPlatform(QQ.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				oks.show(CustomWebviewActivity.this);

			}
		});

		wechatShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 selects a WeChat chat session; shareToWeChat treats any other value, such as
				// the 2 below, as Moments.
				shareToWeChat(1);
			}
		});

		wechatMomentShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(2);
			}
		});


			configureWebView();

	}

	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Keeps the default WebView agent and appends " ciyocon/" plus the app version name.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " ciyocon/" + VersionUtil.getAppVersionName());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("erciyuan://?")) {
					Map<String, String> parameter = StringUtil.URLRequest(url.substring("erciyuan://?".length(), url.length()));
					String action = parameter.get("action");
					// A missing tid for action 0 or a non-numeric id throws NumberFormatException,
					// which is logged here, so the link is dropped without leaving the page.
					try {
						if ("0".equals(action)) {
							String target = parameter.get("tid");
							LZTopic topic = new LZTopic();
							topic.setId(Long.valueOf(target));
							if (promotion != null)
								topic.setTitle(promotion.getTitle());
							ActivityLauncher.startToCiyuanTopicDetailActivity(CustomWebviewActivity.this, topic.getId(), false);
						} else if ("1".equals(action)) {
							String target = parameter.get("tid");
							if (target != null)
								ActivityLauncher.startToCiyuanTopicDetailActivity(CustomWebviewActivity.this, Long.parseLong(target.trim()), false);
						} else if ("2".equals(action)) {
							String target = parameter.get("pid");
							if (target != null)
								ActivityLauncher.startToNewsDetailActivity(CustomWebviewActivity.this, Long.parseLong(target.trim()), false);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					// Every other URL is loaded in this same WebView, and returning true tells the
					// WebView the client handled it, so navigation never leaves the activity.
					webView.loadUrl(url);
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// webView is null if bindViews never ran; it is paused and destroyed before
		// super.onDestroy.
		if (webView != null) {
			webView.onPause();
			webView.destroy();
		}
		super.onDestroy();
	}

	public void shareToWeChat(final int sessionType) {
		String picUrl = promotion.getShareImageUrl();
		// The WeChat request is built only once the share image bitmap arrives. Loading goes
		// through ImageCacheManager into emptyLoadImage with hui as placeholder drawables; on
		// failure only a toast is shown.
		ImageCacheManager.getInstance().loadImage(picUrl, emptyLoadImage, R.drawable.hui, R.drawable.hui, R.drawable.hui, new RequestListener<String, Bitmap>() {
			@Override
			public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
				UIHelper.ToastBadMessage(R.string.toast_get_image_failed);
				// Returning false leaves Glide to apply its normal error handling to the target.
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
				wxApi.registerApp("YOUR_WECHAT_APP_ID");
				// Moments (2) needs WeChat installed and supporting the API; a chat share (1)
				// needs it only installed.
				if ((!isWeChatInstalled() || !isWeChatSupportApi()) && sessionType == 2) {
					UIHelper.ToastBadMessage(R.string.wechat_fail);
				} else if (!isWeChatInstalled() && sessionType == 1) {
					UIHelper.ToastBadMessage(R.string.wechat_fail);
				} else {
					// Only 1 maps to WXSceneSession; every other value maps to WXSceneTimeline.
					int weChatSessionType = (sessionType == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = promotion.getUrl();
					WXMediaMessage msg = new WXMediaMessage(webpage);
					String text = promotion.getShareText();
					// Text over 140 chars is cut to 137 plus "...", so a 200-char text becomes
					// exactly 140.
					if (text != null && text.length() > 140) {
						text = text.substring(0, 137) + "...";
					}
					msg.title = promotion.getTitle();
					msg.description = text;
					// The bitmap is written to share_cache.jpg and read back. If either step
					// fails, the round app icon is used, so a thumbnail is always compressed and
					// set.
					boolean saveResult = ImageUtil.saveBitmap(ErCiYuanApp.getInstance().getAppCachePath() + "share_cache.jpg", resource);
					Bitmap shareBitmap = null;
					if (saveResult) {
						shareBitmap = ImageUtil.loadBitmap(CustomWebviewActivity.this, ErCiYuanApp.getInstance().getAppCachePath() + "share_cache.jpg");
					}
					if (shareBitmap == null) {
						shareBitmap =
								BitmapFactory.decodeResource(CustomWebviewActivity.this.getResources(),
										R.drawable.ciyo_icon_round);
					}
					shareBitmap = ImageUtil.compressBitmapMemorySizeFromByteArray(shareBitmap);
					msg.thumbData = WechatUtil.bmpToByteArray(shareBitmap, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = createTransaction("webpage");
					req.message = msg;
					req.scene = weChatSessionType;
					wxApi.sendReq(req);
				}
				// Returning false lets Glide still deliver the bitmap to emptyLoadImage after the
				// share request is sent.
				return false;
			}
		});


	}

	private String createTransaction(String type) {
		// Produces the type followed by the current time in milliseconds, or the milliseconds
		// alone when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 判断微信是否安装
	 */
	private boolean isWeChatInstalled() {
		return wxApi.isWXAppInstalled();
	}

	/**
	 * 是否支持微信API
	 */
	private boolean isWeChatSupportApi() {
		return wxApi.isWXAppSupportAPI();
	}

	/**
	 * Title bar buttons take no action on this screen.
	 */
	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRightButtonClick() {

	}

}
