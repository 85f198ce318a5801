/*
 * Shows a growing list of FragmentInner pages in a pager. The list starts with two pages and gains
 * one each time the user lands on the last page. Each page's video starts when that page is
 * selected. The fragment list is the adapter's only data, so each addition must be followed by
 * notifyDataSetChanged. Leaving the screen stops playback through the shared player.
 */
package com.melrerex.erciyuan.Video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.fragment.FragmentInner;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayerStandard;
import com.melrerex.erciyuan.Video.yviewpager.FragmentSwitcherAdapter;
import com.melrerex.erciyuan.Video.yviewpager.YViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's video page, opened from the lists with the post ("topicid") and its author ("userid"):
 * the post's video first, then, paging down, the author's other videos (or the recommended ones
 * when no author is given). "from" = "comment" opens the post's comments over it.
 */
public class VideoActivity extends AppCompatActivity {

    private final List<FragmentInner> fragments = new ArrayList<>();
    private YViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video);
        Intent intent = getIntent();
        // Missing extras fall back to 0, and only the first page gets the post id; every later
        // page gets 0.
        final long postId = intent.getLongExtra("topicid", 0);
        userId = intent.getLongExtra("userid", 0);

        // The third argument is the page's place in the list: 0 and 1 here, then fragments.size()
        // for each page added later.
        fragments.add(FragmentInner.newInstance(userId, postId, 0));
        fragments.add(FragmentInner.newInstance(userId, 0, 1));

        viewPager = (YViewPager) findViewById(R.id.viewpager);
        JZVideoPlayerStandard.setBottomProgressBar((ProgressBar) findViewById(R.id.bottom_progress));
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setDirection(0);
        viewPager.addOnPageChangeListener(new YViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page whose player does not exist yet is skipped, and its video is not started
                // here.
                if (fragments.get(position).getVideoPlayer() != null) {
                    fragments.get(position).getVideoPlayer().start("forlist");
                }
                // The last page asks for one more.
                if (position == fragments.size() - 1) {
                    // With two pages, landing on position 1 adds a page with index 2 and raises
                    // the count to 3, so a page always waits below the current one.
                    fragments.add(FragmentInner.newInstance(userId, 0, fragments.size()));
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The comments screen opens on top once the pager is set up, and it gets the post id as
        // pid.
        if ("comment".equals(intent.getStringExtra("from"))) {
            Intent comments = new Intent(this, VideoCommentsActivity.class);
            comments.putExtra("pid", postId);
            startActivity(comments);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases whichever video holds the shared player, and nothing here restarts it when the
        // screen comes back.
        JZVideoPlayer.releaseAllVideos();
    }

    class VideoPagerAdapter extends FragmentSwitcherAdapter {

        VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager reads the list directly, so a pager position equals the list index.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
