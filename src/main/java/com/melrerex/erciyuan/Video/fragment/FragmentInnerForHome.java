/*
 * Plays one video per page of the home feed and keeps fetched pages and watch-time data in shared
 * singletons. loadVideo either sets up a page already held in VideoBean or fetches one from
 * VideoApi, files it through storePage or skipEmptyPage, sets up the player and loads the cover;
 * only page 0 also starts playback. VideoTimeBean holds the start time, pause total and pid of the
 * video being watched. Page 0 opens that record, and pages from 2 on report the previous record
 * through reportStopPlay before opening a new one. onDestroy reports the record again.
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
import com.melrerex.erciyuan.Video.bean.VideoBean;
import com.melrerex.erciyuan.Video.bean.VideoTimeBean;
import com.melrerex.erciyuan.Video.callback.NewsDataCallback;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForList;
import com.melrerex.erciyuan.Video.network.VideoApi;
import com.evnora.videoupload.VideoUploadUtils;

import java.util.List;

/**
 * One page of the home video feed. Position p plays the first item of the NewsData stored at index
 * p of VideoBean's shared list. Pages can answer out of order, so each is stored at its own index,
 * with null standing for a page not stored yet.
 */
public class FragmentInnerForHome extends Fragment {

    /**
     * Kept after the first inflation, so later onCreateView calls reuse the same view.
     */
    View rootView;
    MyJZVideoPlayerStandardForList videoPlayer;

