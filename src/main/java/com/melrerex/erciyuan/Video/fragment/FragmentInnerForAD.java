/*
 * Shows one video, chosen by the pid given to newInstance, in a list-style player that fills its
 * parent. The pid travels in the argument Bundle. onCreateView inflates a view that is kept for
 * later view re-creation. onActivityCreated finds the player in that view, asks VideoApi for the
 * single item, and on success sets up the player, loads the cover into its thumbnail and clicks
 * start. getVideoPlayer hands the player to callers.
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
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.callback.LZNewsCallback;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForList;
import com.melrerex.erciyuan.Video.network.VideoApi;

public class FragmentInnerForAD extends Fragment {

    /**
     * Kept after the first inflation, so later onCreateView calls return the same view instead of
     * inflating again.
     */
    View rootView;
    MyJZVideoPlayerStandardForList videoPlayer;

    /**
     * The pid is kept in the arguments Bundle rather than in a field, so it is still there when
     * the system re-creates the fragment.
     */
    public static FragmentInnerForAD newInstance(long pid) {

        Bundle args = new Bundle();
        args.putLong("pid", pid);
        FragmentInnerForAD fragment = new FragmentInnerForAD();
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
        // A reused rootView may still be attached to its old container. Detaching it first avoids
        // the IllegalStateException that adding a view that already has a parent throws.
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

        // onCreateView has already run by this point, so rootView is set and holds the player.
        videoPlayer = (MyJZVideoPlayerStandardForList) rootView.findViewById(R.id.jz_video);
        long pid = getArguments().getLong("pid");

        // A zero pid only shows a toast; the load below still runs, with "0" as the id.
        if (pid == 0) {
            Toast.makeText(getActivity(), "视频帖子不存在", Toast.LENGTH_SHORT).show();
        }

        VideoApi.getInstance().loadVideo(getContext(), String.valueOf(pid), new LZNewsCallback() {
            @Override
            public void onSuccess(LZNews lzNews) {
                if (lzNews != null) {
                    Log.d("videodev", "获取短视频单个成功=========" + lzNews.toString());
                    videoPlayer.setUp(1, lzNews, 0);

                    // Glide.with throws IllegalArgumentException when the host activity is already
                    // destroyed, which a late response can meet. Catching it lets the code go on
                    // to the start click.
                    try {
                        // Cover orientation picks the Glide chain: height greater than width is
                        // cropped to fill, while equal or wider covers are fitted whole.
                        if (lzNews.getAnnotation().getVideoCoverHeight() > lzNews.getAnnotation().getVideoCoverWidth()) {
                            Glide.with(FragmentInnerForAD.this).load(lzNews.getAnnotation().getVideoCover())
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(videoPlayer.mThumbImageView);
                        } else {
                            Glide.with(FragmentInnerForAD.this).load(lzNews.getAnnotation().getVideoCover())
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(videoPlayer.mThumbImageView);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                    // Clicks start in code, so the video plays without the user touching the
                    // player.
                    videoPlayer.startButton.performClick();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                // Failures are only logged; the player is left without an item.
                Log.d("videodev", "获取短视频单个失败=========" + errorData.getErrorMsg());
            }
        });
    }


    /**
     * Null until onActivityCreated has run.
     */
    public MyJZVideoPlayerStandardForList getVideoPlayer() {
        return videoPlayer;
    }
}
