/*
 * Shows the looping scan guide clip from res/raw inside a card sized to the screen. setViewData
 * reports the view, loads and auto-starts the video, and sets the card size; onDestroyView stops
 * playback when the view goes away.
 */
package com.l231116.aicalorie.ui.guide;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.fragment_guide_video)
public class GuideVideoFragment extends BaseFragment {
    private VideoView mVideoView;

    public static GuideVideoFragment newInstance() {
        return new GuideVideoFragment();
    }

    @Override
    public void setViewData(View view) {
        ReportUtil.reportScanvideo();

        mVideoView = view.findViewById(R.id.mVideoView);
        Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.raw.video_guide_scan)
                + "/" + getResources().getResourceTypeName(R.raw.video_guide_scan)
                + "/" + getResources().getResourceEntryName(R.raw.video_guide_scan));
        mVideoView.setVideoURI(uri);
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mVideoView.start();
        });
        // Restarting on completion makes the clip loop.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            mVideoView.start();
        });

        CardView videoCardView = view.findViewById(R.id.mVideoCardView);
        // Card width is the screen width less 130dp, and height is 1.77 times that width; a 1080px
        // screen at density 3 gives 1080 − 390 = 690px wide and 1221px tall. The cast requires the
        // card's parent to be a LinearLayout.
        int videoWidth = ScreenUtil.getScreenWidth(mActivity) - ScreenUtil.dip2px(mActivity, 130);
        int videoHeight = (int) (videoWidth * 1.77f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoCardView.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        videoCardView.setLayoutParams(params);
    }

    @Override
    public void setClickEvent(View view) {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.stopPlayback();
        }
    }
}
