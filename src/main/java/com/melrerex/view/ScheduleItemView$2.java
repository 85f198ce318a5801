package com.melrerex.view;

import android.view.View;

import com.melrerex.base.tool.ToolUtil;

class ScheduleItemView$2 implements View.OnClickListener {
    ScheduleItemView itemView;

    ScheduleItemView$2() {
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no news is bound.
        if (itemView.news != null) {
            ToolUtil.previewLocationMap(itemView.context, itemView.news);
        }
    }
}
