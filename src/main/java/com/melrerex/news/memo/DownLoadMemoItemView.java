/*
 * Renders one sticker row in one of two modes: setMemo shows a library entry with a download
 * button, and setAlreadyDownloadedMemo shows a stored entry with a remove button. Clicks are
 * handed to a callback owned by the list. The callback receives the memo and this row, so the
 * owner can later restyle the button through setDownloadText. setDownloadText keeps no state of
 * its own and only changes the shared button's text, colour and background for a status code.
 */
package com.melrerex.news.memo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.AppSettings;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZMemo;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class DownLoadMemoItemView extends LinearLayout {

    private DownloadClickCallback callback;
    private ImageView newImageView;
    private TextView downloadOrDeleteTextView;
    private TextView memoNameTextView;
    private ImageView memoImageview;
    private int position;
    private DeleteClickCallback deleteClickCallback;
    private Context context;

    /**
     * Status codes accepted by setDownloadText; any other value leaves the button unchanged.
     */
    public static final int DOWNING = 1;
    public static final int NEVER_DOWNED = 2;
    public static final int DOWNED = 3;

    public DownLoadMemoItemView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated without a parent, so the LayoutParams passed to addView decide
        // its size. initViews must run after addView because findViewById searches this view's
        // children.
        View convertView = LayoutInflater.from(context).inflate(R.layout.download_memo_item_view, null);
        addView(convertView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

	private void init() {
        initViews();
    }
	
	public interface DownloadClickCallback {
		void onDownload(LZMemo memo , DownLoadMemoItemView downLoadMemoItemView);
	}

    //这个回调所回调的方法都需要界面所要做出的修改
	public interface DeleteClickCallback {
		void onDelete(LZMemo memo , DownLoadMemoItemView downLoadMemoItemView , String deleteFilePath);
	}

    private void initViews() {
        memoImageview = (ImageView) findViewById(R.id.iv_memoImage);
        memoNameTextView = (TextView) findViewById(R.id.tv_memo_name);
        downloadOrDeleteTextView = (TextView) findViewById(R.id.tv_download);
        newImageView = (ImageView) findViewById(R.id.iv_new);
    }

    /**
     * Rebinds the image, name, badge, button style and click listener on each call, because list
     * rows are reused for different memos.
     */
    public void setMemo(final LZMemo memo , boolean isAlreadyDownloaded , DownloadClickCallback callback) {

        this.callback = callback;
        ImageLoader.getInstance().display(memo.getThumbnailUrl() , memoImageview , R.drawable.all_picture_loading , R.drawable.all_picture_loading , R.drawable.all_picture_loading);
        memoNameTextView.setText(memo.getName());
        // The new badge needs isNew equal to "1", a memo not yet downloaded, and nothing yet
        // stored under alreadyKnowNewMemoId. Showing the badge stores this memo's package id, so
        // later calls for any memo hide it.
        if(memo.getIsNew() != null && memo.getIsNew().equals("1") && !isAlreadyDownloaded && AppSettings.getString("alreadyKnowNewMemoId" , "").equals("")) {
            newImageView.setVisibility(View.VISIBLE);
            AppSettings.putString("alreadyKnowNewMemoId" , memo.getPackageId());
        } else {
            newImageView.setVisibility(View.INVISIBLE);
        }

        // Downloaded rows get blue text on download_memo_shpe, and others get white text on
        // undownload_memo_shpe. setDownloadText uses the same pairs for DOWNED and NEVER_DOWNED.
        downloadOrDeleteTextView.setText(isAlreadyDownloaded?"已下载":"下载");
        downloadOrDeleteTextView.setTextColor(isAlreadyDownloaded?getResources().getColor(R.color.ciyuan_blue):getResources().getColor(R.color.white));
        downloadOrDeleteTextView.setBackgroundResource(isAlreadyDownloaded?R.drawable.download_memo_shpe:R.drawable.undownload_memo_shpe);

        if(!isAlreadyDownloaded) {
            downloadOrDeleteTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to the in-progress background before the callback starts the
                    // download; the owner then sets the text through setDownloadText.
                    downloadOrDeleteTextView.setBackgroundResource(R.drawable.downloading_memo_shape);
                    newImageView.setVisibility(INVISIBLE);
                    callback.onDownload(memo , DownLoadMemoItemView.this);
                }
            });
        } else {
            // a recycled view must not keep the download listener of another memo
            downloadOrDeleteTextView.setOnClickListener(null);
        }
    }

    /**
     * Builds paths as picPath + "memoPath/" + folder, with the images in a subfolder of the same
     * name. For example, folder "cats" gives "<pic>memoPath/cats", with images in
     * "<pic>memoPath/cats/cats". The outer folder is the one handed to the delete callback.
     */
    public void setAlreadyDownloadedMemo(final LZMemo memo , DeleteClickCallback callback) {
        this.deleteClickCallback = callback;
        downloadOrDeleteTextView.setText("移除");
        memoNameTextView.setText(memo.getName());
        downloadOrDeleteTextView.setBackgroundResource(R.drawable.already_downloaded_memo_button_shpe);
        //delete memo:
        final String memoFolderPath = SdcardUtils.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName();
        final String memoImagePath = SdcardUtils.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName() + "/" + memo.getLocalFolderName();

        File memoImageFolder = new File(memoImagePath);
        // list() gives null when the path is missing or is not a directory; in that case the image
        // is cleared.
        String[] memoImages = memoImageFolder.list();
        if(memoImages != null && memoImages.length > 0) {
            // Uses the first name that list() returns as the preview. list() guarantees no order,
            // so which image shows can vary.
            final String firstMemoImagePath = memoImagePath + "/" + memoImages[0];
            // Decodes the preview at the width and height set in the image view's layout params.
            int width = memoImageview.getLayoutParams().width;
            int height = memoImageview.getLayoutParams().height;
            Bitmap bitmap = ImageUtil.loadBitmap(context , firstMemoImagePath , width,height);
            memoImageview.setImageBitmap(bitmap);
        } else {
            memoImageview.setImageDrawable(null);
        }

        downloadOrDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the outer memo folder, so deleting it also removes the image subfolder
                // inside it.
                callback.onDelete(memo , DownLoadMemoItemView.this, memoFolderPath);
            }
        });
    }

    /**
     * DOWNING changes only the text and keeps the colour and background already set, such as the
     * in-progress background applied by the download click.
     */
    public void setDownloadText(int status) {
        switch(status) {
            case DOWNING:
                downloadOrDeleteTextView.setText("下载中");
                break;
            case NEVER_DOWNED:
                downloadOrDeleteTextView.setText("下载");
                downloadOrDeleteTextView.setTextColor(getResources().getColor(R.color.white));
                downloadOrDeleteTextView.setBackgroundResource(R.drawable.undownload_memo_shpe);
                break;
            case DOWNED:
                downloadOrDeleteTextView.setText("已下载");
                downloadOrDeleteTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                downloadOrDeleteTextView.setBackgroundResource(R.drawable.download_memo_shpe);
                break;
        }
    }
}
