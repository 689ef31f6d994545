/*
 * Runs full-screen video playback around an HlsPlayer and exposes the surface and display size the
 * player asks for through VideoDisplay. onCreate checks the play license, registers the
 * connectivity receiver, and then either starts playback or waits behind a password overlay whose
 * check runs in a loader. Player callbacks drive the play/pause icon, the progress bar and the
 * audio and subtitle popup menus. A self-rescheduling task and the resume/pause callbacks send the
 * viewing position to SavePositionService. Every exit path, including errors, goes through
 * onBackPressed, which stops a running player before the activity closes.
 */
package cz.eldelor.activity.base;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Bus;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.fragment.dialog.EnterPasswordVideoActivityDialogFragment;
import cz.eldelor.loader.POSTCheckPassword;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.player.HlsPlayer;
import cz.eldelor.player.HlsPlayerEventListener;
import cz.eldelor.player.VideoDisplay;
import cz.eldelor.player.proxy.HlsProxyServer;
import cz.eldelor.service.SavePositionService;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;
import cz.eldelor.util.VideoScreensUtils;
import cz.eldelor.widget.CustomSeekBar;

import java.util.HashMap;
import java.util.Map;

import org.videolan.libvlc.LibVlcException;

/**
 * Base screen for video playback. It owns the player, the surface and controls overlay, the
 * optional password gate, the periodic position saving and the mobile-data warning. Subclasses
 * supply the age restriction, URL, watching data and the info, previous, next and settings actions.
 */
