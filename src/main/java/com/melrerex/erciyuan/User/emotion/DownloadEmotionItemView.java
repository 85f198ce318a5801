/*
 * Draws one pack row with a thumbnail, a name, an action label and a new badge, and both tab lists
 * use it. bindDownloadState sets up a shop row, either styled as downloaded or offering a
 * download. bindRemoveState sets up a downloaded row with a remove action. Clicks are forwarded to
 * the listener passed in, and setDownloadText lets the owner relabel the row as a download
 * progresses.
 */
package com.melrerex.erciyuan.User.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpressionData;

public class DownloadEmotionItemView extends LinearLayout {

    private ImageView thumbnailView;
    private TextView nameText;
    private TextView actionText;
    private ImageView newBadge;
    private Context context;
    private DownloadListener downloadListener;
    private RemoveListener removeListener;

    /**
     * Inflates the row layout and adds it filling this view; findViews runs afterwards because it
     * looks the children up inside this view.
     */
    public DownloadEmotionItemView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.down_load_expression_item_view, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        initView();
    }

    private void initView() {
        findViews();
    }

    private void findViews() {
        thumbnailView = (ImageView) findViewById(R.id.iv_memoImage);
        nameText = (TextView) findViewById(R.id.tv_memo_name);
        actionText = (TextView) findViewById(R.id.tv_download);
        newBadge = (ImageView) findViewById(R.id.iv_new);
    }

    /**
     * Rebinds every part of the row, since rows are reused for other positions.
     */
    public void bindDownloadState(final LZExpressionData data, boolean alreadyDownloaded, final DownloadListener listener) {
        downloadListener = listener;

        ImageCacheManager.getInstance().displayImage(
                data.getThumbnailUrl(),
                thumbnailView,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading
        );

        nameText.setText(data.getName());
        // The badge is shown again on every bind and hidden only when the download action is
        // clicked.
        newBadge.setVisibility(View.VISIBLE);
        actionText.setText(alreadyDownloaded ? "已下载" : "下载");
        actionText.setTextColor(alreadyDownloaded ? getResources().getColor(R.color.gray_divider) : getResources().getColor(R.color.white));
        actionText.setBackgroundResource(alreadyDownloaded ? R.drawable.download_memo_shpe : R.drawable.undownload_memo_shpe);

        // A downloaded row has its click listener cleared, so a reused row cannot start a download
        // for a pack already present.
        if (!alreadyDownloaded) {
            actionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    newBadge.setVisibility(View.INVISIBLE);
                    // The row passes itself so the owner can update this label when the download
                    // result arrives.
                    listener.onDownloadClick(data, DownloadEmotionItemView.this);
                }
            });
        } else {
            actionText.setOnClickListener(null);
        }
    }

    /**
     * Sets the row up for the downloaded list, with a remove label in place of the download one.
     */
    public void bindRemoveState(final LZExpressionData data, final RemoveListener listener) {
        removeListener = listener;
        actionText.setText("移除");
        nameText.setText(data.getName());
        actionText.setBackgroundResource(R.drawable.already_downloaded_memo_button_shpe);

        ImageCacheManager.getInstance().displayImage(
                data.getThumbnailUrl(),
                thumbnailView,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading
        );

        // The click passes the pack's unzip directory, the folder the download extracted into, as
        // the path to delete.
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveClick(data, DownloadEmotionItemView.this, ExpressionDownloader.getUnzipDir(data));
            }
        });
    }

    // 1: downloading, 2: not downloaded (e.g. after a failure), 3: downloaded
    public void setDownloadText(int status) {
        // State 1 changes only the text and keeps the current colors; other values leave the label
        // unchanged.
        switch (status) {
            case 1:
                actionText.setText("下载中");
                break;
            case 2:
                actionText.setText("下载");
                actionText.setTextColor(getResources().getColor(R.color.white));
                actionText.setBackgroundResource(R.drawable.undownload_memo_shpe);
                break;
            case 3:
                actionText.setText("已下载");
                actionText.setTextColor(getResources().getColor(R.color.gray_divider));
                actionText.setBackgroundResource(R.drawable.download_memo_shpe);
                break;
            default:
                break;
        }
    }

    public interface DownloadListener {
        void onDownloadClick(LZExpressionData data, DownloadEmotionItemView itemView);
    }

    public interface RemoveListener {
        void onRemoveClick(LZExpressionData data, DownloadEmotionItemView itemView, String path);
    }
}
