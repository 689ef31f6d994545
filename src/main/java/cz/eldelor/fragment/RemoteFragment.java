/*
 * Drives a remote set-top device from the phone: it sends remote-control commands, polls the
 * device's playback state and shows what is playing with a progress bar and controls. Fragment
 * arguments built by playBundle carry the device id and a program body; on first start
 * onViewCreated powers the device on, and the command callback then sends that body. Each poll
 * result goes through deviceStateCallbacks, which enables the controls and, when the program has
 * changed, starts one of three info lookups (VOD list, nPVR recordings, or EPG program followed by
 * channel). These lookups set start, end and epgId and call setActive(true), and tickRunnable then
 * advances the position every second between 30-second polls. The flags commandIdle and
 * needsRefresh make commands and polls take turns, so only one command loader runs at a time.
 */
package cz.eldelor.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.fragment.dialog.DeleteDialogFragment;
import cz.eldelor.loader.DELETERecordingLoader;
import cz.eldelor.loader.GETDeviceStateLoader;
import cz.eldelor.loader.GETRecordingsLoader;
import cz.eldelor.loader.GETVodLoader;
import cz.eldelor.loader.POSTRecordingLoader;
import cz.eldelor.loader.POSTRemoteLoader;
import cz.eldelor.loader.base.BaseCursorLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTRemoteAudio;
import cz.eldelor.model.rest.request.POSTRemoteLive;
import cz.eldelor.model.rest.request.POSTRemoteNPVR;
import cz.eldelor.model.rest.request.POSTRemoteSeek;
import cz.eldelor.model.rest.request.POSTRemoteSubtitles;
import cz.eldelor.model.rest.request.POSTRemoteTimeshift;
import cz.eldelor.model.rest.request.POSTRemoteVod;
import cz.eldelor.model.rest.request.POSTRemoteVolume;
import cz.eldelor.model.rest.response.GETDeviceState;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.model.rest.response.POSTRecordingError;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.VideoScreensUtils;

import java.util.List;

