package com.melrerex.explore;

import android.content.Context;
import android.view.View;

import com.melrerex.api.router.ActionRouter;

// List 头部 游戏链接
class GameListLinkListener implements View.OnClickListener {
    Context context;
    GameHeaderViewHolder holder;

    @Override
    public void onClick(View v) {
        // isGameList selects the game list page, with client=android; otherwise the app list page
        // opens. holder must be set before any click.
        String url = "https://api.app-host.example"
                + (holder.isGameList ? "/game/list/web?client=android"
                : "/app/list/web");
        ActionRouter.openUrl(
                context, url,
                false, false);
    }
}
