/*
 * Shows one EPG program's detail (title, description, duration, and play, play-from-beginning,
 * resume and record controls) and starts playback or toggles a recording for it. The program row
 * arrives through the base cursor loader (id 0) in onCursorLoaded, while a REST detail load (id 4)
 * fills in the full description and the resume position; both read the programId, ageRestriction
 * and playAllowed arguments. Play clicks set playFromBeginning or playFromTimeshift, then
 * ChooseDeviceDialogHandler calls back getRemoteRequest or onNoDevices, each of which clears the
 * flag it used. Recording runs through RecordingLoaderCallbacks, and ShowRecordingResult reports
 * the outcome.
 */
package cz.eldelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.R;
import cz.eldelor.App;
import cz.eldelor.ChooseDeviceDialogHandler;
import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseCursorDetailFragment;
import cz.eldelor.fragment.dialog.DeleteDialogFragment;
import cz.eldelor.loader.DELETERecordingLoader;
import cz.eldelor.loader.GETEpgDetailLoader;
import cz.eldelor.loader.POSTRecordingLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTRemoteChannel;
import cz.eldelor.model.rest.request.POSTRemoteTimeshift;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

public class EpgDetailDescFragment extends BaseCursorDetailFragment
	implements ChooseDeviceDialogHandler.ChooseDeviceDialogHandlerCallback, DeleteDialogFragment.OnDialogClick {

	TextView title;
	LoadingView descLoadingView;
	TextView desc;
	LoadingView loadingView;
	TextView time;
	ImageButton playButton;
	ImageButton recordButton;
	LoadingView recordLoadingView;
	Button beginningButton;
	Button playFromButton;
	LoadingView playLoadingView;
	ImageView timeIcon;

	/**
	 * Program times in milliseconds (the cursor stores seconds) and the channel id, all filled in
	 * by onCursorLoaded and used to build play requests and intents.
	 */
	private long startMillis, endMillis, channelId;

	ChooseDeviceDialogHandler deviceDialogHandler;
	/**
	 * playFromBeginning and playFromTimeshift choose the mode for the next getRemoteRequest or
	 * onNoDevices call. recording mirrors the cursor's recording column and decides between
	 * deleting and scheduling.
	 */
	boolean playFromBeginning, playFromTimeshift, recording;
	/**
	 * Resume position in milliseconds, taken from the detail response or from the player's result.
	 * Zero means there is no resume point, and playFromButton is hidden.
	 */
	private long watchedMillis;

	public static EpgDetailDescFragment newInstance(long programId, int ageRestriction, boolean isPlayAllowed) {
		EpgDetailDescFragment fragment = new EpgDetailDescFragment();
		fragment.getArguments().putLong("programId", programId);
		fragment.getArguments().putInt("ageRestriction", ageRestriction);
		fragment.getArguments().putBoolean("playAllowed", isPlayAllowed);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is restored from saved state after recreation. On both paths its callback
		// and activity attachment are set again afterwards.
		if (savedInstanceState != null) deviceDialogHandler = savedInstanceState.getParcelable("KEY_DEVICE_CHOOSING_HANDLER");
		else deviceDialogHandler = new ChooseDeviceDialogHandler();
		deviceDialogHandler.callback = this;
		deviceDialogHandler.attach(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_epg_detail_desc, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("KEY_DEVICE_CHOOSING_HANDLER", deviceDialogHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the attach call in onCreate.
		deviceDialogHandler.detach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection has to come first, because the loading views touched next are fields that only
		// the injector fills.
		ButterKnife.inject(this, view);
		loadingView.prepare();
		loadingView.setState(LoadingView.State.LOADING);
		descLoadingView.prepare();
		descLoadingView.setState(LoadingView.State.LOADING);
	}

	@Override
	protected void onRetryPossible() {
		// Retries the description request under loader id 4, the same id used with
		// epgLoaderCallbacks in onResume().
		getLoaderManager().restartLoader(4, null, epgLoaderCallbacks).forceLoad();
	}

	@Override
	public void onDevicesLoaded() {
		// While a play-from-beginning request is pending, the play spinner is left in its current
		// state.
		if (!playFromBeginning) playLoadingView.setState(LoadingView.State.NORMAL);
	}

	@Override
	public void onNoDevices() {
		final Intent liveIntent;
		if (playFromBeginning) {
			playFromBeginning = false;
			// Beginning wins when both flags are set, and each branch clears only its own flag.
			liveIntent = LiveVideoActivity.newIntent(getActivity(), channelId, startMillis, getArguments().getInt("ageRestriction"));
		} else if (playFromTimeshift) {
			playFromTimeshift = false;
			liveIntent = LiveVideoActivity.newIntent(getActivity(), channelId, watchedMillis, getArguments().getInt("ageRestriction"));
		} else liveIntent = LiveVideoActivity.newIntent(getActivity(), channelId, getArguments().getInt("ageRestriction"));
		// The player is started only after Utils.confirmMobileData calls onConfirmed.
		Utils.confirmMobileData(getActivity(), new Utils.DataWatcherCallback() {
			@Override
			public void onConfirmed() {
				// started for result (request code 0) so the watched position comes back in onActivityResult
				Fragment fragment = EpgDetailDescFragment.this;
				fragment.startActivityForResult(liveIntent, 0);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader for the same id, so resuming does not start a new
		// request for either id while its loader exists.
		getLoaderManager().initLoader(0, null, this);
		getLoaderManager().initLoader(4, null, epgLoaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<GETEpg> epgLoaderCallbacks = new LoaderManager.LoaderCallbacks<GETEpg>() {
		@Override
		public Loader<GETEpg> onCreateLoader(int i, Bundle bundle) {
			return new GETEpgDetailLoader(getActivity(), getArguments().getLong("programId"));
		}

		@Override
		public void onLoadFinished(Loader<GETEpg> loader, GETEpg epg) {
			// As in onCursorLoaded, the description is shown only when isAgeRestrictionAllowed returns
			// true for this program's ageRestriction.
			boolean restricted = App.getInstance().isAgeRestrictionAllowed(getArguments().getInt("ageRestriction"));
			GETEpgDetailLoader epgLoader = (GETEpgDetailLoader) loader;
			if (epgLoader.isError()) {
				((BaseActivity) getActivity()).handleLoaderError(epgLoader);
				// When the detail load fails, the resume button is hidden.
				playFromButton.setVisibility(View.GONE);
			} else if (epg != null && restricted) {
				desc.setText(epg.getDesc());
				// A position is taken only while watchedMillis is still zero, so a position
				// already set by onActivityResult is not overwritten. For example, getWatchedSec
				// 754 gives 754000 ms and a button labelled with Utils.formatClock of that value.
				if (watchedMillis == 0) {
					watchedMillis = (long) epg.getWatchedSec() * 1000;
					if (watchedMillis != 0 && getArguments().getBoolean("playAllowed", true)) {
						playFromButton.setText(getString(R.string.play_from, Utils.formatClock(watchedMillis)));
						playFromButton.setVisibility(View.VISIBLE);
					} else playFromButton.setVisibility(View.GONE);
				}
			}
			// The description spinner stops on every outcome, including error, a null response and
			// restricted content.
			descLoadingView.setState(LoadingView.State.NORMAL);
		}

		@Override
		public void onLoaderReset(Loader<GETEpg> loader) {

		}
	};

	/**
	 * Shared by the record button's listener and onConfirmed; both restart loader
	 * R.id.loader_post_recording with it.
	 */
	LoaderManager.LoaderCallbacks<String> recordingLoaderCallbacks = new RecordingLoaderCallbacks(this);

	@Override
	protected Uri getContentUri() {
		return EpgContentProvider.buildEpgUriWithId("program", getArguments().getLong("programId"));
	}

	@Override
	protected void onCursorLoaded(Cursor cursor) {
		boolean ageRestriction = App.getInstance().isAgeRestrictionAllowed(getArguments().getInt("ageRestriction"));
		if (ageRestriction) {
			title.setText(cursor.getString(cursor.getColumnIndex("title")));
			// The cursor's short_desc is used only while the REST description has not arrived,
			// since that load may finish before this one.
			if (TextUtils.isEmpty(desc.getText())) desc.setText(cursor.getString(cursor.getColumnIndex("short_desc")));
		} else {
			title.setText(R.string.adult_content);
			desc.setText(R.string.adult_content_desc);
			playFromButton.setVisibility(View.GONE);
		}
		// Cursor times are in seconds. Multiplying by 1000 gives milliseconds that can be compared
		// with System.currentTimeMillis.
		startMillis = cursor.getLong(cursor.getColumnIndex("start")) * 1000;
		endMillis = cursor.getLong(cursor.getColumnIndex("end")) * 1000;
		channelId = cursor.getLong(cursor.getColumnIndex("channel_pk"));
		recording = cursor.getInt(cursor.getColumnIndex("recording")) == 1;

		long currentTime = System.currentTimeMillis();
		// A future program gets no play controls. A started program offers play-from-beginning,
		// and live play only while it is running: with start 10:00 and end 11:00, now 10:30 shows
		// both buttons, while now 11:30 shows only beginning.
		if (startMillis > currentTime) {
			beginningButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
		} else {
			beginningButton.setVisibility(View.VISIBLE);
			playButton.setVisibility((startMillis < currentTime && endMillis > currentTime) ? View.VISIBLE : View.GONE);
		}

		recordButton.setContentDescription(getString((recording) ? R.string.recording_cancel : R.string.record));
		Picasso.with(getActivity()).load((recording) ? R.drawable.ic_record_active : R.drawable.recording).into(recordButton, null);
		// Integer division floors to whole minutes: a span of 5,400,000 ms gives 90 min, and
		// 5,399,999 ms gives 89 min.
		time.setText(((endMillis - startMillis) / 1000 / 60) + " min");
		time.setVisibility((ageRestriction) ? View.VISIBLE : View.GONE);
		timeIcon.setVisibility((ageRestriction) ? View.VISIBLE : View.GONE);
		recordLoadingView.setState(LoadingView.State.NORMAL);

		// This runs after the visibilities set above and overrides them. When the argument is
		// absent it defaults to allowed.
		if (!getArguments().getBoolean("playAllowed", true)) {
			playLoadingView.setVisibility(View.GONE);
			beginningButton.setVisibility(View.GONE);
			recordLoadingView.setVisibility(View.GONE);
			playFromButton.setVisibility(View.GONE);
		}
		setLoaded(true);
	}

	@Override
	protected void setLoaded(boolean loaded) {
		loadingView.setState((loaded) ? LoadingView.State.NORMAL : LoadingView.State.LOADING);
	}

	@Override
	public void onDeviceSelected() {

	}

	@Override
	public void onConfirmed() {
		// Called after the delete dialog is confirmed. recording is still true, so
		// RecordingLoaderCallbacks creates the delete loader.
		getLoaderManager().restartLoader(R.id.loader_post_recording, null, recordingLoaderCallbacks).forceLoad();
		recordLoadingView.setState(LoadingView.State.LOADING);
	}

	@Override
	public POSTRemote getRemoteRequest() {
		POSTRemote request;
		// Uses the same precedence and flag clearing as onNoDevices. Timeshift positions are in
		// milliseconds: startMillis for beginning, watchedMillis for resume.
		if (playFromBeginning) {
			playFromBeginning = false;
			request = new POSTRemoteTimeshift();
			request.action = "playTimeshift";
			((POSTRemoteTimeshift) request).channel_id = channelId;
			((POSTRemoteTimeshift) request).position = startMillis;
		} else if (playFromTimeshift) {
			playFromTimeshift = false;
			request = new POSTRemoteTimeshift();
			request.action = "playTimeshift";
			((POSTRemoteTimeshift) request).channel_id = channelId;
			((POSTRemoteTimeshift) request).position = watchedMillis;
		} else {
			request = new POSTRemoteChannel();
			request.action = "playLive";
			((POSTRemoteChannel) request).channel_id = channelId;
		}
		return request;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the player started in onNoDevices; any other code goes to the
		// base class.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// A returned position replaces watchedMillis even if the detail response already
				// set one. A zero result hides the resume button.
				watchedMillis = data.getLongExtra("video_position", 0);
				if (watchedMillis != 0 && getArguments().getBoolean("playAllowed", true)) {
					playFromButton.setText(getString(R.string.play_from, Utils.formatClock(watchedMillis)));
					playFromButton.setVisibility(View.VISIBLE);
				} else playFromButton.setVisibility(View.GONE);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	static class RecordingLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		final EpgDetailDescFragment fragment;

		RecordingLoaderCallbacks(EpgDetailDescFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * programId is narrowed to int before the check. -1, the value EpgDetailHomeFragment
		 * passes when no programId was given, yields no loader.
		 */
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// deletes the recording if the program is already recorded, otherwise schedules it
			return ((int) this.fragment.getArguments().getLong("programId")) != -1
					? this.fragment.recording ? new DELETERecordingLoader(this.fragment.getActivity(), ((int) this.fragment.getArguments().getLong("programId")))
					: new POSTRecordingLoader(this.fragment.getActivity(), ((int) this.fragment.getArguments().getLong("programId"))) : null;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The result is not applied here; it is wrapped in a Runnable and passed to the
			// fragment's runIfSafe.
			this.fragment.runIfSafe(new ShowRecordingResult(this, loader));
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	}

	static class ShowRecordingResult implements Runnable {
		final RecordingLoaderCallbacks callbacks;

		final Loader loader;

		ShowRecordingResult(RecordingLoaderCallbacks callbacks, Loader loader) {
			this.callbacks = callbacks;
			this.loader = loader;
		}

		@Override
		public void run() {
			BaseCuckooRestLoader restLoader = ((BaseCuckooRestLoader) this.loader);
			// A toast appears only when the loader failed and handleLoaderError returned false. On
			// success, or when the error was handled, only the spinner is reset.
			if (restLoader.isError() && !((BaseActivity) this.callbacks.fragment.getActivity()).handleLoaderError(restLoader)) {
				String message = this.callbacks.fragment.getString(R.string.unauthorized);
				// prefer the server's error detail for a failed recording request
				if ((restLoader instanceof POSTRecordingLoader) && ((((POSTRecordingLoader) restLoader).error != null) && (!TextUtils.isEmpty(((POSTRecordingLoader) restLoader).error.detail)))) {
					message = ((POSTRecordingLoader) restLoader).error.detail;
				}
				// A failed delete shows the unauthorized string, because only the
				// POSTRecordingLoader branch reads a server detail.
				Toast.makeText(this.callbacks.fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			// This runs for every result, failed or not, and ends the spinner started by the
			// record click or by onConfirmed.
			this.callbacks.fragment.recordLoadingView.setState(LoadingView.State.NORMAL);
		}
	}
}
