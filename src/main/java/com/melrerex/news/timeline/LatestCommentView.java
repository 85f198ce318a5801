/*
 * Shows up to three recent comments under a timeline item, one per text view. Each comment is
 * styled text, and its user names are clickable spans. setLatestComment first drops blank
 * comments, then fills the text views in order and hides the rest. A plain comment is rendered
 * inline as "name:content", while a reply is built by createCommentText with both the author and
 * the replied-to user highlighted. Tapping a shown comment opens its news detail through
 * HasCommentClickListener, and init fixes the row order once.
 */
package com.melrerex.news.timeline;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.LinkMovementMethodOverride;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LatestCommentView extends LinearLayout{
	private Context context;
	/**
	 * Holds the same list passed to setLatestComment, after blank comments have been removed from
	 * it.
	 */
	private List<LZComment> comments;
	
	private TextView firstCommentTextView, secondCommentTextView, thirdCommentTextView;
	/**
	 * Rows in display order; row i shows comments.get(i).
	 */
	private List<TextView> commentTextViews = new ArrayList<TextView>();
	
	public LatestCommentView(Context context){
		this(context,null);
	}
	
	public LatestCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// The layout is inflated without a parent and added with fill-parent params, so init can
		// then find the three rows through this view.
		addView(LayoutInflater.from(context).inflate(R.layout.last_comment_view, null),new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		init();
	}
	
	private void init(){
		firstCommentTextView = (TextView) findViewById(R.id.tv_first_comment);
		secondCommentTextView = (TextView) findViewById(R.id.tv_second_comment);
		thirdCommentTextView = (TextView) findViewById(R.id.tv_third_comment);
		commentTextViews.add(firstCommentTextView);
		commentTextViews.add(secondCommentTextView);
		commentTextViews.add(thirdCommentTextView);
	}
	
	public void setLatestComment(List<LZComment> comments){
		this.comments = comments;
		// Removes blank comments in place through the iterator, so the caller's list is changed;
		// content that is only whitespace counts as empty, and the rows are filled from non-blank
		// comments only.
		Iterator<LZComment> iterator = this.comments.iterator();
		while(iterator.hasNext()){
			LZComment comment = iterator.next();
			if (TextUtils.isEmpty(comment.getContent().trim())) {
				iterator.remove();
			}
		}
		// Rows past the comment count are set GONE, an empty list hides all three, and comments
		// after the third are never shown.
		for (int i = 0; i < commentTextViews.size(); i++) {
			if (i < comments.size()) {
				LZComment comment = comments.get(i);
				if (comment.getReplyComment() == null) {
					// A missing user gives an empty name, so the text then starts with ":".
					String user_Content = (comment.getUser()==null? "" : comment.getUser().getNickName()) + ":" + comment.getContent();
					SpannableStringBuilder builder = new SpannableStringBuilder(user_Content);
					// Example: nickname "Ann" and content "hi" give "Ann:hi" and colonIndex 3, so
					// the blue color and the click span both cover "Ann" at 0..3; with no user,
					// colonIndex is 0 and both spans are empty.
					int colonIndex = user_Content.indexOf(":");
					int blueColor = getResources().getColor(R.color.ciyuan_blue);
					builder.setSpan(new ForegroundColorSpan(blueColor), 0, colonIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					String user = user_Content.substring(0, colonIndex);
					AtPeopleNameClickSpan authorClickSpan = new AtPeopleNameClickSpan(user,context);
					builder.setSpan(authorClickSpan, 0, colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// Link movement is what lets the click span receive taps; the touch listener
					// is set alongside it in both branches.
					commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
					commentTextViews.get(i).setOnTouchListener(new LinkMovementMethodOverride());
					commentTextViews.get(i).setText(builder);
				} else {
					commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
					commentTextViews.get(i).setOnTouchListener(new LinkMovementMethodOverride());
					commentTextViews.get(i).setText(createCommentText(comment));
				}
				commentTextViews.get(i).setVisibility(View.VISIBLE);
				// A new listener on each call binds the row to the comment now shown, replacing
				// any listener from an earlier call.
				commentTextViews.get(i).setOnClickListener(new HasCommentClickListener(comment));
			}else {
				commentTextViews.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds a reply line from the author's nickname, a space, and comment_format filled with the
	 * replied-to user's nickname and the content. The author name spans 0 to its length. The
	 * target name is taken to start three characters later (the space plus two leading characters
	 * of the format) and to end at the first full-width colon, after which all text is grey.
	 * getReplyComment() and its user must be non-null.
	 */
	private SpannableStringBuilder createCommentText(LZComment comment){
		String replymessage = (comment.getUser()==null? "" : comment.getUser().getNickName())+" ";
		replymessage+=String.format(getResources().getString(R.string.comment_format), comment.getReplyComment().getUser().getNickName(),comment.getContent());
				
		// Searches for the full-width colon, not the ASCII ":" used in setLatestComment, so the
		// formatted text must contain it for the spans below to be valid.
		int colonIndex = replymessage.indexOf("："); 
		int blueColor = getResources().getColor(R.color.ciyuan_blue);
		int greyColor = getResources().getColor(R.color.list_item_desc_color);
		SpannableStringBuilder builder = new SpannableStringBuilder(replymessage);
		// With author "Ann" (length 3) the author span is 0..3 and the target span starts at 6;
		// with no user the author span is empty and the target span starts at 3.
		builder.setSpan(new ForegroundColorSpan(blueColor), 0, comment.getUser()==null? 0 : comment.getUser().getNickName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		String fromuser = replymessage.substring(0,comment.getUser()==null? 0 : comment.getUser().getNickName().length());
		// The span to mark text that should launch an at people when clicked.
		AtPeopleNameClickSpan replySpan = new AtPeopleNameClickSpan(fromuser.trim(),context);
		builder.setSpan(replySpan, 0, comment.getUser()==null? 0 : comment.getUser().getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.setSpan(new ForegroundColorSpan(blueColor), (comment.getUser()==null? 0 : comment.getUser().getNickName().length())+3, colonIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		String touser = replymessage.substring((comment.getUser()==null? 0 : comment.getUser().getNickName().length())+3,colonIndex);
		AtPeopleNameClickSpan commentSpan = new AtPeopleNameClickSpan(touser.trim(),context);
		builder.setSpan(commentSpan, (comment.getUser()==null? 0 : comment.getUser().getNickName().length())+3, colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Inclusive at both ends, so text inserted at either edge of the content also takes the
		// grey color.
		builder.setSpan(new ForegroundColorSpan(greyColor), colonIndex, replymessage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		return builder;
	}
	
	/**
	 * Bound to one comment, it logs a "readpost" analytics event and opens the news detail with
	 * the news id and comment id; it does nothing when the comment carries no news.
	 */
	private class HasCommentClickListener implements OnClickListener{
		private LZComment comment;

		public HasCommentClickListener(LZComment comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View view) {
			if (comment.getNews() != null) {
				MobclickAgent.onEvent(context, "readpost");
				ActivityLauncher.startToNewsDetailActivity(context, comment.getNews().getId(), comment.getId());
			}
		}
	}
}
