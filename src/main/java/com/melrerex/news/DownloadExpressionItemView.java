/*
 * A list row for one expression pack, showing a thumbnail, a name, a "new" tag and an action
 * label, used in two modes. bindDownloadable shows whether the pack is downloaded and, for a pack
 * not yet downloaded, sets a click handler that hides the new tag and calls the download callback.
 * bindDownloaded turns the label into a remove button whose callback also gets the pack's unzip
 * folder path from DownloadMemoZipUtil. setDownloadText lets other code move the label between
 * downloading, not downloaded and downloaded after binding.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpressionData;
import com.melrerex.util.DownloadMemoZipUtil;

/**
 * 下载表情的ItemView
 */
public class DownloadExpressionItemView extends LinearLayout {

    /**
     * Kept from the constructor; the shown code only stores it.
     */
    private Context context;

    private ImageView thumbnailView;

    private TextView nameView;

    private TextView actionView;

    // 下载按钮回调
    private ExpressionDownloadCallback downloadCallback;

    // 移除按钮回调
    private ExpressionUnzipCallback unzipCallback;

    ImageView newTagView;

    public DownloadExpressionItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the row layout without a parent and adds it filling this LinearLayout, so the
        // findViewById calls in bindViews search the inflated children.
        addView(inflater.inflate(R.layout.down_load_expression_item_view, null), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        init();
    }

    private void init() {
        bindViews();
    }

    private void bindViews() {
        thumbnailView = (ImageView) findViewById(R.id.iv_memoImage);
        nameView = (TextView) findViewById(R.id.tv_memo_name);
        actionView = (TextView) findViewById(R.id.tv_download);
        newTagView = (ImageView) this.findViewById(R.id.iv_new);
    }

    /**
     * 绑定下载表情
     */
    public void bindDownloadable(final LZExpressionData expressionData, boolean isDownloaded,final ExpressionDownloadCallback callback) {
        // Stored in a field; the click listener below calls the final parameter directly.
        downloadCallback = callback;
        // 缩略图
        ImageCacheManager.getInstance().displayImage(expressionData.getThumbnailUrl(), thumbnailView,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading);
        // 名字
        nameView.setText(expressionData.getName());
        // The new tag is shown again on every bind, since a recycled row may have had it hidden by
        // an earlier click.
        newTagView.setVisibility(View.VISIBLE);
        // 下载
        actionView.setText(isDownloaded?"已下载":"下载");
        actionView.setTextColor(isDownloaded?getResources().getColor(R.color.gray_divider):getResources().getColor(R.color.white));
        actionView.setBackgroundResource(isDownloaded?R.drawable.download_memo_shpe:R.drawable.undownload_memo_shpe);

        // Only packs not yet downloaded get a click listener in this method; downloaded packs just
        // get the grey label and downloaded background.
        if (!isDownloaded){
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    newTagView.setVisibility(View.INVISIBLE);
                    // Passes this row along so the callback's receiver can act on the same view,
                    // for example through setDownloadText.
                    callback.onDownload(expressionData, DownloadExpressionItemView.this);
                }
            });
        }

    }

    /**
     * 绑定已下载表情
     */
    public void bindDownloaded(final LZExpressionData expressionData,final ExpressionUnzipCallback callback) {
        unzipCallback = callback;

        // Remove mode sets only the text and background of the label; its text colour and the new
        // tag keep whatever the layout or an earlier bind left.
        actionView.setText("移除");
        nameView.setText(expressionData.getName());
        actionView.setBackgroundResource(R.drawable.already_downloaded_memo_button_shpe);
        // 缩略图
        ImageCacheManager.getInstance().displayImage(expressionData.getThumbnailUrl(), thumbnailView,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading,
                R.drawable.all_picture_loading);

        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unzip folder path is worked out from the pack when the tap happens, not when
                // the row is bound.
                callback.onUnzip(expressionData,DownloadExpressionItemView.this,
                        DownloadMemoZipUtil.getExpressionUnzipFolderPath(expressionData));

            }
        });
    }

    /**
     * Flag 1 changes only the text, keeping the current colours; 2 restores the white download
     * style; 3 sets the grey downloaded style; any other value leaves the label unchanged.
     */
    public void setDownloadText(int flag) {
        switch (flag) {
            case 1: // 下载中
                actionView.setText("下载中");
                break;
            case 2: // 未下载
                actionView.setText("下载");
                actionView.setTextColor(getResources().getColor(R.color.white));
                actionView.setBackgroundResource(R.drawable.undownload_memo_shpe);
                break;
            case 3: // 已下载
                actionView.setText("已下载");
                actionView.setTextColor(getResources().getColor(R.color.gray_divider));
                actionView.setBackgroundResource(R.drawable.download_memo_shpe);
                break;
            default:
                break;
        }
    }

    /**
     * Called when a row bound by bindDownloaded is tapped; gets the pack, the row and the folder
     * the pack was unzipped into.
     */
    public interface ExpressionUnzipCallback {
        void onUnzip(LZExpressionData expressionData, DownloadExpressionItemView itemView, String unzipFolderPath);
    }

    /**
     * Called when the label of a not-yet-downloaded row bound by bindDownloadable is tapped.
     */
    public interface ExpressionDownloadCallback {
        void onDownload(LZExpressionData expressionData, DownloadExpressionItemView itemView);
    }

}
