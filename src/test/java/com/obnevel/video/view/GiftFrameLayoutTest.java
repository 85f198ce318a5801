package com.obnevel.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.models.GiftModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A shared view binding its bean: the live room's gift banner shows who sent the gift and what
 * they wrote; a message replaces the sign, and an empty field keeps what was shown before.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftFrameLayoutTest {

    @Test
    public void bannerShowsSenderAndWords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftFrameLayout banner = new GiftFrameLayout(activity);
        TextView nickname = (TextView) banner.findViewById(R.id.gift_usernickname_tv);
        TextView sign = (TextView) banner.findViewById(R.id.gift_usersign_tv);
        assertFalse(banner.isShowing());

        GiftSendModel gift = new GiftSendModel(1);
        gift.setNickname("Ann");
        gift.setSign("hello");
        gift.setGiftCount(3);
        banner.showGift(gift, new ArrayList<GiftModel>());
        assertEquals("Ann", nickname.getText().toString());
        assertEquals("hello", sign.getText().toString());
        assertTrue(banner.isShowing());

        GiftSendModel next = new GiftSendModel(1);
        next.setSign("hello");
        next.setMessage("for you");
        banner.showGift(next, null);
        assertEquals("Ann", nickname.getText().toString());
        assertEquals("for you", sign.getText().toString());
    }
}