public abstract class VideoActivity extends FullscreenActivity
        implements SeekBar.OnSeekBarChangeListener,
        HlsPlayerEventListener, VideoDisplay {

    /**
     * One process-wide bus shared by all instances; each activity registers in onCreate and
     * unregisters in onDestroy.
     */
    private static Bus bus;

    public HlsPlayer player;

    private LoadingView loadingView;
    private View loadingOverlay;
    private SurfaceView surfaceView;

    /**
     * Carries the entered password to onPasswordEnteredEvent.
     */
    public static class Password {
        public String password;

        public Password(final String password) {
            this.password = password;
        }
    }

    /**
     * Creates the bus on the first call; every later call returns that same instance.
     */
    public static Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (player != null) {
            player.onConfigurationChanged();
        }
    }

    /**
     * The connectivity receiver is registered only when playback is licensed, so unregistering can
     * throw IllegalArgumentException, which is ignored here. The periodic save is removed last so
     * it cannot keep rescheduling itself after destruction.
     */
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
        getBus().unregister(this);
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ignored) {

            }
        }
        handler.removeCallbacks(periodicTask);
    }

    /**
     * Registers the "retry-possible" local broadcast only while in the foreground; onPause
     * unregisters it.
     */
    protected void onResume() {
        surfaceView.getHolder().setKeepScreenOn(true);
        super.onResume();
        savePosition();
        if (player != null) {
            player.resume();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(retryReceiver,
                new IntentFilter("retry-possible"));
    }

    /**
     * The player is paused before the position is saved, so the saved data matches the paused
     * state.
     */
    protected void onPause() {
        surfaceView.getHolder().setKeepScreenOn(false);
        if (player != null) {
            player.pause();
        }
        savePosition();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retryReceiver);
    }

    /**
     * With a running player, this only posts a stop and returns without closing. Without a player,
     * or with a stopped one, it shuts down the HLS proxy server and lets the normal back handling
     * run, ignoring any exception it throws.
     */
    public void onBackPressed() {
        hideOverlays();
        if (player != null) {
            boolean stopping;
            if (player.isRunning()) {
                // the player finishes the activity itself once it has stopped
                player.post(new HlsPlayer.StopPlayback(player));
                stopping = true;
            } else {
                HlsProxyServer server = HlsProxyServer.getInstance();
                if (server != null) {
                    server.shutdown();
                }
                stopping = false;
            }
            if (stopping) {
                return;
            }
        }
        try {
            super.onBackPressed();
        } catch (Exception ignore) {
        }
    }

    /**
     * Empty by default; retryReceiver calls it when a "retry-possible" broadcast arrives.
     */
    protected void onRetryPossible() {
    }

    @Override
    protected final boolean useActionBar() {
        return false;
    }

    /**
     * Auto-hide and tap-to-toggle apply only while neither the progress bar nor the play button is
     * shown.
     */
    @Override
    protected final boolean shouldAutoHide() {
        return !isControlsVisible();
    }

    @Override
    protected final boolean isToggleOnClick() {
        return !isControlsVisible();
    }

    @Override
    protected final int getAutoHideDelay() {
        return -1;
    }

    /**
     * The surface is added at index 0 so that every overlay draws above the video. With a password
     * required, the loading overlay goes to index 1, the password dialog opens at once, and the
     * overlay's button can reopen it.
     */
    @Override
    protected final void initFrameLayout(FrameLayout container) {
        surfaceView = new SurfaceView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);
        container.addView(surfaceView, 0);
        if (isPasswordRequired()) {
            loadingOverlay = View.inflate(this, R.layout.fragment_loader, null);
            loadingView = (LoadingView) loadingOverlay.findViewById(R.id.loading_view);
            container.addView(loadingOverlay, 1);

            loadingOverlay.findViewById(R.id.holder_btn_enter_password)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new EnterPasswordVideoActivityDialogFragment())
                            .show(getSupportFragmentManager(), null);
                }
            });

            (new EnterPasswordVideoActivityDialogFragment())
                    .show(getSupportFragmentManager(), null);
        }
    }

    public ImageView logoImage;
    public TextView titleText;
    public TextView timeText;
    public TextView thumbText;

    protected ImageView infoButton;
    ImageView playPauseButton;
    ImageView playButton;
    ImageView audioButton;
    ImageView subsButton;

    protected ProgressBar progressBar;

    public CustomSeekBar seekBar;

    PopupMenu audioMenu;
    PopupMenu subsMenu;


    /**
     * Inflates the controls into relativeLayout and then injects them. The popup menus are
     * anchored to the injected audio and subtitle buttons, so they must be built after the
     * injection.
     */
    @Override
    public void initRelativeLayout(RelativeLayout relativeLayout) {
        View controlsView = getLayoutInflater().inflate(R.layout.fragment_controls, relativeLayout);
        ButterKnife.inject(this, controlsView);

        topBar = controlsView.findViewById(R.id.header);

        seekBar.setOnSeekBarChangeListener(this);

        if (isPasswordRequired()) {
            // Seeking stays off until onPasswordAccepted enables it again.
            seekBar.setEnabled(false);
        }

        bottomBar = controlsView.findViewById(R.id.footer);

        audioMenu = new PopupMenu(this, audioButton);
        audioMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Menu item ids are the player's track ids as set in updateTrackMenus, so getItemId is
            // passed straight to the player.
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (player != null) {
                    player.selectAudioTrack(menuItem.getItemId());
                }
                return true;
            }
        });
        subsMenu = new PopupMenu(this, subsButton);
        subsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (player != null) {
                    player.selectSubtitleTrack(menuItem.getItemId());
                }
                return true;
            }
        });

        progressBar = (ProgressBar) controlsView.findViewById(R.id.progress_bar);
    }

    protected View topBar;
    View bottomBar;

    @Override
    protected final void onSystemUiVisibilityChanged(boolean visible) {
        int topBarHeight = topBar.getHeight();
        int bottomBarHeight = bottomBar.getHeight();

        // A value of 0 means the duration has not been read yet, so the system short animation
        // time is loaded once and reused.
        if (animDuration == 0) {
            animDuration =
                    getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        bottomBar.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-lays out and redraws the bottom bar once its slide has finished.
                bottomBar.requestLayout();
                bottomBar.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).translationY(visible ? 0 : bottomBarHeight).setDuration(animDuration);
        topBar.animate()
                .translationY(visible ? 0 : (topBarHeight * -1))
                .setDuration(animDuration);
    }

    private int animDuration;

    /**
     * The player is created before super.onCreate, and a LibVlcException leaves player null and
     * leads to onBackPressed. Playback proceeds when no register response exists yet or it grants
     * ott_play_license; otherwise the activity shows a toast and exits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            player = new HlsPlayer(this, this);
        } catch (LibVlcException e) {
            Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        super.onCreate(savedInstanceState);

        getBus().register(this);
        POSTRegister registerResponse = App.getInstance().registerResponse;
        if (registerResponse == null || registerResponse.ott_play_license) {
            registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            if (!isPasswordRequired()) {
                startPlayback();
            } else {
                hideOverlays();
            }
            // Saves the position immediately and starts the 60-second save cycle.
            periodicTask.run();
        } else {
            Toast.makeText(this, R.string.message_box_register_response_no_permission,
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * If the controls are showing when playback begins, they are hidden and a hide is scheduled
     * after 3000 ms.
     */
    @Override
    public void onPlaybackStarted() {
        infoButton.setEnabled(true);

        if (isControlsVisible()) {
            hideOverlays();
            scheduleHide(3000);
        }
        playPauseButton.setImageResource(R.drawable.player_pause);
    }

    /**
     * Shows the play button and cancels any scheduled hide so the stopped state stays visible.
     */
    @Override
    public void onPlaybackStopped() {
        hideOverlays();
        playButton.setVisibility(View.VISIBLE);
        cancelScheduledHide();
        playPauseButton.setImageResource(R.drawable.player_play);
    }

    /**
     * Rebuilds both menus on every call and uses only the track maps and current ids. A button is
     * enabled only with more than one track; for example, audio {1:"cs", 2:"en"} with
     * currentAudioTrack 2 yields two items with "en" checked, and setGroupCheckable with
     * exclusive=true makes them act as radio choices.
     */
    @Override
    public void updateTrackMenus(boolean paused, long time, long length, long streamStart,
                                 long windowEnd, Map<Integer, String> audioTracks,
                                 int currentAudioTrack, Map<Integer, String> subtitleTracks,
                                 int currentSubtitleTrack, int[] bitrates, int bitrateIndex,
                                 boolean qualityForced) {
// audio tracks
        audioMenu.getMenu().clear();
        if (audioTracks != null && audioTracks.size() > 1) {
            VideoScreensUtils.setScreenEnabled(audioButton, true);
            for (int id : audioTracks.keySet()) {
                audioMenu.getMenu().add(0, id, 0, audioTracks.get(id))
                        .setChecked(id == currentAudioTrack);
            }
        } else {
            VideoScreensUtils.setScreenEnabled(audioButton, false);
        }
        audioMenu.getMenu().setGroupCheckable(0, true, true);

// subtitles
        subsMenu.getMenu().clear();
        if (subtitleTracks != null && subtitleTracks.size() > 1) {
            VideoScreensUtils.setScreenEnabled(subsButton, true);
            for (int id : subtitleTracks.keySet()) {
                subsMenu.getMenu().add(0, id, 0, subtitleTracks.get(id))
                        .setChecked(id == currentSubtitleTrack);
            }
        } else {
            VideoScreensUtils.setScreenEnabled(subsButton, false);
        }
        subsMenu.getMenu().setGroupCheckable(0, true, true);
    }

    @Override
    public final void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onExitRequested() {
        onBackPressed();
    }

    @Override
    public final void onPlaybackFailed() {
        Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Reports the decor view's size, which is 0 until the window has been laid out.
     */
    @Override
    public final double getDisplayWidth() {
        return getWindow().getDecorView().getWidth();
    }

    @Override
    public final double getDisplayHeight() {
        return getWindow().getDecorView().getHeight();
    }

    @Override
    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Appends the bitrate cap with '&', so videoUrl is expected to already carry a query string; a
     * URL ending in "?id=5" becomes "?id=5&maxbitrate=" followed by Utils.getVideoMaxBitrate().
     */
    public final void playUrl(String videoUrl) {
        // The info button stays disabled until onPlaybackStarted enables it again.
        infoButton.setEnabled(false);
        if (!TextUtils.isEmpty(videoUrl) && player != null) {
            hideOverlays();
            progressBar.setVisibility(View.VISIBLE);
            String url = videoUrl + "&maxbitrate=" + Utils.getVideoMaxBitrate();
            if (!TextUtils.isEmpty(url)) {
                player.play(url, false);
            }
        }
    }

    public final void showDefaultLogo() {
        titleText.setText(getResources().getString(R.string.txt_no_title));
        logoImage.setImageResource(R.drawable.cov_default_logo);
    }

    /**
     * True when the App does not allow the subclass's age restriction; this gates the overlay, the
     * seek bar and the start of playback.
     */
    public final boolean isPasswordRequired() {
        return !App.getInstance().isAgeRestrictionAllowed(getAgeRestriction());
    }

    /**
     * restartLoader discards a previous check with this id, so each submitted password is verified
     * anew.
     */
    public void onPasswordEnteredEvent(final Password data) {
        loadingView.setState(LoadingView.State.LOADING);
        Bundle args = new Bundle();
        args.putString("password", data.password);
        getSupportLoaderManager().restartLoader(R.id.loader_check_password, args, passwordLoaderCallbacks);
    }

    /**
     * Unlocks the age restriction app-wide, removes the overlay from its parent and then starts
     * playback.
     */
    public void onPasswordAccepted() {
        App.getInstance().setAgeRestrictionLocked(false);
        loadingView.setState(LoadingView.State.NORMAL);
        ((ViewGroup) loadingOverlay.getParent()).removeView(loadingOverlay);
        startPlayback();
        seekBar.setEnabled(true);
    }

    private LoaderManager.LoaderCallbacks<Boolean> passwordLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Boolean>() {

                @Override
                public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                    // A null result counts as a rejected password.
                    if (data != null && data) {
                        onPasswordAccepted();
                    } else {
                        Toast.makeText(VideoActivity
                                        .this, R.string.txt_incorrect_password,
                                Toast.LENGTH_SHORT).show();
                        loadingView.setState(LoadingView.State.NORMAL);
                    }
                }

                @Override
                public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                    return new POSTCheckPassword(VideoActivity
                            .this, args.getString("password"));
                }

                @Override
                public void onLoaderReset(Loader<Boolean> loader) {

                }
            };

    /**
     * The controls count as visible while the progress bar or the play button is visible.
     */
    private boolean isControlsVisible() {
        return progressBar.getVisibility() == View.VISIBLE
                || playButton.getVisibility() == View.VISIBLE;
    }

    /**
     * onBackPressed can run from onCreate before the views are injected, so both fields may still
     * be null here.
     */
    protected final void hideOverlays() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the surface, lets the sensor choose the orientation and starts the player; any
     * exception ends with a toast and exit through onBackPressed.
     */
    protected void startPlayback() {
        try {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.setFormat(PixelFormat.RGBX_8888);
            holder.setKeepScreenOn(true);

            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            if (player != null) {
                player.start(this);
            }
        } catch (Exception e) {
            new StringBuilder("unexpected error during playback initialization: ").append(e.getMessage());
            Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Local time corrected by the app's server offset; for example, a serverTimeShift of 2000
     * means the result is 2 s behind the device clock.
     */
    public static long getServerTime() {
        App application = App.getInstance();
        return (System.currentTimeMillis() - application.serverTimeShift);
    }

    /**
     * Created during construction, so it is tied to the looper of the thread that builds the
     * activity; periodicTask runs on it.
     */
    Handler handler = new Handler();
    /**
     * Saves and then reposts itself every 60 s until onDestroy removes it.
     */
    Runnable periodicTask = new Runnable() {

        @Override
        public void run() {
            savePosition();
            handler.postDelayed(this, 60 * 1000L);
        }
    };

    /**
     * Does nothing without a licensed register response or when the subclass returns null watching
     * data; otherwise it hands the map to SavePositionService.
     */
    public final void savePosition() {
        POSTRegister registerResponse = App.getInstance().registerResponse;
        if (registerResponse != null && registerResponse.ott_play_license) {
            Intent serviceIntent = new Intent(this, SavePositionService.class);
            HashMap<String, String> watchingData = getWatchingData();
            if (watchingData != null) {
                serviceIntent.putExtra("watching", watchingData);
                startService(serviceIntent);
            }
        }
    }

    protected BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onRetryPossible();
        }
    };

    /**
     * Play and play/pause share one toggle that resumes a non-playing player and pauses a playing
     * one, showing the progress bar in both cases.
     */
    public void onClick(final View targetClick) {
        switch (targetClick.getId()) {
            case R.id.btn_play_pause:
            case R.id.btn_play:
                hideOverlays();
                progressBar.setVisibility(View.VISIBLE);
                if (player != null && !player.isPlaying()) {
                    player.resume();
                } else if (player != null) {
                    player.pause();
                }
                break;
            case R.id.btn_info:
                onInfoClicked();
                break;
            case R.id.btn_previous:
                onPreviousClicked();
                break;
            case R.id.btn_next:
                onNextClicked();
                break;
            case R.id.btn_settings:
                onSettingsClicked();
                break;
            case R.id.btn_audio:
                audioMenu.show();
                break;
            case R.id.btn_subs:
                subsMenu.show();
                break;
            default:
        }
    }

    private NetworkChangedReceiver networkReceiver = new NetworkChangedReceiver();

    /**
     * Watches connectivity changes and pauses playback with a warning dialog when the device moves
     * to mobile data.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * Android delivers the current connectivity state as soon as the receiver is registered,
         * so the first event is not treated as a change.
         */
        private boolean firstEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // the first event after registration is ignored
            if (firstEvent) {
                firstEvent = false;
                return;
            }
            // Reacts only on mobile data with the "mobile_data_watcher" preference on, which
            // defaults to false.
            if (Utils.isMobileDataConnected() && Hawk.get("mobile_data_watcher", false)) {
                hideOverlays();
                progressBar.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.pause();
                }

                new MaterialDialog.Builder(context)
                        .title(R.string.mobile_data_warning)
                        .content(R.string.mobile_data_info)
                        .positiveText(R.string.btn_cancel)
                        .negativeText(R.string.btn_ok)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                hideOverlays();
                                progressBar.setVisibility(View.VISIBLE);
                                if (player != null) {
                                    player.resume();
                                }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                onBackPressed();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Checked through isPasswordRequired on creation and while the layouts are built.
     */
    protected abstract int getAgeRestriction();

    protected abstract void onInfoClicked();

    protected abstract void onPreviousClicked();

    protected abstract void onNextClicked();

    protected abstract void onSettingsClicked();

    /**
     * Places thumbText under the seek bar, centred on the thumb: left margin = side margin + thumb
     * centre x − text width / 2. For example, 16 + 200 − 80 / 2 = 176 px.
     */
    public final void layoutThumbText() {
        thumbText.setText(title);
        RelativeLayout.LayoutParams thumbTextParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        thumbTextParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        thumbTextParams.setMargins((int) ((getResources().getDimensionPixelSize(
                R.dimen.vod_seekbar_thumb_text_margin_sides))
                        + seekBar.getSeekBarThumb().getBounds().centerX()
                        - thumbText.getPaint().measureText(thumbText.getText().toString()) / 2),
                getResources().getDimensionPixelSize(R.dimen.vod_seekbar_thumb_text_margin_top),
                0,
                0);
        thumbText.setLayoutParams(thumbTextParams);
    }

    protected abstract String getVideoUrl();

    /**
     * Returning null skips the position save entirely.
     */
    protected abstract HashMap<String, String> getWatchingData();

    /**
     * The text that layoutThumbText shows under the seek bar thumb.
     */
    public String title;
}
