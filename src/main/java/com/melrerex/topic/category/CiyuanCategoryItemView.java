/*
 * A list row for picking a category, showing an icon, a name, a description and a check mark.
 * setCiyuanCategory binds the data, and the click listener reads the callback field only when
 * tapped, so the callback can be set before or after binding. A tap reports the category bound
 * most recently.
 */
package com.melrerex.topic.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

public class CiyuanCategoryItemView extends LinearLayout {

    private ImageView iconImageView;

    private TextView categoryNameTextView, descriptionTextView;

    private CheckBox selectCategoryCheckBox;

    private LZTopicCategory category;

    public CiyuanCategoryItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's root params, so explicit MATCH_PARENT and
        // WRAP_CONTENT params are given when adding it.
        View ciyuanCategoryItemViewLayout = inflater.inflate(R.layout.ciyuan_category_item_view, null);
        addView(ciyuanCategoryItemViewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The lookups in init only find the child views because the inflated layout has already
        // been added.
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        // do nothing
    }

    private void initViews() {
        iconImageView = (ImageView) findViewById(R.id.iv_icon);
        categoryNameTextView = (TextView) findViewById(R.id.tv_category_name);
        descriptionTextView = (TextView) findViewById(R.id.tv_description);
        selectCategoryCheckBox = (CheckBox) findViewById(R.id.ck_select_category);
    }

    public void setCiyuanCategory(LZTopicCategory category, boolean checked) {
        this.category = category;
        // The picture id is a string parsed to an int. A non-numeric value throws
        // NumberFormatException. An index past the end of CATEGORY_PICTURES falls back to
        // R.drawable.newest: with 10 entries, 9 maps to entry 9 and 10 uses newest.
        int pictuereId = Integer.valueOf(category.getPictureId());
        if (pictuereId > Define.CATEGORY_PICTURES.length - 1) {
            pictuereId = R.drawable.newest;
        } else {
            pictuereId = Define.CATEGORY_PICTURES[pictuereId];
        }
        iconImageView.setImageResource(pictuereId);
        categoryNameTextView.setText(category.getName());
        descriptionTextView.setText(category.getDescription());

        // INVISIBLE rather than GONE keeps the check box's space, so checked and unchecked rows
        // line up.
        if (checked) {
            selectCategoryCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectCategoryCheckBox.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind. It reads the category field at click time, so a
        // recycled row reports its current category.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCategorySelectCallback != null) {
                    onCategorySelectCallback.onCategorySelect(CiyuanCategoryItemView.this.category);
                }
            }
        });
    }

    /**
     * While this is null, taps do nothing.
     */
    private OnCategorySelectCallback onCategorySelectCallback;

    public OnCategorySelectCallback getOnCategorySelectCallback() {
        return onCategorySelectCallback;
    }

    public void setOnCategorySelectCallback(OnCategorySelectCallback onCategorySelectCallback) {
        this.onCategorySelectCallback = onCategorySelectCallback;
    }

    public interface OnCategorySelectCallback {
        void onCategorySelect(LZTopicCategory category);
    }
}
