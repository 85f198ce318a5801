package com.melrerex.topic;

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

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.view.LZProgressDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出手机好友所在的次元
 * 
 */
public class ListTopicByPhoneActivity extends BaseActivity {

	PullToRefreshListView topicListView;
	private ListView listView;

	/** 无内容背景图 */
	private ImageView noContentImage;
	/** 去探索按钮 */
	private TextView exploreButton;
	
	LinearLayout noContentLayout, noContentBottomLayout;

	LZProgressDialog progressDialog;

	private StringBuilder phoneNumbers;
	
	/** 次元列表适配器 */
	TopicListAdapter topicAdapter;
	
	/** 数据 */
	List<LZTopic> topics = new ArrayList<LZTopic>();
	/** 通讯录好友 */
	private List<ContactInfo> phoneContacts = new ArrayList<ContactInfo>();
	
	TopicData topicData;

	private TopicManager.TopicCallback phoneTopicListener = new TopicManager.TopicCallback() {
		@Override
		public void onCallback(List<LZTopic> result) {
			// A null or empty result keeps the previous topics. The empty state is refreshed
			// either way.
			if (result != null && result.size() > 0) {
				topics.clear();
				topics.addAll(result);
				topicAdapter.notifyDataSetChanged();
			}
			refreshEmptyState();
			progressDialog.dismiss();
		}

		@Override
		public void onError(String resultMsg, int errorCode) {
			progressDialog.dismiss();
		}
	};

	/**
	 * No-op listener, so the empty-state image load needs no callbacks.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

	};

	/** 次元列表适配器 */
	class TopicListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics == null ? 0 : topics.size();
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
				convertView = new SocialTopicItemView(ListTopicByPhoneActivity.this);
			}
			((SocialTopicItemView) convertView).setTopic(topics.get(position), position);
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_topic_by_phone_view);
		init();
	}

	private void init() {
		initViews();
		loadTopicsByPhone();
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);

		setTitleText("好友入驻次元");
		setTitleBarMode(1);
		
		exploreButton = (TextView) findViewById(R.id.tv_explore);
		
		topicListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = topicListView.getRefreshableView();

		noContentImage = (ImageView) findViewById(R.id.iv_no_content);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		noContentBottomLayout = (LinearLayout) findViewById(R.id.ll_no_content_bottom);

		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) noContentBottomLayout
				.getLayoutParams();
		// The bottom part of the empty state takes 45% of the screen height, e.g. 864 px on a 1920
		// px screen.
		params.height = (int) (Define.screenHeight * 0.45f);
		noContentBottomLayout.setLayoutParams(params);
		
		topicAdapter = new TopicListAdapter();
		listView.setAdapter(topicAdapter);

		exploreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes this screen and broadcasts a request to select the explore fragment.
				finish();
				BroadCastUtil.selectExploreFragment(ListTopicByPhoneActivity.this);
			}
		});
	}

	/**
	 * Creates a fresh task on each call, because an AsyncTask instance can only be executed once.
	 */
	private void loadTopicsByPhone() {
		new PhoneCollectTask().execute();
	}
	
	/** 刷新列表空状态 */
	protected void refreshEmptyState() {
		// With topics present, the empty layout is hidden and the placeholder image is cleared.
		if (topics != null && topics.size() != 0) {
			noContentLayout.setVisibility(View.GONE);

			ImageCacheManager.getInstance().displayImage(null, noContentImage, R.drawable.hui, R.drawable.hui, R.drawable.hui);
			noContentImage.setImageBitmap(null);
		} else {
			ImageCacheManager.getInstance().displayImage("drawable://2130837743", noContentImage, R.drawable.hui, R.drawable.hui, R.drawable.hui, imageLoadingListener);
		}
	}

	private class PhoneCollectTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * The progress dialog opens before the phonebook read starts.
		 */
		@Override
		protected void onPreExecute() {
			showProgressDialog(progressDialog, true);
			super.onPreExecute();
		}

		/**
		 * Reads the phonebook off the main thread and joins the numbers with ",". Contacts without
		 * a number are skipped.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			phoneContacts = ContactUtil.getPhone(ListTopicByPhoneActivity.this);
			phoneNumbers = new StringBuilder();

			for (int i = 0; i < phoneContacts.size(); i++) {
				if (!TextUtils.isEmpty(phoneContacts.get(i).getPhoneNumber())) {
					if (phoneNumbers.length() > 0) {
						phoneNumbers.append(",");
					}
					phoneNumbers.append(phoneContacts.get(i).getPhoneNumber());
				}
			}
			return null;
		}
		
		/**
		 * The request goes out on the main thread once all numbers are joined. phoneNumbers is
		 * read only after doInBackground has finished.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			TopicManager.getInstance().getTopicsByPhone(phoneNumbers.toString(), phoneTopicListener);
		}
		
	}

	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		
	}
}
