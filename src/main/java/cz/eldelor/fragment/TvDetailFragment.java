/*
 * Shows one recording passed in the arguments under DATA and lets the user delete it or play it
 * from the start or from the last watched point. With PLAY_ALLOWED false, all three action buttons
 * are hidden. A ChooseDeviceDialogHandler is created or restored in onCreate and kept across
 * recreation. The play buttons ask it to load devices, and it calls back here: onNoDevices plays
 * locally in EpisodeVideoActivity, getRemoteRequest builds the command for a chosen TV and
 * onDeviceSelected closes the screen. The resumePlayback flag carries the button choice from the
 * click into those callbacks. Delete asks for confirmation, runs the delete request on a
 * background thread and then sends a local refresh broadcast.
 */
package cz.eldelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.ChooseDeviceDialogHandler;
import cz.eldelor.R;
import cz.eldelor.activity.EpisodeVideoActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.fragment.dialog.DeleteDialogFragment;
import cz.eldelor.loader.DELETERecordingLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTRemoteNPVR;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.util.Utils;

public class TvDetailFragment extends BaseFragment implements ChooseDeviceDialogHandler.ChooseDeviceDialogHandlerCallback, DeleteDialogFragment.OnDialogClick {

    private static final String KEY_DEVICE_CHOOSING_HANDLER = "KEY_DEVICE_CHOOSING_HANDLER";
    public static final String DATA = "data";
    /**
     * When this key is absent the fragment treats play as allowed (getBoolean defaults to true in
     * onViewCreated).
     */
    public static final String PLAY_ALLOWED = "PLAY_ALLOWED";

    public static TvDetailFragment newInstance(GETRecording recording) {
        TvDetailFragment fragment = new TvDetailFragment();
        fragment.setArguments(buildArguments(recording));

        return fragment;
    }

    private static Bundle buildArguments(GETRecording recording) {
        Bundle args = new Bundle();
        args.putParcelable(DATA, recording);

        return args;
    }

    /**
     * Use this in case that user can't play this recording
     */
    public static Bundle buildArgumentsNoPlay(GETRecording recording) {
        // Returns only the Bundle, so the caller must set it as the fragment's arguments. It adds
        // PLAY_ALLOWED false on top of the DATA entry.
        Bundle args = buildArguments(recording);
        args.putBoolean(PLAY_ALLOWED, false);

        return args;
    }


    TextView mTitle;
    TextView mChannelTitle;
    TextView mChannel;
    TextView mDateTime;
    ImageView mTimeIcon;
    TextView mTime;
    TextView mDesc;
    ImageView mCover;
    Button mBtnLend;
    Button mBtnPlay;
    Button mBtnPlayFrom;

