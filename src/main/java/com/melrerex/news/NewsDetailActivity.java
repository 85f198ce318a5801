/*
 * Shows one news item as the fixed first row of a pull-to-refresh list whose other rows are its
 * comments, with a comment box for posting new ones. Launch extras give either the whole news
 * object or only its id, plus an optional comment to jump to and a flag for scrolling to the
 * bottom. The header view loads the news, and only its successful onLoaded callback sets
 * isDetailViewSuccess, which gates both refresh and loadMore. refreshCallback replaces commentList
 * and commentData, while loadMoreCallback appends the page found through the stored next cursor.
 * Results from the people picker and the picture screens come back through onActivityResult into
 * the comment box.
 */
package com.melrerex.news;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.login.LoginActivity;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener,TitleBarView.OnTitleBarItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,CommentManager.GetCommentListCallback{

	private LZNews news;
	/**
	 * Id used when only "pid" is passed; initView makes it equal the id carried by news in both
	 * branches.
	 */
	private long newsId;
	/**
	 * -1 means no comment to jump to; checkIsNeedGoToCommentThenGo resets it after the first
	 * match, so later refreshes do not jump again.
	 */
	private long commentId = -1;
	/**
	 * Adapter position whose comment row gets a delayed click the next time it is bound; -1 means
	 * none.
	 */
	private int autoClickCommentIndex = -1;
	private List<LZComment> commentList;
	private NewsDetailAdapter newsDetailAdapter;
	private TitleBarView titleBarView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView newsDetailListView;
	private NewsDetailView newsDetailView;
	private CommentBoxView commentBoxView;
	private CommentData commentData;
	/**
	 * Set only when onLoaded gets a non-null news; until then refresh and loadMore send no
	 * request.
	 */
	private boolean isDetailViewSuccess = false;
	/**
	 * The one header row in front of the comments; subtracting it turns an adapter position into a
	 * commentList index.
	 */
	private final int DETAIL_VIEW_COUNT = 1;
	/**
	 * When true the target comment is only scrolled to, and its automatic click is cancelled.
	 */
	private Boolean justSelectIndex = false;
	/**
	 * Text length captured before each edit, so afterTextChanged can tell an insertion from a
	 * deletion.
	 */
	private int lenghtOfTextChange = 0;
	private boolean isNeedToBottom = false;
	private View autoClickCommentView;
	/**
	 * Runs 500 ms after getView queues message 0 and clicks the row view remembered in
	 * autoClickCommentView.
	 */
	private Handler autoCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (autoClickCommentView != null) {
				autoClickCommentView.performClick();
			}
		}
	};

	/**
	 * View type ids returned by the adapter; ListView requires them to lie between 0 and
	 * getViewTypeCount() - 1, so 0 and 1 fit the count of 2.
	 */
	public static enum ItemType {
		ORIGINAL(0),COMMENT(1);
		public int type;
		private ItemType(int type) {
			this.type = type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_view);

		if (getIntent() != null) {
			// A full "news" object wins over "pid"; with neither extra, newsId stays 0 and
			// initView builds an empty news with that id.
			if (getIntent().hasExtra("news"))
				news = (LZNews) getIntent().getSerializableExtra("news");
			else if (getIntent().hasExtra("pid"))
				newsId = getIntent().getLongExtra("pid", -1);

			if (getIntent().hasExtra("commentId"))
				commentId = getIntent().getLongExtra("commentId", -1);
			if (getIntent().hasExtra("justSelectIndex"))
				justSelectIndex = getIntent().getBooleanExtra("justSelectIndex", true);
			if (getIntent().hasExtra("isNeedToBottom"))
				isNeedToBottom = getIntent().getBooleanExtra("isNeedToBottom", false);
		}

		// initView must come first: it assigns the list views that initData uses, assigns
		// commentBoxView and makes news non-null before the lines below read them.
		initView();
		initData();

		commentBoxView.setVisibility(View.VISIBLE);
		// Same arguments the reply callback in getView uses to reset the box after a reply is
		// posted.
		commentBoxView.setCommentData(news.getId(), -1, null);
		commentBoxView.addCommentTextChangeListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lenghtOfTextChange = s.length();
			}
			@Override
			public void afterTextChanged(Editable s) {
				// a newly typed trailing "@" opens the people picker
				if(lenghtOfTextChange <= s.toString().length()){
					// Example: "ab" becomes "ab@": before length 2, after length 3, and the last
					// "@" sits at index 2 = 3 - 1, so request 1001 starts; deleting "ab@c" down to
					// "ab@" fails the length test (4 > 3) and opens nothing.
					if(s.toString().length()-1>=0 && s.toString().lastIndexOf("@") == s.toString().length()-1){
						Intent intent = new Intent(NewsDetailActivity.this,AtPeopleActivity.class);
						startActivityForResult(intent, 1001);
					}
				}
			}
        });

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		newsDetailView = null;
		ListView listView = pullToRefreshListView.getRefreshableView();

		// The list callbacks check pullToRefreshListView for null, so responses that arrive after
		// this point are skipped.
		pullToRefreshListView = null;
		newsDetailListView = null;
		System.gc();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle("详情");
		titleBarView.setOnItemClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_detail_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		// Restores the last refresh time stored under "news_detail"; refresh callbacks save it in
		// seconds.
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey("news_detail", 0);
		updateRefreshTime(lastUpdateTime);

		newsDetailListView = pullToRefreshListView.getRefreshableView();
		// A fling leaves the comment box: yan-text mode is toggled off through the same image
		// click the user would make, and the soft keyboard is hidden.
		newsDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_FLING){
					if(commentBoxView != null && commentBoxView.isYanTextMode()){
						commentBoxView.clickYanTextImageView();
					}
					hideKeyBoard();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
		newsDetailView = new NewsDetailView(this);
		newsDetailView.setCallback(new NewsDetailView.NewsDetailCallback() {
			@Override
			public void onLoaded(LZNews news) {
				if(null == news)
				{
					findViewById(R.id.ll_bar).setVisibility(View.GONE);
					return;
				}
				NewsDetailActivity.this.news = news;
				findViewById(R.id.ll_bar).setVisibility(View.VISIBLE);
				isDetailViewSuccess = true;
				refresh();
			}

			@Override
			public void onError(ErrorData errorData) {

			}
		});
		// Without a passed object, a placeholder news holding only the id is used and the bar
		// stays hidden until onLoaded; a passed object shows the bar at once.
		if (news == null) {
			findViewById(R.id.ll_bar).setVisibility(View.GONE);
			news = new LZNews();
			news.setId(newsId);
			newsDetailView.setUpData(newsId);
		} else {
			newsId = news.getId();
			findViewById(R.id.ll_bar).setVisibility(View.VISIBLE);
			newsDetailView.setUpData(news);
		}

		commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
		// A posted comment goes to the top of the list, and the header is reloaded by id so it
		// reflects the new comment.
		commentBoxView.setCallback(new CommentBoxView.CommentFinishCallback() {
			@Override
			public void finish(LZComment comment) {
				if (comment != null) {
					commentList.add(0, comment);
					newsDetailAdapter.notifyDataSetChanged();
					newsDetailView.setUpData(newsId);
					// a screen that asked for a comment first (the gallery's save) hears that one was made
					setResult(RESULT_OK);
				}
			}
		});

	}

	/**
	 * Zero or negative times change neither the label nor the stored value, so a first launch
	 * shows no last-updated time.
	 */
	private void updateRefreshTime(long lastUpdateTime) {
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey("news_detail", lastUpdateTime);
		}
	}

	private void initData() {
		newsDetailAdapter = new NewsDetailAdapter();
		newsDetailListView.setAdapter(newsDetailAdapter);
		// Shows the refreshing state at once; the comment request itself waits until the header's
		// onLoaded opens the gate.
		pullToRefreshListView.setRefreshing();
	}

	private void refresh() {
		if (isDetailViewSuccess == true) {
			// First page: cursor "0" and up to 20 comments; refreshCallback replaces the whole
			// list.
			CommentManager.getInstance().getNewsComment(news.getId(), String.valueOf(0), 20, refreshCallback);
		}
	}

	private void loadMore() {
		if (isDetailViewSuccess == true) {
			// Pull-up is enabled only by changeListViewMode, which runs after a response has set
			// commentData, so the cursor is there whenever this runs from a pull.
			CommentManager.getInstance().getNewsComment(news.getId(), commentData.getNextCursor(), 20, loadMoreCallback);
		}
	}

	/**
	 * Position 0 is always the shared newsDetailView; position p > 0 shows commentList.get(p - 1).
	 */
	class NewsDetailAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? ItemType.ORIGINAL.type : ItemType.COMMENT.type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// The header counts even before comments arrive: a null list gives 1, three comments
			// give 4.
			return commentList == null ? 1 : commentList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position - DETAIL_VIEW_COUNT);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int itemType = getItemViewType(position);
			ViewHolder viewHolder;
			// Only new rows build a view and holder; the holder is kept as the view's tag so
			// recycled rows skip this step.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = createViewWithItemType(itemType);

				if (itemType == ItemType.ORIGINAL.type) {
					viewHolder.newsDetailView = (NewsDetailView) convertView;
				}
				else {
					viewHolder.commentItemView = (CommentItemView) convertView;
				}
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();

			// Callbacks are set on every bind because a recycled row may now show another
			// position; each closure keeps its own final position.
			if (itemType != ItemType.ORIGINAL.type) {
				// list positions are shifted by the news detail header
				viewHolder.commentItemView.setCallback(new CommentItemView.DeleteCommentCallback() {
					@Override
					public void onDelete(boolean isSuccess) {
						if (isSuccess) {
							// Example: a delete on row 3 removes commentList index 2, then the
							// header is reloaded by id.
							commentList.remove(position - DETAIL_VIEW_COUNT);
							newsDetailAdapter.notifyDataSetChanged();
							newsDetailView.setUpData(newsId);
						}
					}
				});
				 viewHolder.commentItemView.setLikeCallback(new CommentItemView.LikeCommentCallback() {
						@Override
						public void onLike(boolean isLike, int likeCount) {
							commentList.get(position - DETAIL_VIEW_COUNT).setLike(isLike);
							commentList.get(position - DETAIL_VIEW_COUNT).setLikeCount(likeCount);
							newsDetailAdapter.notifyDataSetChanged();
						}
					});
				// A reply to this comment is inserted at the top, then the comment box is cleared
				// and pointed back at the news itself.
				viewHolder.commentItemView.setUpData(commentList.get(position
						- DETAIL_VIEW_COUNT), news,
						new CommentBoxView.CommentFinishCallback() {

							@Override
							public void finish(LZComment comment) {
								commentList.add(0, comment);
								newsDetailAdapter.notifyDataSetChanged();
								newsDetailView.setUpData(newsId);
								commentBoxView.clearData();
								commentBoxView.setCommentData(newsId, -1, null);
								setResult(RESULT_OK);
							}
						});

				// When the target row is bound, its view is remembered and a click is queued;
				// resetting the index makes the click happen once.
				if (autoClickCommentIndex != -1
						&& autoClickCommentIndex == position) {
					autoClickCommentView = convertView;
					autoCommentHandler.sendEmptyMessageDelayed(0, 500);
					autoClickCommentIndex = -1;
				}

			}

			return convertView;
		}

		private View createViewWithItemType(int itemType) {
			// ListView hands back only convertViews of the same type, so type 0 always gets the
			// single header instance.
			return itemType == ItemType.ORIGINAL.type ? newsDetailView : new CommentItemView(NewsDetailActivity.this);
		}
	}

	/**
	 * Example: commentId 42 found at index 2 gives autoClickCommentIndex 3, and setSelection
	 * receives 4.
	 */
	private void checkIsNeedGoToCommentThenGo() {
		if (commentId == -1 || commentList == null)
			return;
		for (int i = 0; i < commentList.size(); i++) {
			if (commentList.get(i).getId() == commentId) {
				autoClickCommentIndex = i + DETAIL_VIEW_COUNT;
				newsDetailListView.setSelection(autoClickCommentIndex + 1);
				commentId = -1;
				if (justSelectIndex)
					autoClickCommentIndex = -1;
				return;
			}
		}
	}

	/**
	 * The flag is not cleared here, so every successful refresh scrolls to the last row and
	 * toggles the keyboard; checkIsNeedToBottomForCommentItem is the method that clears it.
	 */
	private void checkIsNeedToBottom(){
		if(isNeedToBottom && commentList != null){
			newsDetailListView.setSelection(newsDetailAdapter.getCount()-1);
			showKeyBoard();
		}
	}

	/**
	 * Scrolls to the last row without touching the keyboard, and clears the flag so this happens
	 * once.
	 */
	public void checkIsNeedToBottomForCommentItem(){
		if(isNeedToBottom && commentList != null){
			newsDetailListView.setSelection(newsDetailAdapter.getCount()-1);
			isNeedToBottom = false;
		}
	}

	private void changeListViewMode() {
		// A missing cursor or "0" means there is no further page, so pull-up loading is switched off.
		// Any other cursor enables both directions.
		if (commentData.getNextCursor() == null || commentData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * Order matters: the adapter is notified before the jump checks, which read commentList and
	 * the updated row count.
	 */
	private CommentManager.GetCommentListCallback refreshCallback = new CommentManager.GetCommentListCallback() {
		@Override
		public void onResponse(CommentData response) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (response != null) {
					commentData = response;
					commentList = commentData.getComments();
					newsDetailAdapter.notifyDataSetChanged();
					updateRefreshTime(System.currentTimeMillis() / 1000);
					changeListViewMode();
					checkIsNeedGoToCommentThenGo();
					checkIsNeedToBottom();
				}
			}
		}
		@Override
		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				// Only the first error's code is checked; for 30001 the header is shown alone with
				// an empty list and pulling is switched off in both directions.
				if (error.getErrors().get(0).getCode() == 30001) {
					commentList = new ArrayList<>();
					newsDetailAdapter.notifyDataSetChanged();
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				Logger.getInstance().error(error);
			}
		}
	};

	class ViewHolder {
		NewsDetailView newsDetailView;
		CommentItemView commentItemView;
	}

	/**
	 * Appends the next page into commentData, moves its cursor forward and recomputes the mode, so
	 * the last page switches pull-up off.
	 */
	private CommentManager.GetCommentListCallback loadMoreCallback = new CommentManager.GetCommentListCallback() {
		@Override
		public void onResponse(CommentData response) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (response != null) {
					commentData.setNextCursor(response.getNextCursor());
					commentData.addComments(response.getComments());
					newsDetailAdapter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
		}
		@Override
		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				Logger.getInstance().error(error);
			}
		}
	};

	/**
	 * The activity's own GetCommentListCallback replaces the list like refreshCallback but skips
	 * the mode and jump checks; the requests in this file pass refreshCallback or loadMoreCallback
	 * instead.
	 */
	@Override
	public void onResponse(CommentData response) {
		if (response != null) {
			commentList = response.getComments();
			commentData = response;
			newsDetailAdapter.notifyDataSetChanged();
			updateRefreshTime(System.currentTimeMillis() / 1000);
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onErrorResponse(ErrorData error) {
		Logger.getInstance().verbose("data failed to load");
	}

	@Override
	public void onClick(View v) {
		// With no "access_token" preference, stored sign-in data is cleared and the login screen
		// is opened.
		if (AppSettings.loadStringPreferenceByKey("access_token", null) == null) {
			AppSettings.clearUserSigninInfo();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}


	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private void unLikeNews() {
		// On success the like flag and the tv_support selection are cleared before the count and
		// liker list are updated.
		NewsManager.getInstance().unlikeNews(news.getId(), new BaseManager.LikeOperationCallback() {
			@Override
			public void onResponse(int likeCount) {
				news.setLike(false);
				findViewById(R.id.tv_support).setSelected(false);
				updateNewsInfo(false, likeCount);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(errorData);
			}
		});
	}

	/**
	 * The count is set at once; the liker list waits for the logged-in user: unliking removes the
	 * first liker with the same id, liking appends the user, then the news is broadcast and the
	 * header is rebound.
	 */
	private void updateNewsInfo(final boolean like, int likeCount) {
		news.setLikeCount(likeCount);
		UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
			@Override
			public void onResponse(LZUser user) {
				if (!like) {
					for (LZUser lzUser : news.getRecentLikers()) {
						if (lzUser.getId() == user.getId()) {
							news.removeRecentLiker(lzUser);
							break;
						}
					}
				}
				else {
					news.addRecentLiker(user);
				}
				sendLikeBroadcast(news);
				newsDetailView.setUpData(news);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(errorData);
			}
		});
	}

	/**
	 * Sends the changed news under the "post_like_change" action with the "news" extra.
	 */
	private void sendLikeBroadcast(LZNews news) {
		Intent intent = new Intent();
		intent.setAction("post_like_change");
		intent.putExtra("news", news);
		sendBroadcast(intent);
	}

	@Override
	public void onTitleBarItemClick(int index) {
		// Index 1 hides the soft input before finishing; index 2 opens the full comment screen for
		// this news id.
		switch (index) {
		case 1:
			CommentBoxView commentBoxView = (CommentBoxView)findViewById(R.id.commentBox);
			commentBoxView.hideSoftInput();
			finish();
			break;
		case 2:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("newsId", news.getId());
			startActivity(intent);
			break;
		}
	}

	/**
	 * When yan-text mode is on it is toggled through the image click, and the value returned is
	 * read after that toggle.
	 */
	public boolean getIsYanTextModeBeforeShowSoftInput(){
		if(commentBoxView != null){
			if(commentBoxView.isYanTextMode())
				commentBoxView.clickYanTextImageView();
			return commentBoxView.isYanTextMode();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While yan-text mode is on, any key press only hides that layout and is consumed here.
		if(commentBoxView.isYanTextMode()){
			commentBoxView.hideYanTextLayout();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token identifies this window; the title bar's is used.
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
	}

	/** Loads the picked or taken picture, shrinks it into tmp1.jpg and gives it to the comment box. */
	private void setCommentPicture(String picPath) {
		Bitmap mBitmap = ImageUtil.loadBitmap(NewsDetailActivity.this, picPath,720,403);
		if(mBitmap != null){
			ImageUtil.compressImage(mBitmap, 512);
			String targetFilePath = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
			ImageUtil.saveBitmap(targetFilePath, mBitmap);
			// A failed load leaves the box unchanged; tmp1.jpg is overwritten on every pick, so
			// only the latest picture is kept.
			commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(targetFilePath)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Only RESULT_OK results are read; cancelled picture requests instead undo the photo the
		 // box was waiting for.
		 if (resultCode == RESULT_OK) {
			 switch (requestCode) {
				case 1001:
					if(data != null){
						List<LZUser> atedPeople = (List<LZUser>)data.getSerializableExtra("atedPeople");
						StringBuilder stringBuilder = new StringBuilder();
						// Example: nicknames "a" and "b" with text "hi @" give "@a @b "; the
						// trailing "@" is dropped because each name brings its own, so the text
						// becomes "hi @a @b ".
						for(int i=0;i<atedPeople.size();i++){
							stringBuilder.append("@"+atedPeople.get(i).getNickName()+" ");
						}
						String theOleContentString = commentBoxView.getCommentEdittext().getText().toString();
						if(theOleContentString.length() > 0 && theOleContentString.lastIndexOf("@")==theOleContentString.length()-1){
							theOleContentString = theOleContentString.substring(0, theOleContentString.length()-1);
						}
						commentBoxView.getCommentEdittext().setText(theOleContentString+stringBuilder.toString());
						commentBoxView.getCommentEdittext().setSelection(commentBoxView.getCommentEdittext().getText().toString().length());
					}
					showKeyBoard();
		            break;
				case 4000:
					// output.png is loaded with rotation into the same bounds and attached only if
					// tmp1.jpg was saved and exists.
					File temp = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
					if(temp.exists()){
						Bitmap mBitmap = ImageUtil.loadBitmapRotate(this, temp.getAbsolutePath(), true, 720, 403);
						if(mBitmap != null){
							ImageUtil.compressImage(mBitmap, 512);
							String targetFilePath = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
							boolean isSaveSuccess = ImageUtil.saveBitmap(targetFilePath, mBitmap);
							if(isSaveSuccess){
								final File targetFile = new File(targetFilePath);
								if(targetFile.exists()){
									commentBoxView.setImageData(mBitmap,Uri.fromFile(targetFile));
								}
							}
						}
					}
					break;
				case 4001:
					if(data != null){
						final Uri originalUri = data.getData();
						final String[] proj = {"_data"};
						// The picked content URI is resolved to its "_data" file path with loader
						// id 0; destroying the loader after the first result makes the next pick's
						// initLoader build a new loader for the new URI instead of reusing the old
						// one.
						this.getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
							@Override
	                        public Loader<Cursor> onCreateLoader(int id, Bundle args){
								return new CursorLoader(NewsDetailActivity.this, originalUri, proj, null, null, null);
							}
							@Override
							public void onLoadFinished(Loader<Cursor> loader,Cursor cursor){
								if (cursor != null && cursor.moveToFirst()) {
									int column_index = cursor.getColumnIndexOrThrow("_data");
	
									final String picPath = cursor.getString(column_index);
									setCommentPicture(picPath);
								}
								Loader<Cursor> loader2 = getLoaderManager().getLoader(0);
								if(loader2 != null){
									getLoaderManager().destroyLoader(0);
								}
							}
							@Override
	                        public void onLoaderReset(Loader<Cursor> loader){
	                        }
						});
					}
					break;
				case 20001:
				case 20002:
					// The comment box's picker answers with its list of "file://" paths, the camera with "photoPath".
					if(data != null){
						String picPath = requestCode == 20002 ? data.getStringExtra("photoPath")
								: data.getStringArrayListExtra("alreadySelectPicturePaths").get(0).replace("file://", "");
						setCommentPicture(picPath);
					}
					break;
				default:
					break;
			}
		}else if(resultCode == RESULT_CANCELED){
			// Only the four picture request codes undo the pending photo; a cancelled people pick
			// changes nothing.
			if(requestCode == 4001 || requestCode == 4000 || requestCode == 20001 || requestCode == 20002){
				commentBoxView.cancelInsertPhoto();
			}
		}
	}
}
