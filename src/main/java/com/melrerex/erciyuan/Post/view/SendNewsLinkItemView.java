/*
 * Shows a link box that is filled from the clipboard when the text starts with "http", then looks
 * up either the page title or a video cover for that link. Titles come from a background Jsoup
 * fetch in GetTitleTask that uses the WebView's default user agent. Covers come from
 * NewsManager.getVideoCover and are handled by videoCoverCallback. currentType, set by
 * setLinkType, decides which lookup refreshTargetLink repeats, and both paths report to the
 * RefreshDataCallback stored by that call. The getters expose the link text, title, cover URL and
 * cover size for the caller to read after a lookup.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 发送转发链接栏目视图
 */
public class SendNewsLinkItemView extends LinearLayout {

	private Context context;

	/**
	 * 普通网址类型
	 */
	public static final int NORMAL_LINK_TYPE = 0;

	/**
	 * 视频网址类型
	 */
	public static final int VIDEO_LINK_TYPE = 1;

	/**
	 * Limits LinkType-annotated ints to the two constants for lint checks; with SOURCE retention
	 * the annotation is gone after compilation.
	 */
	@IntDef({ NORMAL_LINK_TYPE, VIDEO_LINK_TYPE })
	@Retention(RetentionPolicy.SOURCE)
	public @interface LinkType {
	}

	/**
	 * Sent as the User-Agent on every Jsoup fetch; initViews reads it from a temporary WebView.
	 */
	private String userAgent = "";

	private WebView webView;

	private EditText linkEditText;
	private TextView linkTitleTextView;
	/**
	 * Holds the last title GetTitleTask returned, which is empty when the fetch failed or the page
	 * had no title.
	 */
	private String resourcePostTitle = "";
	/**
	 * Set to empty by a failed request, but left unchanged when a reply has no cover_url.
	 */
	private String videoCoverUrl = "";
	/**
	 * Stays at zero until a reply carries a width or height that parses as an integer, and
	 * otherwise keeps its earlier value.
	 */
	private int videoCoverWidth = 0;
	private int videoCoverHeight = 0;
	private SelectorImageview videoCoverSelectorImageview;

	/**
	 * Guards only loadClipboardUrlAndGetTitle, and is set at the start of doInBackground rather
	 * than at execute. A call made before the background work begins can therefore start a second
	 * fetch, and refreshTargetLink ignores the flag.
	 */
	private boolean isGettingWebpageTitle = false;

	/**
	 * True from getVideoCover until either branch of videoCoverCallback runs.
	 */
	private boolean isGetingVideoCover = false;

	/**
	 * Set only by refreshTargetLink. After that it is called at the end of every title or cover
	 * lookup, including lookups started from the clipboard.
	 */
	private RefreshDataCallback refreshDataCallback;

	private @LinkType
	int currentType = NORMAL_LINK_TYPE;

