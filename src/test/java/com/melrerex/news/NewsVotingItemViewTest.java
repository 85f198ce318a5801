/*
 * Checks a post's poll view against the stub server: binding, voting, picking an option after the
 * view is detached and re-attached, and rebinding to another poll. Each test first seeds two users
 * and a two-option poll attached to a post, and signs in as the second user. The poll is loaded
 * from the server with load(), which turns the asynchronous callback into a return value. A test
 * then binds the poll to a view hosted in a bare activity and drives it by clicking its rows. The
 * option ids kept in options let the tests check which vote links the store holds.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.erciyuan.Post.vote.view.SingleVotingItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * A post's poll (NewsVotingItemView, as a post screen hosts it: bound to the post's voting,
 * reloading the post when the vote went through). Tap an option, vote: the server stores the vote
 * and the poll shows the counts, with no vote button left.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsVotingItemViewTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Store of the server that the rule starts for each test; the tests write to it under its
     * monitor.
     */
    private Store st;
    /**
     * Id of the signed-in user whose vote links are checked.
     */
    private long me;
    private long postId;
    /**
     * Option ids in display order: index 0 is "漫展", index 1 is "宅家".
     */
    private long[] options = new long[2];

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long author = st.createUser(null, "13800000031", "pw", "发起人").get("id").getAsLong();
            me = st.createUser(null, "13800000032", "pw", "我").get("id").getAsLong();
            JsonObject voting = new JsonObject();
            // The poll and option ids come from the store's id counters, since they are nested in
            // the post and not inserted as rows of their own.
            voting.addProperty("id", st.nextId("voting"));
            voting.addProperty("title", "周末去哪");
            JsonArray opts = new JsonArray();
            String[] texts = {"漫展", "宅家"};
            for (int i = 0; i < 2; i++) {
                options[i] = st.nextId("voting_option");
                opts.add(ApiServer.obj("id", options[i], "content", texts[i]));
            }
            voting.add("options", opts);
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("content", "投个票");
            post.add("voting", voting);
            postId = st.insert("post", post).get("id").getAsLong();
            // Signs in as me with a token issued by the same store, so the vote request runs as
            // this user.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
    }

    /** The post as the server gives it (/post/get). */
    static LZNews load(long postId) {
        // The callback's result goes through an AtomicReference so the waiting thread sees the
        // value the callback sets.
        final AtomicReference<LZNews> news = new AtomicReference<LZNews>();
        NewsManager.getInstance().getPost(postId, new BaseResponseCallBack<LZNews>() {
            @Override
            public void onResponse(LZNews response) {
                news.set(response);
            }

            // An error sets nothing, so on an error the wait below never sees a post.
            @Override
            public void onErrorResponse(ErrorData errorData) {
            }
        });
        Wait.until(() -> news.get() != null);
        return news.get();
    }

    @Test
    public void voteIsStoredAndCountsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final NewsVotingItemView poll = new NewsVotingItemView(activity);
        activity.setContentView(poll);
        final AtomicReference<Boolean> finished = new AtomicReference<Boolean>();
        poll.setVotingOperationCallback(new NewsVotingItemView.VotingOperationCallback() {
            @Override
            public void onBeforeVote() {
            }

            @Override
            public void onVoteFinished(boolean succeed, ErrorData errorData) {
                finished.set(succeed);
                if (succeed) {
                    // Rebinds to the poll as the server now returns it, as a post screen reloads
                    // the post after a vote goes through.
                    poll.bindVoting(load(postId).getVoting());
                }
            }
        });
        poll.bindVoting(load(postId).getVoting());

        // two option rows and the vote button
        assertEquals(3, poll.getChildCount());
        // Child 1 is the second option row, "宅家"; child 2 is the vote button.
        SingleVotingItemView second = (SingleVotingItemView) poll.getChildAt(1);
        assertEquals("宅家", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());

        // The first click picks the option and the second sends the vote; without a pick the vote
        // button is not expected to start a vote, as the last test shows.
        second.findViewById(R.id.iv_circle).performClick();
        poll.getChildAt(2).performClick();
        Wait.until(() -> finished.get() != null);

        assertTrue(finished.get());
        synchronized (st) {
            // The store links the voter to the picked option only, so the click on row 1 was not
            // applied to row 0.
            assertTrue(st.linked("vote", me, options[1]));
            assertFalse(st.linked("vote", me, options[0]));
        }
        // the reloaded poll: counts shown, no vote button any more
        assertEquals(2, poll.getChildCount());
        // One vote on option 1 gives counts "0" and "1"; the button is gone, so only the two
        // option rows remain.
        assertEquals("0", ((TextView) poll.getChildAt(0).findViewById(R.id.tv_voting_count)).getText().toString());
        assertEquals("1", ((TextView) poll.getChildAt(1).findViewById(R.id.tv_voting_count)).getText().toString());
    }

    @Test
    public void optionCanBePickedAfterThePollScrollsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsVotingItemView poll = new NewsVotingItemView(activity);
        activity.setContentView(poll);
        poll.bindVoting(load(postId).getVoting());

        // the poll leaves the window and comes back, as a list row does when scrolled off and on
        ViewGroup parent = (ViewGroup) poll.getParent();
        // Removing and re-adding the view runs its window detach and attach callbacks, the case a
        // recycled list row meets.
        parent.removeView(poll);
        parent.addView(poll);

        SingleVotingItemView second = (SingleVotingItemView) poll.getChildAt(1);
        second.findViewById(R.id.iv_circle).performClick();

        // A picked option shows its circle with a background and the others have none, so exactly
        // one row is marked.
        assertNotNull(second.findViewById(R.id.iv_circle).getBackground());
        assertNull(poll.getChildAt(0).findViewById(R.id.iv_circle).getBackground());
    }

    @Test
    public void optionChosenOnAnEarlierPollIsNotVotedAfterRebind() {
        long otherPost;
        // A second poll on a post by me, with fresh option ids, so no id matches an option picked
        // on the first poll.
        synchronized (st) {
            JsonObject voting = new JsonObject();
            voting.addProperty("id", st.nextId("voting"));
            voting.addProperty("title", "吃什么");
            JsonArray opts = new JsonArray();
            opts.add(ApiServer.obj("id", st.nextId("voting_option"), "content", "面"));
            opts.add(ApiServer.obj("id", st.nextId("voting_option"), "content", "饭"));
            voting.add("options", opts);
            otherPost = st.insert("post", ApiServer.obj("user_id", me, "content", "再投", "voting", voting))
                    .get("id").getAsLong();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsVotingItemView poll = new NewsVotingItemView(activity);
        activity.setContentView(poll);
        // Starts as false, not null, so the assert below compares a real Boolean when onBeforeVote
        // is never called.
        final AtomicReference<Boolean> started = new AtomicReference<Boolean>(false);
        poll.setVotingOperationCallback(new NewsVotingItemView.VotingOperationCallback() {
            @Override
            public void onBeforeVote() {
                started.set(true);
            }

            @Override
            public void onVoteFinished(boolean succeed, ErrorData errorData) {
            }
        });
        poll.bindVoting(load(postId).getVoting());
        poll.getChildAt(1).findViewById(R.id.iv_circle).performClick();

        // the row now shows another post's poll; vote is pressed without choosing again
        poll.bindVoting(load(otherPost).getVoting());
        poll.getChildAt(2).performClick();

        // onBeforeVote never ran, so pressing vote with nothing picked on the new poll sent no
        // vote.
        assertFalse(started.get());
    }
}
