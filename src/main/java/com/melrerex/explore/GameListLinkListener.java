package com.melrerex.explore;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.game.GameCenterActivity;

// List 头部 游戏链接
class GameListLinkListener implements View.OnClickListener {
    Context context;
    GameHeaderViewHolder holder;

    @Override
    public void onClick(View v) {
        // isGameList opens the game centre; otherwise the recommended apps open. holder must be set
        // before any click.
        if (holder.isGameList) {
            context.startActivity(new Intent(context, GameCenterActivity.class));
        } else {
            ActivityLauncher.startToAppRecommendActivity(context);
        }
    }
}
