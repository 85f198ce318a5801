/*
 * Base layout for multi-person group avatars: subclasses fill imageViews with their slots, and
 * setUser loads each user's avatar into the slot at the same index. releaseMemory empties the list
 * so no slots are referenced.
 */
package com.melrerex.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 开群头像
 */
public abstract class GroupChatRoundView extends LinearLayout implements ClearMemoryObject{

    /**
     * Slot order here decides which user goes into which image; subclasses fill it from their
     * constructors.
     */
    protected List<RoundedImageView> imageViews = new ArrayList<RoundedImageView>();

    public GroupChatRoundView(Context context) {
        super(context);
    }

    /**
     * 初始化imageview列表
     */
    protected abstract void initImageViews();

    /**
     * 释放内存
     */
    public void releaseMemory() {
        if (imageViews != null && imageViews.size() > 0){
            imageViews.clear();
        }
    }

    /**
     * 加载头像
     * @param list List<LZUser>
     */
    public void setUser(List<LZUser> list){
        // The loop stops at the shorter of the two lists. With 5 users and 3 slots only the first
        // three are shown; with 2 users and 3 slots the third slot keeps its current image. The
        // same default drawable is passed for all three drawable arguments.
        for (int i = 0; i < list.size() && i < imageViews.size(); i++){
            ImageCacheManager.getInstance().displayImage(list.get(i).getAvatarUrl(), imageViews.get(i), R.drawable.default_146px_light, R.drawable.default_146px_light,
                    R.drawable.default_146px_light);
        }
    }
}
