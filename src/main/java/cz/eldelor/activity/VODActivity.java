/*
 * Plays one video-on-demand item in a full screen player. Each start of playback first fetches a
 * play token through a loader. The token's sign and expiry go into the stream URL along with the
 * start position, and that URL is handed to the player. Seeking, restarting or a retry rebuild the
 * URL with a new start point. Progress reports keep the seek bar and remaining time in step with
 * timeOffset plus seekOffset. The current position is saved across recreation and reported through
 * getWatchingData.
 */
package cz.eldelor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import cz.eldelor.R;
import cz.eldelor.activity.base.VideoActivity;
import cz.eldelor.fragment.CinemaDetailFragment;
import cz.eldelor.loader.POSTPlayTokenLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTWatchingPlaying;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.model.rest.response.POSTPlayToken;
import cz.eldelor.util.Utils;
import cz.eldelor.util.VideoScreensUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one GETVod. The playing position is timeOffset, where the current stream URL starts, plus
 * seekOffset, the progress since then. seekOffset stays -1 until the first start of playback enables tracking.
 */
public class VODActivity extends VideoActivity {

    ImageView btnLive;

    ImageView btnRec;

    /**
     * True while the user drags the seek bar, so progress reports do not move the thumb under the
     * finger.
     */
    private boolean seeking = false;

    private long seekOffset;
    private long timeOffset;

    /**
     * Taken from the intent, and replaced from the saved state on recreation.
     */
    GETVod vod;
    /**
     * Sign and expiry from the latest play token, both inserted into every stream URL.
     */
    String streamSign;
    long signExpires;

    public static Intent createIntent(Context context, GETVod vod, boolean startAtPreviousPosition) {
        final Intent result = new Intent(context, VODActivity.class);
        result.putExtra("vod", vod);
        // When true, a fresh launch starts at the item's watched seconds rather than at zero.
        result.putExtra("playFromWatched", startAtPreviousPosition);
        return result;
    }

