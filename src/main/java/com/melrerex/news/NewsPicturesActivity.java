/*
 * Shows a news item's pictures in a swipeable pager, one page per picture URL, with a title bar,
 * share, like and comment buttons, and a comment box. onCreate reads the news object from the
 * intent before building views, and the pager adapter and every click handler then read that same
 * field. Comment images come back through onActivityResult: request 4000 reads a camera file and
 * request 4001 resolves a gallery Uri through a loader. Both paths load the bitmap with 720 and
 * 403 as size arguments, pass it through ImageUtil.compressImage, save it as tmp1.jpg in the app
 * picture directory and hand the bitmap and file Uri to the comment box.
 */
package com.melrerex.news;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.SharePopupHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片帖
 */
public class NewsPicturesActivity extends BaseActivity implements View.OnClickListener,
        TitleBarView.OnTitleBarItemClickListener {

    /**
     * Set once in onCreate from the "news" extra and never reassigned; when it is null the adapter
     * reports zero pages.
     */
    private LZNews news;
    private TitleBarView titleBarView;
    private ViewPager mViewPager;
    /**
     * Shown with the soft keyboard on a comment click, and the target of images picked in
     * onActivityResult.
     */
    private CommentBoxView commentBoxView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before initView, because the adapter is attached there and its
        // page count is taken from news at that moment with no later notifyDataSetChanged.
        if (getIntent() != null) {
            news = (LZNews) getIntent().getSerializableExtra("news");
        }
        setContentView(R.layout.news_pictures_view);
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_BOTH);
        titleBarView.setTitle(getResources().getString(R.string.app_name));
        titleBarView.setRightButtonTextColor(getResources().getColor(R.color.title_bar_bg));
        titleBarView.setRightButtonTextSize(12);
        titleBarView.setRightButtonPadding();
        titleBarView.setRightButtonBackground(getResources().getColor(R.color.white));
        // The right button text is formatted from R.string.comment_etc with the fixed number 100,
        // not with a count taken from news.
        titleBarView.setRightButtonText(String.format(getResources().getString(R.string.comment_etc), 100));
        // Clicks arrive in onTitleBarItemClick: index 1 closes the screen and index 2 opens the
        // comment list.
        titleBarView.setOnItemClickListener(this);

        // The three bottom-bar views share one listener and are told apart by id in onClick.
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_support).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Every callback is empty, so page changes trigger nothing.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(new PicPagerAdapter());

        // 评论块
        commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                // 分享
                SharePopupHelper sharePopupHelper = new SharePopupHelper(this);
                sharePopupHelper.setNews(news);
                sharePopupHelper.showSharePopupWindow(getWindow().getDecorView().findViewById(android.R.id.content)
                        .getRootView());
                break;
            case R.id.ll_support:
                // 喜欢
                MobclickAgent.onEvent(NewsPicturesActivity.this, "like");
                // Both callback bodies are empty, so neither the returned like count nor an error
                // changes the screen.
                NewsManager.getInstance().likeNews(news.getId(), new BaseManager.LikeOperationCallback() {

                    @Override
                    public void onResponse(int likeCount) {
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {

                    }
                });
                break;
            case R.id.ll_comment:
                // 评论
                commentBoxView.setVisibility(View.VISIBLE);
                commentBoxView.showSoftInput();
                // The comment is tied to the news id; -1L and null fill the other two arguments.
                commentBoxView.setCommentData(news.getId(), -1L, null);
                break;
        }
    }

    @Override
    public void onTitleBarItemClick(int index) {
        // Indexes follow the title bar's button order; any other index is ignored.
        switch (index) {
            case 1:
                finish();
                break;
            case 2:
                // 跳转到评论列表
                Intent intent = new Intent(this, CommentActivity.class);
                // CommentActivity receives only the id under "newsId", not the whole news object.
                intent.putExtra("newsId", news.getId());
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled capture or pick leaves the comment box
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4000:
                    // 拍照得到的评论图片
                    File file = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
                    if (file.exists()) {
                        Bitmap mBitmap = ImageUtil.loadBitmapRotate(this, file.getAbsolutePath(), true, 720, 403);
                        if (mBitmap != null) {
                            ImageUtil.compressImage(mBitmap, 512);
                            // Both request codes write to the same tmp1.jpg, so a later pick
                            // overwrites the earlier one on disk.
                            String mIconImgFile = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
                            ImageUtil.saveBitmap(mIconImgFile, mBitmap);
                            commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(mIconImgFile)));
                        }
                    }
                    break;

                case 4001:
                    // 从相册选择的评论图片
                    if (data != null) {
                        Uri originalUri = data.getData();
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        // initLoader reuses an existing loader with the same id and ignores the
                        // new callbacks, so loader 0 is destroyed first to force a query on the
                        // newly picked Uri.
                        Loader<Cursor> loader = getLoaderManager().getLoader(0);
                        if (loader != null) {
                            getLoaderManager().destroyLoader(0);
                        }
                        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                            @Override
                            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                CursorLoader cursorLoader = new CursorLoader(NewsPicturesActivity.this,
                                        originalUri, proj, null, null, null);
                                return cursorLoader;
                            }

                            @Override
                            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

                                // Only the first row is read; a null or empty cursor ends the pick
                                // silently, and getColumnIndexOrThrow throws if the DATA column is
                                // missing.
                                if (cursor != null && cursor.moveToFirst()) {
                                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                                    String img_path = cursor.getString(column_index);
                                    // Gallery images use ImageUtil.loadBitmap, while the camera
                                    // path uses loadBitmapRotate with true; the same size
                                    // arguments, 720 and 403, are passed to both.
                                    Bitmap userIcon = ImageUtil.loadBitmap(NewsPicturesActivity.this, img_path,
                                            720, 403);

                                    if (userIcon != null) {
                                        ImageUtil.compressImage(userIcon, 512);
                                        String mIconImgFile = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
                                        ImageUtil.saveBitmap(mIconImgFile, userIcon);
                                        commentBoxView.setImageData(userIcon,
                                                Uri.fromFile(new File(mIconImgFile)));
                                    }

                                }
                            }

                            @Override
                            public void onLoaderReset(Loader<Cursor> loader) {

                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Inner class that reads the outer activity's news for both the page count and each page's
     * content.
     */
    class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return news == null ? 0 : news.getPicUrls().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container further down with
            // MATCH_PARENT in both directions.
            View v = LayoutInflater.from(NewsPicturesActivity.this).inflate(R.layout.news_picture_item_view, null);
            PhotoView photoView = (PhotoView) v.findViewById(R.id.photoView);
            TextView titleTextView = (TextView) v.findViewById(R.id.tv_title);
            TextView descTextView = (TextView) v.findViewById(R.id.tv_desc);
            // The page number is 1-based: position 0 of three pictures is formatted with 1 and 3,
            // followed by the news title.
            titleTextView.setText(String.format(getResources().getString(R.string.pic_title), position + 1, news
                    .getPicUrls().size(), news.getTitle()));
            descTextView.setText(news.getText());
            // postal_bg is passed for all three drawable arguments while the picture URL for this
            // position is loaded into the PhotoView.
            ImageCacheManager.getInstance().getImage(news.getPicUrls().get(position), photoView, R.drawable.postal_bg,
                    R.drawable.postal_bg, R.drawable.postal_bg);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to a View.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
