/*
 * Gson model of one page of the music list: next_cursor holds the paging cursor and list holds the
 * songs, each entry mapped to a MusicItem.
 */
package com.evnora.music;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MusicListResponse {

    /**
     * Read by callers to request the next page.
     */
    @SerializedName("next_cursor")
    String nextCursor;

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String cursor) {
        nextCursor = cursor;
    }

    @SerializedName("list")
    public List<MusicItem> items = new ArrayList<>();

    public List<MusicItem> getItems() {
        return items;
    }

    /**
     * Appends to the same list object that getItems returns, so any caller already holding that
     * list sees the added items.
     */
    public void addItems(List<MusicItem> items) {
        this.items.addAll(items);
    }

    public class MusicItem {

        @SerializedName("name")
        public String title;

        @SerializedName("singer_name")
        public String singer;

        @SerializedName("url")
        public String url;

        @SerializedName("duration")
        public String duration;

        @SerializedName("cover")
        public String coverUrl;

        @SerializedName("id")
        public String musicId;

        @SerializedName("duration_sec")
        public long durationSec;

    }

}
