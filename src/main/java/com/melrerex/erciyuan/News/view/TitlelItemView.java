/*
 * Row view that inflates the topic list title layout and adds it to fill itself with MATCH_PARENT
 * params; nothing else is bound or set up.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;

public class TitlelItemView extends RelativeLayout {

    public TitlelItemView(Context context) {
        super(context);

        View rootView = LayoutInflater.from(context).inflate(R.layout.topic_list_item_view_title, this, false);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
