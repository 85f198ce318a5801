/*
 * Finds topics linked to the phone's contacts: it reads contact numbers off the main thread, joins
 * the non-empty ones with commas and sends them to TopicManager.getTopicListByPhones. Pull
 * gestures are disabled and the list loads once at creation, with a progress dialog shown from
 * before the contact read until the response or error arrives. After a successful response
 * checkIsNeedShowEmptyView either loads the no-content image and reveals the empty layout once it
 * is ready, or hides that layout and clears the image. The explore link closes this screen and
 * broadcasts a request to select the explore fragment.
 */
package com.melrerex.topic.list;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手机次元
 */
public class ListTopicByPhoneActivity extends BaseActivity {

	private PullToRefreshListView pullToRefreshListView;
	private ListView topicListView;
	private TopicAdapter topicAdapter;
	private TopicData topicData;
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	/**
	 * Filled in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
	 * doInBackground returns, so the string is complete when read.
	 */
	private StringBuilder phoneStringBuilder;
	private LZProgressDialog progressDialog;
	private TextView exploreTextView;
	private ImageView noContentImageView;
	private LinearLayout noContentLinearLayout, noContentBottomLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topic_by_phone_view);
		init();
	}
	
	private void init() {
		initViews();
		refresh();
	}
	
	
	private void initViews() {
		progressDialog = new LZProgressDialog(this);
		setTitle("好友入驻次元");
		setTitleMode(1);
		exploreTextView = (TextView) findViewById(R.id.tv_explore);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		// With pull gestures disabled, data is loaded only by the refresh call in init.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		topicListView = pullToRefreshListView.getRefreshableView();
		noContentImageView = (ImageView) findViewById(R.id.iv_no_content);
		noContentLinearLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		noContentBottomLinearLayout = (LinearLayout) findViewById(R.id.ll_no_content_bottom);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noContentBottomLinearLayout
				.getLayoutParams();
		// The empty view's bottom part takes 45% of the screen height, e.g. a 1920 px screen gives
		// 864 px.
		params.height = (int) (UIHelper.getScreenHeightPix(this) * 0.45f);
		noContentBottomLinearLayout.setLayoutParams(params);
		topicAdapter = new TopicAdapter();
		topicListView.setAdapter(topicAdapter);
		
		exploreTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves this screen and asks, by broadcast, for the explore fragment to be
				// selected.
				ListTopicByPhoneActivity.this.finish();
				BroadCastUtil.selectExploreFragment(ListTopicByPhoneActivity.this);
			}
		});
	}
	
	private void refresh() {
		// A fresh task each time, because an AsyncTask instance can be executed only once.
		new GetContactTask().execute();
	}
	
	private class GetContactTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before contacts are read; the dialog is dismissed only in
			// refreshHandle.
			showOrDimissDialogInBase(progressDialog, true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread, keeping the contact read off the UI thread.
			contactInfos = ContactUtil.getPhone(ListTopicByPhoneActivity.this);
			phoneStringBuilder = new StringBuilder();
			for (int i = 0; i < contactInfos.size(); i++) {
				if (!TextUtils.isEmpty(contactInfos.get(i).getPhoneNumber())) {
					// A comma goes before each non-empty number except the first one appended,
					// e.g. ["111", "", "222"] gives "111,222". No contacts gives "".
					if (phoneStringBuilder.length() > 0) {
						phoneStringBuilder.append(",");
					}
					phoneStringBuilder.append(contactInfos.get(i).getPhoneNumber());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread once the numbers are joined, so the request starts only
			// after the whole contact list is read.
			TopicManager.getInstance().getTopicListByPhones(phoneStringBuilder.toString(), refreshHandle);
		}
		
	}
	
	private TopicManager.TopicDataCallback refreshHandle = new TopicManager.TopicDataCallback() {
		
		@Override
		public void onResponse(TopicData topicData) {
			if(pullToRefreshListView != null){
				// Both the success and error paths dismiss the dialog opened in onPreExecute.
				showOrDimissDialogInBase(progressDialog, false);
				pullToRefreshListView.onRefreshComplete();
				if(topicData != null){
					ListTopicByPhoneActivity.this.topicData = topicData;
					topics = topicData.getTopicList();
					topicAdapter.notifyDataSetChanged();
				}
				// Runs even for a null response, in which case topics keeps its earlier value.
				checkIsNeedShowEmptyView();
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(pullToRefreshListView != null){
				showOrDimissDialogInBase(progressDialog, false);
				pullToRefreshListView.onRefreshComplete();
				// On error the empty view is not rechecked.
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}
	};
	
	private class TopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a response whose topic list is null.
			return topics==null?0:topics.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=new SocialTopicItemView(ListTopicByPhoneActivity.this);
			}
			((SocialTopicItemView)convertView).setTopic(topics.get(position), position);
			return convertView;
		}
	}

	/**
	 * 检测是否需要展示空白视图
	 */
	protected void checkIsNeedShowEmptyView () {
		// Empty case: the image loads with a listener, and the empty layout becomes visible only
		// in that listener's onResourceReady, so it appears once the image is ready.
		if (topics == null || topics.size() == 0) {
			ImageLoader.getInstance().displayImageWithListener("drawable://2131231425", noContentImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui, showNocontentImageLoadingListener);
		} else {
			// Non-empty case: hides the empty layout, passes null to the loader for the image
			// view, then clears its bitmap directly.
			noContentLinearLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(null, noContentImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
			noContentImageView.setImageBitmap(null);
		}
	}
	
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	private RequestListener<String, Bitmap> showNocontentImageLoadingListener = new RequestListener<String, Bitmap>() {

		@Override
		public boolean onException(Exception paramGlideException, String paramString,
				Target<Bitmap> targetListener, boolean paramBoolean) {
			// Returning false leaves failure handling to Glide; nothing here makes the empty
			// layout visible on failure.
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap bitmap, String url, Target<Bitmap> target,
				boolean isFromMemoryCache, boolean isFirstResource) {
			
			noContentLinearLayout.setVisibility(View.VISIBLE);
			// Returning false lets Glide still set the bitmap on the image view.
			return false;
		}
	};
	
	
}
