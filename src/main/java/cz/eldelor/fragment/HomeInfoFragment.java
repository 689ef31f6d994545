/*
 * Shows the clock, date, name day, temperature, location and weather icon on the home screen.
 * Location info comes from loader 0 (GETLocationInfoLoader), and its result passes through
 * runIfSafe to ShowLocationInfoResult. That runnable stores the result in the fragment arguments
 * under "data" and redraws. The arguments are the only store for the result, so it survives view
 * recreation and lets onResume skip a new request. While resumed, the fragment posts itself to a
 * Handler every 5000 ms so updateViews refreshes the clock; onPause removes that post.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETLocationInfoLoader;
import cz.eldelor.model.rest.response.GETLocationInfo;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

import java.util.Date;

public class HomeInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<GETLocationInfo>, Runnable {

	TextView timeView;
	TextView dateView;
	TextView nameDayView;
	TextView tempView;
	TextView locationView;
	LoadingView loadingView;
	ImageView weatherIconView;

	/**
	 * Created in onCreate without a looper argument, so it binds to the creating thread's looper
	 * and run executes on that thread.
	 */
	private Handler handler;

	@Override
	protected void onRetryPossible()
	{
		// restartLoader discards any existing loader 0 and builds a new one through
		// onCreateLoader; forceLoad starts the request at once.
		getLoaderManager().restartLoader(0, null, this).forceLoad();
	}

	@Override
	public void onLoadFinished(final Loader<GETLocationInfo> loader, final GETLocationInfo data)
	{
		// The result is not applied here; it is wrapped in a Runnable and handed to runIfSafe.
		runIfSafe(new ShowLocationInfoResult(this, loader, data));
	}

	@Override
	public void onLoaderReset(final Loader<GETLocationInfo> loader)
	{}

	@Override
	public Loader<GETLocationInfo> onCreateLoader(int id, Bundle args)
	{
		return new GETLocationInfoLoader(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		updateViews();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loads only when the arguments hold nothing under "data". Otherwise the stored result is shown
		// without a new request.
		if (getArguments().getParcelable("data") == null) {
			// initLoader reuses loader 0 if it already exists; forceLoad still starts a fresh
			// request.
			getLoaderManager().initLoader(0, null, this).forceLoad();
		}
		// The first tick comes 5000 ms after resume; until then the time shown is the one set by
		// updateViews in onViewCreated.
		handler.postDelayed(this, 5000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handler.removeCallbacks(this);
	}

	/**
	 * Needs the views bound by inject and a non-null arguments Bundle. The clock and date are
	 * recomputed from the current time on every call, while the rest comes from whatever the
	 * arguments hold.
	 */
	void updateViews()
	{
		GETLocationInfo data = getArguments().getParcelable("data");

		timeView.setText(Utils.formatHourMinute(new Date()));
		dateView.setText(Utils.currentDayLabel());

		if (data == null) {
			// Without data only the loading view changes; the name-day, temperature and location
			// texts keep what they held before.
			loadingView.setState(LoadingView.State.LOADING);
		} else {
			loadingView.setState(LoadingView.State.NORMAL);

			nameDayView.setText(getString(R.string.name_day, data.getDayName()));
			tempView.setText(getString(R.string.temperature, data.getWeatherTemp()));
			locationView.setText(data.getLocation());

			// The icon file name from the result is appended to a fixed base path. The null
			// callback means no success or failure notice is received.
			Picasso.with(getActivity())
				.load(String.format("http://media.iptv.example//weather/%s", data.weather_condition_icon_image))
				.into(weatherIconView, null);
		}
	}

	@Override
	public void run()
	{
		updateViews();

		// Removing before posting keeps at most one pending tick of this runnable, even if
		// onResume has already posted one.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 5000);
	}

	static class ShowLocationInfoResult implements Runnable
	{
		final Loader loader;
		final GETLocationInfo info;
		final HomeInfoFragment fragment;

		ShowLocationInfoResult(HomeInfoFragment fragment, Loader loader, GETLocationInfo info) {
			this.fragment = fragment;
			this.loader = loader;
			this.info = info;
		}

		@Override
		public void run()
		{
			// The cast holds because onCreateLoader only ever returns a GETLocationInfoLoader.
			GETLocationInfoLoader locationLoader = (GETLocationInfoLoader) loader;
			// On error, or on a null result, the arguments keep its earlier "data", so the last good result stays
			// on screen.
			if (locationLoader.isError()) {
				((BaseActivity) fragment.getActivity()).handleLoaderError(locationLoader);
			} else if (info != null) {
				fragment.getArguments().putParcelable("data", info);
			}
			// Redraws in every case, including after an error, so the loading view matches whatever
			// data the arguments hold.
			fragment.updateViews();
		}
	}
}
