/*
 * A four-tab selector bar inflated from four_select_tag_view, where each tab is a clickable
 * RelativeLayout holding a label and an underline divider. A tap on a tab restyles the bar first:
 * only that tab's divider shows and its label turns ciyuan_blue. It then reports the tab's index
 * (SELECT_FIRST to SELECT_FOUTH, 0 to 3) to the optional TagSelectCallback. selectTab sends
 * code-driven selection down the same path by simulating a click, and setTabText sets the four
 * labels separately.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

/**
 * Has only the (Context, AttributeSet) constructor, which is the one the layout inflater calls
 * when the view is declared in XML.
 */
public class FourSelectTagView extends LinearLayout {

    /**
     * Tab indices used by selectTab and TagSelectCallback.onSelect and as the case labels in
     * setStyleForSelect. Adding a tab needs a constant, a case in both switches and a click
     * listener.
     */
    public static final int SELECT_FIRST = 0;
    public static final int SELECT_SECOND = 1;
    public static final int SELECT_THIRD = 2;
    public static final int SELECT_FOUTH = 3;

    private RelativeLayout firstRelativeLayout;
    private TextView firstTagTextView;
    private View firstTagDivider;

    private RelativeLayout secondTagRelativeLayout;
    private TextView secondTagTextView;
    private View secondTagDivider;

    private RelativeLayout thirdTagRelativeLayout;
    private TextView thirdTagTextView;
    private View thirdTagDivider;

    private RelativeLayout fouthTagRelativeLayout;
    private TextView fouthTagTextView;
    private View fouthTagDivider;

    /**
     * Null until setTagSelectCallback is called; every click handler checks it, so earlier clicks
     * still restyle the tabs but notify no one.
     */
    private TagSelectCallback tagSelectCallback;

    public FourSelectTagView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Inflated with no parent, so the layout root's own width and height attributes are
        // dropped and the MATCH_PARENT params passed to addView decide its size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.four_select_tag_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Must follow addView, because findViewById in initViews searches this view's children. No
        // tab is marked as selected here, so until a click or selectTab the bar shows whatever the
        // layout sets.
        init();
    }

    private void init() {

        initViews();
    }

    private void initViews() {

        firstRelativeLayout = (RelativeLayout) findViewById(R.id.rl_first_tag);
        firstTagTextView = (TextView) findViewById(R.id.tv_first_tag);
        firstTagDivider = findViewById(R.id.divider_first_tag);

        secondTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_second_tag);
        secondTagTextView = (TextView) findViewById(R.id.tv_second_tag);
        secondTagDivider = findViewById(R.id.divider_second_tag);

        thirdTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_third_tag);
        thirdTagTextView = (TextView) findViewById(R.id.tv_third_tag);
        thirdTagDivider = findViewById(R.id.divider_third_tag);

        fouthTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_fouth_tag);
        fouthTagTextView = (TextView) findViewById(R.id.tv_fouth_tag);
        fouthTagDivider = findViewById(R.id.divider_fouth_tag);

        // The four listeners differ only in the index. Each restyles before notifying, so the
        // callback runs with the new tab already highlighted.
        firstRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setStyleForSelect(SELECT_FIRST);
                if (tagSelectCallback != null) {
                    tagSelectCallback.onSelect(SELECT_FIRST);
                }
            }
        });

        secondTagRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setStyleForSelect(SELECT_SECOND);
                if (tagSelectCallback != null) {
                    tagSelectCallback.onSelect(SELECT_SECOND);
                }
            }
        });

        thirdTagRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setStyleForSelect(SELECT_THIRD);
                if (tagSelectCallback != null) {
                    tagSelectCallback.onSelect(SELECT_THIRD);
                }
            }
        });

        fouthTagRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setStyleForSelect(SELECT_FOUTH);
                if (tagSelectCallback != null) {
                    tagSelectCallback.onSelect(SELECT_FOUTH);
                }
            }
        });
    }

    /**
     * Shows the chosen tab's divider and hides the others with INVISIBLE, which keeps their space
     * so the tabs do not shift. It colours the chosen label ciyuan_blue and the other three
     * explore_des_color. For example, section 2 shows thirdTagDivider and turns only
     * thirdTagTextView blue. A value outside 0 to 3 reaches default and changes nothing.
     */
    private void setStyleForSelect(int section) {

        switch (section) {
            case SELECT_FIRST:
                firstTagDivider.setVisibility(View.VISIBLE);
                secondTagDivider.setVisibility(View.INVISIBLE);
                thirdTagDivider.setVisibility(View.INVISIBLE);
                fouthTagDivider.setVisibility(View.INVISIBLE);

                firstTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                secondTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                thirdTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                fouthTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                break;
            case SELECT_SECOND:
                firstTagDivider.setVisibility(View.INVISIBLE);
                secondTagDivider.setVisibility(View.VISIBLE);
                thirdTagDivider.setVisibility(View.INVISIBLE);
                fouthTagDivider.setVisibility(View.INVISIBLE);

                firstTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                secondTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                thirdTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                fouthTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                break;
            case SELECT_THIRD:
                firstTagDivider.setVisibility(View.INVISIBLE);
                secondTagDivider.setVisibility(View.INVISIBLE);
                thirdTagDivider.setVisibility(View.VISIBLE);
                fouthTagDivider.setVisibility(View.INVISIBLE);

                firstTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                secondTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                thirdTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                fouthTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                break;
            case SELECT_FOUTH:
                firstTagDivider.setVisibility(View.INVISIBLE);
                secondTagDivider.setVisibility(View.INVISIBLE);
                thirdTagDivider.setVisibility(View.INVISIBLE);
                fouthTagDivider.setVisibility(View.VISIBLE);

                firstTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                secondTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                thirdTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                fouthTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                break;
            default:
                break;
        }
    }

    /**
     * Labels go to the tabs in order, straight to TextView.setText; the current selection is left
     * unchanged.
     */
    public void setTabText(String firstText, String secondText, String thirdText, String fourthText) {

        firstTagTextView.setText(firstText);
        secondTagTextView.setText(secondText);
        thirdTagTextView.setText(thirdText);
        fouthTagTextView.setText(fourthText);
    }

    /**
     * Called with one of the SELECT_* constants after the bar has been restyled.
     */
    public interface TagSelectCallback {

        public void onSelect(int section);
    }

    public TagSelectCallback getTagSelectCallback() {

        return tagSelectCallback;
    }

    public void setTagSelectCallback(TagSelectCallback tagSelectCallback) {

        this.tagSelectCallback = tagSelectCallback;
    }

    /**
     * Calls performClick on the tab's container, which runs its click listener: the bar restyles
     * and onSelect fires just as for a touch, so a listener also hears selections made from code.
     * Indices outside 0 to 3 are ignored.
     */
    public void selectTab(int tabIndex) {

        switch (tabIndex) {
            case SELECT_FIRST:
                firstRelativeLayout.performClick();
                break;
            case SELECT_SECOND:
                secondTagRelativeLayout.performClick();
                break;
            case SELECT_THIRD:
                thirdTagRelativeLayout.performClick();
                break;
            case SELECT_FOUTH:
                fouthTagRelativeLayout.performClick();
                break;
            default:
                break;
        }
    }
}
