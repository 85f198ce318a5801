package com.melrerex.topic.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.logging.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.ShareHelper;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZPromotion;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.util.UpgradeTipsUtil;
import com.melrerex.util.VersionUtil;
import com.melrerex.view.DisableDoubleTapZoomWebview;
import com.melrerex.view.RefreshLoadingGroupView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 简单的WebView
 */
public class SimpleWebviewActivity extends BaseActivity {
	private DisableDoubleTapZoomWebview webView;
	private RefreshLoadingGroupView loadingView;
	/**
	 * Stays empty when no extra is given; reLoadAfterMemory and showDownloadPrompt both check for
	 * emptiness before using it.
	 */
	private String url = "";
	private boolean showClose = true;
	private boolean showMore = false; // 是否显示更多操作
	/**
	 * A marker value that onPageStarted restores and onReceivedError replaces with the failing
	 * address, so onPageFinished hides the WebView only for the page whose load failed.
	 */
	private String failedUrl = "failUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_webview_view);

		// Each extra overrides its field only when present, so a missing extra leaves url empty,
		// showClose true and showMore false.
		if (getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		}

		if (getIntent().hasExtra("isShowClose")) {
			showClose = getIntent().getBooleanExtra("isShowClose", true);
		}

		if (getIntent().hasExtra("isShowMore")) {
			showMore = getIntent().getBooleanExtra("isShowMore", false);
		}

