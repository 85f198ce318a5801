/*
 * Implements a four-tab strip, where each tab is a container holding a label and a divider.
 * Tapping a tab, or calling selectTab (which simulates the tap with performClick), first restyles
 * the strip and then passes the tab's index to the TagSelectCallback. After restyling, only the
 * chosen tab's divider is visible and only its label uses the highlight color. The constants 0 to
 * 3 link the click listeners, the restyling switch and selectTab. setTabText changes only the
 * labels, and no tab looks selected until the first tap or selectTab call.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class FourSelectTagView extends LinearLayout {

    /**
     * The same values arrive as the position in TagSelectCallback.onSelect. Any other value is
     * ignored by selectTab and setStyleForSelect.
     */
    public final static int SELECT_FIRST = 0;
    public final static int SELECT_SECOND = 1;
    public final static int SELECT_THIRD = 2;
    public final static int SELECT_FOUTH = 3;

    /**
     * Each tab has a clickable container, a label whose color marks the selection, and a divider
     * that is visible only for the selected tab.
     */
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
     * Single listener, replaced by each set call. It may be null, and clicks still restyle the
     * strip when it is.
     */
    private TagSelectCallback tagSelectCallback;

    /**
     * The only constructor takes an AttributeSet, so the view is built from layout XML.
     */
    public FourSelectTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates with no root and adds the result filling this layout, so findViewById in
        // initViews can reach the child ids.
        addView(LayoutInflater.from(context).inflate(R.layout.four_select_tag_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }


    private void init() {
        initViews();
    }

    private void initViews() {
        // The ids must exist in four_select_tag_view, or the lookups return null and the listener
        // setup fails.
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


        // The style is applied before the callback so the callback sees the updated strip. Tapping
        // the current tab restyles it and reports it again.
        firstRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyleForSelect(SELECT_FIRST);
                if (tagSelectCallback != null)
                    tagSelectCallback.onSelect(SELECT_FIRST);
            }
        });

        // Same pattern for index 1.
        secondTagRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyleForSelect(SELECT_SECOND);
                if (tagSelectCallback != null)
                    tagSelectCallback.onSelect(SELECT_SECOND);
            }
        });

        // Same pattern for index 2.
        thirdTagRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyleForSelect(SELECT_THIRD);
                if (tagSelectCallback != null)
                    tagSelectCallback.onSelect(SELECT_THIRD);
            }
        });

        // Same pattern for index 3.
        fouthTagRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStyleForSelect(SELECT_FOUTH);
                if (tagSelectCallback != null)
                    tagSelectCallback.onSelect(SELECT_FOUTH);
            }
        });
    }


    /**
     * 根据选中的标签设置视图样式
     *
     * @param index 选中标签的 index
     */
    private void setStyleForSelect(int index) {
        // Each case sets all four dividers and all four colors, so the result never depends on the
        // previous selection. An index outside 0 to 3 changes nothing.
        switch (index) {
            case SELECT_FIRST:
                firstTagDivider.setVisibility(View.VISIBLE);
                secondTagDivider.setVisibility(View.INVISIBLE);
                thirdTagDivider.setVisibility(View.INVISIBLE);
                fouthTagDivider.setVisibility(View.INVISIBLE);

                // ciyuan_blue marks the selected label and explore_des_color marks the rest; for
                // example, index 2 turns only the third label blue.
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
        }
    }

    /**
     * 设置标签的文字
     *
     * @param firstTagText  第一个标签的文字
     * @param secondTagText 第二个标签的文字
     * @param thridTagText  第三个标签的文字
     * @param fouthTagText  第四个标签的文字
     */
    public void setTabText(String firstTagText, String secondTagText, String thridTagText, String fouthTagText) {
        // Labels are matched by position only; the selection state and callback are not affected.
        firstTagTextView.setText(firstTagText);
        secondTagTextView.setText(secondTagText);
        thirdTagTextView.setText(thridTagText);
        fouthTagTextView.setText(fouthTagText);
    }

    /**
     * 标签选中接口
     */
    public TagSelectCallback getTagSelectCallback() {
        // Returns the current listener, or null if none has been set.
        return tagSelectCallback;
    }

    /**
     * 设置点击标签选中的触发事件,通过 TagSelectCallback 接口，拿到选中标签的 index
     *
     * @param tagSelectCallback 触发点击事件接口 TagSelectCallback
     */
    public void setTagSelectCallback(TagSelectCallback tagSelectCallback) {
        // Set this before calling selectTab if the initial selection should be reported.
        this.tagSelectCallback = tagSelectCallback;
    }

    /**
     * 选中某个标签
     *
     * @param index 选中标签的 index
     */
    public void selectTab(int index) {
        // performClick runs the same listener as a real tap, so selectTab also fires onSelect. An
        // index outside 0 to 3 does nothing.
        switch (index) {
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
        }
    }

    /**
     * Receives the index of the tapped or programmatically selected tab after the strip has been
     * restyled.
     */
    public static interface TagSelectCallback {
        /**
         * 标签触发事件，通过 index 拿到选择标签，以配置相关控件
         *
         * @param position [0 , 3]
         */
        public void onSelect(int position);
    }
}
