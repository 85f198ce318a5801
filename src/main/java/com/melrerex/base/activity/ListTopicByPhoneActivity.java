/*
 * Shows the topics linked to the device's contacts. On creation a background task reads the
 * phone's contacts and joins their non-empty numbers into one comma-separated string, which is
 * passed to TopicManager.findTopicsByPhone. The response callback replaces the topics list that
 * TopicAdapter renders as SocialTopicItemView rows, then decides whether to reveal the empty-state
 * area. The progress dialog is shown in GetContactTask.onPreExecute and dismissed in both callback
 * branches. Pull gestures are disabled, so the list loads only through refresh() from init().
 */
package com.melrerex.base.activity;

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
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.ContactUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.SocialTopicItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ListTopicByPhoneActivity extends BaseActivity {

	//UI
	private ListView topicListView;
	private PullToRefreshListView pullToRefreshListView;
	private LZProgressDialog progressDialog;
	private TextView exploreTextView;
	
	private ImageView noContentImageView;
	private LinearLayout noContentLinearLayout, noContentBottomLinearLayout;
	private TopicAdapter topicAdapter;
	
	//data
	private TopicData topicData;
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	/**
	 * Built in doInBackground on a worker thread and read in onPostExecute on the main thread; it
	 * stays null until the contact task has run.
	 */
	private StringBuilder phoneStringBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topic_by_phone_view);
		init();
	}
	
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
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
		// DISABLED turns off the pull gestures, so refresh() called from init() is the only way
		// this screen loads.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		topicListView = pullToRefreshListView.getRefreshableView();
		noContentImageView = (ImageView) findViewById(R.id.iv_no_content);
		noContentLinearLayout = (LinearLayout)findViewById(R.id.ll_no_content);
		noContentBottomLinearLayout = (LinearLayout) findViewById(R.id.ll_no_content_bottom);
		//设置底部区域的高度为屏幕高度的45%
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) noContentBottomLinearLayout.getLayoutParams();
		// For example, on a 1920-pixel-tall screen the bottom area becomes (int)(1920 * 0.45f) =
		// 864 pixels.
		params.height = (int) (UIHelper.getScreenHeightPix(this) * 0.45f);
		noContentBottomLinearLayout.setLayoutParams(params);
		topicAdapter = new TopicAdapter();
		topicListView.setAdapter(topicAdapter);
		
		exploreTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity finishes first and then sends the explore-fragment broadcast, using
				// itself as the context.
				ListTopicByPhoneActivity.this.finish();
				BroadCastUtil.selectExploreFragment(ListTopicByPhoneActivity.this);
			}
		});
	}
	
	private void refresh() {
		new GetContactTask().execute();
	}
	
	private TopicManager.TopicDataCallback refreshHandle = new TopicManager.TopicDataCallback() {
		
		@Override
		public void onResponse(TopicData data) {
			// A callback that arrives while the list view is unset returns at once, leaving the
			// dialog and the list untouched.
			if (pullToRefreshListView == null) return;
			showOrDimissDialogInBase(progressDialog, false);
			pullToRefreshListView.onRefreshComplete();
			// A null response keeps the previous topics but still runs the empty-view check below.
			if (null != data) {
				topicData = data;
				topics = data.getTopicList();
				topicAdapter.notifyDataSetChanged();
			}
			checkIsNeedShowEmptyView();
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView == null) return;
			showOrDimissDialogInBase(progressDialog, false);
			pullToRefreshListView.onRefreshComplete();
			// Errors leave topics as they were and skip checkIsNeedShowEmptyView, so the
			// empty-state area keeps whatever visibility it had.
			UIHelper.ToastBadMessage(R.string.getinfo_fail);
		}
	};
	
	protected void checkIsNeedShowEmptyView() {
		// A non-empty list hides the empty area. A null or empty list only starts the empty-state
		// image load, and the area becomes visible later, in showNocontentImageLoadingListener,
		// once that load succeeds.
		if (null != topics && topics.size() != 0) {
			noContentLinearLayout.setVisibility(View.GONE);
			ImageCacheManager.getInstance().getImage(null, noContentImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
			noContentImageView.setImageBitmap(null);
		} else {
			ImageCacheManager.getInstance().getImage(
					"drawable://2131231466", 
					noContentImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui, showNocontentImageLoadingListener);
		}
	}
	
	private RequestListener<String, Bitmap> showNocontentImageLoadingListener = new RequestListener<String, Bitmap>() {
		@Override
		public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
				boolean isFirstResource) {
			// The empty area is revealed only here, so a failed image load keeps it hidden.
			// Returning false in both methods lets the image library continue with its default
			// handling.
			noContentLinearLayout.setVisibility(View.VISIBLE);
			return false;
		}

		@Override
		public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
			return false;
		}
	};
	
	private class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null topics field, which the assignment from data.getTopicList() in
			// the callback could produce.
			if (null == topics) return 0;
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a new SocialTopicItemView is created only when no convertView
				// is offered, and every row is rebound with setTopic.
				convertView = new SocialTopicItemView(ListTopicByPhoneActivity.this);
			}
			((SocialTopicItemView)convertView).setTopic(topics.get(position),position);
			return convertView;
		}
	}
	
	/**
	 * 获取通讯录task
	 */
	private class GetContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog appears on the main thread before the contact read starts, and either
			// TopicManager callback later dismisses it.
			showOrDimissDialogInBase(progressDialog, true);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and replaces contactInfos with ContactUtil's result before
			// the numbers are joined.
			contactInfos = ContactUtil.getPhone(ListTopicByPhoneActivity.this);
			phoneStringBuilder = new StringBuilder();
			for(int i = 0; i < contactInfos.size(); i++) {
				// A comma goes before each non-empty number except the first one appended. For
				// example, "138", "", "139" gives "138,139".
				if (!TextUtils.isEmpty(contactInfos.get(i).getPhoneNumber())) {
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
			// Back on the main thread, the joined numbers are sent to the server. When no contact
			// has a number, the string sent is empty.
			TopicManager.getInstance().findTopicsByPhone(phoneStringBuilder.toString(), refreshHandle);
		}
	}
}
