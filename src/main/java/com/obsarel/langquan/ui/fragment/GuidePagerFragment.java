/*
 * Plays one guide-page video and, when playback completes, tells the hosting GuidePagerActivity to
 * move on from this page. onCreateView picks the source from the arguments, a server file if one
 * is set and otherwise a packaged resource. play can swap in a server file later and also records
 * it in the arguments. onResume and onPause start and pause playback as the fragment comes and
 * goes.
 */
package com.obsarel.langquan.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.obsarel.langquan.R;
import com.obsarel.langquan.ui.activity.GuidePagerActivity;

/**
 * 引导页的一页：播放服务器的开屏视频（"video_file"），没有时播放本地视频（"res"）；
 * 播完后让引导页翻到下一页（"page" 是本页的位置）
 */
public class GuidePagerFragment extends Fragment {

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_pager, container, false);
        videoView = view.findViewById(R.id.video_view);
        Bundle bundle = getArguments();
        // Final so the completion listener below can capture this page's position.
        final int page = bundle.getInt("page");
        String videoFile = bundle.getString("video_file");
        if (!TextUtils.isEmpty(videoFile)) {
            videoView.setVideoPath(videoFile);
        } else {
            videoView.setVideoURI(Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + bundle.getInt("res")));
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the fragment is detached, getActivity() is null and the instanceof test
                // fails, so a completion arriving then does nothing.
                if (getActivity() instanceof GuidePagerActivity) {
                    ((GuidePagerActivity) getActivity()).next(page);
                }
            }
        });
        return view;
    }

    /** 换成服务器的开屏视频（引导页打开后才取到时） */
    public void play(String videoFile) {
        // Storing the path in the arguments means a view created later by onCreateView plays this
        // file instead of "res".
        getArguments().putString("video_file", videoFile);
        // Before onCreateView has run, videoView is null and only the argument is updated.
        if (videoView != null) {
            videoView.setVideoPath(videoFile);
            // When not resumed, playback is left to onResume.
            if (isResumed()) {
                videoView.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set videoView.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }
}
