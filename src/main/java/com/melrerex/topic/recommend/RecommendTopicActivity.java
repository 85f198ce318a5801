/*
 * Lists recommended topic categories, each with up to three topics, lets the user tick topics, and
 * follows every ticked topic when the finish button is tapped. On start it reads the local
 * category list from GetXmlUtil and requests the recommendations. Each returned category is
 * matched to a local category by name, which supplies its icon and description. Ticks arrive
 * through topicSelectCallback and are counted on the finish button. isBusy tracks scrolling and is
 * passed to rows, and the back key is swallowed so the finish button is the way out.
 */
package com.melrerex.topic.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.view.TitleBarView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.topic.TopicListItemView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.GetXmlUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 推荐话题界面
 */
public class RecommendTopicActivity extends BaseActivity {
  /**
   * %1$s receives the selection count, so two ticked topics show 完成(2).
   */
  private static final String FINISH_TEXT_FORMAT_BASE = "完成(%1$s)";

  private TitleBarView titleBarView;
  private ListView listView;
  private RecommendTopicAdapter adapter;
  private LZCategoryWithTopics[] categoryWithTopics;
  private List<LZCategoryWithTopics> categoryWithTopicsList;
  /**
   * True while the list is touched or flung. Rows receive it on bind, and the adapter is refreshed
   * once scrolling settles.
   */
  private boolean isBusy = false;
  private TextView finishTextView;
  /**
   * Holds the ticked topics. onSelect removes a topic before adding it, so no topic appears twice.
   */
  private List<LZTopic> selectTopics = new ArrayList<>();
  /**
   * Local category data, used to attach an icon and description to each recommended category by
   * name.
   */
  private List<LZTopicCategory> categories;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recommend_topic_view);
    init();
  }

  private void init() {
    initViews();
    initData();
  }

  private void initViews() {
    titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
    listView = (ListView) findViewById(R.id.lv_recommend_topic);
    finishTextView = (TextView) findViewById(R.id.tv_finish);
    titleBarView.setTitle(getResources().getString(R.string.select_interest_topic));
    titleBarView.setMode(3);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
          case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            isBusy = true;
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            isBusy = true;
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            isBusy = false;
            // Rows are rebound 60 ms after scrolling stops, unless a new scroll has set isBusy
            // again in the meantime.
            listView.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (adapter != null) {
                  if (!isBusy) {
                    adapter.notifyDataSetChanged();
                  }
                }
              }
            }, 60);
            break;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
    adapter = new RecommendTopicAdapter();
    listView.setAdapter(adapter);
    finishTextView.setOnClickListener(followClickListener);
  }

  private TopicManager.RecommendCallback refreshCallback = new TopicManager.RecommendCallback() {

    @Override
    public void onResponse(LZCategoryWithTopics[] categoryWithTopics) {
      // A null array only shows a toast, and the previous list stays on screen.
      if (categoryWithTopics == null) {
        UIHelper.ToastBadMessage(getResources().getString(R.string.data_empty));
      } else {
        if (categoryWithTopicsList != null) {
          categoryWithTopicsList.clear();
          categoryWithTopicsList = null;
        }
        // Arrays.asList wraps the returned array directly, and the adapter reads from this list.
        categoryWithTopicsList = Arrays.asList(categoryWithTopics);
        if (categories != null) {
          // Each recommended category takes the first local category with the same name. Empty or
          // unmatched names get no category here.
          for (int i = 0; i < categoryWithTopicsList.size(); i++) {
            String category = categoryWithTopicsList.get(i).getName();
            if (!TextUtils.isEmpty(category)) {
              for (int j = 0; j < categories.size(); j++) {
                if (category.equals(categories.get(j).getName())) {
                  categoryWithTopicsList.get(i).setCategory(categories.get(j));
                  break;
                }
              }
            }
          }
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onErrorResponse(ErrorData errorData) {
      // Only the first error is shown, and the list keeps whatever it already displayed.
      UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
    }
  };

  private void initData() {
    categories = GetXmlUtil.getPopCategory(this);
    TopicManager.getInstance().getRecommendTopics(refreshCallback);
  }

  private class RecommendTopicAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Stays zero until the first successful reply.
      return categoryWithTopicsList == null ? 0 : categoryWithTopicsList.size();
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
        convertView = new RecommendTopicItemView(RecommendTopicActivity.this);
      }
      ((RecommendTopicItemView) convertView).setCategoryWithTopics(categoryWithTopicsList.get(position), isBusy, topicSelectCallback);
      return convertView;
    }
  }

  private TopicListItemView.TopicSelectCallback topicSelectCallback = new TopicListItemView.TopicSelectCallback() {
    @Override
    public void onSelect(boolean isSelect, LZTopic topic) {
      // Removing first keeps each topic at most once. For example, ticking A twice and then
      // unticking it leaves no A in the list.
      selectTopics.remove(topic);
      if (isSelect) {
        selectTopics.add(topic);
      }
      // 刷新完成按钮状态
      if (selectTopics.size() > 0) {
        finishTextView.setText(String.format(FINISH_TEXT_FORMAT_BASE, String.valueOf(selectTopics.size())));
      } else {
        finishTextView.setText(getResources().getString(R.string.done));
      }
    }
  };

  private View.OnClickListener followClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With nothing ticked, a dialog asks for at least one topic and nothing is followed.
      if (selectTopics.size() == 0) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(RecommendTopicActivity.this, getResources().getString(R.string.app_name),
            getResources().getString(R.string.at_least_select_one), 2, null);
        alertDialogHelper.setConfirmText(getResources().getString(R.string.ok));
        alertDialogHelper.show();
      } else {
        showOrDimissDialogInBase(true);
        // One follow request is sent per topic with no callback, so their results are not waited
        // for. After a fixed 1000 ms the follow-list refresh broadcast goes out and the screen
        // closes.
        for (int i = 0; i < selectTopics.size(); i++) {
          TopicManager.getInstance().followTopic(selectTopics.get(i).getId(), null);
        }
        v.postDelayed(new Runnable() {
          @Override
          public void run() {
            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(RecommendTopicActivity.this);
            finish();
          }
        }, 1000);
      }
    }
  };

  @Override
  public void finish() {
    super.finish();
    // The base dialog shown while following is dismissed whenever the screen finishes.
    showOrDimissDialogInBase(false);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 屏蔽返回键
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Because the key is consumed here, the screen closes only through the finish button's path.
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void clearMemory() {

  }

  @Override
  protected void reLoadAfterMemory() {

  }
}
