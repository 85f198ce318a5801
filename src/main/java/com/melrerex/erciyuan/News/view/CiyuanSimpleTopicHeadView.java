/*
 * Builds a topic header from an inflated layout: a cover area one third of the screen height, a
 * square rounded index image sized from the screen width, and a title placed just above the
 * cover's bottom margin. The constructor computes these sizes once and writes them into the
 * children's layout params. setTopic then fills in the title and loads the index image at that
 * square size. The cover area's live height can be read and changed later, while getCoverHeight
 * keeps returning the height first computed, so callers can compare the two.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

public class CiyuanSimpleTopicHeadView extends LinearLayout {
	private LZTopic topic;
	private ImageView coverImageView;
	private RelativeLayout coverRelativeLayout;
	private RoundedImageView topicIndexRoundedImageView;
	private TextView topicNameTextView;
	private ProgressBar progressBar;

	private int indexPictureWidthAndHeight = 0;
	private int coverHeight = 0;
	private int coverImageviewMarginBottom = 0;

	// 状态栏的高度
	private float statusBarHeight = 0;

	public CiyuanSimpleTopicHeadView(Context context) {
		super(context);
		// The layout is inflated with no parent, so its root's own XML layout params are dropped
		// and the full-width, wrap-content params given here apply instead.
		this.addView(
				LayoutInflater.from(context).inflate(R.layout.ciyuan_simple_head_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		init();
	}

	private void init() {
		initViews();
	}

	/**
	 * 初始化各个子View
	 */
	private void initViews() {
		this.progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);

		this.coverRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_cover);

		this.coverImageView = (ImageView) this.findViewById(R.id.iv_cover);

		this.topicIndexRoundedImageView = (RoundedImageView) this
				.findViewById(R.id.riv_topic_index);

		this.topicNameTextView = (TextView) this.findViewById(R.id.tv_topic_name);

		// Integer division runs first: on a 1080-pixel-wide screen, 1080/50 = 21 and 21*11 = 231,
		// so the index image is 231 px square and the cover margin below is 231/3 = 77.
		indexPictureWidthAndHeight = (UIHelper.getScreenWidthPix(getContext())/50)*11;

		coverImageviewMarginBottom = (indexPictureWidthAndHeight/3);

		coverHeight = ( UIHelper.getScreenHeightPix(getContext())  / 3 )+ (int) statusBarHeight;

		// The cast to LinearLayout params requires the cover container's parent in the inflated
		// layout to be a LinearLayout; getCoverLayoutHeight and setCoverLayoutHeight make the same
		// cast.
		LayoutParams params2 = (LayoutParams) this.coverRelativeLayout
				.getLayoutParams();
		params2.height = coverHeight;
		this.coverRelativeLayout.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) this.coverImageView
				.getLayoutParams();
		params3.bottomMargin = coverImageviewMarginBottom;
		this.coverImageView.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) this.topicNameTextView
				.getLayoutParams();
		// The title sits 8 dp above the cover image's bottom edge; at density 3 that is
		// (int)(24.5) = 24, so its margin is 77 + 24 = 101 px.
		params4.bottomMargin = coverImageviewMarginBottom
				+  (int) (8 * Define.DENSITY + 0.5f);
		this.topicNameTextView.setLayoutParams(params4);

		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) this.topicIndexRoundedImageView
				.getLayoutParams();
		params5.width = indexPictureWidthAndHeight;
		params5.height = indexPictureWidthAndHeight;

		this.topicIndexRoundedImageView.setLayoutParams(params5);
	}

	public void setTopic(LZTopic topic) {

		this.topic = topic;
		// topic must be non-null; a null title shows as empty text, and the same loading drawable
		// is passed for every placeholder slot.
		this.topicNameTextView.setText(topic.getTitle() == null?"":topic.getTitle());
		ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(topic.getIndexUrl(), indexPictureWidthAndHeight, indexPictureWidthAndHeight,
				this.topicIndexRoundedImageView, R.drawable.topic_index_loading,
				R.drawable.topic_index_loading,
				R.drawable.topic_index_loading);
	}

	public int getCoverLayoutHeight() {
		LayoutParams params2 = (LayoutParams) this.coverRelativeLayout
				.getLayoutParams();

		return params2.height;
	}

	public void setCoverLayoutHeight(int height) {


		LayoutParams params2 = (LayoutParams) this.coverRelativeLayout
				.getLayoutParams();

		params2.height = height;
		this.coverRelativeLayout.setLayoutParams(params2);
	}

	public int getCoverHeight() {
		return this.coverHeight;
	}

	public int getCoverImageviewMarginBottom() {
		return this.coverImageviewMarginBottom;
	}

	/**
	 * 设置TopicName和话题圆形图片的透明度
	 * @param alpha
	 */
	public void setNameTextviewAndIndexImageviewAlpha(float alpha) {
		this.topicNameTextView.setAlpha(alpha);
		this.topicIndexRoundedImageView.setAlpha(alpha);
	}

	public void setProgressBarVisibility(int modal) {
		this.progressBar.setVisibility(modal);
	}

	public float getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(float statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public void clearMemory() {

	}
}
