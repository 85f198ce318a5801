/*
 * Shows one video in a player view and picks its source from the arguments: a single video by pid,
 * otherwise a page of a user's timeline or of the recommended feed. A position not yet covered by
 * VideoBean's stored pages triggers a fetch; a covered one is read from the store. Fetched items
 * go into the shared singletons VideoBean and VideoUserBean, and the cursors saved there make the
 * next fetch continue the feed. Each fetched page first reports the watch time held in
 * VideoTimeBean for the previous video, then restarts timing on a successful report. onDestroy
 * sends the last report and clears the timed pid.
 */
package com.melrerex.erciyuan.Video.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.callback.LZNewsCallback;
import com.melrerex.erciyuan.Video.callback.NewsDataCallback;
import com.melrerex.erciyuan.Video.callback.NewsDataListener;
import com.melrerex.erciyuan.Video.bean.VideoBean;
import com.melrerex.erciyuan.Video.bean.VideoTimeBean;
import com.melrerex.erciyuan.Video.bean.VideoUserBean;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForList;
import com.melrerex.erciyuan.Video.network.VideoApi;
import com.evnora.videoupload.VideoUploadUtils;

public class FragmentInner extends Fragment {
    MyJZVideoPlayerStandardForList videoPlayer;

    /**
     * Set only after the single video loads. A later onActivityCreated on this same instance then
     * skips the request and reuses the first stored item.
     */
    private boolean loaded = false;
    /**
     * Kept across view recreation, so the inflated layout is reused instead of inflated again.
     */
    View rootView;

    /**
     * Stores the arguments that onActivityCreated reads back. A pid of 0 means no single video,
     * and a uid of 0 selects the recommended feed instead of a user's timeline.
     */
    public static FragmentInner newInstance(long uid, long pid, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        bundle.putLong("pid", pid);
        bundle.putInt("position", position);
        FragmentInner fragment = new FragmentInner();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_inner, container, false);
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // A reused root view may still be attached to an earlier container. An Android view can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        Log.d("devuser", "进入视频播放界面=========onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is set; the player is looked up again each time the
        // activity is created.
        videoPlayer = (MyJZVideoPlayerStandardForList) rootView.findViewById(R.id.jz_video);
        Bundle arguments = getArguments();
        long uid = arguments.getLong("uid");
        long pid = arguments.getLong("pid");
        int position = arguments.getInt("position");