    /**
     * Saved in onSaveInstanceState and read back in onCreate, so a device choice in progress
     * survives recreation.
     */
    ChooseDeviceDialogHandler chooseDeviceHandler;
    /**
     * True if user clicked 'play from last watched' item
     */
    boolean resumePlayback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_detail, container, false);
        // Because a parent is passed, the button layout is attached into the R.id.buttons
        // container of the main layout, which the injector then searches by id.
        inflater.inflate(R.layout.part_epg_buttons, (ViewGroup) view.findViewById(R.id.buttons));

        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            chooseDeviceHandler = savedInstanceState.getParcelable(KEY_DEVICE_CHOOSING_HANDLER);
        } else {
            chooseDeviceHandler = new ChooseDeviceDialogHandler();
        }

        // Callback and attach are set in both branches, so a handler restored from the bundle is
        // bound to the new fragment and activity too.
        chooseDeviceHandler.callback = this;
        chooseDeviceHandler.attach(getActivity(), this);
    }


    @Override public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_DEVICE_CHOOSING_HANDLER, chooseDeviceHandler);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Pairs with the attach call in onCreate.
        chooseDeviceHandler.detach();
    }

    private GETRecording getRecording() {
        // Assumes the arguments exist and hold DATA, as newInstance and buildArgumentsNoPlay
        // provide.
        return getArguments().getParcelable(DATA);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        final GETRecording recording = getRecording();
        // When the recording's age rating is allowed, metadata is shown and filled in. Otherwise
        // the title and description become adult-content placeholders, a fixed cover is used and
        // the time, channel and date views are hidden.
        if (App.getInstance().isAgeRestrictionAllowed(recording.getAgeRestriction())) {
            mTimeIcon.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.VISIBLE);
            mChannelTitle.setVisibility(View.VISIBLE);
            mChannel.setVisibility(View.VISIBLE);
            mDateTime.setVisibility(View.VISIBLE);

            // Posted to the view's queue so loading starts after mCover is in the layout pass. If
            // anything throws, the runnable posts itself again and retries on a later pass.
            mCover.post(new Runnable() {
                @Override
                public void run() {
                    // The alternative cover is preferred, and the detail cover is used only when
                    // it is null.
                    String url = recording.getAlternativeDetailCoverUrl();
                    if (url == null) {
                        url = recording.getDetailCoverUrl();
                    }
                    try {
                        RequestCreator creator = Picasso.with(App.getInstance())
                                .load(url);
                        creator.fit();
                        creator.centerInside()
                                .into(mCover, null);
                    } catch (Exception e) {
                        // Try again on the next post
                        mCover.post(this);
                    }
                }
            });

            // EPG start is in seconds and is multiplied by 1000 for milliseconds: 1,400,000,000 s
            // becomes 1,400,000,000,000 ms.
            mDateTime.setText(Utils.formatDateTime(recording.getEpg().getStart() * 1000L));
            mTitle.setText(recording.getTitle());
            mChannel.setText(recording.getChannelName());
            // Length in seconds is divided by 60 with integer division, so 5,430 s shows as "90
            // min".
            mTime.setText(recording.getEpg().getLength() / 60L + " min");
            mDesc.setText(recording.getEpg().getDesc());
        } else {
            mTitle.setText(R.string.adult_content);
            mDesc.setText(R.string.adult_content_desc);
            mCover.setImageResource(R.drawable.no_cover_0plus);

            mTimeIcon.setVisibility(View.GONE);
            mTime.setVisibility(View.GONE);
            mChannelTitle.setVisibility(View.GONE);
            mChannel.setVisibility(View.GONE);
            mDateTime.setVisibility(View.GONE);
        }

        if (getArguments().getBoolean(PLAY_ALLOWED, true)) {
            // When play is allowed, the lend button acts as the delete button. Its text changes
            // and its compound drawables are removed.
            mBtnLend.setText(R.string.delete_recording);
            mBtnLend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // The resume button appears only once something has been watched. Its label is the
            // offset from the start: with start 1,000 and watched 1,300, it shows a duration of
            // 300,000 ms.
            if (recording.getWatchedSec() > 0L) {
                mBtnPlayFrom.setVisibility(View.VISIBLE);
                mBtnPlayFrom.setText(getString(R.string.play_from,
                        Utils.formatDuration((recording.getWatchedSec() - recording.getEpg().start) * 1000L)));
            } else {
                mBtnPlayFrom.setVisibility(View.GONE);
            }

            // Both sides are in seconds, so a programme that has not started yet cannot be played
            // from the start.
            if (recording.getEpg().start > System.currentTimeMillis() / 1000L) {
                mBtnPlay.setVisibility(View.GONE);
            } else {
                mBtnPlay.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnLend.setVisibility(View.GONE);
            mBtnPlayFrom.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onRetryPossible() {

    }

    void btnLendOnClick() {
        final DeleteDialogFragment dialogFragment = new DeleteDialogFragment();
        // The target fragment lets the dialog call back onConfirmed here; request code 1.
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getFragmentManager(), "confirmDialog");
    }

    /**
     * Skipped when the fragment is no longer attached. The thread uses the application instance
     * rather than the activity, so it can finish after this screen has been closed.
     */
    @Override public final void onConfirmed() {
        if (getActivity() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DELETERecordingLoader loader = new DELETERecordingLoader(App.getInstance(), getRecording().getEpg().id);
                    // Runs the delete request synchronously on this background thread.
                    loader.loadInForeground();

                    if (!loader.isError()) {
                        // Short pause before notifying about the change
                        try {
                            // Waits 500 ms before the refresh broadcast is sent; an interrupt just
                            // ends the wait early.
                            Thread.sleep(500L);
                        } catch (InterruptedException ignore) {}

                        App app = App.getInstance();
                        // Extra 2 is one of the values TvRecordingsFragment.onExtraReceived
                        // reloads on.
                        Intent intent = new Intent("updateLocalBroadcast");
                        intent.putExtra("extra", 2);
                        LocalBroadcastManager.getInstance(app.getApplicationContext())
                                .sendBroadcast(intent);
                    }
                }
            }).start();
            // Closes the screen right away without waiting for the delete to finish.
            getActivity().onBackPressed();
        }
    }

    void btnPlayOnClick() {
        // The result arrives later through onNoDevices, getRemoteRequest or onDeviceSelected.
        chooseDeviceHandler.loadDevices();
    }

    void btnPlayFromOnClick() {
        // Set before loading so the later callback knows to resume. The callback that consumes it
        // also resets it.
        resumePlayback = true;
        chooseDeviceHandler.loadDevices();
    }

    @Override
    public final void onDevicesLoaded() {

    }

    @Override
    public final void onNoDevices() {
        GETRecording recording = getRecording();
        final Intent intent;

        // The flag is consumed so the next plain Play starts from the beginning. The third
        // argument is false when resuming and true for a play from the start.
        if (resumePlayback) {
            resumePlayback = false;
            intent = EpisodeVideoActivity.recordingIntent(getActivity(), recording, false);
        } else {
            intent = EpisodeVideoActivity.recordingIntent(getActivity(), recording, true);
        }

        // Playback starts only after the mobile data confirmation. The back press is posted so it
        // runs after startActivity returns.
        Utils.confirmMobileData(getActivity(),
                new Utils.DataWatcherCallback() { @Override public final void onConfirmed() {
                    startActivity(intent);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    });
                }});
    }

    /**
     * Builds the play command for the TV
     */
    @Override
    public final POSTRemote getRemoteRequest() {
        // Position is in milliseconds. For a resume it is the watched time × 1000 (watched_secs is
        // already an absolute time), so 1,300 s gives 1,300,000. Otherwise it is start × 1000.
        GETRecording recording = getRecording();
        POSTRemoteNPVR request = new POSTRemoteNPVR();
        request.action = "playNPVR";
        // The EPG entity fields are read directly here, whereas the rest of the class uses its
        // getters.
        request.epg_entity_id = recording.epg_entity.id;

        if (resumePlayback) {
            // Consumed here for the same reason as in onNoDevices.
            resumePlayback = false;
            request.position = recording.getWatchedSec() * 1000L;
        } else {
            request.position = recording.epg_entity.getStart() * 1000L;
        }

        return request;
    }

    @Override
    public final void onDeviceSelected() {
        // Posted so this screen closes after the device callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        });
    }
}
