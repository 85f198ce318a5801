/*
 * Hosts two tabs on one screen. One tab is the pack shop list and the other is the downloaded-pack
 * list, and each is a fragment placed in the content container. onCreate reads an optional
 * starting tab from the intent, binds the header views and then calls switchTab. switchTab hides
 * the fragments that exist, restyles the headers, then adds the chosen fragment the first time or
 * shows and reloads it. All of this happens in one committed transaction, so created fragments are
 * kept rather than rebuilt.
 */
package com.melrerex.erciyuan.User.emotion;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.erciyuan.R;

public class DownloadEmotionActivity extends BaseFragmentActivity {

    private ImageView backButton;
    private ImageView shopIcon;
    private ImageView myExpressionIcon;
    private TextView shopTab;
    private TextView myExpressionTab;

    private FragmentManager fragmentManager;
    private DownloadEmotionFragment downloadFragment;
    private MyEmotionFragment myFragment;

    /**
     * Tab to show: 0 is the shop list and 1 is the downloaded list. Any other value hides both
     * fragments and restyles neither header.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An initIndex extra of 1 opens straight on the downloaded tab; without the extra the shop
        // tab is shown.
        if (getIntent().hasExtra("initIndex")) {
            currentIndex = getIntent().getIntExtra("initIndex", 0);
        }

        setContentView(R.layout.download_expression_view);

        bindViews();
        // Must be set before switchTab, which begins its transaction from this manager.
        fragmentManager = getSupportFragmentManager();
        switchTab(currentIndex);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        shopIcon = (ImageView) findViewById(R.id.iv_shop);
        myExpressionIcon = (ImageView) findViewById(R.id.iv_my_expression);
        shopTab = (TextView) findViewById(R.id.tv_shop);
        myExpressionTab = (TextView) findViewById(R.id.tv_my_expression);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        myExpressionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
    }

    private void switchTab(int index) {
        // Hiding every existing fragment first, in the same transaction, leaves only the chosen
        // one visible after commit. Example: from the shop tab, tapping the second header hides
        // the shop fragment, then adds a new MyEmotionFragment or shows the existing one.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        updateTabStyle(index);

        switch (index) {
            case 0:
                if (downloadFragment == null) {
                    downloadFragment = new DownloadEmotionFragment();
                    transaction.add(R.id.content, downloadFragment);
                } else {
                    // A fragment already added is only shown, then reloaded so it picks up packs
                    // downloaded or removed on the other tab since it was last visible.
                    transaction.show(downloadFragment);
                    downloadFragment.reloadData();
                }
                break;
            case 1:
                if (myFragment == null) {
                    myFragment = new MyEmotionFragment();
                    transaction.add(R.id.content, myFragment);
                } else {
                    transaction.show(myFragment);
                    myFragment.reloadData();
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Shows the selected header in black and the other in grey, and shows only the selected tab's
     * icon.
     */
    private void updateTabStyle(int index) {
        switch (index) {
            case 0:
                shopTab.setTextColor(getResources().getColor(R.color.black));
                myExpressionTab.setTextColor(getResources().getColor(R.color.gray_divider));
                shopIcon.setVisibility(View.VISIBLE);
                myExpressionIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                shopTab.setTextColor(getResources().getColor(R.color.gray_divider));
                myExpressionTab.setTextColor(getResources().getColor(R.color.black));
                shopIcon.setVisibility(View.INVISIBLE);
                myExpressionIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The null checks skip fragments not yet created, since each is added only the first time its
     * tab is chosen.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (downloadFragment != null) {
            transaction.hide(downloadFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }
}
