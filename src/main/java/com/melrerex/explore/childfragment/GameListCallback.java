package com.melrerex.explore.childfragment;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.model.LZGameData;

/**
 * The game tab's answer to its four-game request (FragGame.onRefreshData): the games go into the
 * four-game header block.
 */
class GameListCallback extends ResponseCallback<LZGameData> {

    private final FragGame fragment;

    GameListCallback(FragGame fragment) {
        super(fragment.getCallbackPool());
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LZGameData response) {
        if (response != null && response.getGamesLists() != null && fragment.viewHolder != null) {
            fragment.viewHolder.bindGames(response.getGamesLists());
        }
    }
}