public class RemoteFragment extends BaseFragment implements OnGestureListener,
        OnSeekBarChangeListener, DeleteDialogFragment.OnDialogClick {

    /**
     * Bundle keys. KEY_DEVICE_ID and KEY_PLAY_BODY are fragment arguments, KEY_PROGRAM_LAUNCHED is
     * saved state, and the rest are keys of the command bundles that commandCallbacks reads.
     */
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_PLAY_BODY = "KEY_PLAY_BODY";
    private static final String KEY_BODY = "KEY_BODY";
    private static final String KEY_PROGRAM_LAUNCHED = "KEY_PROGRAM_LAUNCHED";
    /**
     * KEY_ARGS holds a nested bundle that is handed to POSTRemoteLoader and read back from its
     * extras when the command finishes; KEY_PLAY_ON_FINISH inside it asks for the argument program
     * body to be sent next.
     */
    private static final String KEY_ARGS = "KEY_ARGS";
    private static final String KEY_VALUE = "KEY_VALUE";
    private static final String KEY_ACTION = "KEY_ACTION";
    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_PLAY_ON_FINISH = "KEY_PLAY_ON_FINISH";

    /**
     * The device that commands and state polls are sent to, read from the arguments in onCreate.
     */
    long deviceId;

    private GestureDetector gestureDetector;

    @InjectView(R.id.kuki_remote_loading)
    LoadingView loadingView;

    @InjectView(R.id.imgCover)
    ImageView imgCover;

    @InjectView(R.id.txtTitle)
    TextView txtTitle;

    @InjectView(R.id.txtTime)
    TextView txtTime;

    @InjectView(R.id.seekPosition)
    SeekBar seekPosition;

    @InjectView(R.id.txtEnd)
    TextView txtEnd;

    @InjectView(R.id.containerChannelSwitch)
    LinearLayout containerChannelSwitch;

    @InjectView(R.id.btnChannelUp)
    ImageButton btnChannelUp;

    @InjectView(R.id.btnChannelDown)
    ImageButton btnChannelDown;

    @InjectView(R.id.kuki_remote_switch)
    View powerSwitchContainer;

    @InjectView(R.id.kuki_remote_switch_text)
    TextView txtSwitchTV;

    @Optional
    @InjectView(R.id.remote_volume_seek)
    SeekBar volumeSeek;

    @InjectView(R.id.btnInfo)
    ImageView btnInfo;

    @InjectView(R.id.btnPlayPause)
    ImageView btnPlayPause;

    @InjectView(R.id.btnStart)
    ImageView btnStart;

    @InjectView(R.id.btnLive)
    ImageView btnLive;

    @InjectView(R.id.btnRec)
    ImageView btnRec;

    @InjectView(R.id.btnAudio)
    ImageView btnAudio;

    PopupMenu audioMenu;

    @InjectView(R.id.btnSubs)
    ImageView btnSubs;

    PopupMenu subsMenu;

    /**
     * Kept in saved state so that a recreated fragment polls instead of powering the device on and
     * sending the program again.
     */
    private boolean programLaunched = false;

    /**
     * The latest polled state, null until the first poll returns one. Handlers such as
     * playOrPauseVideo read deviceState.player directly, and their buttons are enabled only by a
     * poll that reported a player.
     */
    GETDeviceState deviceState;

    GETVod vod;

    GETRecording recording;

    /**
     * Bounds of the current program in milliseconds. For live and timeshift they are the EPG
     * seconds times 1000, for nPVR the recording window including overlaps, and for VOD 0 to the
     * VOD length. updateProgress and seeking map positions into this range.
     */
    long start;

    long end;

    /**
     * EPG id of the current program, or -1 when none is known. setActive(false) resets it, and
     * startRec and the record loader do nothing while it is -1.
     */
    long epgId = -1L;

    private Handler tickHandler = new Handler();

    /**
     * Whether the current program is being recorded; it decides whether the record button deletes
     * the recording (after confirmation) or creates one.
     */
    boolean recordingActive;

    private Handler refreshHandler = new Handler();

    /**
     * False while a command is in flight. sendCommand drops new commands until a device-state poll
     * finishes or the play-on-finish step sets it back to true.
     */
    boolean commandIdle = true;

    /**
     * Age rating read from the channel EPG row and passed to the EPG detail screen; it stays null
     * until that lookup returns a row.
     */
    Integer ageRestriction = null;

    /**
     * True from the moment a program change is detected until its info lookup sets it back. While
     * it is set, refreshRunnable postpones polls, so a new state cannot restart the lookup midway.
     */
    boolean needsRefresh;

    /**
     * True once program info has loaded; it gates progress updates, ticking and the info and start
     * buttons.
     */
    boolean active = false;

    /**
     * Builds the fragment arguments. remote is sent unchanged after the power-on command
     * completes, so it must already carry its action.
     */
    public static Bundle playBundle(long deviceId, POSTRemote remote) {
        Bundle result = new Bundle();
        result.putLong(KEY_DEVICE_ID, deviceId);
        result.putParcelable(KEY_PLAY_BODY, remote);
        return result;
    }

    private LoaderCallbacks<List<GETVod>> vodLoaderCallbacks = new LoaderCallbacks<List<GETVod>>() {

        @Override
        public Loader<List<GETVod>> onCreateLoader(int id, Bundle args) {
            return new GETVodLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<GETVod>> loader, final List<GETVod> vodList) {
            final Loader<List<GETVod>> finishedLoader = loader;
            runIfSafe(new Runnable() {

                @Override
                public void run() {
                    GETVodLoader loader = (GETVodLoader) finishedLoader;
                    if (loader.isError()) {
                        ((BaseActivity) getActivity())
                                .handleLoaderError(loader);
                        // Polling resumes all the same.
                        needsRefresh = false;
                    } else if (vodList != null) {
                        for (int i = 0; i < vodList.size(); i++) {
                            if (vodList.get(i).getId() == deviceState.player.nowplaying.vodId) {
                                GETVod vod = vodList.get(i);
                                // When the age rating is not allowed, a placeholder cover and
                                // title replace the real ones, but progress and controls still
                                // activate.
                                if (App.getInstance().isAgeRestrictionAllowed(vod.getAgeRestriction())) {
                                    Picasso.with(App.getInstance()).load(vod.getCoverUrl()).noFade().fit().into(imgCover);
                                    txtTitle.setText(vod.getTitle());
                                } else {
                                    imgCover.setImageResource(R.drawable.cov_agerestriction);
                                    txtTitle.setText(R.string.remote_age_restricted);
                                }
                                // With start at 0 and end at the VOD length, the player position
                                // is measured from the beginning of the VOD.
                                start = 0;
                                end = vod.getLength();
                                RemoteFragment.this.vod = vod;
                                setActive(true);
                                needsRefresh = false;
                                break;
                            }
                        }
                        if (RemoteFragment.this.vod == null) {
                            throw new IllegalStateException("Could not retrieve current VOD object");
                        }
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<List<GETVod>> loader) {
        }

    };

    private LoaderCallbacks<Cursor> channelEpgCallbacks = new LoaderCallbacks<Cursor>() {

        // Set when onCreateLoader runs. The loader is restarted for every program found, so the
        // title in args is the current one.
        private String pendingTitle;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            pendingTitle = args.getString("title");
            Uri modelsUri = EpgContentProvider.buildEpgUriWithId("channel",
                    deviceState.player.nowplaying.channelId);

            return new BaseCursorLoader(getActivity(), modelsUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            // Only a cursor with a row activates the screen. The age rating read here comes from
            // the channel row and is what infoShow passes on.
            if (data != null && data.moveToFirst()) {
                ageRestriction = data.getInt(data.getColumnIndexOrThrow("agerestriction"));
                if (App.getInstance().isAgeRestrictionAllowed(ageRestriction)) {

                    txtTitle.setText(pendingTitle);
                    // The logo is resized to the two program-logo dimensions in pixels, so its
                    // shape follows those resources rather than the image.
                    int h = getResources().getDimensionPixelSize(R.dimen.program_logo_height);
                    int w = getResources().getDimensionPixelSize(R.dimen.program_logo_width);

                    final String epgLogoUrl = data.getString(data.getColumnIndex("epg_logo"));
                    final String url = String.format("http://media.example//imagefactory/channel_logo/epg/%s", epgLogoUrl);

                    Picasso.with(App.getInstance()).load(url).resize(w, h).into(imgCover);

                } else {
                    txtTitle.setText(R.string.remote_age_restricted);
                    imgCover.setImageResource(R.drawable.cov_agerestriction);
                }
                pendingTitle = null;
                setActive(true);
                needsRefresh = false;
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private LoaderCallbacks<Cursor> programCallbacks = new LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The position is in milliseconds and the EPG columns are in seconds, hence the
            // division. For example, position 1,700,000,500 ms becomes 1700000 and matches a
            // program with start <= 1700000 <= end. Both bounds are inclusive, so at a shared
            // boundary second two programs match and the first row is used.
            String now = Long.toString(deviceState.player.position / 1000);
            return new BaseCursorLoader(getActivity(),
                    EpgContentProvider.buildEpgUri("program"), null,
                    "channel_pk = ? AND start <= ? AND end >= ?",
                    new String[]{Long.toString(deviceState.player.nowplaying.channelId), now, now},
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                // Converted back to milliseconds to match the player position.
                start = data.getLong(data.getColumnIndex("start")) * 1000;
                end = data.getLong(data.getColumnIndex("end")) * 1000;
                epgId = data.getLong(data.getColumnIndex(BaseColumns._ID));
                recordingActive = data.getInt(data.getColumnIndex("recording")) == 1;
                // With a positive channel id, the title goes on to the channel lookup, which is
                // what activates the screen. Otherwise the bounds are kept but the screen stays
                // inactive, and only polling is released.
                if (deviceState.player.nowplaying.channelId > 0) {
                    Bundle args = new Bundle();
                    args.putString("title", data.getString(data.getColumnIndex("title")));
                    if (getLoaderManager() != null) {
                        getLoaderManager().restartLoader(R.id.loader_epg_channel,
                                args, channelEpgCallbacks);
                    }
                } else {
                    needsRefresh = false;
                }

            } else {
                // No program at this position: polling resumes all the same.
                needsRefresh = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };

    private LoaderCallbacks<GETRecording[]> recordingsCallbacks = new LoaderCallbacks<GETRecording[]>() {

        @Override
        public Loader<GETRecording[]> onCreateLoader(int id, Bundle args) {
            return new GETRecordingsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<GETRecording[]> loader, GETRecording[] data) {
            // Cleared first so that the EPG fallback below runs whenever no recording matches this
            // time.
            recording = null;
            // A failed request is reported as in the other loaders and then taken as no match.
            if (data == null) {
                ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                data = new GETRecording[0];
            }
            for (GETRecording r : data) {
                // recording window including the channel's nPVR overlap in minutes
                long first = r.epg_entity.start * 1000L - r.channel.npvr_overlap_before * 60 * 1000;
                // Example: program start 1,000 s, end 4,600 s, overlap_before 5 and overlap_after
                // 10 minutes give first = 700,000 ms and last = 5,200,000 ms. A position of
                // 700,000 matches and 5,200,000 does not.
                long last = r.epg_entity.end * 1000L + r.channel.npvr_overlap_after * 60 * 1000;
                if (deviceState.player.nowplaying.channelId == r.getChannelId()
                        && first <= deviceState.player.position
                        && last > deviceState.player.position) {
                    if (App.getInstance().isAgeRestrictionAllowed(r.getAgeRestriction())) {
                        Picasso.with(App.getInstance()).load(r.getCoverUrl()).noFade().fit().into(imgCover);
                        txtTitle.setText(r.getTitle());
                    } else {
                        imgCover.setImageResource(R.drawable.cov_agerestriction);
                        txtTitle.setText(R.string.remote_age_restricted);
                    }
                    epgId = r.epg_entity.id;
                    recordingActive = true;
                    // start and end take the whole window, so progress includes the overlaps,
                    // while goToStart seeks to the program start without them.
                    start = first;
                    end = last;
                    recording = r;
                    setActive(true);
                    needsRefresh = false;
                    break;
                }
            }
            // Falls back to the EPG program at the current position, as for live or plain
            // timeshift.
            if (recording == null) {
                getLoaderManager().restartLoader(R.id.loader_first_from_epg, null, programCallbacks);
            }
        }

        @Override
        public void onLoaderReset(Loader<GETRecording[]> loader) {
        }

    };

    private Runnable tickRunnable = new Runnable() {

        // Moves the cached position forward by one second and posts itself again, so the bar and
        // time text advance between polls.
        @Override
        public void run() {
            deviceState.player.position += 1000;
            updateProgress(deviceState.player.position);
            scheduleTick();
        }
    };

    private LoaderCallbacks<GETDeviceState> deviceStateCallbacks = new LoaderCallbacks<GETDeviceState>() {

        @Override
        public Loader<GETDeviceState> onCreateLoader(int id, Bundle args) {
            return new GETDeviceStateLoader(getActivity(), deviceId);
        }

        @Override
        public void onLoadFinished(Loader<GETDeviceState> loader, GETDeviceState data) {
            loadingView.setState(LoadingView.State.NORMAL);
            // Each poll result removes the pending tick; only the unchanged-program branch or a
            // later setActive(true) posts it again, so ticks do not pile up across polls.
            tickHandler.removeCallbacks(tickRunnable);
            // With no state at all the screen is cleared and even the power switch is hidden;
            // deviceState keeps its previous value.
            if (data == null) {
                clearDisplay();
                hideControls();
                powerSwitchContainer.setVisibility(View.INVISIBLE);
                seekPosition.setProgress(0);
            } else {
                powerSwitchContainer.setVisibility(View.VISIBLE);
                if (data.power) {
                    txtSwitchTV.setText(getResources().getText(R.string.remote_switch_tv_off));
                } else {
                    txtSwitchTV.setText(getResources().getText(R.string.remote_switch_tv_on));
                }
                // For power off or no player, deviceState is still stored so the power switch
                // toggles correctly. Because its player may be null, the next poll that has a
                // player counts as a program change.
                if (!data.power || data.player == null) {
                    clearDisplay();
                    hideControls();
                    seekPosition.setProgress(0);
                    deviceState = data;
                } else {
                    VideoScreensUtils.setScreenEnabled(btnStart, true);
                    VideoScreensUtils.setScreenEnabled(btnInfo, true);

                    if (volumeSeek != null) {
                        if (data.audio != null) {
                            volumeSeek.setProgress(data.audio.volume);
                            volumeSeek.setEnabled(true);
                        } else {
                            volumeSeek.setProgress(0);
                            volumeSeek.setEnabled(false);
                        }
                    }

                    VideoScreensUtils.setScreenEnabled(btnPlayPause, true);
                    btnPlayPause.setImageResource(
                            data.player.paused ? R.drawable.ic_btn_play : R.drawable.ic_btn_pause);

                    // Every menu item uses group 0 and id 0, so the clicked item's title is what
                    // names the language in the command. A "none" entry is added only after at
                    // least one language, and the group is made exclusive so only one check shows.
                    // If every listed entry is null, the button keeps its previous state.
                    if (data.player.subtitles != null) {
                        if (data.player.subtitles.available.length == 0) {
                            VideoScreensUtils.setScreenEnabled(btnSubs, false);
                        } else {
                            subsMenu.getMenu().clear();
                            boolean added = false;
                            for (String lang : data.player.subtitles.available) {
                                if (lang != null) {
                                    MenuItem item = subsMenu.getMenu().add(0, 0, 0, lang);
                                    item.setChecked(lang.equals(data.player.subtitles.selected));
                                    added = true;
                                }
                            }
                            if (added) {
                                MenuItem itemNone = subsMenu.getMenu().add(0, 0, 0,
                                        getActivity().getResources().getString(R.string.remote_subs_none));
                                itemNone.setChecked(data.player.subtitles.selected == null);
                                subsMenu.getMenu().setGroupCheckable(0, true, true);
                                VideoScreensUtils.setScreenEnabled(btnSubs, true);
                            }
                        }
                    }
                    if (data.player.audio != null) {
                        // Audio needs at least two tracks to offer a choice, so a single track
                        // disables the button.
                        if (data.player.audio.available == null || data.player.audio.available.length < 2) {
                            VideoScreensUtils.setScreenEnabled(btnAudio, false);
                        } else {
                            audioMenu.getMenu().clear();
                            boolean added = false;
                            for (String lang : data.player.audio.available) {
                                if (lang != null) {
                                    MenuItem item = audioMenu.getMenu().add(0, 0, 0, lang);
                                    item.setChecked(lang.equals(data.player.audio.selected));
                                    added = true;
                                }
                            }
                            if (added) {
                                audioMenu.getMenu().setGroupCheckable(0, true, true);
                                VideoScreensUtils.setScreenEnabled(btnAudio, true);
                            }
                        }
                    }
                    // VOD has no live point, channel or EPG recording, so those buttons are
                    // disabled and the channel switch is hidden.
                    boolean isVod = data.player.playing.equals("vod");
                    VideoScreensUtils.setScreenEnabled(btnLive, !isVod);
                    VideoScreensUtils.setScreenEnabled(btnRec, !isVod);

                    containerChannelSwitch.setVisibility(isVod ? View.INVISIBLE : View.VISIBLE);

                    // The program counts as unchanged only when the type, vodId and channelId all
                    // match the previous state. This has to be computed before deviceState is
                    // replaced below.
                    boolean sameProgram = deviceState != null && deviceState.player != null
                            && deviceState.player.playing.equals(data.player.playing)
                            && deviceState.player.nowplaying.vodId == data.player.nowplaying.vodId
                            && deviceState.player.nowplaying.channelId == data.player.nowplaying.channelId;

                    deviceState = data;

                    // A change first deactivates, which clears vod, recording and epgId. It then
                    // picks the lookup: the VOD list for VOD, recordings for nPVR timeshift, and
                    // otherwise the EPG program at the current position.
                    if (!sameProgram) {
                        needsRefresh = true;
                        setActive(false);
                        if (isVod) {
                            getLoaderManager().restartLoader(R.id.loader_vod, null, vodLoaderCallbacks);
                        } else if ("timeshift".equals(data.player.playing) && "npvr".equals(data.player.playSubtype)) {
                            getLoaderManager().restartLoader(R.id.loader_recordings, null, recordingsCallbacks);
                        } else {
                            getLoaderManager().restartLoader(R.id.loader_first_from_epg, null, programCallbacks);
                        }
                    } else {
                        // For the same program only the position is taken from the device, which
                        // corrects any drift of the local ticks.
                        if (active) {
                            updateProgress(data.player.position);
                            if (!deviceState.player.paused) {
                                scheduleTick();
                            }
                        }
                    }
                }
            }
            // Any poll result, including a failed one, lets sendCommand run again.
            commandIdle = true;

        }

        @Override
        public void onLoaderReset(Loader<GETDeviceState> loader) {
        }

    };

    /**
     * Length of the current program in milliseconds, from the bounds set by the info lookups.
     */
    private long getDuration() {
        return end - start;
    }

    private void scheduleTick() {
        tickHandler.postDelayed(tickRunnable, 1000);
    }

    private void scheduleRefresh(long delay) {
        // Removing the pending run first makes a new schedule replace the old one instead of
        // starting a second polling chain.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, delay);
    }

    private void cancelRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    // polls the device state every 30 s; while program info is still loading the poll is postponed
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!needsRefresh) {
                getLoaderManager().restartLoader(R.id.loader_device_state, null, deviceStateCallbacks);
                // The next poll is queued right away, so polling continues every 30 s whatever
                // this load returns.
                refreshHandler.postDelayed(this, 30000);
            } else {
                scheduleRefresh(30000);
            }
        }
    };

    final void sendCommand(Bundle args) {
        // A command starts only when none is in flight and the fragment is attached. Polling stops
        // because the command's completion schedules the next poll itself. initLoader is enough
        // because onLoadFinished destroys the command loader, so each call builds a new one with
        // these args; a loader that still existed would be reused and the new args ignored.
        if (commandIdle && getActivity() != null) {
            cancelRefresh();
            commandIdle = false;
            getLoaderManager().initLoader(R.id.loader_remote_command, args, commandCallbacks);
        }
    }

    private LoaderCallbacks<Void> commandCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            // A ready body under KEY_BODY is used as is; this is how the program from playBundle
            // is sent after power-on.
            POSTRemote body = args.getParcelable(KEY_BODY);
            if (body == null) {
                final String action = args.getString(KEY_ACTION);
                // Otherwise the action picks the body type, and KEY_VALUE holds its value: an int
                // for volset, a string for setAudio and setSubtitles, and a long id or position
                // for the rest. Actions without a value, such as pause or chup, fall through to
                // the plain body.
                switch (action) {
                    case "volset":
                        body = new POSTRemoteVolume();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteVolume) body).volume = args.getInt(KEY_VALUE);
                        break;
                    case "setAudio":
                        body = new POSTRemoteAudio();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteAudio) body).lang = args.getString(KEY_VALUE);
                        break;
                    case "setSubtitles":
                        body = new POSTRemoteSubtitles();
                        body.action = args.getString(KEY_ACTION);
                        // The "none" menu title becomes a null language, which is how subtitles
                        // are switched off.
                        if (!getResources().getString(R.string.remote_subs_none).equals(args.getString(KEY_VALUE))) {
                            ((POSTRemoteSubtitles) body).lang = args.getString(KEY_VALUE);
                        } else {
                            ((POSTRemoteSubtitles) body).lang = null;
                        }
                        break;
                    case "playVOD":
                        body = new POSTRemoteVod();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteVod) body).vod_id = args.getLong(KEY_VALUE);
                        break;
                    case "playLive":
                        body = new POSTRemoteLive();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteLive) body).channel_id = args.getLong(KEY_VALUE);
                        break;
                    case "playNPVR":
                        body = new POSTRemoteNPVR();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteNPVR) body).epg_entity_id = args.getLong(KEY_VALUE);
                        ((POSTRemoteNPVR) body).position = args.getLong(KEY_POSITION);
                        break;
                    case "playTimeshift":
                        body = new POSTRemoteTimeshift();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteTimeshift) body).channel_id = args.getLong(KEY_VALUE);
                        ((POSTRemoteTimeshift) body).position = args.getLong(KEY_POSITION);
                        break;
                    case "seek":
                        body = new POSTRemoteSeek();
                        body.action = args.getString(KEY_ACTION);
                        ((POSTRemoteSeek) body).position = args.getLong(KEY_VALUE);
                        break;
                    default:
                        body = new POSTRemote();
                        body.action = args.getString(KEY_ACTION);
                        break;
                }
            }
            // The nested extras bundle, which may be null, is handed to the loader so that
            // onLoadFinished can read it back.
            Bundle commandArgs = args.getParcelable(KEY_ARGS);
            return new POSTRemoteLoader(getActivity(), deviceId, body, commandArgs);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            if (isAdded()) {
                // Destroyed so the next sendCommand builds a fresh loader; this step is skipped
                // once the fragment is no longer added.
                getLoaderManager().destroyLoader(R.id.loader_remote_command);
            }
            Bundle commandArgs = ((POSTRemoteLoader) loader).extras;
            // After power-on, the step waits 1.5 s and sets commandIdle itself, since no poll ran
            // in between, then sends the program body from the arguments. That second command
            // carries no extras, so its completion takes the else branch and starts polling.
            if (commandArgs != null && commandArgs.getBoolean(KEY_PLAY_ON_FINISH)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandIdle = true;
                        Bundle args = new Bundle();
                        args.putParcelable(KEY_BODY, (POSTRemote) getArguments().getParcelable(KEY_PLAY_BODY));
                        sendCommand(args);
                    }
                }, 1500);
            } else {
                // Ordinary commands poll 1.5 s later so the screen reflects the command, and that
                // poll's result sets commandIdle back to true.
                scheduleRefresh(1500);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong gives 0 when the argument is missing.
        deviceId = getArguments().getLong(KEY_DEVICE_ID);
        if (savedInstanceState != null) {
            programLaunched = savedInstanceState.getBoolean(KEY_PROGRAM_LAUNCHED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife.inject then fills the annotated fields, which has
        // to happen before onViewCreated uses them.
        View view = inflater.inflate(R.layout.fragment_remote, null, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PROGRAM_LAUNCHED, programLaunched);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls again at once after a pause; its result restarts the tick. A command in flight
        // polls when it completes.
        if (commandIdle) {
            scheduleRefresh(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pause and stop cancel the poll and the tick, so neither touches the views while the
        // fragment is hidden; onResume starts polling again.
        cancelRefresh();
        tickHandler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRefresh();
        tickHandler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows loading until the first poll result sets the view back to normal.
        loadingView.setState(LoadingView.State.LOADING);
        gestureDetector = new GestureDetector(getActivity(), this);
        if (volumeSeek != null) {
            // Both bars run from 0 to 100, so a value is a percentage of the volume or of the
            // program length.
            volumeSeek.setMax(100);
            volumeSeek.setOnSeekBarChangeListener(this);
        }
        seekPosition.setOnSeekBarChangeListener(this);
        seekPosition.setMax(100);
        // Touches on the channel area go to the gesture detector, and its result is returned;
        // because onDown answers true, the rest of the gesture keeps arriving and a fling can
        // switch channels.
        containerChannelSwitch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        audioMenu = new PopupMenu(getActivity(), btnAudio);
        audioMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Bundle args = new Bundle();
                args.putString(KEY_ACTION, "setAudio");
                // The item title is sent as the language, and the check moves at once; the next
                // poll rebuilds the menu and its checks from the device state.
                args.putString(KEY_VALUE, item.getTitle().toString());
                sendCommand(args);
                item.setChecked(true);
                return true;
            }
        });

        subsMenu = new PopupMenu(getActivity(), btnSubs);
        subsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Bundle args = new Bundle();
                args.putString(KEY_ACTION, "setSubtitles");
                args.putString(KEY_VALUE, item.getTitle().toString());
                sendCommand(args);
                item.setChecked(true);
                return true;
            }
        });

        txtEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the end time leaves the screen the same way the back key does.
                getActivity().onBackPressed();
            }
        });

        // Starts with an empty, disabled screen; a poll that reports a playing program enables the
        // controls.
        clearDisplay();
        hideControls();
        powerSwitchContainer.setVisibility(View.INVISIBLE);

        // on first launch power the device on, then play the requested program
        if (!programLaunched) {
            programLaunched = true;
            // programLaunched is set before sending so the sequence is not repeated. onResume,
            // which runs next, sees commandIdle false and does not poll before the play command.
            Bundle args = actionBundle("poweron");
            Bundle commandArgs = new Bundle();
            commandArgs.putBoolean(KEY_PLAY_ON_FINISH, true);
            args.putParcelable(KEY_ARGS, commandArgs);
            sendCommand(args);
        } else {
            // A recreated fragment polls at once and then keeps polling every 30 s.
            getLoaderManager().initLoader(R.id.loader_device_state, null, deviceStateCallbacks);
            scheduleRefresh(30000);
        }
    }

    private void setActive(boolean active) {
        // Activating needs deviceState.player, since updateProgress reads it. Deactivating zeroes
        // the bar and clears vod, recording and epgId, so the info and record buttons do not act
        // on the previous program.
        this.active = active;
        seekPosition.setEnabled(active);
        if (active) {
            updateProgress(deviceState.player.position);
        } else {
            seekPosition.setProgress(0);
            vod = null;
            recording = null;
            epgId = -1;
        }
        // isActive also requires deviceState, and ticking runs only for a player that is not
        // paused.
        if (active && isActive() && !deviceState.player.paused) {
            scheduleTick();
        }
    }

    final boolean hasDeviceState() {
        return deviceState != null;
    }

    final boolean isActive() {
        return active && hasDeviceState();
    }

    private void updateProgress(long position) {
        // Example: start 1,000,000, end 4,600,000 and position 1,900,000 ms give 900,000 /
        // 3,600,000 = 0.25, so the bar shows 25.
        float progress = (float) (position - start) / (getDuration());
        seekPosition.setProgress(Math.round(progress * 100));

        // Live and plain timeshift show the program's time range. VOD and nPVR show the time left:
        // with the numbers above, 2,700,000 ms out of 3,600,000.
        if (deviceState.player.playing.equals("live")
                || ("timeshift".equals(deviceState.player.playing)
                && "timeshift".equals(deviceState.player.playSubtype))) {
            txtTime.setText(VideoScreensUtils.formatRange(start, end));
        } else {
            long duration = getDuration();
            txtTime.setText(VideoScreensUtils.formatRemaining(duration - (position - start), duration));
        }

    }

    private void clearDisplay() {
        imgCover.setImageBitmap(null);
        txtTitle.setText(null);
        txtTime.setText(null);
    }

    private void hideControls() {
        // The power switch is left alone so the device can still be switched on.
        containerChannelSwitch.setVisibility(View.INVISIBLE);
        seekPosition.setEnabled(false);
        if (volumeSeek != null) {
            volumeSeek.setEnabled(false);
        }
        VideoScreensUtils.setScreenEnabled(btnInfo, false);
        VideoScreensUtils.setScreenEnabled(btnPlayPause, false);
        VideoScreensUtils.setScreenEnabled(btnStart, false);
        VideoScreensUtils.setScreenEnabled(btnLive, false);
        VideoScreensUtils.setScreenEnabled(btnRec, false);
        VideoScreensUtils.setScreenEnabled(btnAudio, false);
        VideoScreensUtils.setScreenEnabled(btnSubs, false);
    }

    /**
     * Builds the bundles for sendCommand: action only, action with a long value, or value plus
     * position. commandCallbacks reads those values with getLong.
     */
    static Bundle actionBundle(String action) {
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, action);
        return args;
    }

    static Bundle actionBundleWithValueAndPosition(String action, long value, long position) {
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, action);
        args.putLong(KEY_VALUE, value);
        args.putLong(KEY_POSITION, position);
        return args;
    }

    static Bundle actionBundleWithValue(String action, long value) {
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, action);
        args.putLong(KEY_VALUE, value);
        return args;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commands go out only when the user lets go of a bar, not on every progress change.
        if (seekBar.getId() == R.id.remote_volume_seek) {
            int volume = seekBar.getProgress();
            Bundle args = new Bundle();
            args.putString(KEY_ACTION, "volset");
            args.putInt(KEY_VALUE, volume);
            sendCommand(args);
        }
        if (seekBar.getId() == R.id.seekPosition) {
            // This is the inverse of updateProgress: with the numbers there, progress 25 seeks to
            // 1,000,000 + 900,000 = 1,900,000 ms.
            float norm = (float) seekBar.getProgress() / 100;
            sendCommand(actionBundleWithValue("seek", start + Math.round(norm * getDuration())));
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture so that the detector later reports the fling.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A downward fling (positive velocity) goes one channel down, and any other fling goes one
        // channel up.
        if (velocityY > 0) {
            sendCommand(actionBundle("chdown"));
        } else {
            sendCommand(actionBundle("chup"));
        }
        return false;
    }

    @OnClick(R.id.btnChannelUp)
    void channelUp() {
        sendCommand(actionBundle("chup"));
    }

    @OnClick(R.id.btnChannelDown)
    void channelDown() {
        sendCommand(actionBundle("chdown"));
    }

    @OnClick(R.id.btnInfo)
    void infoShow() {
        // Needs loaded program info. The screen that opens depends on the playing type and uses
        // vod, or epgId with ageRestriction, or recording for nPVR timeshift; any other type
        // throws.
        if (isActive() && deviceState.player != null) {
            switch (deviceState.player.playing) {
                case "vod":
                    startActivity(SimpleActivity.newIntent(getActivity(),
                            CinemaDetailFragment.class,
                            CinemaDetailFragment.createArguments(vod, false)));
                    break;
                case "live":
                    startActivity(SimpleActivity.newIntent(getActivity(),
                            EpgDetailHomeFragment.class,
                            EpgDetailHomeFragment.buildArguments(deviceState.player.nowplaying.channelId,
                                    epgId, ageRestriction, false)));
                    break;
                case "timeshift":
                    if ("npvr".equals(deviceState.player.playSubtype)) {
                        startActivity(SimpleActivity.newIntent(getActivity(),
                                TvDetailFragment.class, TvDetailFragment.buildArgumentsNoPlay(recording)));
                    } else {
                        startActivity(SimpleActivity.newIntent(getActivity(),
                                EpgDetailHomeFragment.class,
                                EpgDetailHomeFragment.buildArguments(deviceState.player.nowplaying.channelId, epgId, ageRestriction, false)));
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown playing program type");
            }
        }
    }

    @OnClick(R.id.btnPlayPause)
    void playOrPauseVideo() {
        // The icon flips at once to the opposite action, and the next poll sets it again from the
        // paused flag.
        if (deviceState.player.paused) {
            sendCommand(actionBundle("unpause"));
            btnPlayPause.setImageResource(R.drawable.ic_btn_pause);
        } else {
            sendCommand(actionBundle("pause"));
            btnPlayPause.setImageResource(R.drawable.ic_btn_play);
        }
    }

    @OnClick(R.id.btnStart)
    void goToStart() {
        // VOD restarts by playing the same vodId again. Other types need loaded program info: nPVR
        // replays the recording from its program start in milliseconds, without the overlap, and
        // live or timeshift plays timeshift from start.
        if ("vod".equals(deviceState.player.playing)) {
            sendCommand(actionBundleWithValue("playVOD", deviceState.player.nowplaying.vodId));
        } else if (active) {
            if ("timeshift".equals(deviceState.player.playing)
                    && "npvr".equals(deviceState.player.playSubtype)) {
                if (isActive()) {
                    sendCommand(actionBundleWithValueAndPosition("playNPVR", recording.epg_entity.id,
                            recording.epg_entity.start * 1000L));
                }
            } else {
                sendCommand(actionBundleWithValueAndPosition("playTimeshift",
                        deviceState.player.nowplaying.channelId, start));
            }
        }
    }

    @OnClick(R.id.btnLive)
    void goToLive() {
        // Switches to the live stream of the playing channel.
        sendCommand(actionBundleWithValue("playLive", deviceState.player.nowplaying.channelId));
    }

    @OnClick(R.id.btnRec)
    void startRec() {
        // Nothing happens while no program is known. A running recording is deleted only after the
        // dialog calls onConfirmed.
        if (epgId != -1) {
            if (recordingActive) {
                DeleteDialogFragment dialog = new DeleteDialogFragment();
                dialog.setTargetFragment(RemoteFragment.this, 1);
                dialog.show(getFragmentManager(), "confirmDialog");
            } else {
                // restartLoader makes a new loader, so the current epgId and operation are sent.
                getLoaderManager().restartLoader(R.id.loader_delete_epg, null, deleteCallbacks);
            }
        }
    }


    @OnClick(R.id.btnAudio)
    void menuAudioShow() {
        audioMenu.show();
    }

    @OnClick(R.id.btnSubs)
    void menuSubsShow() {
        subsMenu.show();
    }

    @OnClick(R.id.kuki_remote_switch_button)
    void setOnOff() {
        if (hasDeviceState()) {
            // Sends the opposite of the last polled power flag.
            sendCommand(actionBundle(deviceState.power ? "poweroff" : "poweron"));
        }
    }

    LoaderCallbacks<String> deleteCallbacks = new LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Deletes the recording when recordingActive is set and otherwise creates one, for the
            // current epgId narrowed to int; it returns null when no program is known.
            if (epgId != -1) {
                return recordingActive ? new DELETERecordingLoader(getActivity(), (int) epgId)
                        : new POSTRecordingLoader(getActivity(), (int) epgId);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            final Loader<String> finishedLoader = loader;
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    BaseCuckooRestLoader loader = (BaseCuckooRestLoader) finishedLoader;
                    // On error, the activity's handler goes first. If it does not take the error,
                    // a toast shows the server detail for a failed create, or else a generic
                    // message.
                    if (loader != null && loader.isError()) {
                        if (!((BaseActivity) getActivity()).handleLoaderError(loader)) {
                            String msg = getString(R.string.generic_error);
                            if (loader instanceof POSTRecordingLoader) {
                                POSTRecordingError error =
                                        ((POSTRecordingLoader) loader).error;
                                if (error != null && !TextUtils.isEmpty(error.detail)) {
                                    msg = error.detail;
                                }
                            }
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // After a delete, the device restarts timeshift on the same channel at the
                        // current position; a successful create sends no command.
                        if (loader instanceof DELETERecordingLoader) {
                            Bundle args = new Bundle();
                            args.putString(KEY_ACTION, "playTimeshift");
                            args.putLong(KEY_VALUE, deviceState.player.nowplaying.channelId);
                            args.putLong(KEY_POSITION, deviceState.player.position);
                            sendCommand(args);
                        }
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    @Override
    protected void onRetryPossible() {

    }

    @Override
    public void onConfirmed() {
        // Confirmation from the dialog opened by startRec; recordingActive is still true, so
        // onCreateLoader picks the delete request.
        getLoaderManager().restartLoader(R.id.loader_delete_epg, null, deleteCallbacks);
    }

}
