/*
 * Hosts a comment box for one post, identified by the "newsId" extra, where typing "@" at the end
 * opens a friend picker whose picks are inserted as "@nick " mentions. Tapping the right title
 * button validates the text and sends it through CommentManager. On success the post is also
 * liked, RESULT_OK is set, and finish() posts the post's new commented-and-liked state. The fields
 * hasCommented and lenghtOfTextChange carry state between the network callback and finish(), and
 * between the two TextWatcher callbacks.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentBeforeDownPictureActivity extends BaseActivity {

    public static final int COMMENT_BEFORE_DOWN_PIC = 0 ;

    private EditText commentEditText ;
    private LZProgressDialog progressDialog ;

    /**
     * Read in onCreate; it falls back to -1 when the launching intent lacks the "newsId" extra.
     */
    private long newsId ;
    /**
     * Text length captured in beforeTextChanged so afterTextChanged can tell whether the edit
     * shrank the text.
     */
    private int lenghtOfTextChange = 0 ;
    /**
     * Set only in the success callback, and read by finish() to decide whether to broadcast the
     * new state.
     */
    private boolean hasCommented = false ;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_before_down_pic);
        newsId = getIntent().getLongExtra("newsId", -1) ;
        init() ;
    }

    private void init() {
        initViews() ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延迟弹起键盘
        commentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEditText.requestFocus() ;
                showKeyBoard();
            }
        },500) ;
    }

    private void showKeyBoard(){
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard: flag 0 for the show side and HIDE_NOT_ALWAYS for the
        // hide side.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // 1001 is the request code the TextWatcher passes when it opens the mention picker.
            if (requestCode == 1001){
                if (data != null){
                    List<LZUser> ates = (List<LZUser>) data.getSerializableExtra("atedPeople") ;
                    StringBuilder sb = new StringBuilder() ;
                    // Each picked user becomes "@nick " with a trailing space, so two picks Ann
                    // and Bob give "@Ann @Bob ".
                    for (int i = 0 ;i < ates.size() ;i++){
                        sb.append("@" + ates.get(i).getNickName() + " ") ;
                    }
                    // 将"@"字符去掉
                    String comment = commentEditText.getText().toString() ;
                    // Drops the last character, the "@" that opened the picker. Example: "hi @"
                    // becomes "hi ", and with the picks above the box reads "hi @Ann @Bob ".
                    String otherComment = comment.substring(0,comment.length() - 1) ;
                    // setText fires the TextWatcher again, but the new text ends with a space, not
                    // "@", so the picker is not reopened. With no picks the text only shrinks and
                    // the watcher returns early.
                    commentEditText.setText(otherComment + sb.toString());
                    // Moves the cursor to the end so typing continues after the inserted mentions.
                    commentEditText.setSelection(commentEditText.getText().toString().length());
                }
            }
        }
    }

    private void initViews(){
        progressDialog = new LZProgressDialog(CommentBeforeDownPictureActivity.this,R.string.commenting) ;

        setTitleMode(0);
        titleBar.setLeftButtonText("取消");
        titleBar.setLeftButtonDrawableLeft(false);
        setTitle("评论");
        titleBar.setRightButtonText("发送");
        commentEditText = (EditText) findViewById(R.id.et_comment) ;
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lenghtOfTextChange = s.length() ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletions are ignored, so backspacing to a trailing "@" does not reopen the
                // picker.
                if (lenghtOfTextChange > s.toString().length()){
                    return ;
                }
                // Fires only when the last character is "@". An "@" typed in the middle of the
                // text does not open the picker.
                if (s.toString().lastIndexOf("@") == s.toString().length() - 1){
                    // 跳转到at界面,用于选择好友
                    ActivityLauncher.startToAtPeopleActivityWithResult(CommentBeforeDownPictureActivity.this,1001);
                }

            }
        });
    }

    public void hideSoftInput(){
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    @Override
    public void onTitleLeftClick() {
        hideSoftInput();
        super.onTitleLeftClick();
    }

    @Override
    public void onTitleRightClick() {
        hideSoftInput();
        // The dialog is shown before validation; sendComment dismisses it itself when the text is
        // blank.
        progressDialog.show();
        sendComment() ;
    }

    private void sendComment(){
        String content = commentEditText.getText().toString()  ;
        // Whitespace-only text counts as empty and no request is sent.
        if (TextUtils.isEmpty(content.trim())){
            UIHelper.ToastBadMessage(R.string.no_comment_tip);
            if (progressDialog!= null && progressDialog.isShowing()) {
                progressDialog.dismiss() ;
            }
            return ;
        }
        BaseResponseCallBack<LZComment> callBack = new BaseResponseCallBack<LZComment>(getCallbackPool()){
            @Override
            public void onResponse(LZComment response) {
                progressDialog.dismiss() ;
                // 评论后顺带点赞
                NewsManager.getInstance().likePost(newsId,(BaseResponseJsonCallBack) null) ;
                setResult(RESULT_OK);
                // Must be set before finish() so the overridden finish() broadcasts the commented
                // and liked state.
                hasCommented = true ;
                finish();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss() ;
                // The activity stays open with its text, so the user can send again.
                LZToast.makeText(CommentBeforeDownPictureActivity.this,getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
            }
        };
        MobclickAgent.onEvent(this, "comment");
        // The two null arguments leave those optional parts of createComment unset; the result
        // arrives in callBack.
        CommentManager.getInstance().createComment(newsId, content, null, null,callBack);
    }

    /**
     * A close after a successful comment broadcasts a state marking the post as commented and
     * liked, both over EventBus and through BroadCastUtil, before the activity goes away.
     */
    @Override
    public void finish() {
        if (hasCommented) {
            NewsState newsState = new NewsState(newsId) ;
            newsState.setHasComment(true);
            newsState.setHasLiked(true);
            EventBus.getDefault().post(new NewsStateHolder(newsState)) ;
            BroadCastUtil.refreshTopicLikeCount(this,newsState);
        }
        super.finish();
    }
}