	/**
	 * Width and height arrive as strings that are trimmed and then parsed. If the width cannot be
	 * parsed, parsing stops silently, so the height is skipped too and both keep their earlier
	 * values.
	 */
	private BaseResponseCallBack<JsonObject> videoCoverCallback = new BaseResponseCallBack<JsonObject>() {

		@Override
		public void onResponse(JsonObject response) {
			isGetingVideoCover = false;
			if (response.has("cover_url")) {
				videoCoverUrl = response.get("cover_url").getAsString();
				ImageCacheManager.getInstance().getImage(videoCoverUrl, (ImageView) videoCoverSelectorImageview);
			}
			try {
				if (response.has("width")) {
					// For example, " 640 " becomes 640.
					videoCoverWidth = Integer.valueOf(response.get("width").getAsString().trim());
				}
				if (response.has("height")) {
					videoCoverHeight = Integer.valueOf(response.get("height").getAsString().trim());
				}
			} catch (Exception e) {
			}
			if (refreshDataCallback != null) {
				refreshDataCallback.onRefreshComplete();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// Clears the flag and the URL before notifying, so a caller that reads
			// getVideoCoverUrl inside onRefreshComplete sees an empty string.
			isGetingVideoCover = false;
			videoCoverUrl = "";
			if (refreshDataCallback != null) {
				refreshDataCallback.onRefreshComplete();
			}
			super.onErrorResponse(errorData);
		}
	};

	public SendNewsLinkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.send_news_link_item_view, null);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(rootView, params);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		// The WebView is built only to read its default user-agent string and is destroyed
		// straight after.
		webView = new WebView(context);
		userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "";
		}
		linkEditText = (EditText) findViewById(R.id.et_link);
		linkTitleTextView = (TextView) findViewById(R.id.tv_link_title);
		videoCoverSelectorImageview = (SelectorImageview) findViewById(R.id.iv_video_cover);
	}

	/**
	 * 自动判断剪贴板上是否是网址开头，并且自动获取网址的标题
	 */
	public void loadClipboardUrlAndGetTitle() {
		// Only clipboard text that begins with "http" is taken; text without that scheme prefix
		// leaves the box unchanged.
		if (ToolUtil.getClipboardText(context).startsWith("http")
				|| ToolUtil.getClipboardText(context).startsWith("https")) {
			linkEditText.setText(ToolUtil.getClipboardText(context));
			if (!isGettingWebpageTitle) {
				new GetTitleTask().execute(ToolUtil.getClipboardText(context));
			}
		}
	}

	/**
	 * 自动判断剪贴板上是否是网址开头，并且自动获取视频网址的视频封面预览图
	 */
	public void loadAndSetVideoCoverByClipboardUrl() {
		// Sizes the preview at 62% of the screen width with a 4:3 ratio. For example, 1080 px
		// gives 669.6, which becomes 669 wide and 502 high.
		float width = UIHelper.getScreenWidthPix(context) * 0.62f;
		ViewGroup.LayoutParams layoutParams = videoCoverSelectorImageview.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) (width / 4 * 3);
		videoCoverSelectorImageview.setLayoutParams(layoutParams);
		videoCoverSelectorImageview.setResize(false);
		UIHelper.showDrawableForSelectorImageview(true, videoCoverSelectorImageview, getResources().getDrawable(R.drawable.timeline_video_icon), 1000);
		videoCoverSelectorImageview.setBackgroundColor(getResources().getColor(R.color.gray));
		videoCoverSelectorImageview.setVisibility(View.VISIBLE);
		// The preview and placeholder are shown even when the clipboard holds no link; in that
		// case no request is made.
		if (ToolUtil.getClipboardText(context).startsWith("http")
				|| ToolUtil.getClipboardText(context).startsWith("https")) {
			linkEditText.setText(ToolUtil.getClipboardText(context));
			getVideoCover(ToolUtil.getClipboardText(context));
		}
	}

	/**
	 * The flag is raised before the request, so isGetingVideoCover stays true until a callback
	 * branch clears it.
	 */
	private void getVideoCover(String videoCoverWebPageUrl) {
		isGetingVideoCover = true;
		NewsManager.getInstance().getVideoCover(videoCoverWebPageUrl, videoCoverCallback);
	}

	/**
	 * 强制刷新目标转发网址的有效性
	 */
	public void refreshTargetLink(RefreshDataCallback refreshDataCallback) {
		// The callback is stored first, so this lookup and later ones report to it. The box text
		// is used as it is, even if it is empty or does not start with http.
		this.refreshDataCallback = refreshDataCallback;
		// currentType defaults to NORMAL_LINK_TYPE, so without setLinkType this fetches a title.
		// Any other value starts nothing, and the callback is not called.
		switch (currentType) {
		case NORMAL_LINK_TYPE:
			new GetTitleTask().execute(linkEditText.getText().toString());
			break;
		case VIDEO_LINK_TYPE:
			getVideoCover(linkEditText.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 设置当前网址类型
	 */
	public void setLinkType(@LinkType int linkType) {
		currentType = linkType;
	}

	/**
	 * 获取网址
	 */
	public String getLink() {
		return linkEditText.getText().toString();
	}

	/**
	 * 获取网址标题
	 */
	public String getLinkTitle() {
		return resourcePostTitle;
	}

	/**
	 * 获取视频封面
	 */
	public String getVideoCoverUrl() {
		return videoCoverUrl;
	}

	public boolean isGetingVideoCover() {
		return isGetingVideoCover;
	}

	public int getVideoCoverWidth() {
		return videoCoverWidth;
	}

	public void setVideoCoverWidth(int videoCoverWidth) {
		this.videoCoverWidth = videoCoverWidth;
	}

	public int getVideoCoverHeight() {
		return videoCoverHeight;
	}

	public void setVideoCoverHeight(int videoCoverHeight) {
		this.videoCoverHeight = videoCoverHeight;
	}

	public interface RefreshDataCallback {
		public void onRefreshComplete();
	}

	/**
	 * Fetches the page at params[0] off the UI thread and returns its title, or "" on failure.
	 * onPostExecute then updates the title view and the callback on the UI thread.
	 */
	private class GetTitleTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			isGettingWebpageTitle = true;
			String url = params[0];
			Document webpageDocument = null;
			try {
				// Any exception, such as a malformed URL or a network error, ends the task with an
				// empty title.
				webpageDocument = Jsoup.connect(url).userAgent(userAgent).get();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			if (webpageDocument == null) {
				return "";
			} else {
				return webpageDocument.title();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isGettingWebpageTitle = false;
			resourcePostTitle = result;
			// An empty result clears the text but leaves the view's visibility unchanged; a
			// non-empty result also makes the view visible.
			if (TextUtils.isEmpty(resourcePostTitle)) {
				linkTitleTextView.setText("");
			} else {
				linkTitleTextView.setVisibility(View.VISIBLE);
				linkTitleTextView.setText(resourcePostTitle);
			}
			if (refreshDataCallback != null) {
				refreshDataCallback.onRefreshComplete();
			}
		}

	}

}
