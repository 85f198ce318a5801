/*
 * Action bar under a news item with like, repost, share and a comment count that opens the detail
 * screen. setData must run before any tap, because onClick reads the stored news and calls the
 * stored callbacks. Every button goes through one onClick, which does nothing for a news without a
 * user and sends the user to sign in when no access token is stored. A like toggle updates the
 * news model, the button and both like callbacks at once, while the network request runs on its
 * own and only logs errors.
 */
package com.melrerex.news;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanSharePopupHelper;
import com.melrerex.logger.Logger;
import com.melrerex.login.LoginActivity;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.umeng.analytics.MobclickAgent;

public class NewsItemFooterView extends LinearLayout implements View.OnClickListener {

    private LZNews news;

    private Context context;

    private TextView supportTextView;
    private TextView moreTextView;

    /**
     * May be null; deleteNews checks it before use, and it is also handed to the share popup.
     */
    private DeleteNewsCallback deleteNewsCallback;
    /**
     * Called without a null check when the like button is tapped, so it must be set by then.
     */
    private LikeNewsCallback likeNewsCallback;
    /**
     * Also called without a null check on a like tap; it receives only the new state, not the
     * count.
     */
    private LikeNewsImmediatelyCallback likeNewsImmediatelyCallback;

    public NewsItemFooterView(Context context) {
        this(context, null);
    }

    public NewsItemFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.news_item_footer_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        supportTextView = (TextView) findViewById(R.id.tv_support);
        moreTextView = (TextView) findViewById(R.id.tv_more);

        findViewById(R.id.ll_support).setOnClickListener(this);
        findViewById(R.id.ll_repost).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);

    }

    /**
     * The like button's selected state mirrors isLike, and the more label shows the comment count.
     */
    public void setData(LZNews news, DeleteNewsCallback callback, LikeNewsCallback likeNewsCallback, LikeNewsImmediatelyCallback likeNewsImmediatelyCallback) {
        this.news = news;
        this.deleteNewsCallback = callback;
        this.likeNewsCallback = likeNewsCallback;
        this.likeNewsImmediatelyCallback = likeNewsImmediatelyCallback;
        supportTextView.setSelected(news.isLike());
        moreTextView.setText(String.valueOf(news.getCommentsCount()));
    }

    @Override
    public void onClick(View v) {
        // With no user on the news, every tap is ignored, including sign-in.
        if (news.getUser() != null)
            if (AppSettings.loadStringPreferenceByKey("access_token", null) == null) {
                AppSettings.clearUserSigninInfo();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                switch (v.getId()) {
                    case R.id.ll_share:
                        CiyuanSharePopupHelper popupHelper = new CiyuanSharePopupHelper(context,deleteNewsCallback);
                        popupHelper.setNews(news);
                        // The popup is anchored to the root of the activity's content view, so the
                        // context must be an Activity or the cast fails.
                        popupHelper.showSharePopup(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content).getRootView());
                        break;
                    case R.id.ll_repost:
                        Intent repostIntent = new Intent(context, RepostNewsActivity.class);
                        repostIntent.putExtra("repostNews", news);
                        context.startActivity(repostIntent);
                        break;
                    case R.id.ll_support:
                        // The model is toggled without waiting for the server: a liked news with 5
                        // likes becomes unliked with 4, and both callbacks get the new state right
                        // away.
                        if (news.isLike()) {
                            unLikeNews();
                            supportTextView.setSelected(false);
                            int count = news.getLikeCount() - 1;
                            news.setLike(false);
                            news.setLikeCount(count);
                            likeNewsCallback.onLike(false, count);
                            likeNewsImmediatelyCallback.onLikeImmediatelyCall(false);
                        } else {
                            likeNews();
                            supportTextView.setSelected(true);
                            int count = news.getLikeCount() + 1;
                            news.setLike(true);
                            news.setLikeCount(count);
                            likeNewsCallback.onLike(true, count);
                            likeNewsImmediatelyCallback.onLikeImmediatelyCall(true);
                        }
                        break;

                    // Opens detail with isNeedToBottom set so the screen opens at the bottom, near
                    // the comments.
                    case R.id.ll_more:
                        if (news.getUser() != null) {
                            MobclickAgent.onEvent(context, "readpost");
                            Intent intentTodetail = new Intent(context, NewsDetailActivity.class);
                            intentTodetail.putExtra("pid", news.getId());
                            intentTodetail.putExtra("isNeedToBottom", true);
                            context.startActivity(intentTodetail);
                        }
                        break;
                }
            }
    }


    /**
     * Forwards the server's success flag to deleteNewsCallback when one is set; errors are only
     * logged.
     */
    private void deleteNews() {
        NewsManager.getInstance().deleteNews(news.getId(), new BaseManager.OperationCallback() {

            @Override
            public void onResponse(boolean isSuccess) {
                if (deleteNewsCallback != null) {
                    deleteNewsCallback.onDelete(isSuccess);
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                Logger.getInstance().error(errorData);
            }

        });
    }

    /**
     * Records a "like" analytics event before sending the request; the count returned by the
     * server is not used.
     */
    private void likeNews() {
        MobclickAgent.onEvent(context, "like");
        NewsManager.getInstance().likeNews(news.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int likeCount) {
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                Logger.getInstance().error(errorData);
            }

        });
    }

    private void unLikeNews() {
        NewsManager.getInstance().unlikeNews(news.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int likeCount) {
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                Logger.getInstance().error(errorData);
            }

        });
    }

    /**
     * Receives whether the delete request succeeded.
     */
    public interface DeleteNewsCallback {
        public void onDelete(boolean deleted);
    }

    /**
     * Receives the new like state and the locally computed like count.
     */
    public interface LikeNewsCallback {
        public void onLike(boolean likeOrUnLike, int likeCount);
    }

    /**
     * Receives only the new like state, fired right after LikeNewsCallback.
     */
    public interface LikeNewsImmediatelyCallback {
        public void onLikeImmediatelyCall(boolean likeOrUnLike);
    }

}
