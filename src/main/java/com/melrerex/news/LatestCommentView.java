/*
 * Shows up to three latest comments in three fixed text views from an inflated layout.
 * setLatestComment removes blank comments from the list it is given, fills the views in order and
 * hides the unused ones. A plain comment is shown as "nickname:content" with the name coloured. A
 * reply is built from a string resource with both names coloured and a span that opens the
 * replied-to user. Tapping a comment opens the post's detail screen at that comment.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.TextUtils;

/** 显示最新评论的控件 **/
public class LatestCommentView extends LinearLayout {

    private Context context;
    private List<LZComment> comments;
    /**
     * Order is first, second, third and matches display order; init fills it before any comment is
     * set.
     */
    private List<TextView> commentTextViews = new ArrayList<TextView>();
    
    private TextView firstCommentTextView;
    private TextView secondCommentTextView;
    private TextView thirdCommentTextView;
    
    
    public LatestCommentView(Context context) {
        this(context, null);
    }

    public LatestCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and then added with -1 for width and height, which is
        // MATCH_PARENT.
        View layout = LayoutInflater.from(context).inflate(R.layout.last_comment_view, null);
        addView(layout, new LinearLayout.LayoutParams(-1, -1));
        
        init();
    }
    
    private void init(){
        firstCommentTextView = (TextView)findViewById(R.id.tv_first_comment);
        secondCommentTextView = (TextView)findViewById(R.id.tv_second_comment);
        thirdCommentTextView = (TextView)findViewById(R.id.tv_third_comment);
        
        commentTextViews.add(firstCommentTextView);
        commentTextViews.add(secondCommentTextView);
        commentTextViews.add(thirdCommentTextView);
    }
    
    /**按顺序设置最后三条评论*/
    public void setLatestComment(List<LZComment> comments){
        // Keeps the caller's list, and iterator.remove below deletes blank comments from that same
        // list. Trimming is only used for the emptiness check; the untrimmed content is displayed.
        this.comments = comments;
        
        Iterator<LZComment> iterator = this.comments.iterator();
        while(iterator.hasNext()){
            LZComment comment = iterator.next();
            String contentString = comment.getContent().trim();
            
            if(TextUtils.isEmpty(contentString)){
                iterator.remove();
            }
        }
        
        // Walks the three slots; with two non-blank comments, slots 0 and 1 are shown and slot 2
        // is set to GONE.
        for(int i = 0; i < commentTextViews.size(); i++){
            if(i < comments.size()){
                LZComment comment = comments.get(i);
                if(comment.getReplyComment() == null){
                    String nickNameString = comment.getUser() == null ? "" : comment.getUser().getNickName();
                    String commentString_1 = nickNameString + ":" + comment.getContent();
                    
                    SpannableStringBuilder spannedString_first = new SpannableStringBuilder(commentString_1);
                    // The name colour runs from 0 to the first ":"; for "Ann:hi" the colon is at
                    // 3, so "Ann" is coloured.
                    int first_index = commentString_1.indexOf(":");
                    int namecolor_index = getResources().getColor(R.color.timeline_top);
                    spannedString_first.setSpan(new ForegroundColorSpan(namecolor_index), 0, first_index, 
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    
                    
                    // Adds @-mention spans for the comment content onto the same builder.
                    StringUtil.createAtPeopleSpan(comment.getContent(), spannedString_first, context, false, null);
                    
                    commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                    commentTextViews.get(i).setText(spannedString_first);
                } else{
                    commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                    commentTextViews.get(i).setText(createCommentText(comment));
                }
                
                commentTextViews.get(i).setVisibility(View.VISIBLE);
                // Each shown row gets a listener bound to its own comment.
                commentTextViews.get(i).setOnClickListener(new HasCommentClickListener(comment));
            } else{
                commentTextViews.get(i).setVisibility(View.GONE);
            }
        }
    }
    
    /**创建有“回复”关系的评论字符串*/
    private SpannableStringBuilder createCommentText(final LZComment comment){
        String nickNameString = comment.getUser() == null ? "" : comment.getUser().getNickName();
        // The string is the commenter's name, a space, then the formatted reply text holding the
        // replied-to name and content.
        String commentString = nickNameString + " " + String.format(getResources().getString(R.string.comment_format), comment.getReplyComment().getUser().getNickName(), comment.getContent());
        
        
        // The replied-to name is taken to start at the name length plus 3 and to end at the next
        // full-width colon. For commenter "Ann" (3 characters) it starts at 6, so the format must
        // put two characters before that name and a full-width colon after it.
        int colon_index = commentString.indexOf("：", nickNameString.length() + 3); 
        
        int namecolor_index = getResources().getColor(R.color.timeline_top);
        int textcolor_index = getResources().getColor(R.color.list_item_desc_color);
        
        SpannableStringBuilder spannableCommentString = new SpannableStringBuilder(commentString);
        spannableCommentString.setSpan(new ForegroundColorSpan(namecolor_index), 0, nickNameString.length(), 
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//评论者姓名
        spannableCommentString.setSpan(new ForegroundColorSpan(namecolor_index), (nickNameString.length()+3), colon_index, 
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//被评论者姓名
        // The content colour runs from the colon to the end, inclusive at both ends, so text
        // inserted at either edge takes the colour.
        spannableCommentString.setSpan(new ForegroundColorSpan(textcolor_index), colon_index, commentString.length(), 
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);//回复内容
        
        
        
        /*生成SPAN的OnClickListener*/
        final int SpanClickable_Distance = colon_index;
        OnClickListener spanClickListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                TextView tv = (TextView)v;
                int xEnd = tv.getSelectionEnd();
                if(xEnd == SpanClickable_Distance){ /*按到指定区域*/
                    MobclickAgent.onEvent(context, "readuser");
                    Intent intent = new Intent(context, UserInfoActivity.class);

                    intent.putExtra("uid", comment.getReplyComment().getUser().getId());
                    context.startActivity(intent);
                }
                
            }};
        // The clickable span covers index 2 up to the colon.
        spannableCommentString.setSpan(new Clickable(spanClickListener), 2, colon_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        /*生成@用户名*/
        StringUtil.createAtPeopleSpan(commentString, spannableCommentString, context, false, null);
        
        
        return spannableCommentString;
    }
    
    /**最新评论点击事件**/
    private class HasCommentClickListener implements OnClickListener {
        private LZComment comment;

        public HasCommentClickListener(LZComment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View arg0) {
            if (comment.getNews() != null) {
                MobclickAgent.onEvent(context, "readpost");
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("pid", comment.getNews().getId());
                intent.putExtra("commentId", comment.getId());
                context.startActivity(intent);
            }
        }

    }
}