    private boolean hasLoaded = false;
    /**
     * The position is kept in the arguments. It is both the index into VideoBean's page list and
     * what picks the cursor branch in loadVideo.
     */
    public static FragmentInnerForHome newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        FragmentInnerForHome fragment = new FragmentInnerForHome();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_inner, container, false);
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Detaches a reused rootView from its old container, since a view with a parent cannot be
        // added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        Log.d("videodev", "进入视频播放界面=========onCreateView");

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so rootView is set when loadVideo reads it.
        loadVideo();
    }


    /**
     * Stores a page at its own index, with null filling the places of pages not stored yet. Only
     * the furthest page stored sets the cursor that the next page is fetched with.
     */
    private static void storePage(int position, NewsData newsData) {
        List<NewsData> pages = VideoBean.getInstance().getNewDataList();
        // With 2 pages stored and position 4, nulls are added at indexes 2, 3 and 4 until the size
        // is 5, and then set replaces index 4 with the page.
        while (pages.size() <= position) {
            pages.add(null);
        }
        pages.set(position, newsData);
        // With pages 0 to 3 stored, a slow page 2 answering last fails this test (2 is not 3), so
        // page 3's cursor stays in place.
        if (position == pages.size() - 1) {
            VideoBean.getInstance().setCurrsor(newsData.getNextCursor());
        }
    }

    /**
     * An empty page stores nothing. Unless a later page is stored already, the cursor becomes the
     * next cursor plus one, so "20" becomes "21".
     */
    private static void skipEmptyPage(int position, NewsData newsData) {
        // With 3 entries in the list (last index 2), positions 2 and above move the cursor, while
        // positions 0 and 1 leave it as it is.
        if (position >= VideoBean.getInstance().getNewDataList().size() - 1) {
            // The next cursor must parse as a long, or parseLong throws NumberFormatException.
            VideoBean.getInstance().setCurrsor(String.valueOf(Long.parseLong(newsData.getNextCursor()) + 1));
        }
    }

    /**
     * Null until loadVideo has run.
     */
    public MyJZVideoPlayerStandardForList getVideoPlayer() {
        return videoPlayer;
    }


    /**
     * A cached position plays from VideoBean. Otherwise page 0 is fetched with cursor "0", page 1
     * with "1", and later pages with the cursor left by the furthest page stored. Must run after
     * onCreateView, since it reads rootView.
     */
    public void loadVideo() {

        // The player field is first set here. rootView must already exist, so a call before
        // onCreateView fails with a NullPointerException.
        videoPlayer = (MyJZVideoPlayerStandardForList) rootView.findViewById(R.id.jz_video);
        final int position = getArguments().getInt("position");

        //不存在
        if (position >= VideoBean.getInstance().getNewDataList().size() || VideoBean.getInstance().getNewDataList().get(position) == null) {

            // Reaching here means the position is past the end of the shared list or holds a null
            // placeholder left by storePage padding. The three branches differ in the cursor they
            // send and in what they do after storing.
            if (position == 0) {//首次加载，从0开始
                // Page 0 always fetches with cursor "0", whatever cursor VideoBean holds.
                VideoApi.getInstance().loadRecommendedVideos(getContext(), "0", new NewsDataCallback() {
                    @Override
                    public void onSuccess(NewsData newsData) {
                        if (newsData != null) {
                            if (newsData.getNewsList().size() == 0) {
                                // Because nothing is stored here, a later load of this position
                                // fetches again.
                                skipEmptyPage(position, newsData);
                                Toast.makeText(getActivity(), "该视频已删除", Toast.LENGTH_SHORT).show();
                            } else {
                                // Once stored, a later load of this position takes the cached
                                // branch at the bottom instead of fetching.
                                storePage(position, newsData);
                                // Page 0 opens the watch-time record with the current time and the
                                // id of its first item. Later pages report this record when they
                                // replace it.
                                VideoTimeBean.getInstance().setVideoStartTime(System.currentTimeMillis());
                                VideoTimeBean.getInstance().setPid(String.valueOf(newsData.getNewsList().get(0).getId()));
                                videoPlayer.setUp(1, newsData.getNewsList().get(0), 0);

                                // Glide.with throws IllegalArgumentException for a destroyed host
                                // activity, which a late response can meet. It is caught so the
                                // start click below still runs.
                                try {
                                    if (newsData.getNewsList().get(0).getAnnotation().getVideoCoverHeight() > newsData.getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    } else {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    }
                                } catch (IllegalArgumentException e) {
                                }

                                // Only this page-0 branch clicks start. The other branches set up
                                // the player and leave starting to VideoFragment.onPageSelected.
                                videoPlayer.startButton.performClick();

                            }
                        } else {
                            // A null response stores nothing, so the position stays missing and a
                            // later load fetches it again.
                            Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("videodev", "获取短视频列表错误=========" + errorData.getErrorMsg());
                    }
                });
            } else if (position == 1) {
                // Page 1 always fetches with cursor "1". Unlike page 0, it leaves VideoTimeBean
                // alone and does not start playback.
                VideoApi.getInstance().loadRecommendedVideos(getContext(), "1", new NewsDataCallback() {
                    @Override
                    public void onSuccess(NewsData newsData) {
                        // Testing for null first keeps getNewsList from being called on a null
                        // response, which falls through to the toast below instead.
                        if (newsData != null && newsData.getNewsList().size() == 0) {
                            Toast.makeText(getActivity(), "该视频已删除", Toast.LENGTH_SHORT).show();
                            skipEmptyPage(position, newsData);
                        } else {
                            if (newsData != null) {
                                // If page 1 is the last index when it answers, its next cursor is
                                // the one page 2 will fetch with.
                                storePage(position, newsData);

                                // Set up without a start click; VideoFragment starts it when the
                                // page is selected.
                                videoPlayer.setUp(1, newsData.getNewsList().get(0), 0);

                                try {
                                    if (newsData.getNewsList().get(0).getAnnotation().getVideoCoverHeight() > newsData.getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    } else {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    }
                                } catch (IllegalArgumentException e) {
                                }

                            } else {
                                Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("videodev", "获取短视频列表错误=========" + errorData.getErrorMsg());
                    }
                });
            } else {
                // The cursor here comes from the furthest page stored.
                VideoApi.getInstance().loadRecommendedVideos(getContext(), VideoBean.getInstance().getCurrsor(), new NewsDataCallback() {
                    @Override
                    public void onSuccess(NewsData newsData) {
                        if (newsData != null && newsData.getNewsList().size() == 0) {
                            Toast.makeText(getActivity(), "该视频已删除", Toast.LENGTH_SHORT).show();
                            skipEmptyPage(position, newsData);
                        } else {
                            if (newsData != null) {
                                Log.d("JiaoZiVideoPlayer", "获取短视频列表成功=========newsDataList的size=======" + VideoBean.getInstance().getNewDataList().size() + "position" + position);
                                Log.d("JiaoZiVideoPlayer", "获取短视频列表成功=========视频地址=======" + newsData.getNewsList().get(0).getVideoUrl());
                                Log.d("JiaoZiVideoPlayer", "获取短视频列表成功=========cussor=======" + newsData.getNextCursor());

                                //缓存数据
                                storePage(position, newsData);

                                // A pause still in progress is added to the pause total in whole
                                // seconds. For example, paused at 10000 ms with 4 s already
                                // counted and now at 15500 ms, the total is 4 + 5 = 9. Clearing
                                // the flag keeps the same pause from being counted again in
                                // onDestroy.
                                if (VideoTimeBean.getInstance().isOnClick()) {
                                    long videoOnClickTime = VideoTimeBean.getInstance().getShopTime();
                                    long videoForePauseDuration = VideoTimeBean.getInstance().getPauseDuration();
                                    long videoThisPauseDuration = (System.currentTimeMillis() - videoOnClickTime) / 1000;
                                    long videoPauseDuration = videoForePauseDuration + videoThisPauseDuration;
                                    VideoTimeBean.getInstance().setPauseDuration(videoPauseDuration);
                                    VideoTimeBean.getInstance().setIsOnClick(false);
                                }
                                // Start and end times are turned from milliseconds into seconds by
                                // integer division before the report. The pause total is already
                                // in seconds.
                                VideoTimeBean.getInstance().setVideoEndTime(System.currentTimeMillis());
                                long videoStartTime = VideoTimeBean.getInstance().getVideoStartTime() / 1000;
                                long videoEndTime = VideoTimeBean.getInstance().getVideoEndTime() / 1000;
                                long videoDuration = VideoTimeBean.getInstance().getPauseDuration();
                                // Reports the record of the video being left: its times, pause
                                // seconds and pid, with the device id and the stored access token,
                                // which is empty if none is saved.
                                VideoApi.getInstance().reportStopPlay(String.valueOf(videoStartTime), String.valueOf(videoEndTime), String.valueOf(videoDuration), VideoTimeBean.getInstance().getPid(), VideoUploadUtils.getDeviceId(ErCiYuanApp.getAppContext()), AppSettings.loadStringPreferenceByKey("access_token", ""), new VideoApi.StopPlayCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        // Only a result that Boolean.parseBoolean reads as true
                                        // (the word "true" in any case) opens a new record for
                                        // this page's first item. Any other result, or an error,
                                        // leaves the old record in VideoTimeBean.
                                        if (Boolean.parseBoolean(result)) {
                                            VideoTimeBean.getInstance().setPid(String.valueOf(newsData.getNewsList().get(0).getId()));
                                            VideoTimeBean.getInstance().setPauseDuration(0);
                                            VideoTimeBean.getInstance().setVideoStartTime(System.currentTimeMillis());
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorData errorData) {
                                        Log.d("JiaoZiVideoPlayer", "onErrorResponse: " + errorData);
                                    }
                                });

                                // As on page 1, there is no start click here; selection in
                                // VideoFragment starts playback.
                                videoPlayer.setUp(1, newsData.getNewsList().get(0), 0);

                                try {
                                    // Same cover rule as the other branches: a cover taller than
                                    // it is wide is center-cropped, and any other is fitted whole.
                                    if (newsData.getNewsList().get(0).getAnnotation().getVideoCoverHeight() > newsData.getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    } else {
                                        Glide.with(FragmentInnerForHome.this).load(newsData.getNewsList().get(0).getAnnotation().getVideoCover())
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                .into(videoPlayer.mThumbImageView);
                                    }
                                } catch (IllegalArgumentException e) {
                                }

                            } else {
                                // A null response stores nothing, so this position is fetched
                                // again on its next load.
                                Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        Log.d("videodev", "获取短视频列表错误=========" + errorData.getErrorMsg());
                    }
                });
            }
        } else {
            Log.d("videodev", "获取短视频列表缓存=========newsDataList的size" + VideoBean.getInstance().getNewDataList().size() + "position" + position);
            // A cached page is set up straight from VideoBean with no request. It neither starts
            // playback nor touches VideoTimeBean.
            videoPlayer.setUp(1, VideoBean.getInstance().getNewDataList().get(position).getNewsList().get(0), 0);

            // Orientation picks the crop as in the fetched branches, but these Glide chains set no
            // disk-cache strategy.
            if (VideoBean.getInstance().getNewDataList().get(position).getNewsList().get(0).getAnnotation().getVideoCoverHeight() > VideoBean.getInstance().getNewDataList().get(position).getNewsList().get(0).getAnnotation().getVideoCoverWidth()) {
                Glide.with(this).load(VideoBean.getInstance().getNewDataList().get(position).getNewsList().get(0).getAnnotation().getVideoCover())
                        .centerCrop()
                        .into(videoPlayer.mThumbImageView);
            } else {
                Glide.with(this).load(VideoBean.getInstance().getNewDataList().get(position).getNewsList().get(0).getAnnotation().getVideoCover())
                        .fitCenter()
                        .into(videoPlayer.mThumbImageView);
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Folds a pause still in progress into the total in seconds, as loadVideo does, and clears
        // the flag.
        if (VideoTimeBean.getInstance().isOnClick()) {
            long videoOnClickTime = VideoTimeBean.getInstance().getShopTime();
            long videoForePauseDuration = VideoTimeBean.getInstance().getPauseDuration();
            long videoThisPauseDuration = (System.currentTimeMillis() - videoOnClickTime) / 1000;
            long videoPauseDuration = videoForePauseDuration + videoThisPauseDuration;
            VideoTimeBean.getInstance().setPauseDuration(videoPauseDuration);
            VideoTimeBean.getInstance().setIsOnClick(false);
        }
        // The end time is stamped now and all times are sent in seconds. The result is ignored, so
        // VideoTimeBean keeps its values after the report.
        VideoTimeBean.getInstance().setVideoEndTime(System.currentTimeMillis());
        long videoStartTime = VideoTimeBean.getInstance().getVideoStartTime() / 1000;
        long videoEndTime = VideoTimeBean.getInstance().getVideoEndTime() / 1000;
        long videoDuration = VideoTimeBean.getInstance().getPauseDuration();
        VideoApi.getInstance().reportStopPlay(String.valueOf(videoStartTime), String.valueOf(videoEndTime), String.valueOf(videoDuration), VideoTimeBean.getInstance().getPid(), VideoUploadUtils.getDeviceId(ErCiYuanApp.getAppContext()), AppSettings.loadStringPreferenceByKey("access_token", ""), new VideoApi.StopPlayCallback() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onError(ErrorData errorData) {
                Log.d("JiaoZiVideoPlayer", "onErrorResponse: " + errorData);
            }
        });
    }
}