        // A nonzero pid wins over uid and position: only that one video is shown.
        if (pid != 0) {
            if (!loaded) {
                // The request is asynchronous. On success the callback stores the item, starts
                // timing it under its pid and begins playback.
                VideoApi.getInstance().loadVideo(getContext(), String.valueOf(pid), new LZNewsCallback() {
                    @Override
                    public void onSuccess(LZNews news) {
                        if (news != null) {
                            Log.d("devuser", "获取短视频单个成功========="+news.toString()+"position"+position);
                            // Timing starts in milliseconds; every report later divides by 1000 to
                            // send seconds.
                            VideoTimeBean.getInstance().setVideoStartTime(System.currentTimeMillis());
                            VideoTimeBean.getInstance().setPid(String.valueOf(news.getId()));
                            loaded = true;
                            // Appended to the shared single-video list, which the branch below
                            // reads at index 0 on reuse.
                            VideoBean.getInstance().getLzNewsList().add(news);
                            videoPlayer.setUp(1, news, 0);
                            // A cover taller than wide is cropped to fill; equal or wider covers are fitted whole.
                            if (news.getAnnotation().getVideoCoverHeight() > news.getAnnotation().getVideoCoverWidth()) {
                                Glide.with(FragmentInner.this).load(String.valueOf(news.getAnnotation().getVideoCover())).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                            } else {
                                Glide.with(FragmentInner.this).load(String.valueOf(news.getAnnotation().getVideoCover())).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                            }
                            // Simulates a tap on the start button, so playback begins without user
                            // action.
                            videoPlayer.startButton.performClick();
                        }else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("devuser", "获取短视频单个失败========="+errorData.getErrorMsg());
                    }
                });
            } else {
                Log.d("devuser", "获取短视频单个缓存========="+"position"+position);
                // Reuses the first stored item without a request. This needs the shared list to be
                // non-empty, as it is right after this fragment's own load added to it.
                videoPlayer.setUp(1, VideoBean.getInstance().getLzNewsList().get(0), 0);
                if (VideoBean.getInstance().getLzNewsList().get(0).getAnnotation().getVideoCoverHeight() > VideoBean.getInstance().getLzNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                    Glide.with(FragmentInner.this).load(VideoBean.getInstance().getLzNewsList().get(0).getAnnotation().getVideoCover()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                } else {
                    Glide.with(FragmentInner.this).load(VideoBean.getInstance().getLzNewsList().get(0).getAnnotation().getVideoCover()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                }
                videoPlayer.startButton.performClick();
            }
        } else if (position > VideoBean.getInstance().getNewDataList().size()) {
            if (uid != 0) {
                // Continues the user's timeline from VideoUserBean's cursor, which is an empty
                // string before the first page.
                VideoApi.getInstance().loadUserTimeline(getContext(),  uid, VideoUserBean.getCurrsor(), new NewsDataListener() {
                    @Override
                    public void onSuccess(final NewsData newsData) {
                        // The release_video preference acts as a one-shot flag: when set, the next
                        // page is skipped and the flag is cleared.
                        boolean loadBooleanPreferenceByKey = AppSettings.loadBooleanPreferenceByKey("release_video", false);
                        // An empty page with the flag unset shows a toast and returns before
                        // storing anything or touching the player. The cursor must parse as a
                        // long, or parseLong throws NumberFormatException.
                        if (newsData != null && newsData.getNewsList().size() == 0 && !loadBooleanPreferenceByKey) {
                            Toast.makeText(getActivity(), "该视频已删除", Toast.LENGTH_SHORT).show();
                            // The next cursor is advanced by one: "120" becomes "121".
                            VideoBean.getInstance().setCurrsor(String.valueOf(Long.parseLong(newsData.getNextCursor())+1));
                            return;
                        } else {
                            // With the flag set, any non-null page is dropped without a toast, its
                            // cursor is advanced by one, and the flag is reset so only one page is
                            // skipped.
                            if (newsData != null && loadBooleanPreferenceByKey) {
                                VideoBean.getInstance().setCurrsor(String.valueOf(Long.parseLong(newsData.getNextCursor())+1));
                                AppSettings.saveBooleanPreferenceByKey("release_video", false);
                                return;
                            }
                        }
                        Log.d("devuser", "获取当个用户短视频列表成功========="+"newsDataList的size======="+VideoBean.getInstance().getNewDataList().size()+"position"+position);
                        if (newsData != null) {
                            // The page and its next cursor go to VideoUserBean, so the next
                            // timeline request continues after this page.
                            VideoUserBean.getNewDataList().add(newsData);
                            VideoUserBean.setCurrsor(newsData.getNextCursor());
                            // Closes an open pause first. With the pause starting at 10,000 ms,
                            // now at 25,500 ms and 3 s already counted, (25,500 − 10,000) / 1000 =
                            // 15 gives 18 s.
                            if (VideoTimeBean.getInstance().isOnClick()) {
                                long shopTime = VideoTimeBean.getInstance().getShopTime();
                                long pauseDuration = (System.currentTimeMillis() - shopTime) / 1000 + VideoTimeBean.getInstance().getPauseDuration();
                                VideoTimeBean.getInstance().setPauseDuration(pauseDuration);
                                VideoTimeBean.getInstance().setIsOnClick(false);
                            }
                            VideoTimeBean.getInstance().setVideoEndTime(System.currentTimeMillis());
                            // Integer division truncates to whole seconds; a start at
                            // 1,700,000,000,999 ms is sent as 1,700,000,000.
                            long videoStartTime = VideoTimeBean.getInstance().getVideoStartTime() / 1000;
                            long videoEndTime = VideoTimeBean.getInstance().getVideoEndTime() / 1000;
                            long pauseDuration = VideoTimeBean.getInstance().getPauseDuration();
                            // Reports the previous video under the pid still held in
                            // VideoTimeBean, before timing switches to this page.
                            VideoApi.getInstance().reportStopPlay(String.valueOf(videoStartTime), String.valueOf(videoEndTime), String.valueOf(pauseDuration), VideoTimeBean.getInstance().getPid(), VideoUploadUtils.getDeviceInfo(ErCiYuanApp.getAppContext()), AppSettings.loadStringPreferenceByKey("access_token", ""), new VideoApi.StopPlayCallback() {
                                @Override
                                public void onResult(String result) {
                                    // Boolean.parseBoolean is true only for "true", ignoring case.
                                    // On any other result the old pid, start time and pause stay,
                                    // so the next report again covers time from the old start.
                                    boolean success = Boolean.parseBoolean(result);
                                    if (success) {
                                        // Timing moves to the page's first item, with the pause
                                        // total reset and a fresh start time.
                                        VideoTimeBean.getInstance().setPid(String.valueOf(newsData.getNewsList().get(0).getId()));
                                        VideoTimeBean.getInstance().setPauseDuration(0);
                                        VideoTimeBean.getInstance().setVideoStartTime(System.currentTimeMillis());
                                    }
                                }

                                @Override
                                public void onError(ErrorData errorDate) {
                                    Log.d("JiaoZiVideoPlayer", "onErrorResponse: " + errorDate);
                                }
                            });
                            // Empty pages returned above, so reaching this line means the page has
                            // at least one item for get(0).
                            videoPlayer.setUp(1, newsData.getNewsList().get(0), 0);
                            // An IllegalArgumentException from the thumbnail load is ignored; the
                            // player is already set up, so only the cover image is lost.
                            try {
                                if (newsData.getNewsList().get(0).getAnnotation().getVideoCoverHeight() > newsData.getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                                    Glide.with(FragmentInner.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                                } else {
                                    Glide.with(FragmentInner.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                                }
                            }catch (IllegalArgumentException exception){

                            }
                        }else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("devuser", "获取当个用户短视频列表错误========="+errorData.getErrorMsg());
                    }
                });
            } else {
                // Continues the recommended feed from VideoBean's cursor, which is "0" before the
                // first page.
                VideoApi.getInstance().loadRecommendedVideos(getContext(), VideoBean.getInstance().getCurrsor(), new NewsDataCallback(){
                    @Override
                    public void onSuccess(final NewsData newsData) {
                        // An empty page leaves no page stored, and the cursor is advanced by
                        // one as above.
                        if (newsData != null && newsData.getNewsList().size() == 0) {
                            Toast.makeText(getActivity(), "该视频已删除", Toast.LENGTH_SHORT).show();
                            VideoBean.getInstance().setCurrsor(String.valueOf(Long.parseLong(newsData.getNextCursor())+1));
                            return;
                        }
                        Log.d("devuser", "获取短视频列表成功========="+"newsDataList的size======="+VideoBean.getInstance().getNewDataList().size()+"position"+position);
                        if (newsData != null) {
                            // Here a pending pause is closed out before the page is stored; the
                            // user-timeline branch does this after storing. Both finish before the
                            // report is sent.
                            if (VideoTimeBean.getInstance().isOnClick()) {
                                long shopTime = VideoTimeBean.getInstance().getShopTime();
                                long pauseDuration = (System.currentTimeMillis() - shopTime) / 1000 + VideoTimeBean.getInstance().getPauseDuration();
                                VideoTimeBean.getInstance().setPauseDuration(pauseDuration);
                                VideoTimeBean.getInstance().setIsOnClick(false);
                            }
                            // Appending raises the size that positions are compared with, so
                            // fragments whose position is now covered read from the store instead
                            // of fetching.
                            VideoBean.getInstance().getNewDataList().add(newsData);
                            VideoBean.getInstance().setCurrsor(newsData.getNextCursor());
                            VideoTimeBean.getInstance().setVideoEndTime(System.currentTimeMillis());
                            long videoStartTime = VideoTimeBean.getInstance().getVideoStartTime() / 1000;
                            long videoEndTime = VideoTimeBean.getInstance().getVideoEndTime() / 1000;
                            long pauseDuration = VideoTimeBean.getInstance().getPauseDuration();
                            VideoApi.getInstance().reportStopPlay(String.valueOf(videoStartTime), String.valueOf(videoEndTime), String.valueOf(pauseDuration), VideoTimeBean.getInstance().getPid(), VideoUploadUtils.getDeviceInfo(ErCiYuanApp.getAppContext()), AppSettings.loadStringPreferenceByKey("access_token", ""), new VideoApi.StopPlayCallback() {
                                @Override
                                public void onResult(String result) {
                                    boolean success = Boolean.parseBoolean(result);
                                    if (success) {
                                        VideoTimeBean.getInstance().setVideoStartTime(System.currentTimeMillis());
                                        // On a successful report, timing moves to the first item
                                        // of this page, exactly as in the timeline branch.
                                        VideoTimeBean.getInstance().setPid(String.valueOf(newsData.getNewsList().get(0).getId()));
                                        VideoTimeBean.getInstance().setPauseDuration(0);
                                    }
                                }

                                @Override
                                public void onError(ErrorData errorDate) {
                                    Log.d("JiaoZiVideoPlayer", "onErrorResponse: " + errorDate);
                                }
                            });
                            // The empty-page return above guarantees an item at index 0.
                            videoPlayer.setUp(1, newsData.getNewsList().get(0), 0);
                            if (newsData.getNewsList().get(0).getAnnotation().getVideoCoverHeight() > newsData.getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                                Glide.with(FragmentInner.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                            } else {
                                Glide.with(FragmentInner.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(videoPlayer.mThumbImageView);
                            }
                        }else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("devuser", "获取短视频列表错误========="+errorData.getErrorMsg());
                    }
                });
            }
        } else {
            // Reads page position−1 from the recommended store. Unlike the fetch branches, it
            // sends no report, leaves timing untouched and does not start playback.
            Log.d("devuser", "获取短视频列表缓存========="+"newsDataList的size"+VideoBean.getInstance().getNewDataList().size()+"position"+position);
            videoPlayer.setUp(1, VideoBean.getInstance().getNewDataList().get(position-1).getNewsList().get(0), 0);
            if (VideoBean.getInstance().getNewDataList().get(position-1).getNewsList().get(0).getAnnotation().getVideoCoverHeight() > VideoBean.getInstance().getNewDataList().get(position-1).getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                Glide.with(FragmentInner.this).load(VideoBean.getInstance().getNewDataList().get(position-1).getNewsList().get(0).getAnnotation().getVideoCover()).centerCrop().into(videoPlayer.mThumbImageView);
            } else {
                Glide.with(FragmentInner.this).load(VideoBean.getInstance().getNewDataList().get(position-1).getNewsList().get(0).getAnnotation().getVideoCover()).fitCenter().into(videoPlayer.mThumbImageView);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Reports the video being timed once: the page's other fragments, destroyed with it,
        // find no video left to report.
        super.onDestroy();
        // A null pid means no video is being timed, so nothing is sent.
        if (VideoTimeBean.getInstance().getPid() == null) {
            return;
        }
        // report the watch time of the current video before leaving
        if (VideoTimeBean.getInstance().isOnClick()) {
            long shopTime = VideoTimeBean.getInstance().getShopTime();
            // An open pause is closed out with the same arithmetic as in the fetch callbacks.
            long pauseDuration = (System.currentTimeMillis() - shopTime) / 1000 + VideoTimeBean.getInstance().getPauseDuration();
            VideoTimeBean.getInstance().setPauseDuration(pauseDuration);
            VideoTimeBean.getInstance().setIsOnClick(false);
        }
        VideoTimeBean.getInstance().setVideoEndTime(System.currentTimeMillis());
        long videoStartTime = VideoTimeBean.getInstance().getVideoStartTime() / 1000;
        long videoEndTime = VideoTimeBean.getInstance().getVideoEndTime() / 1000;
        long pauseDuration = VideoTimeBean.getInstance().getPauseDuration();
        // The report's result is ignored here, since the pid is cleared right after whatever the
        // outcome.
        VideoApi.getInstance().reportStopPlay(String.valueOf(videoStartTime), String.valueOf(videoEndTime), String.valueOf(pauseDuration), VideoTimeBean.getInstance().getPid(), VideoUploadUtils.getDeviceInfo(ErCiYuanApp.getAppContext()), AppSettings.loadStringPreferenceByKey("access_token", ""), new VideoApi.StopPlayCallback() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError(ErrorData errorDate) {
                Log.d("JiaoZiVideoPlayer", "onErrorResponse: " + errorDate);
            }
        });
        // The start time and pause total are left as they are; only the pid marks timing as
        // stopped.
        VideoTimeBean.getInstance().setPid(null);

    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public MyJZVideoPlayerStandardForList getVideoPlayer() {
        return videoPlayer;
    }
}
