/*
 * A single live room row. The constructor inflates the item layout into this LinearLayout, looks
 * up its child views and sets one click listener on the whole row. setLivesResultModel stores the
 * model and fills the cover, the avatar and three texts. A later click reports an analytics event
 * and then enters the room through LiveManager, but only when a model is bound and the row was
 * built with an Activity.
 */
package com.melrerex.explore.obnevel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.LiveManager;
import com.melrerex.base.utils.UmengStatisticsUtil;
import com.melrerex.view.RoundedImageView;
import com.obnevel.video.models.LivesResultModel;

/**
 * A single live room row. It is built in code and wraps the inflated obnevel_video_item_view layout.
 */
public class ObnevelVideoItemView extends LinearLayout {
    private ImageView cover;
    private RoundedImageView avatar;
    private TextView playerName;
    private TextView liveName;
    private TextView fansCount;
    /**
     * Kept for entering the room, which works only when this Context is an Activity.
     */
    private Context context;
    /**
     * Null until the first bind, so clicks before that are ignored.
     */
    private LivesResultModel model;

    public ObnevelVideoItemView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated without a parent, so its root layout params are not applied; the
        // explicit MATCH_PARENT width and WRAP_CONTENT height take their place.
        addView(LayoutInflater.from(context).inflate(R.layout.obnevel_video_item_view, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    private void initViews() {
        cover = (ImageView) findViewById(R.id.iv_cover);
        avatar = (RoundedImageView) findViewById(R.id.riv_avator);
        playerName = (TextView) findViewById(R.id.tv_player_name);
        liveName = (TextView) findViewById(R.id.tv_live_name);
        fansCount = (TextView) findViewById(R.id.tv_fans_count);

        // The listener is on the row itself, so a tap anywhere on the row that is not taken by a
        // child view enters the room.
        setOnClickListener(clickListener);
    }

    /**
     * livesResultModel must not be null because it is used at once. The same placeholder covers the loading,
     * empty and failed image states.
     */
    public void setLivesResultModel(LivesResultModel livesResultModel) {
        model = livesResultModel;
        ImageCacheManager.getInstance().displayImage(model.liveImagePath, cover, R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);
        ImageCacheManager.getInstance().displayImage(model.userPhotoPath, avatar, R.drawable.default_146px_light,
                R.drawable.default_146px_light, R.drawable.default_146px_light);
        // Every text is set on each bind, with null or empty values turned into empty text, so a
        // reused row shows nothing from its previous room.
        playerName.setText(TextUtils.isEmpty(model.name) ? "" : model.name);
        liveName.setText(TextUtils.isEmpty(model.liveName) ? "" : model.liveName);
        fansCount.setText(TextUtils.isEmpty(model.watchingCount) ? "" : model.watchingCount);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model != null && context instanceof Activity) {
                // The report comes first; because reportEnterRoom catches its own exceptions, a
                // failed report cannot stop the room from opening.
                reportEnterRoom(model);
                LiveManager.enterRoom((Activity) context, model);
            }
        }
    };

    private void reportEnterRoom(LivesResultModel model) {
        try {
            String playerName = TextUtils.isEmpty(model.name) ? "" : model.name;
            String pid = String.valueOf(model.pid);
            // For example, the name "abc" with pid 42 gives the label "abc(42)", and an empty name
            // gives "(42)".
            String eventLabel = String.format("%1$s(%2$s)", playerName, pid);
            UmengStatisticsUtil.countUpEvent("enter_live_video_room", "enter_live_video_room", eventLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
