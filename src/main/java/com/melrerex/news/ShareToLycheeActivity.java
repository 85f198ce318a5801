/*
 * Lets the user add a comment and repost a news item, shown as a card with the title, description
 * and cover taken from the starting intent. initView reads the extras "title", "content", "newsId"
 * and "file" to fill the card and keeps the id for sending. The left title bar button closes with
 * RESULT_OK. The right button sends the typed text through NewsManager.createPost, finishing with
 * RESULT_OK on success or showing a toast on failure, and both buttons hide the keyboard first.
 */
package com.melrerex.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class ShareToLycheeActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {
  
  private TitleBarView     titleBarView;
  private EditText         contentEditText;
  private TextView         titleTextView;
  private TextView         descTextView;
  private ImageView        coverImageView;
  /**
   * Id of the news being reposted, -1 when the intent has no "newsId" extra.
   */
  private long             repostId;
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_to_lychee_view);
    initView();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void initView() {
    titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
    titleBarView.setMode(TitleBarView.MODE_BOTH);
    titleBarView.setTitle(getResources().getString(R.string.share_to_lychee_news));
    titleBarView.setRightButtonText(getResources().getString(R.string.send));
    titleBarView.setOnItemClickListener(this);
    // Rounded background with 8 dp corners converted to pixels by Define.DENSITY; a density of 2
    // gives a 16 px radius.
    findViewById(R.id.ll_share_content).setBackgroundDrawable(ImageUtil.createRectRoundDrawable(getResources().getColor(R.color.topic_follower_bg),(int)(8*Define.DENSITY)));
    contentEditText = (EditText)findViewById(R.id.et_content);
    titleTextView = (TextView)findViewById(R.id.tv_title);
    descTextView = (TextView)findViewById(R.id.tv_desc);
    coverImageView = (ImageView)findViewById(R.id.iv_cover);
    titleTextView.setText(getIntent().getStringExtra("title"));
    descTextView.setText(getIntent().getStringExtra("content"));
    repostId = getIntent().getLongExtra("newsId", -1);
    String url = getIntent().getStringExtra("file");
    // Without a "file" URL the cover is hidden, so the card shows only text.
    if (url != null && !url.equals("")) {
      ImageCacheManager.getInstance().getImage(url==null?"":url, coverImageView, 
          R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
    } else {
      coverImageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTitleBarItemClick(int position) {
    // Runs before either action, so the keyboard does not stay up after finish or while the send
    // request runs.
    hideKeyBoard();
    switch (position) {
      case 1:
        setResult(RESULT_OK, null);
        finish();
        break;
      case 2:
        String content = contentEditText.getText().toString();
        // The analytics event is logged when send is tapped, before the request's outcome is
        // known.
        MobclickAgent.onEvent(this, "repost");
        // Only the repost id and the typed text carry values; -1L and the nulls fill the other
        // parameters.
        NewsManager.getInstance().createPost(repostId, -1L,
            null, content, null, null,
            null, null, new NewsManager.CreatePostCallback() {
              
              @Override
              public void onResponse(LZNews lzNews) {
                // The activity finishes only on success; on failure it stays open with the text
                // intact so it can be sent again.
                ShareToLycheeActivity.this.setResult(RESULT_OK);
                ShareToLycheeActivity.this.finish();
              }
              
              @Override
              public void onErrorResponse(ErrorData errorData) {
                Toast.makeText(ShareToLycheeActivity.this, "转发失败", Toast.LENGTH_LONG).show();
              }
            });
        
        break;
    }
  }
  
  private void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides input through the edit text's window token, and only while the input method reports
    // itself active.
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
    }
  }
}
