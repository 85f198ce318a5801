/*
 * Holds the link field of the post editor and looks up details for the pasted link. A type-0 link
 * gets its page title through TitleFetchTask, which loads the page with Jsoup using the device
 * WebView's user agent. A type-1 video link gets its cover URL and size through NewsManager and
 * responseCallback. Results go into fields read by the getters, and the LinkLoadListener is called
 * when each lookup ends, whether or not it found anything. setLinkType must come before
 * setLoadListener, because setLoadListener starts the lookup chosen by linkType on the current
 * field text.
 */
package com.melrerex.news.sendnews;

import android.content.Context;
import android.os.AsyncTask;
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
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.SelectorImageview;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SendNewsLinkItemView extends LinearLayout {
	public interface LinkLoadListener { /* 属性加载后回调 */
		public void onLinkLoaded();
	}

	private Context context;
	private EditText linkInput;
	private TextView linkTitleView;

	private WebView webView;
	/**
	 * These keep their starting values until a lookup returns. A failed title fetch sets linkTitle
	 * to an empty string, and a cover error clears videoCoverUrl.
	 */
	private String userAgent = "", linkTitle = "", videoCoverUrl = "";
	/**
	 * True while a lookup is running; isLoadingCover exposes the cover flag, and
	 * pasteClipboardLink checks the title flag before cancelling.
	 */
	private boolean fetchingTitle = false, fetchingCover = false;
	private TitleFetchTask titleFetchTask;
	private int videoCoverWidth = 0, videoCoverHeight = 0;

	private int linkType = 0; /* 0 一般链接, 1 视频 */
	private LinkLoadListener listener;
	private SelectorImageview videoCoverView;

	public SendNewsLinkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.send_news_link_item_view, null),
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		// A WebView is created only to read its default user agent and is destroyed at once. An
		// empty result becomes an empty string, so Jsoup always gets a non-null value.
		webView = new WebView(context);
		userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "";
		}
		linkInput = (EditText) findViewById(R.id.et_link);
		linkTitleView = (TextView) findViewById(R.id.tv_link_title);
		videoCoverView = (SelectorImageview) findViewById(R.id.iv_video_cover);
	}

	public void pasteClipboardLink() {
		// Accepts clipboard text that starts with http, which also covers https. Any other text
		// leaves the field and any running fetch untouched.
		if (ToolUtil.getClipboardText(context).startsWith("http")
				|| ToolUtil.getClipboardText(context).startsWith("https")) {
			linkInput.setText(ToolUtil.getClipboardText(context));
			// Cancels a title fetch still in progress, so only the new link's title is kept.
			if (fetchingTitle && titleFetchTask != null) {
				titleFetchTask.cancel(true);
			}
			titleFetchTask = new TitleFetchTask();
			titleFetchTask.execute(ToolUtil.getClipboardText(context));
		}
	}

	public void refreshVideoCover() {
		float scaleSize = 0.62f;
		// The cover box is 62% of the screen width at a 4:3 ratio. On a 1080-pixel screen the
		// width is 669, and the height is 502, computed from the unrounded 669.6.
		float width = UIHelper.getScreenWidthPix(context) * scaleSize;
		ViewGroup.LayoutParams params = videoCoverView.getLayoutParams();
		params.width = (int) width;
		params.height = (int) (width / 4.0F * 3.0F);
		videoCoverView.setLayoutParams(params);
		videoCoverView.setResize(false);
		UIHelper.showDrawableForSelectorImageview(true, videoCoverView,
				getResources().getDrawable(R.drawable.timeline_video_icon),
				1000);
		videoCoverView
				.setBackgroundColor(getResources().getColor(R.color.gray));
		videoCoverView.setVisibility(View.VISIBLE);

		// Video links also come from the clipboard; the cover lookup starts only for text
		// beginning with http.
		if (ToolUtil.getClipboardText(context).startsWith("http")
				|| ToolUtil.getClipboardText(context).startsWith("https")) {
			linkInput.setText(ToolUtil.getClipboardText(context));
			fetchCoverInfo(ToolUtil.getClipboardText(context));
		}
	}

	private void fetchCoverInfo(String url) {
		// Set before the request and cleared in both responseCallback branches.
		fetchingCover = true;
		NewsManager.getInstance().fetchVideoInfo(url, responseCallback);
	}

	public void setLoadListener(LinkLoadListener listener) {
		this.listener = listener;
		switch (linkType) {
		case 0:
			titleFetchTask = new TitleFetchTask();
			titleFetchTask.execute(linkInput.getText().toString());
			break;
		case 1:
			fetchCoverInfo(linkInput.getText().toString());
			break;
		default:
			break;
		}
	}

	public void setLinkType(int type) {
		linkType = type;
	}

	public String getLink() {
		return linkInput.getText().toString();
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getVideoCoverUrl() {
		return videoCoverUrl;
	}

	public boolean isLoadingCover() {
		return fetchingCover;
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

	/* 后台抓取链接网页的标题 */
	private class TitleFetchTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... urls) {
			// Set on the background thread when the work begins and cleared only in onPostExecute,
			// which a cancelled task does not reach.
			fetchingTitle = true;
			String url = urls[0];
			Document doc = null;
			try {
				doc = Jsoup.connect(url).userAgent(userAgent).get();
			} catch (Exception exp) {
				exp.printStackTrace();
				// Any network or parse failure yields an empty title instead of an error.
				return "";
			}
			if (doc == null)
				return "";
			return doc.title();
		}

		protected void onPostExecute(String title) {
			super.onPostExecute(title);
			fetchingTitle = false;
			linkTitle = title;

			// An empty title clears the text but leaves the view's visibility as it was; the
			// listener is notified in both cases.
			if (TextUtils.isEmpty(linkTitle)) {
				linkTitleView.setText("");
			} else {
				linkTitleView.setVisibility(View.VISIBLE);
				linkTitleView.setText(linkTitle);
			}
			if (listener != null)
				listener.onLinkLoaded();
		}
	}

	/* 视频封面信息回调 */
	private ResponseCallback<JsonObject> responseCallback = new ResponseCallback<JsonObject>() {

		@Override
		public void onResponse(JsonObject jsonObj) {
			fetchingCover = false;

			if (jsonObj.has("cover_url")) {
				videoCoverUrl = jsonObj.get("cover_url").getAsString();
				ImageCacheManager.getInstance().displayImage(
						videoCoverUrl, (ImageView) videoCoverView);
			}
			// Width and height arrive as strings; a value that fails to parse is ignored, and the
			// earlier size is kept.
			try {
				if (jsonObj.has("width")) {
					videoCoverWidth = Integer.valueOf(jsonObj.get("width")
							.getAsString().trim());
				}
				if (jsonObj.has("height")) {
					videoCoverHeight = Integer.valueOf(jsonObj.get("height")
							.getAsString().trim());
				}
			} catch (Exception ex) {
			}

			if (listener != null) {
				listener.onLinkLoaded();
			}
		}

		// Clearing the cover URL makes getVideoCoverUrl return an empty string after a failure.
		// The listener still fires, so callers waiting on isLoadingCover can go on.
		@Override
		public void onErrorResponse(ErrorData error) {
			fetchingCover = false;
			videoCoverUrl = "";

			if (listener != null)
				listener.onLinkLoaded();
			super.onErrorResponse(error);
		}
	};
}
