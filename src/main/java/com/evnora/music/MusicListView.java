/*
 * List view of local songs. setData swaps in a new list and refreshes an adapter that reads the
 * songs field each time it is asked, so the rows always show the latest list handed in. Each row
 * shows a song's name and singer.
 */
package com.evnora.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐列表
 */
public class MusicListView extends ListView {

    private List<TCAudioControl.LocalSong> songs = new ArrayList<>();
    private LocalSongAdapter adapter;

    public MusicListView(Context context) {
        super(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<TCAudioControl.LocalSong> list) {
        // A null list becomes an empty one, so the adapter's count is 0.
        songs = list == null ? new ArrayList<TCAudioControl.LocalSong>() : list;
        // The adapter is made and attached only on the first call; later calls only notify it.
        if (adapter == null) {
            adapter = new LocalSongAdapter();
            setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    class LocalSongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled view is refilled
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.music_list_item_rec, parent, false);
            }
            TCAudioControl.LocalSong song = songs.get(position);
            ((TextView) convertView.findViewById(R.id.music_name_rec)).setText(song.name);
            ((TextView) convertView.findViewById(R.id.music_singer_rec)).setText(song.singer);
            return convertView;
        }
    }
}
