/*
 * Plays a channel stream from a shifted position for a recording or episode, or live, with a seek
 * bar spanning the current programme. Intent extras feed handleIntent, which takes the programme
 * bounds from the recording or queries the EPG content provider, then loads the channel row. The
 * channel callback requests a play token, and loadFlags holds back the first start until channel,
 * programme and token have all arrived. The position is kept across mShiftedTime, mOffset and
 * mPlayerTime, and getVideoUrl turns it into a timeshift or live URL. The settings button records
 * or deletes the programme through REST loaders, and getWatchingData reports progress as an
 * episode or npvr position.
 */
package cz.eldelor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.VideoActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.fragment.TvDetailFragment;
import cz.eldelor.fragment.dialog.DeleteDialogFragment;
import cz.eldelor.loader.DELETERecordingLoader;
import cz.eldelor.loader.POSTPlayTokenLoader;
import cz.eldelor.loader.POSTRecordingLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.loader.base.BaseCursorLoader;
import cz.eldelor.model.rest.request.POSTWatchingPlaying;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.POSTPlayToken;
import cz.eldelor.util.Utils;
import cz.eldelor.util.VideoScreensUtils;

import java.util.HashMap;
import java.util.Map;

public class EpisodeVideoActivity extends VideoActivity implements DeleteDialogFragment.OnDialogClick {

    /**
     * Powers of two so they combine in loadFlags: channel row, programme bounds, play token, and
     * playback started. The callbacks start playback when loadFlags equals exactly the first three
     * ORed (1|2|4 = 7). Once bit 8 is added the value is 15, and later loads no longer start
     * playback until loadFlags is reset to 0.
     */
    private static final int BIT_LOADED_CHANNEL = 1;
    private static final int BIT_LOADED_PROGRAM = 2;
    private static final int BIT_LOADED_PLAY_TOKEN = 4;
    private static final int BIT_LOADED_VIDEO_URL = 8;

    /**
     * Recording passed in the intent extras. When non-null, the programme bounds come from the
     * intent instead of the EPG query, and the info button opens the recording detail.
     */
    private GETRecording mRecording;
    /**
     * Programme bounds in epoch milliseconds, -1 until known. For recordings handleIntent widens
     * them by the channel overlaps, and the seek bar spans programEnd - programStart.
     */
    private long programStart = -1;
    private long programEnd = -1;
    /**
     * Recording flag from the EPG row. It selects POST or DELETE in mRecordingCallbacks and is
     * flipped after a successful request.
     */
    private boolean mIsRecording = false;
    private int mProgramId = -1;
    private int mChannelId = -1;
    private int mEpisodeId = -1;
    private boolean mUseChannelOverlaps;
    private String mTitle;
    /**
     * True when the activity was opened with a recording entity. It shows the remaining time
     * instead of the range and refuses new recording requests.
     */
    private boolean mHasRecording = false;
    /**
     * Set while the user drags the seek bar, so updateTrackMenus does not overwrite the dragged
     * progress.
     */
    private boolean mIsSeeking = false;

