/*
 * Dialog for posting a comment on a gallery post. Showing it opens the soft keyboard after 300 ms,
 * and dismissing it hides the keyboard first. Send posts the typed text, or a default when empty,
 * through CommentManager behind a non-cancellable progress dialog. On success it notifies the
 * DownloadCallback, likes the post, publishes the new liked and commented state on EventBus and by
 * broadcast, and then closes. On error both dialogs close and the error message is shown as a
 * toast.
 */
package com.melrerex.news.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.github.basepopup.InputMethodUtils;
import com.melrerex.api.interfaces.callback.ActionCallback;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.model.busevents.RefreshNewsStaetEvent;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 图库发布评论的对话框
 *
 */
public class GalleryCommentDialog extends Dialog {

    private Context context;
    private LZNews news;

    /** 下载回调 */
    private DownloadCallback downloadCallback;

    private EditText commentInput;

    /** 进度对话框 */
    private LZProgressDialog progressDialog;

    public GalleryCommentDialog(Context context, LZNews news, DownloadCallback callback) {
        super(context, R.style.LzAlertDialog);
        this.context = context;
        this.news = news;
        this.downloadCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_comment_dialog);

        // Built in onCreate, so it exists before the send button can be clicked.
        progressDialog = new LZProgressDialog(context);
        progressDialog.setCancel(false);
        progressDialog.setMessage("正在执行");

        bindViews();
    }

    private void bindViews() {
        /** 取消按钮 */
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(cancelClickListener);

        /** 发送按钮 */
        Button sendBtn = (Button) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(sendClickListener);

        /** 输入框 */
        commentInput = (EditText) findViewById(R.id.et_comment);
    }

    @Override
    public void show() {
        super.show();

        // Runs on the UI thread 300 ms after the dialog has been shown.
        commentInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodUtils.showInputMethod(commentInput);
            }
        }, 300);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the input view is still in the dialog
        // window.
        InputMethodUtils.hideInputMethod(context, commentInput);

        super.dismiss();
    }

    /** 取消按钮点击事件的监听者 */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /** 发送按钮点击事件的监听者 */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a post there is nothing to comment on, so the dialog shows a toast and
            // closes.
            if(news == null) {
                UIHelper.ToastBadMessage("帖子为空");
                dismiss();
            }else {
                // 内容为空时以"抱图"作为默认评论内容
                String content = commentInput.getText().toString();
                content = TextUtils.isEmpty(content) ? "抱图" : content;

                // The progress dialog stays up until commentCallback closes it on either outcome.
                UIHelper.safeOpenOrDismissDialog(progressDialog, true);
                CommentManager.getInstance().postComment(news.getId(), content, null, null, commentCallback);
            }
        }
    };

    private ResponseCallback<LZComment> commentCallback = new ResponseCallback<LZComment>() {

        @Override
        public void onResponse(LZComment comment) {
            // On success the order is: progress closes, listeners are notified, and the dialog
            // itself closes last.
            UIHelper.safeOpenOrDismissDialog(progressDialog, false);

            // The callback is optional and is read at this moment, so one set later through
            // setDownloadCallback is still used.
            if(downloadCallback != null) {
                downloadCallback.onCommentPosted();
            }

            if (news != null) {
                // A successful comment also likes the post, with no callback for the result. The
                // state below is marked as liked without waiting for that request.
                NewsManager.getInstance().likeNews(news.getId(), (ActionCallback)null);

                // Carries only the post id and the two flags, and both are set to true here.
                NewsState newsState = new NewsState(news.getId());
                newsState.setHasLiked(true);
                newsState.setHasComment(true);
                // 更新帖子列表中该帖子的状态
                EventBus.getDefault().post(new RefreshNewsStaetEvent(newsState));

                // 更新TopicPage的赞
                BroadCastUtil.refreshTopicLikeCount(ErCiYuanApp.getInstance(), newsState);
            }

            UIHelper.safeOpenOrDismissDialog(GalleryCommentDialog.this, false);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            UIHelper.safeOpenOrDismissDialog(progressDialog, false);
            // The input dialog closes on error as well, and the toast text comes from
            // ErrorCodeTable.
            UIHelper.safeOpenOrDismissDialog(GalleryCommentDialog.this, false);
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error));
        }
    };

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    /**
     * Replacing the callback while a post is pending redirects the success notification to the new
     * callback.
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * 下载回调
     */
    public interface DownloadCallback {

        /**
         * 评论发送成功
         */
        public void onCommentPosted();
    }

}
