package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrerex.base.view.SearchView;
import com.melrerex.erciyuan.R;

/**
 * The search bar block that lists put above their rows (or a screen places in its layout): it holds
 * one search bar, found by the id search_bar_view.
 */
public class SearchViewGroup extends LinearLayout {

    public SearchViewGroup(Context context) {
        this(context, null);
    }

    public SearchViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        SearchView searchView = new SearchView(context);
        searchView.setId(R.id.search_bar_view);
        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
