/*
 * Runs a topic picking screen: it asks TopicManager for recommended categories, shows one
 * RecommendTopicItemView per category, and collects the topics the user toggles into
 * selectedTopics through topicSelectCallback. The finish button needs at least one topic. It then
 * sends a follow request for each selected topic and closes the screen one second later without
 * waiting for the replies. The back key is swallowed, so leaving goes through that button.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.util.GetXmlUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicActivity extends BaseActivity {
	ListView topicListView;
	List<LZCategoryWithTopics> categoriesWithTopics;
	List<LZTopicCategory> popCategories;
	CategoryAdapter adapter;
	private TitleBarView titleBar;
	TextView finishButton;
	boolean submitting = false;
	/**
	 * Holds each selected topic once, matched by id; only topicSelectCallback changes it.
	 */
	List<LZTopic> selectedTopics = new ArrayList<LZTopic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_topic_view);
		initView();
	}

	private void initView() {
		findViews();
		loadPopCategories();
	}

	private void findViews() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		topicListView = (ListView) findViewById(R.id.lv_recommend_topic);
		finishButton = (TextView) findViewById(R.id.tv_finish);

		titleBar.setTitle(getResources().getString(R.string.select_interest_topic));
		titleBar.setMode(TitleBarView.MODE_NONE);

		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the visible rows end one before the last row: with 10 rows, first 6
				// and 3 visible gives 9, so the categories are requested again and the whole list
				// is replaced on success.
				if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
					TopicManager.getInstance().loadRecommendCategories(managerCallback);
				}
			}
		});
		adapter = new CategoryAdapter();
		topicListView.setAdapter(adapter);

		finishButton.setOnClickListener(finishClickListener);
	}

	private void loadPopCategories() {
		// Reads the popular categories locally, then starts the network load that fills the list.
		popCategories = GetXmlUtil.getPopCategory(this);
		TopicManager.getInstance().loadRecommendCategories(managerCallback);
	}

	private TopicManager.Callback managerCallback = new TopicManager.Callback() {

		@Override
		public void onSuccess(List<LZCategoryWithTopics> objects) {
			// Replaces the list outright rather than appending, then redraws the rows.
			categoriesWithTopics = objects;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(String errorMessage) {
			UIHelper.showToast(RecommendTopicActivity.this, errorMessage);
			// Shows the error text as a toast and hides the loading indicator.
			showLoading(false);
		}

		@Override
		public void onFinished() {
			showLoading(false);
		}

		@Override
		public void onCancel(String result) {
			// A cancelled load is handed to reLoadAfterMemory.
			reLoadAfterMemory();
		}

	};
	
	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows until the first successful load, since the list starts null.
			return categoriesWithTopics == null ? 0 : categoriesWithTopics.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached by position only, so items and ids are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null) {
				// Rows are recycled: a reused view is rebound with the category at its new
				// position, so the item view has to reset every field it shows.
				view = new RecommendTopicItemView(RecommendTopicActivity.this);
			} else {
				view = convertView;
			}

			((RecommendTopicItemView) view).bind(categoriesWithTopics.get(position), submitting, topicSelectCallback);

			return view;
		}
	}

	private TopicListItemView.OnTopicSelectCallback topicSelectCallback = new TopicListItemView.OnTopicSelectCallback() {

		@Override
		public void onSelect(boolean succeed, boolean beSelected, LZTopic topic) {
			// Only successful toggles change the selection. Topics are matched by id, as a
			// reload brings new topic objects.
			if (succeed) {
				for (int i = selectedTopics.size() - 1; i >= 0; i--) {
					if (selectedTopics.get(i).getId() == topic.getId()) {
						selectedTopics.remove(i);
					}
				}
				if (beSelected) {
					selectedTopics.add(topic);
				}
			}
		}
	};

	private View.OnClickListener finishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty selection only shows a message dialog and leaves the screen open.
			if (selectedTopics.size() == 0) {
				AlertDialogHelper dialog = new AlertDialogHelper(
						RecommendTopicActivity.this, 
						getResources().getString(R.string.app_name), 
						getResources().getString(R.string.at_least_select_one), 
						2, 
						null);

				dialog.setPositiveButtonText(getResources().getString(R.string.ok));
				dialog.show();
			} else {
				showLoading(true);
				for (int i = 0; i < selectedTopics.size(); i++) {
					// Each follow request is sent with a null callback, so its success or failure
					// is not seen here.
					TopicManager.getInstance().followTopic(selectedTopics.get(i).getId(), null);
				}
				
				// The screen closes one second after sending, whether or not the requests have
				// finished.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}
	};
	@Override
	public void finish() {
		super.finish();
		// Hides the loading indicator shown by the finish button once the activity closes.
		showLoading(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key keeps the user on this screen until a selection is finished.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	protected void clearMemory() {

	}


}
