/*
 * Plays a looping raw video behind the fragment container. Each onResume puts a fresh SurfaceView
 * at the bottom of activityRoot, and when its surface exists a MediaPlayer is attached to it. Two
 * callbacks, size change and prepared, each set a flag, and playback starts once both are set.
 * onPause reads the same prepared and videoSized flags and only stops a player that has reached
 * that point, while surfaceDestroyed releases the player.
 */
package cz.eldelor.activity.base;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cz.eldelor.R;

/**
 * Video activity with built-in background video playing.
 * The main content fragment container is placed above this video in the hierarchy.
 */
public abstract class BackgroundVideoActivity extends BaseActivity {

    FrameLayout activityRoot;

    SurfaceView surfaceView;
    MediaPlayer mediaPlayer;

    /**
     * Set once the surface has been scaled to the video. Together with prepared, it gates both
     * start and stop.
     */
    boolean videoSized;
    boolean prepared;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_background_video;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.main_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate has already set the content view, so the views to inject exist
        // here.
        ButterKnife.inject(this);
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            if (prepared && videoSized) {
                mediaPlayer.stop();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags are reset so the next surfaceCreated builds a new player rather than reusing
        // the one released with the old surface.
        videoSized = false;
        prepared = false;

        if (surfaceView != null) {
            activityRoot.removeView(surfaceView);
        }
        surfaceView = new SurfaceView(this);
        // Index 0 puts the video under every other child of activityRoot, keeping the fragment
        // content on top.
        activityRoot.addView(surfaceView, 0);
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {

                if(!prepared){
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.background_video);
                }
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Scale the surface so that the video covers the whole window
                        double videoRatio = (double)mediaPlayer.getVideoWidth()/mediaPlayer.getVideoHeight();
                        double screenWidth = getWindow().getDecorView().getWidth();
                        double screenHeight = getWindow().getDecorView().getHeight();
                        double screenRatio = screenWidth/screenHeight;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
                        // Scales to cover the screen. A wider screen matches the width and
                        // overflows the height; otherwise the height matches. Example: a 1920x1080
                        // screen (ratio 1.78) with a 4:3 video (ratio 1.33) gives 1920x1440.
                        if (screenRatio > videoRatio) {
                            params.width = (int)Math.ceil(screenWidth);
                            params.height = (int)Math.ceil(screenWidth / videoRatio);
                        } else {
                            params.width = (int)Math.ceil(screenHeight * videoRatio);
                            params.height = (int)Math.ceil(screenHeight);
                        }
                        surfaceView.setLayoutParams(params);
                        videoSized = true;
                        // Whichever of this callback and onPrepared runs second starts the loop.
                        if(prepared && videoSized){
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if(prepared && videoSized){
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing the player and clearing the field lets onPause skip it once the surface is
            // gone.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    };

}
