/*
 * Shows a music picker with two lists, switched by title-bar tabs: a pull-up list of hot songs
 * fetched page by page through MusicRepository, and a local song list supplied by TCAudioControl.
 * initView must run first: it inflates the layout, wires the tabs and requests the first page.
 * getHotSong's callback then builds a MusicAdapter over the response's item list, and pull-up
 * calls loadNextPage to append further pages to that same list. Tapping a hot row downloads the
 * song on a worker pool; on completion it is either handed to OnMusicSelectedListener or played as
 * recorder BGM, with row state posted back to the UI thread. A row's use button writes the chosen
 * song into static fields of TCVideoRecordActivity.
 */
package com.evnora.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.base.data.ErrorData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.util.DownloadFileUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.evnora.activity.TCVideoRecordActivity;
import com.evnora.layout.TCActivityTitle;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐编辑界面部分
 */

public class TCMusicSelectView extends LinearLayout implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "TCMusicSelectView";
    private Context context;
    /**
     * Obtained in initView; used to stop, set and play background music.
     */
    private TXUGCRecord recorder;
    /**
     * Hidden by the title bar's action, and asked to reload local songs by the local tab.
     */
    private TCAudioControl audioControl;
    public TCActivityTitle titleBar;
    public ListView hotMusicView;
    /**
     * 全部歌单列表
     */
    private PullToRefreshListView pullRefreshList;

    /**
     * Static, so it is shared by every instance of this view. After a successful first-page load
     * it is the same list object as musicResponse's items and the adapter's items, so appended
     * pages show up through all three.
     */
    static List<MusicListResponse.MusicItem> musicList;

    public MusicListView localMusicList;

    /**
     * Recreated on every successful first-page load.
     */
    private MusicAdapter musicAdapter;
    /**
     * 获取歌单列表的全局变量
     */
    MusicListResponse musicResponse = null;
    /**
     * 音乐下载完成的回调接口实现对象
     */
    OnMusicSelectedListener settingCallback;

    /**
     * Length returned by recorder.setBGM for the last downloaded song; it is passed as the end
     * bound to playBGMFromTime.
     */
    private int bgmDuration;


    /**
     * Each constructor only keeps the Context; no child views exist until initView is called.
     */
    public TCMusicSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TCMusicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TCMusicSelectView(Context context) {
        super(context);
        this.context = context;
    }


    public void setSettingCallback(OnMusicSelectedListener settingCallback) {
        this.settingCallback = settingCallback;
    }

    /**
     * Must be called before any other method here, because it creates the child views and the
     * recorder that the callbacks, adapter and pull listeners use. localSongs goes straight to the
     * local list, and the hot list fetch starts immediately.
     */
    public void initView(TCAudioControl audioControl, List<TCAudioControl.LocalSong> localSongs) {
        recorder = TXUGCRecord.getInstance(context);
        this.audioControl = audioControl;
        LayoutInflater.from(context).inflate(R.layout.audio_ctrl_music_list, this);
        localMusicList = (MusicListView) findViewById(R.id.local_music_list);
        localMusicList.setData(localSongs);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.more_music_list);
        // Only pull-up from the list end is enabled, which reaches onPullUpToLoadMore.
        // updateLoadMode later switches this to DISABLED when the next cursor is "0".
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshList.setOnRefreshListener(this);
        hotMusicView = pullRefreshList.getRefreshableView();
        //获取热门歌曲列表
        getHotSong();

        titleBar = (TCActivityTitle) findViewById(R.id.xml_music_select_activity);
        titleBar.actionView.setVisibility(VISIBLE);
        // Hot tab: shows the network list, hides the local one, reloads from the first page and
        // stops any preview playback.
        titleBar.setHotSongListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                titleBar.setLine1Visibility(VISIBLE);
                titleBar.setLine2Visibility(GONE);
                pullRefreshList.setVisibility(VISIBLE);
                getHotSong();
                localMusicList.setVisibility(GONE);
                recorder.stopBGM();

            }
        });

        // Hides the whole audio control panel and stops preview playback.
        titleBar.setTodoListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TCMusicSelectView.this.audioControl.setVisibility(GONE);
                recorder.stopBGM();
            }
        });

        // Local tab: the mirror of the hot tab, showing the local list and asking audioControl to
        // refresh its local songs.
        titleBar.setLocalSongListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                titleBar.setLine1Visibility(GONE);
                titleBar.setLine2Visibility(VISIBLE);
                pullRefreshList.setVisibility(GONE);
                localMusicList.setVisibility(VISIBLE);
                TCMusicSelectView.this.audioControl.getLocalSong();
                recorder.stopBGM();
            }
        });

    }

    /**
     * Always requests cursor "0", so each call replaces the current list with a fresh first page
     * rather than appending to it.
     */
    public void getHotSong() {
        Log.d("sv_music","开始获取热门歌曲");
        MusicRepository.getInstance(context).fetchHotMusic("0", new MusicResultCallback() {
            @Override
            public void onSuccess(MusicListResponse resp) {
                Log.d("sv_music","开始获取热门歌曲response"+resp.toString());
                // If the list view is missing, the response is dropped without touching the UI.
                if (pullRefreshList == null) return;
                pullRefreshList.onRefreshComplete();
                musicResponse = resp;
                musicList = musicResponse.getItems();

                // A new adapter per first-page load also discards the previous highlighted rows
                // and download flags.
                musicAdapter = new MusicAdapter(context, musicList);

                hotMusicView.setAdapter(musicAdapter);
                musicAdapter.notifyDataSetChanged();
                hotMusicView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // The click position is reduced by one before indexing musicList, so
                        // clicking position 1 downloads musicList item 0. The download runs on the
                        // upload pool, off the UI thread.
                        ThreadPoolManager.executeOnUploadPool(new Runnable() {
                            @Override
                            public void run() {
                                //网络请求，下载资源
                                downloadMusic(position-1);
                            }
                        });

                    }
                });
                // Runs after musicResponse is set, so the pull-up mode follows this page's next
                // cursor.
                updateLoadMode();

            }

            @Override
            public void onError(ErrorData errorInfo) {
                Log.d("sv_music","开始获取热门歌曲errorData"+errorInfo.getErrorMsg());
                UIHelper.ToastGoodMessage("获取热门歌曲出错哦~");
                // After a failed first load, pull-up is turned off. loadNextPage cannot run again
                // until a later successful getHotSong calls updateLoadMode.
                pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                pullRefreshList.onRefreshComplete();
            }
        });
    }

    /**
     * The file name depends only on musicId, so downloading the same song again writes to the same
     * path. For example, musicId "42" gives the download directory followed by "music42". The use
     * button computes this same path.
     */
    private String getMusicPath(MusicListResponse.MusicItem item) {
        return SdcardUtils.getInstance().getDownloadPath() + "music" + item.musicId;
    }

    /**
     * position indexes musicList directly. All adapter updates from the download callbacks are
     * posted so that they run on the view's UI thread.
     */
    private void downloadMusic(final int position) {
        final String path = getMusicPath(musicList.get(position));
        Log.d("sv_music","下载到本地的地址"+path);
        DownloadFileUtil.downLoadFile(musicList.get(position).url, path, new DownloadFileUtil.DownloadZipProgress() {

            @Override
            public void onProgress(float progress) {

                // Every progress callback below 1.0 appends position to the adapter's listIndex
                // again and marks the shared state as not downloaded, so the row shows the
                // downloading animation.
                if (progress < 1.0f) {//尚未加载完毕
                    post(new Runnable() {
                        @Override
                        public void run() {
                            musicAdapter.updateItemState(position,false,false);
                            musicAdapter.notifyDataSetChanged();

                        }
                    });
                }

            }

            @Override
            public void onComplete(boolean isSuc) {

                if (isSuc == true) {
                    //加载完毕
                    Log.d("sv_music","文件大小"+ new File(path).length());

                    post(new Runnable() {
                        @Override
                        public void run() {
                            // When this static flag is set, settingCallback must already have been
                            // given through setSettingCallback. It receives the whole response and
                            // the row index, and local playback is skipped.
                            if(TCVideoRecordActivity.useMusicCallback){
                                settingCallback.onMusicDownloaded(true,musicResponse,position,path);
                            }else {
                                //更新music的位置高亮状态，设置为true
                                musicAdapter.updateItemState(position,true,true);
                                musicAdapter.notifyDataSetChanged();

                                // setBGM returns the length used as the end bound, so playback
                                // covers the file from 0 to that value. The path is then stored in
                                // a static field of TCVideoRecordActivity.
                                bgmDuration = recorder.setBGM(path);
                                if (!TextUtils.isEmpty(path)) {
                                    recorder.setRecordSpeed(2);
                                    recorder.playBGMFromTime(0, bgmDuration);

                                }
                                TCVideoRecordActivity.bgmPath = path;
                            }
                        }
                    });


                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.ToastGoodMessage("加载失败，请再加载一次~");
                            // A failure marks the row as finished but unsuccessful, which makes
                            // getView hide its animation.
                            musicAdapter.updateItemState(position,true,false);
                            musicAdapter.notifyDataSetChanged();

                        }
                    });
                }
            }
        });
    }

    /**
     * Binds hot songs to rows and highlights the rows recorded by updateItemState. The two flags
     * hold one value for the whole adapter, not one per row, so the latest updateItemState call
     * decides how every highlighted row is drawn.
     */
    class MusicAdapter extends BaseAdapter {
        Context context;
        List<MusicListResponse.MusicItem> items = null;
        //判断当前位置，是否需要进行加载图片的动图设置
        private List<Integer> listIndex = new ArrayList<>();
        //第一个参数，判断下载是否结束，第二个参数，判断网络加载是否成功
        private boolean isDownloaded;
        private boolean isLoadSecuss;

        MusicAdapter(Context context, List<MusicListResponse.MusicItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Appends clickIndex without removing earlier entries, so listIndex can hold duplicates
         * and older positions. Callers call notifyDataSetChanged afterwards to redraw.
         */
        public void updateItemState(int clickIndex,boolean isDownloaded,boolean isLoadSecuss) {
            listIndex.add(clickIndex);
            this.isDownloaded = isDownloaded;
            this.isLoadSecuss = isLoadSecuss;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled through a ViewHolder: the holder and the use-button listener are
            // created only when a new view is inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.audio_ctrl_more_music_list_item, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView
                        .findViewById(R.id.xml_music_item_photo);
                holder.circleView = (ImageView) convertView
                        .findViewById(R.id.xml_music_item_cicleview);
                holder.cdView = (ImageView) convertView
                        .findViewById(R.id.xml_music_item_cd);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.xml_music_item_name);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.xml_music_item_time);
                holder.authorText = (TextView) convertView
                        .findViewById(R.id.xml_music_item_author);
                holder.gifView = (ImageView) convertView.findViewById(R.id.xml_music_item_gif);
                holder.useButton = (Button) convertView
                        .findViewById(R.id.xml_music_item_use);
                holder.useButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position from the button tag, which is set on every bind, so a
                        // recycled row's listener acts on the item that row currently shows.
                        int pos = (Integer) v.getTag();
                        recorder.stopBGM();
                        TCVideoRecordActivity.selectedMusicPath = getMusicPath(items.get(pos));
                        TCVideoRecordActivity.selectedMusicId = items.get(pos).musicId;
                        // durationSec is narrowed from long to int. The stored path is the one
                        // downloadMusic writes, computed again from musicId.
                        TCVideoRecordActivity.selectedMusicDuration = (int) items.get(pos).durationSec;
                        TCVideoRecordActivity.musicPanel.setVisibility(GONE);

                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.useButton.setTag(position);
            holder.nameText.setText(items.get(position).title);
            holder.authorText.setText(items.get(position).singer);
            holder.timeText.setText(items.get(position).duration);
            Glide.with(context).load(items.get(position).coverUrl).into(holder.photo);

            // Reset first, because a recycled view may carry another row's highlight.
            convertView.setBackgroundColor(Color.WHITE);

            // Each entry in listIndex either applies the highlighted look or resets the row to the
            // default look, and later entries overwrite earlier ones. With listIndex [3, 5], row 3
            // is highlighted at i = 0 and reset at i = 1, so only a row equal to the last entry
            // stays highlighted. When listIndex is empty, only the white background is set.
            for(int i = 0; i < listIndex.size(); i++){
                if (listIndex.get(i) == position){

                    convertView.setBackgroundColor(0xfff5f6f8);
                    holder.circleView.setVisibility(GONE);
                    holder.gifView.setVisibility(VISIBLE);
                    ApplicationInfo appInfo = context.getApplicationInfo();
                    // Downloaded and successful: shows the playing animation, the CD icon and the
                    // use button, and switches to the highlighted text colors.
                    if (isDownloaded == true) {
                        if (isLoadSecuss == true){

                            Glide.with(context)
                                    .load(getResourceUri(context,getResources().getIdentifier("sv_music_gif", "drawable", appInfo.packageName)))
                                    .asGif().into(holder.gifView);
                            holder.cdView.setVisibility(VISIBLE);
                            holder.useButton.setVisibility(VISIBLE);
                            holder.nameText.setTextColor(0xff24c7fc);
                            holder.authorText.setTextColor(0xff24c7fc);
                            holder.timeText.setTextColor(0xff24c7fc);

                        }else {
                            // Downloaded but failed: the animation is hidden while the row keeps
                            // the highlighted background.
                            holder.gifView.setVisibility(GONE);
                        }
                    } else {
                        // Not yet downloaded: the downloading animation is shown.
                        Glide.with(context)
                                .load(getResourceUri(context,getResources().getIdentifier("sv_music_downloading", "drawable", appInfo.packageName)))
                                .asGif().into(holder.gifView);
                    }
                }else{
                    convertView.setBackgroundColor(Color.WHITE);
                    holder.circleView.setVisibility(VISIBLE);
                    holder.cdView.setVisibility(GONE);
                    holder.gifView.setVisibility(GONE);
                    holder.useButton.setVisibility(GONE);
                    holder.nameText.setTextColor(0xff323232);
                    holder.authorText.setTextColor(0xff858e99);
                    holder.timeText.setTextColor(0xff858e99);
                }
            }



            return convertView;
        }
        public Uri getResourceUri(Context context, int resId){
            Resources resources = context.getResources();

            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + resources.getResourcePackageName(resId)
                    + '/' + resources.getResourceTypeName(resId)
                    + '/' + resources.getResourceEntryName(resId));
        }


        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change when the list is replaced.
            return position;

        }

        public class ViewHolder {
            ImageView photo;
            ImageView circleView;
            ImageView cdView;
            TextView nameText;
            TextView timeText;
            TextView authorText;
            Button useButton;
            ImageView gifView;
        }

    }

    /**
     * 音乐编辑界面回调接口
     */
    public interface OnMusicSelectedListener {
        /**
         * 音乐下载完成回调
         *
         * @param isUseBgm      是否使用了音乐
         * @param musicResponse 歌单列表
         * @param pos           音乐在列表中的位置
         * @param strBgmPath    配乐路径
         */
        void onMusicDownloaded(boolean isUseBgm, MusicListResponse musicResponse,int pos, String strBgmPath);
    }

    /**
     * Only valid after initView, since titleBar is created there.
     */
    public void setReturnListener(OnClickListener listener) {
        titleBar.setReturnListener(listener);
    }


    /**
     * 设置下拉刷新模式
     */
    private void updateLoadMode() {
        // With no response there is no cursor to page from, so pull-up is turned off.
        if (musicResponse == null) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }
        // A next cursor of "0" disables pull-up. Any other value, including "-1", enables it, and
        // loadNextPage then handles "-1" itself.
        if (musicResponse.getNextCursor().equals("0")) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }


    /**
     * Left empty; the only modes set here are PULL_FROM_END and DISABLED.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    /**
     * Requests the page after musicResponse's cursor and appends it to the existing response, so
     * the adapter's list grows in place.
     */
    private void loadNextPage() {
        // Ends the refresh indicator even when there is nothing to page from.
        if (musicResponse == null) {
            pullRefreshList.onRefreshComplete();
            return;
        }
        //没有下一页，显示无消息提醒，退出该函数
        if (musicResponse.nextCursor.equals("-1")) {
            // A next cursor of "-1" shows the end-of-list toast and returns without calling
            // onRefreshComplete or sending a request.
            UIHelper.ToastBadMessage("已经到底了哦");
            return;
        }
        MusicRepository.getInstance(context).fetchHotMusic(musicResponse.nextCursor, new MusicResultCallback() {
            @Override
            public void onSuccess(MusicListResponse resp) {
                if (pullRefreshList == null) return;
                if (resp != null) {
                    //将返回的next_cursor写入到全局变量
                    musicResponse.setNextCursor(resp.getNextCursor());
                    // addItems appends to the list the adapter already holds, so notifying is
                    // enough. No new adapter is created, and the highlight state is kept.
                    musicResponse.addItems(resp.getItems());
                    musicAdapter.notifyDataSetChanged();
                    pullRefreshList.onRefreshComplete();
                    updateLoadMode();
                } else {
                    pullRefreshList.onRefreshComplete();
                }
            }

            @Override
            public void onError(ErrorData errorInfo) {
                pullRefreshList.onRefreshComplete();
                // A failed page turns pull-up off until getHotSong succeeds again.
                pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });

    }
}
