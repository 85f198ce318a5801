package com.melrerex.explore;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.model.LZExplore;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * Job 17: the discover page builds its tabs from the server's tab list, and a pull on a tab
 * shows that tab's posts only.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanExploreFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void serverTabsShowTheirOwnPosts() {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser(null, "13800000031", "pw", "作者").get("id").getAsLong();
            st.insert("explore_tab", ApiServer.obj("name", "动漫"));
            st.insert("explore_tab", ApiServer.obj("name", "游戏"));
            for (String tab : new String[] {"动漫", "游戏", "动漫"}) {
                JsonObject post = ApiServer.obj("user_id", author, "content", "帖子" + tab, "tab", tab);
                st.insert("post", post);
            }
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CiyuanExploreFragment()).commitNow();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.explore_pager);
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("动漫", pager.getAdapter().getPageTitle(0));
        assertEquals("游戏", pager.getAdapter().getPageTitle(1));

        Wait.until(() -> host.findViewById(R.id.common_pull_to_refreshview) != null);
        PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.common_pull_to_refreshview);
        pull.setRefreshing();
        final ListView list = pull.getRefreshableView();
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        LZExplore first = (LZExplore) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("帖子动漫", first.getLzNews().getText());
    }
}
