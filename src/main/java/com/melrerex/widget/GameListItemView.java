package com.melrerex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGame;

/** A row of a game list: the game's icon, name and description. */
public class GameListItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private int style;

    public GameListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.game_list_item_view, this, true);
        iconView = (ImageView) findViewById(R.id.iv_game_icon);
        nameView = (TextView) findViewById(R.id.tv_game_name);
        descView = (TextView) findViewById(R.id.tv_game_desc);
    }

    /** The row style the list asks for (0: the plain row); returns this view. */
    public GameListItemView withStyle(int style) {
        this.style = style;
        return this;
    }

    public void setData(LZGame game) {
        if (game == null) {
            return;
        }
        nameView.setText(game.getAppName());
        descView.setText(game.getDescription());
        if (game.getIcon() != null && game.getIcon().length() > 0) {
            Glide.with(getContext()).load(game.getIcon()).into(iconView);
        }
    }
}
