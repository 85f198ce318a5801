/*
 * Shows GameInfo rows, each drawn by one of four views chosen from its item type: a styled game
 * row for recommended and hot games, a category grid, or plain text for anything else. The item
 * type doubles as the list's view type, so recycled views come back only to rows of the same kind.
 */
package com.melrerex.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrerex.model.GameInfo;
import com.melrerex.widget.GameListItemView;

import java.util.List;

/**
 * The rows of the game centre list (CiyuanGameFragment): a section title, a recommended game,
 * the category grid or a hot game, as GameInfo.getItemType tells.
 */
public class GameListAdapter extends BaseAdapter {

    private Context context;
    private List<GameInfo> gameInfos;

    public GameListAdapter(Context context, List<GameInfo> gameInfos) {
        this.context = context;
        this.gameInfos = gameInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return gameInfos == null ? 0 : gameInfos.size();
    }

    @Override
    public GameInfo getItem(int position) {
        return gameInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0 to 3 for this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Returned unchanged, so GameInfo's type constants must fall within that range.
        return getItem(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameInfo info = getItem(position);
        switch (info.getItemType()) {
            case GameInfo.TYPE_RECOMMEND: {
                // Recommended rows use style 1 and hot rows style 0; as each type recycles
                // separately, a reused view already has its style and only its data is reset.
                GameListItemView view = convertView instanceof GameListItemView ? (GameListItemView) convertView
                        : new GameListItemView(context).withStyle(1);
                view.setData(info.getRecommendGame());
                return view;
            }
            case GameInfo.TYPE_CATEGORY: {
                GameCategoryView view = convertView instanceof GameCategoryView ? (GameCategoryView) convertView
                        : new GameCategoryView(context);
                view.setCategories(info.getCategoryList());
                return view;
            }
            case GameInfo.TYPE_HOT: {
                GameListItemView view = convertView instanceof GameListItemView ? (GameListItemView) convertView
                        : new GameListItemView(context).withStyle(0);
                view.setData(info.getHotGame());
                return view;
            }
            default: {
                // Any type not matched above, the section title included, shows the info's title
                // as plain text.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                view.setText(info.getTitle());
                return view;
            }
        }
    }
}
