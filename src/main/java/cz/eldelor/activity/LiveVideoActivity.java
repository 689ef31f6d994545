/*
 * Plays one TV channel live, time-shifted to an absolute position, or as a recording passed in the
 * intent, and keeps a seek bar, title and time text over the current guide program. Three
 * asynchronous loads must finish before the first stream starts: the channel row (stream ident,
 * logo, name), the guide program at the current position, and a play token (sign and expiry). Each
 * load sets one bit in loadFlags, and whichever completes the set starts playback once. The
 * position is shiftedTime plus the player's reported time, anchored to server time for live
 * streams; getPosition turns these into the absolute time used by the URL, the seek bar and saved
 * state. applyIntent starts the loads and runs again after an accepted password or a new intent.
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
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.POSTPlayToken;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.util.Utils;
import cz.eldelor.util.VideoScreensUtils;

import java.util.HashMap;
import java.util.Map;

public class LiveVideoActivity extends VideoActivity implements DeleteDialogFragment.OnDialogClick {

    /**
     * Key for a position in milliseconds, shared by the launch intent, the saved state and the
     * program loader's arguments; a value of 0 or less means live.
     */
    private static final String LAST_POSITION_KEY = "mShiftedTime";
    private static final String CHANNEL_ID_KEY = "channelID";
    private static final String AGE_RESTRICTION_KEY = "ageRestriction";
    private static final String RECORDING_ENTITY_KEY = "recordingEntity";
    private static final String PROGRAM_ID_KEY = "programID";
    private static final String PROGRAM_TITLE_KEY = "programTitle";
    private static final String PROGRAM_START_KEY = "programStart";
    private static final String PROGRAM_END_KEY = "programEnd";
    private static final String USE_CHANNEL_OVERLAPS_KEY = "use_channel_overlaps";
    private static final String VIDEO_POSITION_KEY = "video_position";
    private static final String PLAYTOKEN_STREAM_TYPE_KEY = "KEY_STREAM_TYPE";

    /**
     * Program bounds in milliseconds, -1 until the intent or the guide row supplies them; the seek
     * bar and the time text are measured against them.
     */
    private long programStart = -1;
    private long programEnd = -1;

    /**
     * Read from the guide row's recording column and flipped after a successful record or delete
     * request; decides whether the settings button records or asks to delete.
     */
    private boolean isRecorded = false;
    /**
     * -1 means no program is known; the recording loader then creates no request.
     */
    private int programId = -1;
    private int channelPk = -1;
    /**
     * This is the playing time last reported to updateTrackMenus. getPosition adds it to the anchor or
     * the shifted time.
     */
    private long playbackOffset;
    /**
     * Stays -1 until the start of playback records the server time. Every path that starts a new stream
     * resets it to -1.
     */
    long liveAnchor;
    /**
     * Absolute millisecond position where the current time-shifted stream began, or 0 or less for
     * live. Callers set it to 1 just before onNextClicked only so its getPosition() > 0 guard
     * passes, and onNextClicked then sets it to -1.
     */
    long shiftedTime;
    private String channelName;
    private String logoUrl;
    /**
     * Stream ident from the channel row; getVideoUrl returns null while it is empty.
     */
    String timeshiftIdent;
    /**
     * sign and expires come from the play token and are placed in every stream URL.
     */
    String sign;
    long expires;
    /**
     * Start gate bits: 0x01 channel row applied, 0x02 program known, 0x04 token received, 0x08
     * first playback started. Playback starts only when the value is exactly 0x07, so once 0x08 is
     * set later loads no longer restart the stream; onNewIntent resets it to 0.
     */
    int loadFlags;
    /**
     * Recording passed in the intent; when present, playback runs in npvr mode and the guide
     * lookup is skipped.
     */
    private GETRecording recording;
    private String programTitle;

    /**
     * Whether item has been started as NPVR (npvr) or as current program (ts) ("watching" call)
     */
    private boolean isNpvr = false;

    /**
     * True between onStartTrackingTouch / onStopTrackingTouch
     */
    private boolean isSeeking = false;

    /**
     * Clear-top with single-top hands a new channel to an existing instance through onNewIntent
     * instead of stacking a second player. A lastChannelPosition of 0 or less plays live.
     */
    public static Intent newIntent(Context context, long channelID, long lastChannelPosition, int ageRestriction) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra(CHANNEL_ID_KEY, channelID);
        intent.putExtra(LAST_POSITION_KEY, lastChannelPosition);
        intent.putExtra(AGE_RESTRICTION_KEY, ageRestriction);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent newIntent(Context context, long channelId, int ageRestriction) {
        return newIntent(context, channelId, -1, ageRestriction);
    }

    /**
     * When true, the channel row's overlap minutes widen the program interval before playback.
     */
    private boolean useChannelOverlaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel is kept in App because applyIntent and loadProgram read it back from there;
        // without the extra, the previously remembered channel is used.
        long channelId = getIntent().getLongExtra(CHANNEL_ID_KEY, -1);
        if (channelId != -1) {
            App.getInstance().setLastChannel(channelId, getIntent().getIntExtra(AGE_RESTRICTION_KEY, 0));
        }

        // A recreated activity resumes from the position saved in onSaveInstanceState, a fresh one
        // from the intent; both clear the anchor so the next stream start records a new one.
        if (savedInstanceState != null) {
            liveAnchor = -1L;
            shiftedTime = savedInstanceState.getLong(LAST_POSITION_KEY, -1);
        } else {
            liveAnchor = -1L;
            shiftedTime = getIntent().getLongExtra(LAST_POSITION_KEY, -1);
        }

        applyIntent(getIntent());
    }

    @Override
    public final void onPlaybackStarted() {
        // Only the first start of a stream is recorded; later starts keep that anchor.
        if (liveAnchor < 0) liveAnchor = getServerTime();
        super.onPlaybackStarted();
    }

    @Override
    public final void updateTrackMenus(boolean paused, long time, long length, long streamStart, long windowEnd, Map<Integer, String> audioTracks, int currentAudioTrack, Map<Integer, String> subtitleTracks, int currentSubtitleTrack, int[] bitrates, int bitrateIndex, boolean qualityForced) {
        super.updateTrackMenus(paused, time, length, streamStart, windowEnd, audioTracks, currentAudioTrack, subtitleTracks, currentSubtitleTrack, bitrates, bitrateIndex, qualityForced);

        // Stored first so the getPosition call below already includes the player's latest time.
        playbackOffset = time;
        long currentPos = getPosition();

        // The seek bar and texts update only while a start anchor is set.
        if (liveAnchor >= 0) {
            if (currentPos < programStart || currentPos > programEnd) {
                // outside loaded program interval, reload with current position to load the correct one
                loadProgram();
            }

            if (!isSeeking) {
                // Bar units are milliseconds from the program start: for a 60-minute program
                // watched 15 minutes in, max is 3,600,000 and progress 900,000. The secondary
                // progress marks the server time, the furthest point the user may drag to.
                seekBar.setMax((int) (programEnd - programStart));
                seekBar.setProgress((int) (currentPos - programStart));

                seekBar.setSecondaryProgress((int) (getServerTime() - programStart));
            }

            // The recording icon shows beside the title only while the program is marked recorded;
            // 0 removes it.
            int currentResource = isRecorded ? R.drawable.recording : 0;
            titleText.setCompoundDrawablesWithIntrinsicBounds(currentResource, 0, 0, 0);
            int compoundPadding = getResources().getDimensionPixelSize(R.dimen.padding_xs);
            titleText.setCompoundDrawablePadding(compoundPadding);

            // Guide programs show their start to end range; recordings show the time left from the
            // current position to the end.
            if (!isNpvr) {
                timeText.setText(VideoScreensUtils.formatRange(programStart, programEnd));
            } else {
                timeText.setText(VideoScreensUtils.formatRemaining(programEnd - currentPos, programEnd - programStart));
            }
            titleText.setText(programTitle);
        }
    }

    @Override
    public final void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    protected final int getAgeRestriction() {
        return getIntent().getIntExtra(AGE_RESTRICTION_KEY, 0);
    }

    @Override
    @Subscribe
    public void onPasswordEnteredEvent(Password password) {
        super.onPasswordEnteredEvent(password);
    }

    @Override
    public final void onPasswordAccepted() {
        // applyIntent skipped all loads while a password was required, so they start now.
        super.onPasswordAccepted();
        titleText.setText(null);
        applyIntent(getIntent());
    }

    @Override
    protected final void onInfoClicked() {
        // A recording opens its detail without a play button; otherwise the guide detail for the
        // current channel and program opens.
        if (recording != null) {
            startActivity(SimpleActivity.newIntent(this, TvDetailFragment.class, TvDetailFragment.buildArgumentsNoPlay(recording)));
        } else {
            startActivity(SimpleActivity.newIntent(this, EpgDetailHomeFragment.class, EpgDetailHomeFragment.buildArguments(channelPk, programId, getAgeRestriction(), false)));
        }
    }

    @Override
    protected final void onPreviousClicked() {
        // Restarts the current program from its beginning as a time-shifted stream; does nothing
        // before the player exists or the program start is known.
        if (player != null && programStart != -1) {
            playAt(programStart);
        }
    }

    @Override
    protected final void onNextClicked() {
        // Jumps to live. The guard skips the call while getPosition is 0 or less, i.e. live before
        // an anchor is recorded, which is why forced live starts set shiftedTime to 1 first.
        // Clearing both fields makes getVideoUrl build the live URL.
        if (getPosition() > 0) {
            liveAnchor = -1;
            shiftedTime = -1;
            playUrl(getVideoUrl());
        }
    }

    @Override
    protected final void onSettingsClicked() {
        // Recording is offered only for guide programs with a known id. An unrecorded program
        // restarts the recording loader, which creates the record request. A recorded one opens a
        // confirmation dialog, and onConfirmed restarts the same loader, which then creates the
        // delete request.
        if (programId > 0 && !isNpvr) {
            if (!isRecorded) {
                getSupportLoaderManager().restartLoader(R.id.loader_recording, null, recordingLoaderCallbacks);
            } else {
                DeleteDialogFragment dialogFragment = new DeleteDialogFragment();
                dialogFragment.listener = this;
                dialogFragment.show(getSupportFragmentManager(), "confirmDelete");
            }
        } else if (isNpvr) {
            Toast.makeText(LiveVideoActivity.this, R.string.cannot_to_record_recorded_program, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final String getVideoUrl() {
        // A positive position selects the time-shift URL, starting at that millisecond position
        // with an open end; otherwise the live URL is built. Both carry the token's sign and
        // expiry; the result is null while timeshiftIdent is empty, e.g. before the channel row
        // has loaded.
        String url = null;
        if (getPosition() > 0) {
            long start_time = getPosition();
            if (!TextUtils.isEmpty(timeshiftIdent))
                url = String.format("http://as.iptv.example:8116/%s/stream.m3u8?start=%d&end=%d&type=ts&sign=%s&expires=%d&dt=android", timeshiftIdent, start_time, Long.MAX_VALUE, sign, expires);
        } else {
            if (!TextUtils.isEmpty(timeshiftIdent))
                url = String.format("http://as.iptv.example:8116/%s/stream.m3u8?type=live&sign=%s&expires=%d&dt=android", timeshiftIdent, sign, expires);
        }
        return url;
    }

    @Override
    protected final HashMap<String, String> getWatchingData() {
        // The report names the playing type, the current position and the program id; time-shifted
        // viewing also asks the server to create the entry if it is missing.
        final HashMap<String, String> data = new HashMap<>(4);
        if (isNpvr) {
            data.put("playing", String.valueOf(POSTWatchingPlaying.npvr));
            data.put("position", String.valueOf(getPosition()));
        } else {
            data.put("playing", String.valueOf(POSTWatchingPlaying.ts));
            data.put("position", String.valueOf(getPosition()));
            data.put("insert_if_not_found", "true");
        }
        data.put("id", String.valueOf(programId));
        return data;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent reads, including getAgeRestriction and
        // onPasswordAccepted, see the new extras.
        setIntent(intent);
        long channelId = intent.getLongExtra(CHANNEL_ID_KEY, -1);
        if (channelId != -1) {
            App.getInstance().setLastChannel(channelId, getIntent().getIntExtra(AGE_RESTRICTION_KEY, 0));
        }

        // Only the new intent's position counts; the old stream's anchor is dropped.
        liveAnchor = -1;
        shiftedTime = intent.getLongExtra(LAST_POSITION_KEY, -1);
        // the channel row and token are applied again, so a new channel plays its own stream
        channelName = null;
        // Clearing loadFlags reopens the start gate for the new channel's loads.
        loadFlags = 0;
        applyIntent(intent);

        // Same start choice as the loader gate: a positive position plays time-shifted from there;
        // otherwise shiftedTime = 1 lets onNextClicked pass its guard and start live.
        if (getPosition() > 0) {
            playAt(getPosition());
        } else {
            liveAnchor = -1;
            shiftedTime = 1;
            onNextClicked();
        }
        savePosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the absolute position, which onCreate puts back into shiftedTime. A live stream
        // with an anchor has a positive position, so after recreation it resumes time-shifted from
        // that point.
        outState.putLong(LAST_POSITION_KEY, getPosition());
    }

    private void applyIntent(Intent intent) {
        // While a password is required, nothing loads and only the default logo shows.
        if (isPasswordRequired()) {
            showDefaultLogo();
        } else {
            recording = intent.getParcelableExtra(RECORDING_ENTITY_KEY);
            programId = intent.getIntExtra(PROGRAM_ID_KEY, -1);
            programTitle = intent.getStringExtra(PROGRAM_TITLE_KEY);
            programStart = intent.getLongExtra(PROGRAM_START_KEY, -1);
            programEnd = intent.getLongExtra(PROGRAM_END_KEY, -1);
            useChannelOverlaps = intent.getBooleanExtra(USE_CHANNEL_OVERLAPS_KEY, false);

            // Cleared here and set again from the guide row when the program loader finishes.
            isRecorded = false;

            // Without a recording, the program comes from the guide at the current position, and
            // the program loader sets bit 0x02 when it finishes. A recording carries its program
            // fields in the intent, so the bit is set here and no guide lookup runs.
            if (recording == null) {
                isNpvr = false;

                loadProgram();
            } else {
                isNpvr = true;
                loadFlags |= 0x02;
            }

            Bundle args = new Bundle();
            // The channel is read back from App, which onCreate and onNewIntent update from the
            // extra.
            args.putLong(CHANNEL_ID_KEY, App.getInstance().getLastChannel());
            getSupportLoaderManager().restartLoader(R.id.loader_channels_single, args, channelLoaderCallbacks);
        }
    }

    private void loadProgram() {
        long channelId = App.getInstance().getLastChannel();

        Bundle args = new Bundle();
        args.putLong(CHANNEL_ID_KEY, channelId);
        // Without a position, the program loader falls back to the server time.
        if (getPosition() > 0)
            args.putLong(LAST_POSITION_KEY, getPosition());
        // Restarting replaces any earlier program query, so the newest position's arguments are
        // the ones used.
        getSupportLoaderManager().restartLoader(R.id.loader_program_single, args, programLoaderCallbacks).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<Cursor> programLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Guide times are whole seconds, so the millisecond position is divided by 1000, and
            // the row with start <= t < end is selected: at 90,500 ms, t is 90 and a row from 60
            // to 120 matches.
            long startInterval = args.getLong(LAST_POSITION_KEY, getServerTime()) / 1000;
            String channelId = Long.toString(args.getLong(CHANNEL_ID_KEY, -1));

            return new BaseCursorLoader(LiveVideoActivity.this,
                    EpgContentProvider.buildEpgUri("program"),
                    null,
                    "channel_pk = ? AND start <= ? AND end > ?",
                    new String[]{channelId, Long.toString(startInterval), Long.toString(startInterval)},
                    null);
        }

        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {

                int indexStart = data.getColumnIndex("start");
                int indexEnd = data.getColumnIndex("end");
                int indexTitle = data.getColumnIndex("title");
                int indexRecording = data.getColumnIndex("recording");
                int indexId = data.getColumnIndex("_id");
                int indexChannelPk = data.getColumnIndex("channel_pk");

                // Converted back to milliseconds to compare with getPosition and the server time.
                programStart = data.getLong(indexStart) * 1000;
                programEnd = data.getLong(indexEnd) * 1000;
                programTitle = data.getString(indexTitle);
                isRecorded = data.getInt(indexRecording) > 0;
                programId = data.getInt(indexId);
                channelPk = data.getInt(indexChannelPk);
            } else {
                // No program covers this position, so the user is told and the screen is left.
                Toast.makeText(LiveVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            loadFlags |= 0x02;

            // Exactly 0x07 means channel, program and token are all in and playback has not
            // started. Setting 0x08 first makes this start run once, so later reloads from
            // updateTrackMenus only refresh the program bounds.
            if (loadFlags == 0x007) {
                loadFlags |= 0x8;
                if (getPosition() > 0) {
                    playAt(getPosition());
                } else {
                    liveAnchor = -1;
                    shiftedTime = 1;
                    onNextClicked();
                }
                savePosition();
            }
        }

        public final void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    //BUILD THE RECORDING LOADER CALLBACKS
    private LoaderManager.LoaderCallbacks<String> recordingLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        public final Loader<String> onCreateLoader(int i, Bundle bundle) {
            // The request type follows isRecorded when the loader is created: delete for a
            // recorded program, record otherwise.
            return programId != -1 ?
                    isRecorded ?
                            new DELETERecordingLoader(LiveVideoActivity.this, programId) :
                            new POSTRecordingLoader(LiveVideoActivity.this, programId)
                    : null;
        }

        public final void onLoadFinished(Loader<String> loader, String result) {
            BaseCuckooRestLoader cuckooLoader = (BaseCuckooRestLoader) loader;

            // handleLoaderError may deal with the error itself. Only otherwise is a toast shown,
            // using the server's detail for a failed record request or a generic message; a failed
            // delete shows an extra unavailable-program toast first.
            if (cuckooLoader.isError()) {
                if (!handleLoaderError(cuckooLoader)) {
                    String message = getString(R.string.unauthorized);

                    if (isRecorded) {
                        //IF RECORDED, TOAST A DIFFERENT MESSAGE
                        Toast.makeText(LiveVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                    } else {
                        POSTRecordingLoader postRecordingLoader = (POSTRecordingLoader) cuckooLoader;
                        //IF NOT, GET THE MESSAGE AND SHOW IT WITH A TOAST
                        if (postRecordingLoader.error != null && !TextUtils.isEmpty(postRecordingLoader.error.detail))
                            message = postRecordingLoader.error.detail;
                    }

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Set from the request made, as the guide's reload on the loader's change may land first.
                isRecorded = loader instanceof POSTRecordingLoader;
            }
        }

        public final void onLoaderReset(Loader<String> loader) {

        }
    };

    /**
     * Restarts the stream time-shifted from an absolute millisecond position; clearing the anchor
     * lets onPlaybackStarted record a fresh one.
     */
    private void playAt(final long position) {
        liveAnchor = -1L;
        shiftedTime = position;
        playUrl(getVideoUrl());
    }

    /**
     * Before an anchor is set, shiftedTime is returned as it stands. Once set, a time-shifted
     * position is its start plus the player time, e.g. 1,000,000 + 30,000 = 1,030,000, and a live
     * position is the anchor plus the player time.
     */
    final long getPosition() {
        long position = shiftedTime;
        if (liveAnchor > 0L) {
            if (position <= 0) {
                position = liveAnchor + playbackOffset;
            } else {
                position += playbackOffset;
            }
        }
        return position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled. The thumb is held at the secondary progress so it cannot
        // pass the server time. Otherwise the floating label shows the remaining time for
        // recordings or the thumb's clock time for guide programs.
        if (fromUser) {
            if (progress > seekBar.getSecondaryProgress()) {
                seekBar.setProgress(seekBar.getSecondaryProgress());
            } else {
                if (isNpvr) {

                    title = Utils.formatTime(programEnd - programStart - progress);
                } else {
                    title = Utils.formatShortTime(programStart + progress);
                }
                layoutThumbText();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set while dragging so updateTrackMenus stops moving the bar under the finger.
        isSeeking = true;
        thumbText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drop more than 10 s before the server time plays time-shifted from there; anything
        // closer goes live. With the program starting at 0, a drop at 30,000 ms while the server
        // is at 35,000 ms goes live, because 40,000 is not below 35,000.
        long position = programStart + seekBar.getProgress();
        if (position + 10000 < getServerTime()) {
            playAt(position);
        } else {
            onNextClicked();
        }
        isSeeking = false;
        thumbText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        POSTRegister registerDevice = App.getInstance().registerResponse;
        // With the playback license, the caller gets the current position back as the result;
        // otherwise the result is cancelled.
        if (registerDevice != null && registerDevice.ott_play_license) {
            Intent intent = new Intent();
            intent.putExtra(VIDEO_POSITION_KEY, getPosition());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private LoaderManager.LoaderCallbacks<Cursor> channelLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            long channelId = bundle.getLong(CHANNEL_ID_KEY, -1);
            // A positive id loads that channel's row; otherwise the whole channel table loads and
            // its first row is used.
            if (channelId > 0) {
                return new BaseCursorLoader(LiveVideoActivity.this, EpgContentProvider.buildEpgUriWithId("channel", channelId), null, null, null, null);
            } else {
                return new BaseCursorLoader(LiveVideoActivity.this, EpgContentProvider.buildEpgUri("channel"), null, null, null, null);
            }
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                int timeshiftIndex = data.getColumnIndex("timeshift_ident");
                int logoIndex = data.getColumnIndex("epg_logo");
                int nameIndex = data.getColumnIndex("name");
                int npvrOverlapBeforeIndex = data.getColumnIndex("npvr_overlap_before");
                int npvrOverlapAfterIndex = data.getColumnIndex("npvr_overlap_after");

                // Applied only while channelName is null, so a redelivered cursor neither requests
                // another token nor widens the program bounds twice.
                if (channelName == null) {
                    timeshiftIdent = data.getString(timeshiftIndex);
                    logoUrl = data.getString(logoIndex);
                    channelName = data.getString(nameIndex);

                    if (useChannelOverlaps) {
                        // Overlaps are minutes and may be fractional: 1.5 before moves
                        // programStart back by 90,000 ms.
                        float overlapBefore = data.getFloat(npvrOverlapBeforeIndex);
                        float overlapAfter = data.getFloat(npvrOverlapAfterIndex);
                        programStart -= overlapBefore * 60 * 1000;
                        programEnd += overlapAfter * 60 * 1000;
                    }

                    loadFlags |= 0x001;

                    Picasso picasso = Picasso.with(App.getInstance());
                    RequestCreator creator = picasso.load(String.format("http://media.iptv.example//imagefactory/channel_logo/epg/%s", logoUrl));
                    creator.noFade();
                    creator.fit().into(logoImage, null);

                    Bundle args = new Bundle();
                    // The token loader reads timeshiftIdent when it is created, so it is requested
                    // only after that field is set; the stream type matches the URL kind
                    // getVideoUrl will build.
                    args.putString(PLAYTOKEN_STREAM_TYPE_KEY, (getPosition() > 0) ? "ts" : "live");
                    getSupportLoaderManager().restartLoader(R.id.loader_playtoken_post, args, playTokenLoaderCallbacks);
                }
            } else {
                Toast.makeText(LiveVideoActivity.this, R.string.program_not_currently_available, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<POSTPlayToken> playTokenLoaderCallbacks = new LoaderManager.LoaderCallbacks<POSTPlayToken>() {
        @Override
        public final Loader<POSTPlayToken> onCreateLoader(int i, Bundle bundle) {
            // Built from the field's value at creation time.
            return new POSTPlayTokenLoader(LiveVideoActivity.this, bundle.getString(PLAYTOKEN_STREAM_TYPE_KEY), timeshiftIdent);
        }

        @Override
        public final void onLoadFinished(Loader<POSTPlayToken> loader, POSTPlayToken data) {
            BaseCuckooRestLoader cuckooLoader = (BaseCuckooRestLoader) loader;
            if (cuckooLoader.isError()) {
                // When handleLoaderError does not deal with the error, the server's detail or a
                // generic message is shown and the screen is left.
                if (!handleLoaderError(cuckooLoader)) {
                    String message = getString(R.string.unauthorized);

                    if (data != null && data.detail != null) {
                        if (!TextUtils.isEmpty(data.detail))
                            message = data.detail;
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    // Posted so the screen is left after this loader callback has returned rather
                    // than from inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }

            } else {
                // These values go into every URL built by getVideoUrl from now on.
                sign = data.sign;
                expires = data.expires;

                loadFlags |= 0x4;

                // Same one-time start gate as in the program loader.
                if (loadFlags == 0x007) {
                    loadFlags |= 0x8;
                    if (getPosition() > 0) {
                        playAt(getPosition());
                    } else {
                        liveAnchor = -1;
                        shiftedTime = 1;
                        onNextClicked();
                    }
                    savePosition();
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<POSTPlayToken> loader) {

        }
    };

    @Override
    protected final void onRetryPossible() {
        // Requests a fresh token for the current stream type. If playback already started, bit
        // 0x08 keeps the gate closed and the new sign and expiry only serve the next URL;
        // otherwise the success can still complete 0x07 and start playback.
        Bundle args = new Bundle();
        args.putString(PLAYTOKEN_STREAM_TYPE_KEY, (getPosition() > 0) ? "ts" : "live");
        getSupportLoaderManager().restartLoader(R.id.loader_playtoken_post, args, playTokenLoaderCallbacks);
    }

    @Override
    public final void onConfirmed() {
        // Deletion confirmed: isRecorded is still true, so the restarted loader builds the delete
        // request.
        getSupportLoaderManager().restartLoader(R.id.loader_recording, null, recordingLoaderCallbacks);
    }
}
