/*
 * Hosts the tabbed ranking screen: it sets a single content container, places one RankHomeFragment
 * in it and makes the status bar tint transparent.
 */
package com.melrerex.erciyuan.User.rank;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.erciyuan.R;

public class RankActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setupContent();
    }

    private void setupContent() {
        showHomeFragment();
    }

    private void showHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, so adding only
        // into an empty container avoids a second copy.
        if (fragmentManager.findFragmentById(R.id.content) == null) {
            RankHomeFragment homeFragment = new RankHomeFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content, homeFragment);
            // Unlike commit, this does not throw once state is saved; the add may then be lost.
            fragmentTransaction.commitAllowingStateLoss();
        }
        setStatusBarTintColor(Color.TRANSPARENT);
    }

}
