/*
 * Sets up a title bar with a back action and a compose action, then places one news list fragment
 * into the content container. The fragment gets the topic id from the launching intent. Title bar
 * clicks either close this screen or open the compose screen.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.view.TitleBarView;

public class NewsListActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener {
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_view);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_BOTH);
        titleBarView.setTitle(getResources().getString(R.string.hot_news));
        titleBarView.setRightButtonDrawable(R.drawable.write_news_selector);
        titleBarView.setOnItemClickListener(this);

        FragmentManager fgManager = getSupportFragmentManager();
        // A fragment already in the container, as after the activity is recreated, is kept; adding
        // another would stack a second list on top of it.
        if (fgManager.findFragmentById(R.id.content) != null) {
            return;
        }
        FragmentTransaction ft = fgManager.beginTransaction();
        NewsListFragment newsListFragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        // A missing "tid" extra becomes -1, which the fragment passes unchanged into its requests.
        bundle.putLong("tid", getIntent().getLongExtra("tid", -1L));
        newsListFragment.setArguments(bundle);
        ft.add(R.id.content, newsListFragment);
        ft.commit();
    }

    @Override
    public void onTitleBarItemClick(int position) {
        // Position 1 closes the screen and 2 opens the compose screen; any other position is
        // ignored.
        switch (position) {
            case 1:
                finish();
                break;
            case 2:
                Intent issueNews = new Intent(this, SendNewsActivity.class);
                startActivity(issueNews);
                break;
            default:
                break;
        }
    }
}
