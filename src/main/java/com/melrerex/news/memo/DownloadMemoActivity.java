/*
 * Hosts two sticker tabs, the library to download from and the user's downloaded stickers, in one
 * content container switched by a SwitcherView. onCreate reads the starting tab from the initIndex
 * extra and recovers fragments kept across recreation by tag. It then shows the chosen tab, and
 * later switcher clicks go through the same setTabSelection. Each switch hides both fragments,
 * then either adds the chosen one or shows it and asks it to reload its data.
 */
package com.melrerex.news.memo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.base.view.SwitcherView;

public class DownloadMemoActivity extends BaseFragmentActivity{

    private ImageView backImageView;
    private SwitcherView switcherView;
    private int initIndex = 0;

    private DownloadMemoFragment downloadMemoFragment;
    private MyMemoFragment myMemoFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, the first tab (index 0) is used.
        if(getIntent().hasExtra("initIndex")) {
            initIndex = getIntent().getIntExtra("initIndex" , 0);
        }
        setContentView(R.layout.download_memo_view);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragments under these tags.
        // Reusing them keeps setTabSelection from adding a second copy to the container.
        downloadMemoFragment = (DownloadMemoFragment) fragmentManager.findFragmentByTag("download_memo");
        myMemoFragment = (MyMemoFragment) fragmentManager.findFragmentByTag("my_memo");
        setTabSelection(initIndex);
        // Keeps the switcher's highlight in step with the tab that setTabSelection just showed.
        switcherView.setSelectedIndex(initIndex);
    }

    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.iv_back);
        switcherView = (SwitcherView) findViewById(R.id.switcher_view);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Titles are in tab order, with index 0 the sticker library and 1 the user's stickers,
        // matching the cases in setTabSelection.
        switcherView.setItemTitles(new String[] { "贴纸库", "我的贴纸"});
        switcherView.setHasIcon(false);
        switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
            @Override
            public void doSwitch(int index) {
                setTabSelection(index);
            }
        });
        switcherView.initItems();
    }

    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both tabs are hidden first so only the chosen one ends up visible. An index other than 0
        // or 1 commits with both hidden.
        hideFragments(transaction);

        switch(index) {
            case 0:
                if(downloadMemoFragment == null) {
                    // A newly added fragment loads its data in onCreateView, so onVisible is not
                    // called on this path.
                    downloadMemoFragment = new DownloadMemoFragment();
                    transaction.add(R.id.content, downloadMemoFragment, "download_memo");
                } else {
                    transaction.show(downloadMemoFragment);
                    // A fragment restored after recreation has no view yet; it loads in onCreateView.
                    if(downloadMemoFragment.getView() != null) {
                        downloadMemoFragment.onVisible();
                    }
                }
                break;
            case 1:
                if(myMemoFragment == null) {
                    myMemoFragment = new MyMemoFragment();
                    transaction.add(R.id.content, myMemoFragment, "my_memo");
                } else {
                    transaction.show(myMemoFragment);
                    // A fragment restored after recreation has no view yet; it loads in onCreateView.
                    if(myMemoFragment.getView() != null) {
                        myMemoFragment.onVisible();
                    }
                }
                break;
        }
        // The transaction is committed asynchronously, so a newly added fragment's view exists
        // only after this returns.
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if(downloadMemoFragment != null) {
            transaction.hide(downloadMemoFragment);
        }
        if(myMemoFragment != null) {
            transaction.hide(myMemoFragment);
        }
    }
}
