/*
 * Form section for a poll: a title field, a VoteItemGroup that holds the options, and an
 * add-option text row with a divider under it. Tapping the row asks the group to add an option.
 * The group in turn tells this view, through a listener, whether the row should show, so the row's
 * visibility follows the group's callbacks. The getters read the title and options on demand.
 */
package com.melrerex.news.sendnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.view.VoteItemGroup;

import java.util.ArrayList;

public class SendNewsVotingItemView extends LinearLayout
{

    private EditText titleEditText;
    private VoteItemGroup voteItemGroup;
    private TextView addVotingTextView;
    private View bottomDivider;

    public SendNewsVotingItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_voting_item_view, null), layoutParams);
        init();
    }

    private void init()
    {
        initViews();
    }

    private void initViews()
    {
        voteItemGroup = (VoteItemGroup) findViewById(R.id.vote_item_group);
        addVotingTextView = (TextView) findViewById(R.id.tv_add_voting);
        titleEditText = (EditText) findViewById(R.id.et_title);
        bottomDivider = findViewById(R.id.v_bottom_divider);
        // The listener is registered here so the row's visibility follows the group from the
        // start.
        voteItemGroup.setOnNeedShowOrHideAddOptionViewListener(voteItemGroupListener);
        addVotingTextView.setOnClickListener(addVotingClickListener);
    }

    public String getVotingTitle()
    {
        return titleEditText.getText().toString();
    }

    public ArrayList<String> getAllOptions()
    {
        // Delegates straight to the group.
        return voteItemGroup.getAllOptions();
    }

    public void setAddVotingTextViewTextColor(int textColor)
    {
        // Takes a resolved colour int, as setTextColor does, not a colour resource id.
        addVotingTextView.setTextColor(textColor);
    }

    private void setAddVotingViewVisibility(int visibility)
    {
        // The row and its divider always change together, and GONE makes them take no space.
        addVotingTextView.setVisibility(visibility);
        bottomDivider.setVisibility(visibility);
    }

    private OnClickListener addVotingClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (voteItemGroup != null)
            {
                voteItemGroup.addItem(true);
            }
        }
    };

    private VoteItemGroup.OnNeedShowOrHideAddOptionViewListener voteItemGroupListener = new VoteItemGroup.OnNeedShowOrHideAddOptionViewListener()
    {
        @Override
        public void onNeedShowOrHide(boolean isShow)
        {
            // true shows the row and divider; false removes both from the layout.
            if (isShow)
            {
                setAddVotingViewVisibility(View.VISIBLE);
            }
            else
            {
                setAddVotingViewVisibility(View.GONE);
            }
        }
    };
}
