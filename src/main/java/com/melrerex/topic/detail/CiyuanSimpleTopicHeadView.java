/*
 * Builds the collapsing header for a topic page: a cover area sized from the screen, a round topic
 * image and the topic name, with a loading progress bar. All sizes are computed once in the
 * constructor, and the getters let a scrolling parent read the cover height and image margin as it
 * resizes the cover and fades the name and image. setTopic fills in the name and loads the round
 * image at the computed size.
 */
package com.melrerex.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;

public class CiyuanSimpleTopicHeadView extends LinearLayout {

    private int indexImageSize = 0; // 圆形头像的尺寸
    private int coverHeight = 0; // 封面的高度
    private int coverImageMarginBottom = 0; // 图片以下的margin
    /**
     * Added to coverHeight only in the constructor, when it is still 0, so setStatusBarHeight
     * afterwards does not change coverHeight or the cover layout.
     */
    private float statusBarHeight = 0; // 状态栏的高度
    private LZTopic topic;
    private ProgressBar progressBar;
    private RelativeLayout coverLayout;
    private ImageView coverImageView;
    private RoundedImageView indexImageView;
    private TextView nameTextView;

    public CiyuanSimpleTopicHeadView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.ciyuan_simple_head_view, null);
        addView(view, params);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        coverImageView = (ImageView) findViewById(R.id.iv_cover);
        indexImageView = (RoundedImageView) findViewById(R.id.riv_topic_index);
        nameTextView = (TextView) findViewById(R.id.tv_topic_name);
        // 约占屏幕宽的 22%
        indexImageSize = UIHelper.getScreenWidthPix(getContext()) / 50 * 11;
        // 圆形头像尺寸的1/3
        coverImageMarginBottom = indexImageSize / 3;
        // 占屏幕高的1/3，再加上状态栏高度
        coverHeight = UIHelper.getScreenHeightPix(getContext()) / 3 + (int) statusBarHeight;

        // 设置封面高度
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLayoutParams.height = coverHeight;
        coverLayout.setLayoutParams(coverLayoutParams);
        // 设置封面图片的bottom Margin
        RelativeLayout.LayoutParams coverImageParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
        coverImageParams.bottomMargin = coverImageMarginBottom;
        coverImageView.setLayoutParams(coverImageParams);
        // 次元名称的bottom Margin 比封面图片的多8dp
        RelativeLayout.LayoutParams nameTextParams = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
        // 8dp is converted with Define.density and rounded; at a density of 3.0 that is 24px, so
        // the name sits 77 + 24 = 101px above the bottom.
        nameTextParams.bottomMargin = coverImageMarginBottom + (int) (8.0f * Define.density + 0.5f);
        nameTextView.setLayoutParams(nameTextParams);
        // 设置次元头像的宽和高
        RelativeLayout.LayoutParams indexImageViewParams = (RelativeLayout.LayoutParams) indexImageView.getLayoutParams();
        indexImageViewParams.width = indexImageSize;
        indexImageViewParams.height = indexImageSize;
        indexImageView.setLayoutParams(indexImageViewParams);

    }

    /**
     * The topic must be non-null; a null title is shown as empty. The image is requested at the
     * same size as the round view, and the topic_index_loading drawable is used for the loading,
     * failure and empty cases.
     */
    public void setTopic(LZTopic topic) {
        this.topic = topic;

        // 设置名称
        String name = topic.getTitle() == null ? "" : topic.getTitle();
        nameTextView.setText(name);

        ImageLoader.getInstance().displayImage(topic.getIndexUrl(), indexImageSize, indexImageSize, indexImageView, R.drawable.topic_index_loading, R.drawable.topic_index_loading,
                R.drawable.topic_index_loading);

    }

    /**
     * @Description 获取封面布局的高度
     * @return
     */
    public int getCoverLayoutHeight() {
        // Returns the height currently set on the cover layout, which setCoverLayoutHeight may
        // have changed. getCoverHeight returns the height computed in the constructor.
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        return coverLayoutParams.height;
    }

    /**
     * @param height
     * @Description 设置封面布局的高度
     */
    public void setCoverLayoutHeight(int height) {
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLayoutParams.height = height;
        coverLayout.setLayoutParams(coverLayoutParams);
    }

    /**
     * @return
     * @Description 获取封面的高度
     */
    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * @Description 获取封面图片以下的margin值
     * @return
     */
    public int getCoverImageviewMarginBottom() {
        return coverImageMarginBottom;
    }

    /**
     * @param alpha
     * @Description 设置名称和圆形头像的透明度
     */
    public void setNameTextviewAndIndexImageviewAlpha(float alpha) {
        nameTextView.setAlpha(alpha);
        indexImageView.setAlpha(alpha);
    }

    /**
     * @param visibility
     * @Description 设置loading的显示和隐藏
     */
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * @Description 获取状态栏高度
     * @return
     */
    public float getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * @param statusBarHeight
     * @Description 设置状态栏的高度
     */
    public void setStatusBarHeight(float statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
