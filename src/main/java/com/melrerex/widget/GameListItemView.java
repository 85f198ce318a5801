package com.melrerex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.model.LZGame;
import com.melrerex.util.StringUtil;

/** A row of a game list: the game's icon, name and description; a tap opens its page, 下载 its download. */
public class GameListItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView downloadView;
    private int style;

    public GameListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.game_list_item_view, this, true);
        iconView = (ImageView) findViewById(R.id.iv_game_icon);
        nameView = (TextView) findViewById(R.id.tv_game_name);
        descView = (TextView) findViewById(R.id.tv_game_desc);
        downloadView = (TextView) findViewById(R.id.tv_game_download);
    }

    /** The row style the list asks for (0: the plain row); returns this view. */
    public GameListItemView withStyle(int style) {
        this.style = style;
        return this;
    }

    public void setData(final LZGame game) {
        if (game == null) {
            return;
        }
        nameView.setText(game.getAppName());
        descView.setText(game.getDescription());
        if (game.getIcon() != null && game.getIcon().length() > 0) {
            Glide.with(getContext()).load(game.getIcon()).into(iconView);
        }
        // as the featured tab's game header does: the game's page, the download of its Android link or the
        // unsupported dialog
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRouter.openUrl(getContext(), "https://api.app-host.example/app/web?id=" + game.getId(), false, false);
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.noEmpty(game.getAndroid_link())) {
                    ToolUtil.downloadFile(getContext(), game.getAndroid_link(), game.getAppName(), false);
                } else {
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(getContext(), "", "该应用暂不支持你手姬哦~", 0, null);
                    dialogHelper.setPositiveText("好~");
                    dialogHelper.show();
                }
            }
        });
    }
}