		// initViews must run first because it creates webView and starts the load; the prompt only
		// needs url, so an APK address is both passed to the WebView and raises the download
		// dialog.
		initViews();
		showDownloadPrompt();
	}

	private void initViews() {
		setupWebView();
		loadUrl();
	}

	/**
	 * 加载页面
	 */
	private void loadUrl() {
		webView.loadUrl(url);
		Logger.getInstance().log("webview load", url);
	}

	private void setupWebView() {
		loadingView = (RefreshLoadingGroupView) findViewById(R.id.running_girl_group_view);

		if (showMore) {
			setTitleBarMode(0);
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
		} else {
			setTitleBarMode(1);
		}

		// With showClose the left button reads "关闭" without its left drawable; otherwise it keeps
		// leftButtonText from the base activity, but only if that text is non-empty.
		if (showClose) {
			titleBar.setLeftButtonText("关闭");
			titleBar.setLeftButtonDrawableLeft(false);
		} else {
			if (!TextUtils.isEmpty(leftButtonText))
				titleBar.setLeftButtonText(leftButtonText);
		}

		webView = (DisableDoubleTapZoomWebview) findViewById(R.id.wv_simple);
		WebSettings settings = webView.getSettings();

		// Initial scale 1 is the smallest percentage, so together with the wide viewport and
		// overview mode the page opens fitted to the screen width.
		webView.setInitialScale(1);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);// 大视图模式
		settings.setDatabaseEnabled(true);

		settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
		settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(false); // 不使用内置的缩放控件
		settings.setDisplayZoomControls(false); // 不显示原生的缩放控件

		// 设置默认的text的Encoding
		settings.setDefaultTextEncodingName("utf-8");
		// -1 is WebSettings.LOAD_DEFAULT, so caching follows the normal HTTP cache headers.
		settings.setCacheMode(-1);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(false);
		// Appends " ciyocon/" plus the app version to the default user agent, so served pages can
		// tell this app and its version from a plain browser.
		settings.setUserAgentString(settings.getUserAgentString() + " ciyocon/" + VersionUtil.getAppVersionName());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Each title the page reports replaces the activity title; onPageFinished sets it
				// again from webView.getTitle().
				setTitleText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url2) {
				boolean result = false;

				Logger.getInstance().log("webview OverrideUrl", url2);


				if (url2.startsWith("erciyuan://?")) {
					String action = url2.substring("erciyuan://?".length(), url2.length());
					Map<String, String> map = StringUtil.URLRequest(action);

					String home_hover = map.get("action");
					if (home_hover == null) {
						return true;
					}
					if (home_hover.equals("levelup")) {
						String level = "", coin = "";

						if (map.containsKey("level")) {
							level = map.get("level");
							// The level-up toast appears only when a level parameter is present;
							// the link is consumed either way.
							UpgradeTipsUtil.upgradeToast(SimpleWebviewActivity.this, level, 0);
						}

						if (map.containsKey("experience")) {
							coin = map.get("experience");
						}

						result = true;
					} else if (home_hover.equals("compose_status")) {
						// 发起发布状态
						if (!map.containsKey("tid")) {
							return true;
						}

						long topic_id;
						// A non-numeric tid ends handling with the link consumed instead of
						// routing with a bad id.
						try {
							topic_id = Long.parseLong(map.get("tid"));
						} catch (NumberFormatException e) {
							return true;
						}
						ActionRouter.composeStatus(SimpleWebviewActivity.this, topic_id, true, false);

						result = true;
					} else if (home_hover.equals("view_status")) {
						// 发起查看状态
						if (!map.containsKey("pid")) {
							return true;
						}
						// The readpost analytics event is sent as soon as pid exists, before it is
						// parsed, so it is counted even when the id fails to parse.
						MobclickAgent.onEvent(SimpleWebviewActivity.this, "readpost"); // 友盟统计
						String post_id = map.get("pid").trim();
						long status_id;
						try {
							status_id = Long.parseLong(post_id);
						} catch (NumberFormatException e) {
							return true;
						}
						ActionRouter.viewStatus(SimpleWebviewActivity.this, status_id, false);

						result = true;
					} else if (home_hover.equals("view_profile")) {
						if (!map.containsKey("uid")) {
							return true;
						}
						result = true;
					} else if (home_hover.equals("show_promotion")) {
						if (!map.containsKey("promotion")) {
							return true;
						}

						result = true;

						try {
							// The promotion parameter is URL-decoded as UTF-8 and parsed as
							// LZPromotion JSON; a null result or a null url consumes the link
							// without further action.
							String promotion = map.get("promotion");

							promotion = URLDecoder.decode(promotion, "utf-8");

							Gson gson = new Gson();
							LZPromotion lzPromotion = gson.fromJson(promotion, LZPromotion.class);

							if (lzPromotion == null || lzPromotion.getUrl() == null) {
								return result;
							}

							String url = lzPromotion.getUrl();
							if (url.startsWith("erciyuan://?")) {
								String action2 = url.substring("erciyuan://?".length(), url.length());
								Map<String, String> map2 = StringUtil.URLRequest(action2);

								String home_hover2 = map2.get("action");
								if (home_hover2 == null) {
									return result;
								}
								if (home_hover2.equals("0")) {
									// 发起发布状态
									String topic_id = map2.get("tid");
									if (topic_id == null) {
										return result;
									}
									// Long.valueOf throws NumberFormatException, a subclass of
									// IllegalArgumentException, so a non-numeric id lands in the
									// IllegalArgumentException catch below and the link stays
									// consumed.
									ActionRouter.composeStatus(SimpleWebviewActivity.this, Long.valueOf(topic_id.trim()), true, false);
								} else if (home_hover2.equals("1")) {
									String topic_id = map2.get("tid");
									if (topic_id == null) {
										return result;
									}
									ActionRouter.viewTopic(SimpleWebviewActivity.this, Long.valueOf(topic_id.trim()), false);
								} else if (home_hover2.equals("2")) {
									// 发起查看状态
									String post_id = map2.get("pid");
									if (post_id == null) {
										return result;
									}
									ActionRouter.viewStatus(SimpleWebviewActivity.this, Long.parseLong(post_id.trim()), false);
								}


							} else {
								ActionRouter.openPromotion(SimpleWebviewActivity.this, lzPromotion.getUrl(), lzPromotion);
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						}
					} else if (home_hover.equals("view_hot_topic_list")) {
						ActionRouter.viewHotTopicList(SimpleWebviewActivity.this, false);
						result = true;
					} else if (home_hover.equals("view_hot_user_list")) {
						ActionRouter.viewHotUserList(SimpleWebviewActivity.this, false);
						result = true;
					} else if (home_hover.equals("view_hot_status_list")) {
						ActionRouter.viewHotStatusList(SimpleWebviewActivity.this, false);
						result = true;
					} else if (home_hover.equals("view_hot_photo_comment_list")) {
						result = true;
					} else if (home_hover.equals("view_rank_user_list")) {
						result = true;
					} else if (home_hover.equals("edit_user_profile")) {
						// The user is fetched asynchronously, and the edit screen opens only if
						// the callback receives a non-null user; a failure shows a toast. The link
						// counts as consumed before the fetch completes.
						UserManager.getInstance().fetchUser(new UserManager.UserListener() {
							@Override
							public void onResponse(LZUser user) {
								if (null != user) {
									ActionRouter.editUserProfile((Context) SimpleWebviewActivity.this, user, false);
								}
							}

							@Override
							public void onErrorResponse(ErrorData error) {
								UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
							}
						});

						result = true;
					} else if (home_hover.equals("invite_friend")) {
						ActionRouter.inviteFriend(SimpleWebviewActivity.this, false);
						result = true;
					} else if (home_hover.equals("view_special_subject_list")) {
						// 活动列表
						ActionRouter.viewSpecialSubjectList(SimpleWebviewActivity.this, false);
						result = true;
					} else if (home_hover.equals("view_special_subject")) {
						// 具体活动
						if (!map.containsKey("sid")) {
							return true;
						}
						// Only the id is set on a fresh LZSpecialSubject before routing, and a
						// non-numeric sid returns before any routing.
						LZSpecialSubject mDetail = new LZSpecialSubject();
						try {
							mDetail.setId(Long.parseLong(map.get("sid").trim()));
						} catch (NumberFormatException e) {
							return true;
						}
						ActionRouter.viewSpecialSubject(SimpleWebviewActivity.this, mDetail, false);
						result = true;
					} else if (home_hover.equals("view_rec_topic_list")) {
						// 推荐话题列表
						ActionRouter.viewRecommendTopicList(SimpleWebviewActivity.this, 0);
						result = true;
					} else if (home_hover.equals("test_attributes")) {
						result = true;
					} else if (home_hover.equals("set_favourite_topic")) {
						result = true;
					} else if (home_hover.equals("view_topic")) {
						// 具体话题
						if (!map.containsKey("tid")) {
							return true;
						}

						long topic_id;
						try {
							topic_id = Long.parseLong(map.get("tid").trim());
						} catch (NumberFormatException e) {
							return true;
						}

						ActionRouter.viewTopic(SimpleWebviewActivity.this, topic_id, false);
						result = true;
					} else {
						result = true;
					}
				}
				// 判断是否是apk文件地址
				else if (ToolUtil.isApkUrl(url2)) {
					// 百度分享的下载地址直接拦截，其他的直接下载
					if (ToolUtil.isBaiduShareApkUrl(url2)) {
						result = true;
					} else {
						ToolUtil.downloadFile(SimpleWebviewActivity.this, url2, "", false);
						result = true;
					}
				} else if (!url2.startsWith("http")) {
					result = true;
				} else {
					return super.shouldOverrideUrlLoading(view, url2);
				}

				return result;
			}

			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);

				// A pageUrl equal to failedUrl means onReceivedError fired for this load after
				// onPageStarted, so the WebView is hidden rather than showing its error page.
				// Example: if page A fails, failedUrl becomes A, and the finish callback for A
				// hides the view.
				if (!pageUrl.equals(failedUrl)) {
					webView.setVisibility(View.VISIBLE);
					setTitleText(SimpleWebviewActivity.this.webView.getTitle());
					loadingView.stop();

					// An address containing pan.baidu.com/mbox also gets an alert with the
					// open_url_in_browser_baidu message after it finishes loading.
					if (pageUrl != null && pageUrl.contains("pan.baidu.com/mbox")) {
						AlertDialogHelper dialog = new AlertDialogHelper(SimpleWebviewActivity.this, getResources().getString(R.string.app_name), getResources()
								.getString(R.string.open_url_in_browser_baidu), 2, null);
						dialog.setNegativeButtonText("好的");
						dialog.show();
					}
				} else {
					webView.setVisibility(View.GONE);
				}
			}

			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				failedUrl = "failUrl";
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Recording the failing address lets onPageFinished hide the WebView for that
				// page, and the toast reports the failed load.
				failedUrl = failingUrl;
				UIHelper.ToastBadMessage(R.string.toast_load_failed);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}
		});
	}

	/**
	 * 如果地址是apk下载地址弹出下载提示
	 */
	private void showDownloadPrompt() {
		// The prompt appears only for a non-empty APK url that is not a Baidu share APK, the same
		// test as the download branch of shouldOverrideUrlLoading; the negative button does
		// nothing.
		if (!TextUtils.isEmpty(url) && !ToolUtil.isBaiduShareApkUrl(url) && ToolUtil.isApkUrl(url)) {
			AlertDialogHelper dialog = new AlertDialogHelper(this, getResources().getString(R.string.app_name), getResources().getString(R.string.download_or_not),
					0, new AlertDialogHelper.AlertDialogListener() {
						@Override
						public void onPositiveClick() {
							ToolUtil.downloadFile(SimpleWebviewActivity.this, url, "", false);
						}

						@Override
						public void onNegativeClick() {
						}
					});
			dialog.setNegativeButtonText("取消");
			dialog.setPositiveButtonText("是的");
			dialog.show();
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {
		// Reloads only if nothing has loaded yet, there is an address and setupWebView has already
		// created the WebView.
		if (loaded || TextUtils.isEmpty(url) || webView == null) {
			return;
		}

		loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is paused and then destroyed before super.onDestroy; the null check covers a
		// destroy that happens before setupWebView ran.
		if (webView != null) {
			webView.onPause();
			webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onShareClick() {
		// Shares the starting url from the intent, not whatever page is showing after in-page
		// navigation.
		ShareHelper helper = new ShareHelper(this, url);
		helper.showShareView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back walks the WebView history first, and the activity handles the key only when there
		// is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}


}