    /**
     * CLEAR_TOP with SINGLE_TOP makes an existing instance at the top receive onNewIntent instead
     * of a new activity being created. The mShiftedTime extra is the start position in ms.
     */
    private static Intent buildIntent(Context context, long channelId, long position, int ageRestriction) {
        Intent intent = new Intent(context, EpisodeVideoActivity.class);
        intent.putExtra("channelID", channelId);
        intent.putExtra("mShiftedTime", position);
        intent.putExtra("ageRestriction", ageRestriction);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Resumes from the watched position unless fromStart is set or nothing was watched. Seconds
     * become ms, so watchedSec 1500 gives an mShiftedTime of 1500000. Otherwise playback starts at
     * the EPG start. use_channel_overlaps is set, so handleIntent widens the bounds by the
     * channel's overlaps.
     */
    public static Intent recordingIntent(final Context context, final GETRecording recording, final boolean fromStart) {
        final Intent intent = recording.getWatchedSec() > 0 && !fromStart ? buildIntent(context, recording.getChannelId(), recording.getWatchedSec() * 1000L, recording.getAgeRestriction())
                : buildIntent(context, recording.getChannelId(), recording.getEpg().getStart() * 1000L, recording.getAgeRestriction());
        intent.putExtra("recordingEntity", recording);
        intent.putExtra("programID", recording.getEpg().id);
        intent.putExtra("programTitle", recording.getTitle());
        intent.putExtra("programStart", recording.getEpg().start * 1000L);
        intent.putExtra("programEnd", recording.getEpg().end * 1000L);
        intent.putExtra("use_channel_overlaps", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Same extras as recordingIntent, built from the episode's recording, plus episodeId. That id
     * makes getWatchingData report an episode with a position relative to the programme start.
     */
    public static Intent episodeIntent(final Context context, final GETEpisode episode, final boolean fromStart) {
        final GETRecording recording = episode.getRecording();
        final Intent intent = recording.getWatchedSec() > 0 && !fromStart ? buildIntent(context, recording.getChannelId(), recording.getWatchedSec() * 1000L, recording.getAgeRestriction())
                : buildIntent(context, recording.getChannelId(), recording.getEpg().getStart() * 1000L, recording.getAgeRestriction());
        intent.putExtra("recordingEntity", recording);
        intent.putExtra("programID", recording.getEpg().id);
        intent.putExtra("programTitle", recording.getTitle());
        intent.putExtra("programStart", recording.getEpg().start * 1000L);
        intent.putExtra("programEnd", recording.getEpg().end * 1000L);
        intent.putExtra("use_channel_overlaps", true);
        intent.putExtra("episodeId", episode.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The channel id is stored in App rather than read back from the intent; handleIntent and
        // loadProgram take the channel from getLastChannel().
        long lastChannel = getIntent().getLongExtra("channelID", -1);
        if (lastChannel != -1) {
            App.getInstance().setLastChannel(lastChannel, getIntent().getIntExtra("ageRestriction", 0));
        }

        // A restored state holds the absolute position saved by onSaveInstanceState, so no offset
        // is needed and mOffset stays -1 until playback starts again.
        if (savedInstanceState != null) {
            mOffset = -1;
            mShiftedTime = savedInstanceState.getLong("mShiftedTime", -1);
        } else {
            mOffset = -1;
            mShiftedTime = getIntent().getLongExtra("mShiftedTime", -1);
        }
        handleIntent(getIntent());
    }

    @Override protected final int getAgeRestriction() {
        return getIntent().getIntExtra("ageRestriction", 0);
    }

    @Subscribe
    @Override public void onPasswordEnteredEvent(VideoActivity.Password event) {
        super.onPasswordEnteredEvent(event);
    }

    /**
     * handleIntent returns early while a password is required, so it is run again here to load the
     * channel and programme after acceptance.
     */
    @Override public final void onPasswordAccepted() {
        super.onPasswordAccepted();
        titleText.setText(null);
        handleIntent(getIntent());
    }

    /**
     * With a recording entity, the recording detail opens without a play button. Otherwise the EPG
     * detail opens for the channel and programme ids that the program query fills in.
     */
    @Override protected final void onInfoClicked() {
        if (mRecording != null) {
            startActivity(SimpleActivity.newIntent(EpisodeVideoActivity.this, TvDetailFragment.class, TvDetailFragment.buildArgumentsNoPlay(mRecording)));
        } else {
            startActivity(SimpleActivity.newIntent(EpisodeVideoActivity.this, EpgDetailHomeFragment.class, EpgDetailHomeFragment.buildArguments(mChannelId, mProgramId, getAgeRestriction(), false)));
        }
    }

    /**
     * Restarts from programStart, which for recordings includes the before-overlap. Nothing
     * happens before a player exists or while the bounds are unknown.
     */
    @Override protected final void onPreviousClicked() {
        if (player == null || programStart == -1) {
            return;
        }
        seekTo(programStart);
    }

    @Override public final void onPlaybackStarted() {
        // Only the first start records the offset. Repeated starts keep the original value until a
        // seek or live switch resets it to -1.
        if (mOffset < 0) {
            mOffset = getServerTime();
        }
        super.onPlaybackStarted();
    }

    @Override
    public final void updateTrackMenus(boolean paused, long playerTime, long length, long streamStart, long windowEnd, Map<Integer, String> audioTracks, int currentAudioTrack, Map<Integer, String> subtitleTracks, int currentSubtitleTrack, int[] bitrates, int bitrateIndex, boolean qualityForced) {
        super.updateTrackMenus(paused, playerTime, length, streamStart, windowEnd, audioTracks, currentAudioTrack, subtitleTracks, currentSubtitleTrack, bitrates, bitrateIndex, qualityForced);
        // Cached so getPlaybackPosition can add elapsed player time to the shift or offset.
        mPlayerTime = playerTime;
        // Bounds, seek bar and texts are updated only after onPlaybackStarted has captured an
        // offset.
        if (mOffset >= 0) {
            final long time = getPlaybackPosition();
            // Once the position leaves the current programme, the EPG is queried again at that
            // position, so bounds and title follow into the next programme. With programEnd
            // 2000000 and a position of 2000500, a new program row is requested.
            if (time < programStart || time > programEnd) {
                loadProgram();
            }

            if (!mIsSeeking) {
                // Progress is relative to programStart. With bounds 1000000 to 4600000 and a
                // position of 1600000, max is 3600000 and progress 600000. The secondary progress
                // marks the full span and caps drags in trackProgress.
                seekBar.setMax((int) (programEnd - programStart));
                seekBar.setProgress((int) (time - programStart));
                seekBar.setSecondaryProgress((int) (programEnd - programStart));
            }
            titleText.setCompoundDrawablesWithIntrinsicBounds(mIsRecording ? R.drawable.recording : 0, 0, 0, 0);
            titleText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_xs));
            // EPG programmes show the start-end range; recordings show the time left of the span.
            if (!mHasRecording) {
                timeText.setText(VideoScreensUtils.formatRange(programStart, programEnd));
            } else {
                timeText.setText(VideoScreensUtils.formatRemaining(programEnd - time, programEnd - programStart));
            }
            titleText.setText(mTitle);
        }
    }

    /**
     * The guard passes while timeshifted or once a live offset has been captured. Clearing both
     * fields makes getVideoUrl build the live URL.
     */
    @Override protected final void onNextClicked() {
        if (getPlaybackPosition() > 0) {
            mOffset = -1;
            mShiftedTime = -1;
            playUrl(getVideoUrl());
        }
    }

    @Override public final void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in getAgeRestriction, getWatchingData and the line below
        // read the new extras.
        setIntent(intent);
        long lastChannel = intent.getLongExtra("channelID", -1);
        if (lastChannel != -1) {
            App.getInstance().setLastChannel(lastChannel, getIntent().getIntExtra("ageRestriction", 0));
        }
        mOffset = -1;
        mShiftedTime = intent.getLongExtra("mShiftedTime", -1);
        // the channel row and token are applied again, so a new channel plays its own stream
        channelName = null;
        // Cleared so the equality test in the callbacks can start playback again once the new
        // loads arrive.
        loadFlags = 0;
        handleIntent(intent);
        // handleIntent only queues loaders, so this playback uses the stream identifier and token
        // already held. The callbacks start playback again when all three bits are set anew.
        if (getPlaybackPosition() > 0) {
            seekTo(getPlaybackPosition());
        } else {
            // positive marker so that onNextClicked switches to the live stream
            mOffset = -1;
            mShiftedTime = 1;
            onNextClicked();
        }
        savePosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The absolute position is saved rather than the shift, so a restore resumes where
        // playback was.
        outState.putLong("mShiftedTime", getPlaybackPosition());
    }

    /**
     * Reads the programme extras and, unless a recording supplies the bounds, queries the EPG for
     * them. It then loads the channel row, which requests the play token; both paths feed
     * loadFlags.
     */
    private void handleIntent(Intent intent) {
        if (isPasswordRequired()) {
            showDefaultLogo();
            return;
        }
        mRecording = intent.getParcelableExtra("recordingEntity");
        mProgramId = intent.getIntExtra("programID", -1);
        mTitle = intent.getStringExtra("programTitle");
        programStart = intent.getLongExtra("programStart", -1);
        programEnd = intent.getLongExtra("programEnd", -1);
        mUseChannelOverlaps = intent.getBooleanExtra("use_channel_overlaps", false);
        mEpisodeId = intent.getIntExtra("episodeId", -1);
        // Reset here. For EPG programmes the program query sets it from the row; for recordings it
        // stays false.
        mIsRecording = false;
        if (mRecording == null) {
            mHasRecording = false;
            loadProgram();
        } else {
            mHasRecording = true;
            // A recording brings its own bounds, so the program bit is set without a query.
            loadFlags |= BIT_LOADED_PROGRAM;
            if (mUseChannelOverlaps) {
                int overlapStart = mRecording.channel.npvr_overlap_before;
                int overlapEnd = mRecording.channel.npvr_overlap_after;
                // A resume point before the programme start is moved up to it before the start is
                // widened. Playback therefore begins at the programme and not inside the
                // before-overlap.
                if (mShiftedTime < programStart) {
                    mShiftedTime = programStart;
                }
                // Overlaps are in minutes: an overlap_before of 5 moves programStart back by
                // 300000 ms.
                programStart = programStart - overlapStart * 60 * 1000;
                programEnd = programEnd + overlapEnd * 60 * 1000;
            }
        }

        Bundle channelData = new Bundle();
        // The channel comes from App's last channel, which onCreate or onNewIntent set from the
        // channelID extra.
        channelData.putLong("channelID", App.getInstance().getLastChannel());
        getSupportLoaderManager().restartLoader(R.id.loader_channels_single, channelData, mChannelCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mProgramCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The EPG stores seconds, so the position in ms is divided by 1000: 1060000 becomes
            // "1060". Without an mShiftedTime key the server time is used. The selection picks the
            // programme on that channel with start <= t < end.
            final String time = Long.toString(args.getLong("mShiftedTime", getServerTime()) / 1000);
            final String identifier = Long.toString(args.getLong("channelID", -1));
            return new BaseCursorLoader(EpisodeVideoActivity.this, EpgContentProvider.buildEpgUri("program"), null,
                    "channel_pk = ? AND start <= ? AND end > ?",
                    new String[]{identifier, time, time}, null);
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) { // program
            if (cursor != null && cursor.moveToFirst()) {
                // Seconds are converted back to ms to match the position values.
                programStart = cursor.getLong(cursor.getColumnIndex("start")) * 1000;
                programEnd = cursor.getLong(cursor.getColumnIndex("end")) * 1000;
                mTitle = cursor.getString(cursor.getColumnIndex("title"));
                mIsRecording = cursor.getInt(cursor.getColumnIndex("recording")) > 0;
                mProgramId = cursor.getInt(cursor.getColumnIndex("_id"));
                mChannelId = cursor.getInt(cursor.getColumnIndex("channel_pk"));
            } else {
                // With no programme at that time the activity leaves; the program bit below is
                // still set.
                Toast.makeText(EpisodeVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
            loadFlags |= BIT_LOADED_PROGRAM;
            // The same start step runs in the play-token callback, so whichever of the program and
            // token loads finishes last starts playback.
            if (loadFlags == (BIT_LOADED_CHANNEL | BIT_LOADED_PROGRAM | BIT_LOADED_PLAY_TOKEN)) {
                loadFlags |= BIT_LOADED_VIDEO_URL;
                if (getPlaybackPosition() > 0) {
                    seekTo(getPlaybackPosition());
                } else {
                    // As in onNewIntent, the marker 1 lets onNextClicked pass its guard and switch
                    // to live.
                    mOffset = -1;
                    mShiftedTime = 1;
                    onNextClicked();
                }
                savePosition();
            }
        }

        @Override public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void loadProgram() {
        long channel = App.getInstance().getLastChannel();
        Bundle programData = new Bundle();
        programData.putLong("channelID", channel);
        if (getPlaybackPosition() > 0) {
            // With no positive position the key is left out, and onCreateLoader falls back to
            // getServerTime().
            programData.putLong("mShiftedTime", getPlaybackPosition());
        }
        getSupportLoaderManager().restartLoader(R.id.loader_program_single, programData, mProgramCallbacks).forceLoad();
    }

    /**
     * Clearing mOffset makes getPlaybackPosition return time itself, so getVideoUrl builds a
     * timeshift URL starting there. onPlaybackStarted then captures a new offset.
     */
    private void seekTo(long time) {
        mOffset = -1;
        mShiftedTime = time;
        playUrl(getVideoUrl());
    }

    /**
     * With mOffset at or below 0, mShiftedTime is returned as is, e.g. -1 for live. Otherwise
     * elapsed player time is added. For example, shift 1000000 plus player time 30000 gives 1030000. A
     * live session (shift of 0 or less) counts from mOffset instead.
     */
    final long getPlaybackPosition() {
        long time = mShiftedTime;
        // In live, mOffset is the server time when playback started: an offset of 5000000 plus
        // player time 20000 gives 5020000.
        if (mOffset > 0) {
            if (time <= 0) {
                time = mOffset + mPlayerTime;
            } else {
                time += mPlayerTime;
            }
        }
        return time;
    }

    private void trackProgress(SeekBar seekBar, int progress) {
        // Drags past the secondary progress, which updateTrackMenus sets to the full programme
        // span, are pulled back to it.
        if (progress > seekBar.getSecondaryProgress()) {
            seekBar.setProgress(seekBar.getSecondaryProgress());
        }
        // title is the thumb label drawn by layoutThumbText. The remaining-time text uses the
        // playing position, not the dragged one.
        title = Utils.formatTime(progress);
        timeText.setText(VideoScreensUtils.formatRemaining(programEnd - getPlaybackPosition(), programEnd - programStart));
        layoutThumbText();
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates set by code, such as those from updateTrackMenus, are ignored.
        if (!fromUser) {
            return;
        }
        trackProgress(seekBar, progress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeeking = true;
        thumbText.setVisibility(View.VISIBLE);
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is relative to programStart. With programStart 1000000 and progress 60000 the
        // target is 1060000, and a seek happens only if the server time is past 1070000.
        final long newTime = programStart + seekBar.getProgress();
        // A target within 10000 ms of getServerTime() switches to live instead of making a
        // tiny timeshift.
        if (newTime + 10000 < getServerTime()) {
            seekTo(newTime);
        } else {
            onNextClicked();
        }
        mIsSeeking = false;
        thumbText.setVisibility(View.GONE);
    }

    @Override protected final void onSettingsClicked() {
        // Recording requests apply only to EPG programmes with a known id. When the programme is
        // already recorded, deletion is confirmed first; onConfirmed runs the same loader, which
        // then builds a DELETE because mIsRecording is true.
        if (mProgramId > 0 && !mHasRecording) {
            if (!mIsRecording) {
                getSupportLoaderManager().restartLoader(R.id.loader_recording, null, mRecordingCallbacks);
            } else {
                DeleteDialogFragment confirmDelete = new DeleteDialogFragment();
                confirmDelete.listener = this;
                confirmDelete.show(getSupportFragmentManager(), "confirmDelete");
            }
        } else if (mHasRecording) {
            Toast.makeText(this, R.string.cannot_to_record_recorded_program, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public final void onConfirmed() {
        getSupportLoaderManager().restartLoader(R.id.loader_recording, null, mRecordingCallbacks);
    }

    /**
     * Callers reset mOffset to -1 beforehand, so the position here equals mShiftedTime. A positive
     * value builds a timeshift URL from that start with Long.MAX_VALUE as the end; otherwise a
     * live URL is built. Both carry the token's sign and expiry, and null is returned while the
     * channel gave no identifier.
     */
    @Override protected final String getVideoUrl() {
        if (getPlaybackPosition() > 0) {
            long startTime = getPlaybackPosition();
            if (!TextUtils.isEmpty(mTimeshiftIdentifier)) {
                return String.format("http://stream.example:8116/%s/stream.m3u8?start=%d&end=%d&type=ts&sign=%s&expires=%d&dt=android", mTimeshiftIdentifier, startTime, Long.MAX_VALUE, mStreamSign, mStreamExpires);
            }
        } else if (!TextUtils.isEmpty(mTimeshiftIdentifier)) {
            return String.format("http://stream.example:8116/%s/stream.m3u8?type=live&sign=%s&expires=%d&dt=android", mTimeshiftIdentifier, mStreamSign, mStreamExpires);
        }
        return null;
    }

    /**
     * A fresh token is requested for the current stream type, and its sign and expiry replace the
     * stored ones.
     */
    @Override protected final void onRetryPossible() {
        Bundle data = new Bundle();
        data.putString("KEY_STREAM_TYPE", getPlaybackPosition() > 0 ? "ts" : "live");
        getSupportLoaderManager().restartLoader(R.id.loader_playtoken_post, data, mPlayTokenCallbacks);
    }

    private LoaderManager.LoaderCallbacks<String> mRecordingCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Without a programme id no loader is created.
            if (mProgramId != -1) {
                return mIsRecording ? new DELETERecordingLoader(EpisodeVideoActivity.this, mProgramId) : new POSTRecordingLoader(EpisodeVideoActivity.this, mProgramId);
            }
            return null;
        }

        @Override public void onLoadFinished(Loader<String> loader, String error) { // recording
            // Unless the base class handles the error, a message is shown. A failed deletion shows
            // a not-available toast followed by the generic unauthorized text; a failed recording
            // shows the server's detail if there is one.
            BaseCuckooRestLoader baseLoader = (BaseCuckooRestLoader) loader;
            if (baseLoader.isError()) {
                if (!handleLoaderError(baseLoader)) {
                    String recError = getString(R.string.unauthorized);
                    if (mIsRecording) {
                        Toast.makeText(EpisodeVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                    } else {
                        // The cast holds because, with mIsRecording false, onCreateLoader built a
                        // POSTRecordingLoader.
                        POSTRecordingLoader postLoader = (POSTRecordingLoader) baseLoader;
                        if (postLoader.error != null && !TextUtils.isEmpty(postLoader.error.detail)) {
                            recError = postLoader.error.detail;
                        }
                    }
                    Toast.makeText(getApplicationContext(), recError, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Flipping the flag changes the recording icon on the next updateTrackMenus and
                // the choice between POST and DELETE.
                mIsRecording = !mIsRecording;
            }
        }

        @Override public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * Sign and expiry from the latest play token, embedded in both URL formats of getVideoUrl.
     */
    String mStreamSign;
    long mStreamExpires;
    /**
     * The channel's timeshift identifier; getVideoUrl returns null while it is empty.
     */
    String mTimeshiftIdentifier;
    /**
     * Bitmask of the BIT_LOADED_ constants, zero on creation and reset in onNewIntent.
     */
    int loadFlags;
    /**
     * Below 0 means no offset is captured. It is set from getServerTime() on the first start of playback.
     */
    long mOffset;
    /**
     * Absolute start position in epoch ms for timeshift, or 0 or less for live. The value 1 is
     * used briefly as a marker so onNextClicked switches to live.
     */
    long mShiftedTime;
    private long mPlayerTime;
    private String epgLogo;
    /**
     * Null until the channel row is applied; the channel callback ignores further results while it
     * is set.
     */
    private String channelName;

    private LoaderManager.LoaderCallbacks<POSTPlayToken> mPlayTokenCallbacks = new LoaderManager.LoaderCallbacks<POSTPlayToken>() {
        @Override public Loader<POSTPlayToken> onCreateLoader(int id, Bundle args) {
            String streamType = args.getString("KEY_STREAM_TYPE");
            // The token is bound to the channel's timeshift identifier, so it is requested only
            // after the channel row has set that identifier.
            return new POSTPlayTokenLoader(EpisodeVideoActivity.this, streamType, mTimeshiftIdentifier);
        }

        @Override public void onLoadFinished(Loader<POSTPlayToken> loader, POSTPlayToken postPlayToken) {
            BaseCuckooRestLoader baseLoader = (BaseCuckooRestLoader) loader;
            if (baseLoader.isError()) {
                if (!handleLoaderError(baseLoader)) {
                    String playTokenError = getString(R.string.unauthorized);
                    if (postPlayToken != null && postPlayToken.detail != null && !TextUtils.isEmpty(postPlayToken.detail)) {
                        playTokenError = postPlayToken.detail;
                    }
                    Toast.makeText(getApplicationContext(), playTokenError, Toast.LENGTH_SHORT).show();
                    // onBackPressed is posted to the main thread's queue rather than called inside
                    // the loader callback.
                    new Handler().post(new Runnable() {
                        @Override public void run() {
                            onBackPressed();
                        }
                    });
                }
            } else {
                mStreamSign = postPlayToken.sign;
                mStreamExpires = postPlayToken.expires;
                loadFlags |= BIT_LOADED_PLAY_TOKEN;
                // The program bit may already be set by handleIntent or the program query, so
                // playback starts here when the token is the last of the three to arrive.
                if (loadFlags == (BIT_LOADED_CHANNEL | BIT_LOADED_PROGRAM | BIT_LOADED_PLAY_TOKEN)) {
                    loadFlags |= BIT_LOADED_VIDEO_URL;
                    if (getPlaybackPosition() > 0) {
                        seekTo(getPlaybackPosition());
                    } else {
                        mOffset = -1;
                        mShiftedTime = 1;
                        onNextClicked();
                    }
                    savePosition();
                }
            }
        }

        @Override public void onLoaderReset(Loader<POSTPlayToken> loader) {
        }
    };

    @Override protected final HashMap<String, String> getWatchingData() {
        // Capacity 3 fits the three keys. With neither an episode id nor a program id, the map is
        // returned empty.
        HashMap<String, String> data = new HashMap<>(3);
        // Episodes report the position relative to the programme's start (without the channel
        // overlap), e.g. 1060000 minus 1000000 gives "60000". Other programs report the absolute
        // position.
        if (mEpisodeId != -1) {
            data.put("playing", String.valueOf(POSTWatchingPlaying.episode));
            data.put("id", String.valueOf(mEpisodeId));
            data.put("position", String.valueOf(getPlaybackPosition() - getIntent().getLongExtra("programStart", -1)));
        } else if (mProgramId != -1) {
            data.put("playing", String.valueOf(POSTWatchingPlaying.npvr));
            data.put("position", String.valueOf(getPlaybackPosition()));
            data.put("id", String.valueOf(mProgramId));
        }
        return data;
    }

    private LoaderManager.LoaderCallbacks<Cursor> mChannelCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A positive id loads that channel's row; otherwise the whole channel table is queried
            // and its first row is used.
            long channelId = args.getLong("channelID", -1);
            if (channelId > 0) {
                return new BaseCursorLoader(EpisodeVideoActivity.this, EpgContentProvider.buildEpgUriWithId("channel", channelId), null, null, null, null);
            }
            return new BaseCursorLoader(EpisodeVideoActivity.this, EpgContentProvider.buildEpgUri("channel"), null, null, null, null);
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) { // channel
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first result after channelName is cleared is applied, so later
                // deliveries of the cursor do not request another token.
                if (channelName == null) {
                    mTimeshiftIdentifier = cursor.getString(cursor.getColumnIndex("timeshift_ident"));
                    epgLogo = cursor.getString(cursor.getColumnIndex("epg_logo"));
                    channelName = cursor.getString(cursor.getColumnIndex("name"));
                    loadFlags |= BIT_LOADED_CHANNEL;
                    // The logo is fetched by its epg_logo value, without fade and fitted to
                    // logoImage.
                    RequestCreator creator = Picasso.with(App.getInstance())
                            .load(String.format("http://media.example//imagefactory/channel_logo/epg/%s", epgLogo));
                    creator.noFade();
                    creator.fit().into(logoImage, null);
                    Bundle data = new Bundle();
                    // The token's stream type follows the position: "ts" when it is positive,
                    // "live" otherwise.
                    data.putString("KEY_STREAM_TYPE", getPlaybackPosition() > 0 ? "ts" : "live");
                    getSupportLoaderManager().restartLoader(R.id.loader_playtoken_post, data, mPlayTokenCallbacks);
                }
            } else {
                // With no channel row there is nothing to play, so the activity leaves.
                Toast.makeText(EpisodeVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }

        @Override public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
