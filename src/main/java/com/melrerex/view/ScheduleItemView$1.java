package com.melrerex.view;

import android.view.View;

import com.melrerex.api.router.ActionRouter;

class ScheduleItemView$1 implements View.OnClickListener {
    ScheduleItemView itemView;

    ScheduleItemView$1() {
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no news is bound.
        if (itemView.news != null) {
            ActionRouter.routeNews(itemView.context, itemView.news, 2001);
        }
    }
}
