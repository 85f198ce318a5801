/*
 * Hosts two fragments behind two tabs, the expression shop and the user's own expressions, inside
 * the content container. The starting tab comes from the "initIndex" extra. showTab builds one
 * transaction that hides every existing fragment and recolors the tabs. On first use it adds the
 * chosen fragment; after that it shows and refreshes it. After recreation, onCreate finds the
 * fragments again by their tags, so showTab reuses them instead of adding duplicates.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;

/**
 * 表情下载
 */
public class DownloadExpressionActivity extends BaseFragmentActivity {

    private ImageView backButton;
    private ImageView shopIcon;
    private ImageView myExpressionIcon;
    private TextView shopTab;
    private TextView myExpressionTab;
    private FragmentManager fragmentManager;
    private DownloadExpressionFragment expressionFragment;
    private MyExpressionFragment myExpressionFragment;
    /**
     * 0 selects the shop and 1 the user's expressions. Any other value hides every fragment and
     * shows none, and the tab colors stay as they are.
     */
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tabIndex comes only from the intent and showTab never updates it, so a recreated
        // activity reopens the intent's tab, not the last tab tapped.
        if (getIntent().hasExtra("initIndex")) {
            tabIndex = getIntent().getIntExtra("initIndex", 0);
        }
        setContentView(R.layout.download_expression_view);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // After a restore, the fragment manager has already reattached the fragments. Looking them
        // up by the tags used in showTab keeps a second copy from being added under the same tag.
        if (savedInstanceState != null) {
            expressionFragment = (DownloadExpressionFragment) fragmentManager.findFragmentByTag("expression");
            myExpressionFragment = (MyExpressionFragment) fragmentManager.findFragmentByTag("myExpression");
        }
        showTab(tabIndex);
    }

    private void initViews() {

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

        // Tapping the current tab again hides it, shows it again and refreshes it.
        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        myExpressionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
    }

    private void showTab(final int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Everything is hidden first and only the chosen fragment is shown or added in the same
        // transaction, so at most one is visible.
        hideFragments(transaction);
        updateTabColors(index);
        switch (index) {
            case 0:
                if (expressionFragment == null) {
                    expressionFragment = new DownloadExpressionFragment();
                    // The tag must match the lookup in onCreate. A newly added fragment is not
                    // refreshed here.
                    transaction.add(R.id.content, expressionFragment, "expression");
                } else {
                    transaction.show(expressionFragment);
                    // The refresh runs right away, while the show takes effect only when the
                    // committed transaction executes. A fragment restored without its view yet
                    // loads its data when the view is created.
                    if (expressionFragment.getView() != null) {
                        expressionFragment.refresh();
                    }
                }
                break;
            case 1:
                if (myExpressionFragment == null) {
                    myExpressionFragment = new MyExpressionFragment();
                    transaction.add(R.id.content, myExpressionFragment, "myExpression");
                } else {
                    transaction.show(myExpressionFragment);
                    if (myExpressionFragment.getView() != null) {
                        myExpressionFragment.refresh();
                    }
                }
                break;
        }
        // A single commit applies the hide, show and add together.
        transaction.commit();
    }

    /**
     * The selected tab gets black text and a visible icon; the other gets gray text and an
     * INVISIBLE icon, which keeps its space.
     */
    private void updateTabColors(final int index) {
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
        }
    }

    /**
     * Only fragments created so far are hidden; a tab that was never opened has no fragment yet
     * and is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (expressionFragment != null) {
            transaction.hide(expressionFragment);
        }
        if (myExpressionFragment != null) {
            transaction.hide(myExpressionFragment);
        }
    }
}
