package com.melrerex.view;

import android.view.View;

import com.melrerex.api.router.ActionRouter;

class ScheduleItemView$3 implements View.OnClickListener {
    ScheduleItemView itemView;

    ScheduleItemView$3() {
    }

    @Override
    public void onClick(View v) {
        // Routes only when the schedule and its joiner list are both present.
        if (itemView.schedule != null && itemView.schedule.getJoiners() != null) {
            ActionRouter.routeById(itemView.context, itemView.schedule.getId(), 6);
        }
    }
}