    @Override
    public final void initRelativeLayout(RelativeLayout layout) {
        super.initRelativeLayout(layout);
        VideoScreensUtils.setScreenEnabled(btnLive, false);
        VideoScreensUtils.setScreenEnabled(btnRec, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        vod = getIntent().getParcelableExtra("vod");
        if (vod == null) {
            throw new RuntimeException("VODActivity cannot be launched without an instance of GETVod object.");
        } else {
            // An item with no source cannot be played, so the user is told and the screen is
            // backed out of.
            if(TextUtils.isEmpty(vod.getSource())){
                Toast.makeText(getApplicationContext(), R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }

        long seekPosition = 0;
        // Tracking stays off until the first onPlaybackStarted.
        seekOffset = -1;
        if (savedInstanceState != null) {
            vod = savedInstanceState.getParcelable("vod");
            seekPosition = savedInstanceState.getLong("shiftedTime", 0);
        } else {
            if (getIntent().getBooleanExtra("playFromWatched", false)) {
                // Converts seconds to the position unit: 90 watched seconds become 90000.
                seekPosition = vod.getWatched_secs() * 1000;
            }
        }

        timeOffset = seekPosition;

        super.onCreate(savedInstanceState);

        showTitleAndCover();
    }

    @Override
    public final void onPlaybackStarted() {
        // The first start turns tracking on by moving seekOffset from -1 to 0. Later starts leave
        // it unchanged.
        if (seekOffset < 0) {
            seekOffset = 0;
        }
        super.onPlaybackStarted();
    }

    @Override
    public final void updateTrackMenus(boolean paused,
                                 long time,
                                 long length,
                                 long streamStart,
                                 long windowEnd,
                                 Map<Integer, String> audioTracks,
                                 int currentAudioTrack,
                                 Map<Integer, String> subtitleTracks,
                                 int currentSubtitleTrack,
                                 int[] bitrates,
                                 int bitrateIndex,
                                 boolean qualityForced) {
        super.updateTrackMenus(paused,
                time,
                length,
                streamStart,
                windowEnd,
                audioTracks,
                currentAudioTrack,
                subtitleTracks,
                currentSubtitleTrack,
                bitrates,
                bitrateIndex,
                qualityForced);

        // The player's time counts from the start of the current URL, so it becomes the new
        // seekOffset once tracking is on.
        if (seekOffset >= 0) {
            seekOffset = time;
        }

        // Example: timeOffset 90000 with a player time of 5000 gives position 95000.
        long playerPosition = timeOffset + seekOffset;

        if (!seeking) {
            // The bar spans the item length, in the same unit as the position, and the secondary
            // progress is filled to the end.
            seekBar.setMax((int) vod.getLength());
            seekBar.setSecondaryProgress((int) vod.getLength());

            seekBar.setProgress((int) playerPosition);
            // formatRemaining gets the time left, here the length minus the position.
            timeText.setText(VideoScreensUtils.formatRemaining(vod.getLength() - playerPosition, vod.getLength()));
        }
    }

    @Override
    protected final int getAgeRestriction() {
        return vod == null ? 0 : vod.getAgeRestriction();
    }

    @Subscribe
    @Override
    public void onPasswordEnteredEvent(Password event) {
        super.onPasswordEnteredEvent(event);
    }

    @Override
    public final void onPasswordAccepted() {
        super.onPasswordAccepted();

        // Until a password is accepted, the title and cover stay hidden behind the default logo,
        // so they are redrawn now.
        showTitleAndCover();
    }

    @Override
    protected final void onInfoClicked() {
        // Opens the detail screen for this item in a SimpleActivity.
        Intent intent = SimpleActivity.newIntent(this, CinemaDetailFragment.class, CinemaDetailFragment.createArguments(vod, false));
        startActivity(intent);
    }

    @Override
    protected final void onPreviousClicked() {
        // Restarts from the beginning: position 0, with tracking off until playback starts again.
        seekOffset = -1;
        timeOffset = 0;
        playUrl(getVideoUrl());
    }

    @Override
    protected final void onNextClicked() {}

    @Override
    protected final void onSettingsClicked() {}

    @Override
    protected final String getVideoUrl() {
        // The start parameter is timeOffset plus seekOffset, counted as 0 while seekOffset is
        // still -1. sign and expires come from the last play token received.
        return String.format("http://as.streaming.example:8116/%s/stream.m3u8?start=%d&type=vod&sign=%s&expires=%d&dt=android",
                vod.getSource(), timeOffset + Math.max(seekOffset, 0), streamSign, signExpires);
    }

    @Override
    protected final void startPlayback() {
        // A new token is fetched on every start, and that loader's result plays the stream.
        super.startPlayback();
        getSupportLoaderManager().restartLoader(R.id.cuckoo_loader_id_vod_token, null, tokenCallbacks);
    }

    @Override
    protected final HashMap<String, String> getWatchingData() {
        // Returns null for an item with id -1. Otherwise reports the item type, id and current
        // position, with an untracked seekOffset counted as 0.
        return vod.getId() == -1 ? null : new HashMap<String, String>(3) {{
            put("playing", String.valueOf(POSTWatchingPlaying.vod));
            put("id", String.valueOf(vod.getId()));
            put("position", String.valueOf(timeOffset + Math.max(seekOffset, 0)));
        }};
    }

    private void showTitleAndCover() {
        // While a password is required the title is not set, and the default logo is shown instead
        // of the cover.
        if (!isPasswordRequired()) {
            titleText.setText(vod.getTitle());
            Picasso.with(this)
                    .load(vod.getCoverUrl())
                    .resize((int) getResources().getDimension(R.dimen.vod_cover_width), (int) getResources().getDimension(R.dimen.vod_cover_height))
                    .centerCrop()
                    .into(logoImage, null);
        } else {
            showDefaultLogo();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("vod", vod);
        // Saved under shiftedTime and read back in onCreate as the new timeOffset.
        outState.putLong("shiftedTime", timeOffset + Math.max(seekOffset, 0));
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser) {
            // While the user drags, the time text shows the chosen point against the item length,
            // and the thumb label is laid out again.
            title = Utils.formatTime(seekBar.getProgress());
            timeText.setText(String.format("%s | %s", title, Utils.formatTime(vod.getLength())));
            layoutThumbText();
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        seeking = true;
        thumbText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Releasing the thumb restarts the stream at the chosen point. seekOffset returns to -1
        // until playback starts again.
        seekOffset = -1;
        // The chosen bar point becomes the new stream start.
        timeOffset = seekBar.getProgress();

        playUrl(getVideoUrl());

        seeking = false;
        thumbText.setVisibility(View.GONE);
    }

    @Override
    protected final void onRetryPossible() {
        // Retrying fetches a fresh token, and its result replays the stream at the current
        // position.
        getSupportLoaderManager().restartLoader(R.id.cuckoo_loader_id_vod_token, null, tokenCallbacks);
    }

    private LoaderManager.LoaderCallbacks<POSTPlayToken> tokenCallbacks = new LoaderManager.LoaderCallbacks<POSTPlayToken>() {
        @Override
        public Loader<POSTPlayToken> onCreateLoader(final int i, final Bundle bundle) {
            // Requests a token for the vod type and this item's source.
            return new POSTPlayTokenLoader(VODActivity.this, "vod", vod.getSource());
        }

        @Override
        public void onLoadFinished(final Loader<POSTPlayToken> loader, final POSTPlayToken playToken) {
            BaseCuckooRestLoader cuckooLoader = (BaseCuckooRestLoader) loader;
            if (cuckooLoader.isError()) {
                // handleLoaderError deals with authorization and network errors. Any other error
                // is shown to the user, using the response detail when present, and the screen is
                // left.
                if (!handleLoaderError(cuckooLoader)) {
                    String message = getString(R.string.unauthorized);
                    if (playToken != null && playToken.detail != null && !TextUtils.isEmpty(playToken.detail)) {
                        message = playToken.detail;
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    (new Handler()).post(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            } else {
                // Stored before getVideoUrl so the new URL carries this token.
                streamSign = playToken.sign;
                signExpires = playToken.expires;

                // Without a player the stream cannot start, so only a message is shown.
                if (player != null) {
                    playUrl(getVideoUrl());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<POSTPlayToken> loader) {}
    };
}
