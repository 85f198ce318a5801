/*
 * Holds up to two CiyuanRecommenUserItemView children in a horizontal content row, built from a
 * list of users. addUserItem rebuilds the row only when it is given a different list instance.
 * Each item gets half the screen width, less a fixed gutter, with a small margin between the two.
 */
package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;
import java.util.List;

/**
 * User recommended container View .
 * 
 */
public class CiyuanRecommendUserView extends LinearLayout {

    /**
     * The list most recently shown; it is compared by reference in addUserItem.
     */
    private List<LZUser> users = new ArrayList<LZUser>();
    private LinearLayout contentLinearLayout;
    private Context context;

    public CiyuanRecommendUserView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.ci_yuan_recommend_user_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();

    }

    /**
     * Nothing is rebuilt when the same list object is passed again, even if its contents have
     * changed. The list must be non-null; an empty list clears the row and adds nothing.
     */
    public void addUserItem(List<LZUser> users) {
        if (this.users != users) {
            this.users = users;

            // Caps the row at two items; a one-element list gives size 1.
            int size = 2;
            if (users.size() <= size) {
                size = users.size();
            }

            // Half the screen width after a 10 dp gutter, for example 1080 px at density 3 gives
            // (1080 - 30) / 2 = 525 px.
            int perWidth = ((int) (Define.widthPx - 10 * Define.DENSITY)) / 2;
            contentLinearLayout.removeAllViews();
            
            for (int i = 0; i < size; i++) {
                LZUser singleUser = users.get(i);
                CiyuanRecommenUserItemView ciyuanRecommenUserItemView = new CiyuanRecommenUserItemView(context);
                ciyuanRecommenUserItemView.setUser(singleUser);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(perWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The weight lets the items share any space left over after their fixed widths.
                layoutParams.weight = 1f;
                // A 3 dp margin on the facing sides of the two items gives a 6 dp gap between
                // them.
                if (i == 0) {
                    layoutParams.rightMargin = (int) (3 * Define.DENSITY);
                } else {
                    layoutParams.leftMargin = (int) (3 * Define.DENSITY);
                }
                contentLinearLayout.addView(ciyuanRecommenUserItemView, layoutParams);
            }

        }

    }

    /**
     * Called from the constructor through init, after the layout has been added, so ll_content can
     * be found.
     */
    private void initViews() {
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);

    }
}
