/*
 * Represents one tab of the emoticon navigation bar. It shows either a title or an icon plus name
 * for its EmoticonData and highlights itself when tapped. A tap calls setSelectState(true), which
 * reports the item's index and data to the OnSelectCallback and applies the highlight color.
 * setSelectState(false) restores the background that setEmoticonData remembered. Nothing here
 * clears the highlight on other items; that needs a setSelectState(false) call from outside.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.EmoticonData;
import com.melrerex.erciyuan.R;

/**
 * @Description：表情导航条的子view
 */
public class EmoticonNaviItemView extends LinearLayout {
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView nameTextView;
    private LinearLayout contentLinearLayout;

    private OnSelectCallback callback;

    private EmoticonData emoticonData;
    /**
     * Position given at construction, passed back unchanged in onSelect.
     */
    private int itemIndex;

    /**
     * Holds a resolved color value, not a resource id. It starts as the text background so a
     * deselect before setEmoticonData still has a color.
     */
    private int originalBackgroundColorResId = getResources().getColor(R.color.yan_text_text_background);

    public EmoticonNaviItemView(Context context, int itemIndex) {
        super(context);
        this.itemIndex = itemIndex;
        // Inflates with no root, then adds the result filling this layout.
        addView(LayoutInflater.from(context).inflate(R.layout.emoticon_navi_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        iconImageView = (ImageView) findViewById(R.id.iv_icon);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);

        // The listener covers the whole item, and tapping an already selected item fires the
        // callback again.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectState(true);
            }
        });
    }

    /**
     * Call after construction. When the title is null or empty, getName() must not be null,
     * because it is compared with equals.
     */
    public void setEmoticonData(EmoticonData emoticonData) {
        this.emoticonData = emoticonData;

        if (TextUtils.isEmpty(emoticonData.getTitle())) {
            titleTextView.setVisibility(GONE);
            // A name that matches neither "短语" nor "最近" leaves the icon from the layout, leaves
            // the content background untouched and keeps the previously remembered color.
            if (emoticonData.getName().equals("短语")) {
                iconImageView.setImageResource(R.drawable.keyboard_text);

                // 记录未选中时的背景色
                originalBackgroundColorResId = getResources().getColor(R.color.yan_text_text_background);
                contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_text_background));
            } else if (emoticonData.getName().equals("最近")) {
                iconImageView.setImageResource(R.drawable.keyboard_smile);

                // 记录未选中时的背景色
                originalBackgroundColorResId = getResources().getColor(R.color.yan_text_lastest_background);
                contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_lastest_background));
            }
            nameTextView.setText(emoticonData.getName());
            nameTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Items with a title hide the icon and use black name text on the normal background.
            iconImageView.setVisibility(GONE);
            titleTextView.setText(emoticonData.getTitle());
            nameTextView.setText(emoticonData.getName());
            nameTextView.setTextColor(getResources().getColor(R.color.black));

            // 记录未选中时的背景色
            originalBackgroundColorResId = getResources().getColor(R.color.yan_text_normal_background);
            contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_normal_background));
        }
    }

    public void setSelectState(boolean selected) {
        if (selected) {
            // The callback runs before the highlight is applied, and only on selection, never on
            // deselection.
            if (callback != null) {
                callback.onSelect(itemIndex, emoticonData);
            }
            contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_high_light));
        } else {
            // Restores the color stored by setEmoticonData, so the unselected look matches the
            // item's kind.
            contentLinearLayout.setBackgroundColor(originalBackgroundColorResId);
        }
    }

    public OnSelectCallback getCallback() {
        return callback;
    }

    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    public EmoticonData getEmoticonData() {
        return emoticonData;
    }

    /**
     * Receives the tapped item's constructor index and its current data, which may be null if
     * setEmoticonData was never called.
     */
    public static interface OnSelectCallback {
        public void onSelect(int itemIndex, EmoticonData emoticonData);
    }
}
