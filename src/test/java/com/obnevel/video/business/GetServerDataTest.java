/*
 * Runs GetServerData against the local API server that ApiServerRule provides. Rows inserted into
 * the server's "live" table decide what the online-room count and list return, a sent chat line is
 * read back from the "live_msg" table, and a stopped server makes both lookups give null. The rule
 * is an instance field, so JUnit builds a new one for each test.
 */
package com.obnevel.video.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.obnevel.video.models.LivesResultModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The live-video list the discover page shows comes from the module's server helper: rooms now live
 * on the platform, counted and listed; a room that went offline is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class GetServerDataTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Inserts one room row with pid 7 and 12 watchers. Only the name, room name and online flag
     * vary, so two calls give two rooms that differ just in those.
     */
    private void room(String name, boolean online) {
        api.server().store.insert("live", ApiServer.obj("pid", 7, "name", name, "liveName", name + "'s room",
                "liveImagePath", "", "userPhotoPath", "", "liveType", "1", "watchingCount", "12", "online", online));
    }

    @Test
    public void listsTheRoomsNowLive() throws Exception {
        room("Ann", true);
        room("Bob", false);

        // Two rows were inserted but only Ann's is online, so the count comes back as the string
        // "1" and the list holds a single model.
        assertEquals("1", GetServerData.getOnlineLiveNum(0));
        ArrayList<LivesResultModel> lives = new GetServerData(RuntimeEnvironment.application).getOnlineLives(0);
        assertEquals(1, lives.size());
        assertEquals("Ann", lives.get(0).name);
        assertEquals("Ann's room", lives.get(0).liveName);
        assertEquals(7, lives.get(0).pid);
    }

    @Test
    public void aRoomChatLineWithAnAmpersandIsRelayedWhole() throws Exception {
        // The stored "message" in the newest "live_msg" row must match the sent JSON text exactly,
        // ampersand included.
        new GetServerData(RuntimeEnvironment.application).sendRongyMsg("900", "{\"m\":\"Tom & Jerry\"}", "Ann", "1");
        JsonObject relayed = api.server().store.newestFirst("live_msg").get(0);
        assertEquals("{\"m\":\"Tom & Jerry\"}", relayed.get("message").getAsString());
    }

    @Test
    public void unreachableServerGivesNoList() throws Exception {
        // With the server stopped before any call, both lookups are expected to return null rather
        // than throw or give an empty list.
        api.server().stop();
        assertNull(new GetServerData(RuntimeEnvironment.application).getOnlineLives(0));
        assertNull(GetServerData.getOnlineLiveNum(0));
    }
}
