/*
 * Hosts the like-notification list on a screen with a title bar. On creation the layout is set,
 * and the title bar is configured with its title and this activity as click listener. A
 * CiyuanLikeFragment is then added to the content container. A click on the title bar's left
 * button closes the activity.
 */
package com.melrerex.base.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;

public class CiyuanLikeActivity extends FragmentActivity implements TitleBarView.OnTitleBarItemClickListener {
    private TitleBarView titleBarView;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_view);

        initViews();
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setTitle("点赞");
        titleBarView.setMode(1);
        titleBarView.setOnItemClickListener(this);
        
        // The fragment is added into R.id.content when that container holds none yet, so the
        // layout must contain that container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container, so this check keeps a second copy from being stacked on top.
        if (fragmentManager.findFragmentById(R.id.content) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            CiyuanLikeFragment fragment = new CiyuanLikeFragment();
            transaction.add(R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onTitleBarItemClick(int item) {
        // 1 is the left (back) button
        if(item == 1) {
            finish();
        }
    }
    
    
}
