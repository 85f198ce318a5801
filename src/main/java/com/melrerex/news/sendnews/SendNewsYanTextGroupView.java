/*
 * Toolbar for writing post text that adds an emoji panel toggle and an at-friend button around an
 * EditText supplied from outside. The embedded CommentBoxView keeps its own input bar hidden and
 * is handed the external field through setCommentEditText. Its YanText mode flag is the shared
 * state that the emoji button, the touch listener, showKeyboard and hideEmojiPanel all read, which
 * keeps the panel and the button icon in step. Touching the text leaves YanText mode and resets
 * the icon.
 */
package com.melrerex.news.sendnews;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.news.CommentBoxView;

public class SendNewsYanTextGroupView extends LinearLayout
{

    private ImageView emojiButton;
    private ImageView atFriendButton;
    private CommentBoxView commentBox;

    private Context context;

    public SendNewsYanTextGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_yan_text_group_view, null), layoutParams);
        init();
    }

    private void init()
    {
        initViews();
    }

    private void initViews()
    {
        commentBox = (CommentBoxView) findViewById(R.id.commentBox);
        // The box's own bar is hidden because text entry goes through the EditText passed to
        // setCommentEditText.
        commentBox.setWholeEdittextBarVisible(View.GONE);
        emojiButton = (ImageView) findViewById(R.id.iv_yan_text);
        atFriendButton = (ImageView) findViewById(R.id.iv_at_friend);
        emojiButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The returned boolean picks the icon: false restores the plain smile and calls
                // showKeyboard, while true sets the blue smile.
                if (!commentBox.clickYanTextImageView())
                {
                    emojiButton.setImageResource(R.drawable.comment_smile);
                    showKeyboard();
                }
                else
                {
                    emojiButton.setImageResource(R.drawable.comment_smile_blue);
                }
            }
        });

    }

    public boolean isEmojiShowing()
    {
        return commentBox.isYanTextMode();
    }

    public void setCommentEditText(EditText commentEditText)
    {
        // The touch listener is attached here, so panel closing on touch works only for a field
        // passed through this method.
        commentEditText.setOnTouchListener(commentTouchListener);
        commentEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        commentBox.setCommentEditText(commentEditText);
    }

    public EditText getCommentEdittext()
    {
        return commentBox == null ? null : commentBox.getCommentEdittext();
    }

    private OnTouchListener commentTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // A touch while in YanText mode switches the mode off with the same call the button
            // uses, then restores the plain icon.
            if (commentBox.isYanTextMode())
            {
                commentBox.clickYanTextImageView();
                emojiButton.setImageResource(R.drawable.comment_smile);
            }
            // Returning false lets the EditText handle the touch as well, so focus and cursor
            // placement still happen.
            return false;
        }
    };

    private void showKeyboard()
    {
        if (!commentBox.isYanTextMode())
        {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state rather than forcing it open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideEmojiPanel()
    {
        // Nothing happens when the mode is already off, so repeated calls have no further effect.
        if (commentBox.isYanTextMode())
        {
            commentBox.hideYanTextLayout();
            emojiButton.setImageResource(R.drawable.comment_smile);
        }
    }

    public void setOnAtClickListener(OnClickListener onAtClickListener)
    {
        // A null listener is ignored, which leaves any earlier listener in place.
        if (atFriendButton != null && onAtClickListener != null)
        {
            atFriendButton.setOnClickListener(null);
            atFriendButton.setOnClickListener(onAtClickListener);
        }
    }
}
