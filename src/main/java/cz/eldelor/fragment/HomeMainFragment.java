/*
 * Shows two horizontal cover rows on the home screen: items being watched and recommended videos.
 * Each row has its own list, a CoverAdapter created over that list in onCreate, and a loader: id 0
 * for watching, id 1 for recommended. reloadData restarts both loaders on resume, on retry and on
 * extras 1 and 2. Each result goes through runIfSafe to a Show…Result runnable, which refills the
 * list in place, notifies the adapter and sets the row's loading view. Tapping a cover opens a
 * matching detail fragment through BaseActivity.replaceFragment.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETRecommendedLoader;
import cz.eldelor.loader.GETWatchingLoader;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.model.rest.response.GETWatching;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeMainFragment extends BaseFragment {

	View watchingContainer;
	RecyclerView watchingView;
	LoadingView watchingLoadingView;
	RecyclerView recommendedView;
	LoadingView recommendedLoadingView;

	/**
	 * Both adapters are given their lists in onCreate. After that the lists are only cleared and
	 * refilled in place, each refill followed by notifyDataSetChanged.
	 */
	CoverAdapter watchingAdapter;
	CoverAdapter recommendedAdapter;
	List<GETWatching> watchingList = new ArrayList<GETWatching>();
	List<GETVod> recommendedList = new ArrayList<GETVod>();

	@Override
	protected void onExtraReceived(int extra)
	{
		// Only extras 1 and 2 reload data; every other value is ignored.
		switch (extra) {
			case 1: case 2:
				reloadData();
				break;
		}
	}

	@Override
	protected void onRetryPossible()
	{
		reloadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_home_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

		// getDimension returns pixels as a float, and the cast truncates it, so 12.6 becomes 12.
		int paddingBottom = (int) getResources().getDimension(R.dimen.home_row_spacing);

		// Both adapters are switched to compact layout before they are attached.
		watchingAdapter.compactLayout = true;
		recommendedAdapter.compactLayout = true;

		// Fixed size lets the RecyclerView skip re-measuring itself when its adapter contents
		// change.
		watchingView.setHasFixedSize(true);
		watchingView.setAdapter(watchingAdapter);
		watchingView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, paddingBottom));
		watchingView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

		recommendedView.setHasFixedSize(true);
		recommendedView.setAdapter(recommendedAdapter);
		recommendedView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, paddingBottom));
		recommendedView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		reloadData();
	}

	/**
	 * Needs the injected views, because it touches the loading views and the watching container.
	 * Restarting the loaders also triggers a fresh request when data is already shown.
	 */
	private void reloadData()
	{
		// When a row already has items, they stay visible during the reload and no loading state
		// is shown.
		if (watchingList.isEmpty()) {
			// Before the first result, the watching row takes the visibility that the last result
			// stored in the arguments.
			watchingContainer.setVisibility(getArguments().getBoolean("watchingDisplayed") ? View.VISIBLE : View.GONE);
			watchingLoadingView.setState(LoadingView.State.LOADING);
		}
		if (recommendedList.isEmpty()) {
			recommendedLoadingView.setState(LoadingView.State.LOADING);
		}
		// restartLoader drops any earlier loader with the same id and creates a new one through
		// the given callbacks' onCreateLoader.
		getLoaderManager().restartLoader(0, null, watchingLoaderCallbacks);
		getLoaderManager().restartLoader(1, null, recommendedLoaderCallbacks);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		watchingAdapter = new CoverAdapter(watchingList);
		watchingAdapter.itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(Object object)
			{
				// The kinds are tested in this order: recording, VOD, EPG, series, episode. The
				// first match decides the screen, and an item that matches none does nothing.
				GETWatching watching = (GETWatching) object;
				if (watching.isRecording()) {
					((BaseActivity) getActivity()).replaceFragment(TvDetailFragment.newInstance(watching.getRecording()), true);
				} else if (watching.isVod()) {
					((BaseActivity) getActivity()).replaceFragment(CinemaDetailFragment.newInstance(watching.getVod()), true);
				} else if (watching.isEpg()) {
					((BaseActivity) getActivity()).replaceFragment(EpgDetailHomeFragment.newInstance(watching.getChannelId(), watching.getEpgEntity().getId(), watching.getAgeRestriction()), true);
				} else if (watching.isSeries()) {
					((BaseActivity) getActivity()).replaceFragment(TvSerieFragment.newInstance(watching.getSeries(), watching.getAgeRestriction()), true);
				} else if (watching.isEpisode()) {
					// An episode has no series object of its own, so a minimal GETTvSerie is built
					// from the episode's series id and title with that episode preselected. It is
					// then passed with the episode to TvSerieFragment.newInstanceWithEpisode.
					GETTvSerie series = new GETTvSerie();
					GETEpisode episode = watching.getEpisode();

					series.setId(episode.getSeries_pk());
					series.setTitle(episode.getSeries_title());
					series.setSelected_episode_pk(episode.getId());

					((BaseActivity) getActivity()).replaceFragment(TvSerieFragment.newInstanceWithEpisode(series, watching.getEpisode(), watching.getAgeRestriction()), true);
				}
			}
		};

		recommendedAdapter = new CoverAdapter(recommendedList);
		recommendedAdapter.itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(Object object)
			{
				// The double cast relies on recommendedList holding only GETVod objects, which is
				// all ShowRecommendedResult ever adds.
				CoverAdapter.Cover cover = (CoverAdapter.Cover) object;
				((BaseActivity) getActivity()).replaceFragment(CinemaDetailFragment.newInstance((GETVod) cover), true);
			}
		};
	}

	/**
	 * Field initializers run at construction, before onCreate, so both callback objects exist
	 * before any loader call.
	 */
	LoaderManager.LoaderCallbacks<GETWatching[]> watchingLoaderCallbacks = new WatchingLoaderCallbacks(this);

	LoaderManager.LoaderCallbacks<GETVod[]> recommendedLoaderCallbacks = new RecommendedLoaderCallbacks(this);

	/**
	 * Callbacks for the watching row. They build a GETWatchingLoader and hand each result to
	 * ShowWatchingResult through runIfSafe.
	 */
	static class WatchingLoaderCallbacks implements LoaderManager.LoaderCallbacks<GETWatching[]>
	{
		final HomeMainFragment fragment;

		WatchingLoaderCallbacks(HomeMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<GETWatching[]> onCreateLoader(int id, Bundle args)
		{
			return new GETWatchingLoader(fragment.getActivity());
		}

		@Override
		public void onLoadFinished(final Loader<GETWatching[]> loader, final GETWatching[] watchings)
		{
			fragment.runIfSafe(new ShowWatchingResult(this, loader, watchings));
		}

		@Override
		public void onLoaderReset(Loader<GETWatching[]> loader)
		{}
	}

	static class ShowWatchingResult implements Runnable
	{
		final Loader loader;
		final GETWatching[] watchings;
		final WatchingLoaderCallbacks callback;

		ShowWatchingResult(WatchingLoaderCallbacks callback, Loader loader, GETWatching[] watchings) {
			this.callback = callback;
			this.loader = loader;
			this.watchings = watchings;
		}

		public void run()
		{
			// The cast holds because WatchingLoaderCallbacks.onCreateLoader only returns a
			// GETWatchingLoader. On error, or on a null result, watchingList keeps its earlier
			// items.
			GETWatchingLoader watchingLoader = (GETWatchingLoader) loader;
			if (watchingLoader.isError()) {
				((BaseActivity) callback.fragment.getActivity()).handleLoaderError(watchingLoader);
			} else if (watchings != null) {
				// Refilled in place rather than replaced, so the adapter built over this list sees
				// the new items.
				callback.fragment.watchingList.clear();
				callback.fragment.watchingList.addAll(Arrays.asList(watchings));
				callback.fragment.watchingAdapter.notifyDataSetChanged();
			}

			// Decided from the list after the update, so an error that keeps earlier items also keeps
			// the row visible. The flag goes into the arguments for reloadData to use while the list is empty.
			if (!callback.fragment.watchingList.isEmpty()) {
				// Example: a result of three items sets the flag to true and shows the row. An
				// empty array clears the list, sets the flag to false, hides the row and puts the
				// loading view in the EMPTY state.
				callback.fragment.getArguments().putBoolean("watchingDisplayed", true);
				callback.fragment.watchingContainer.setVisibility(View.VISIBLE);
			} else {
				callback.fragment.getArguments().putBoolean("watchingDisplayed", false);
				callback.fragment.watchingContainer.setVisibility(View.GONE);
			}
			callback.fragment.watchingLoadingView.setState(callback.fragment.watchingList.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
		}
	}

	/**
	 * Callbacks for the recommended row. They build a GETRecommendedLoader and hand each result to
	 * ShowRecommendedResult.
	 */
	static class RecommendedLoaderCallbacks implements LoaderManager.LoaderCallbacks<GETVod[]>
	{
		final HomeMainFragment fragment;

		RecommendedLoaderCallbacks(HomeMainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Loader<GETVod[]> onCreateLoader(int id, Bundle args)
		{
			return new GETRecommendedLoader(fragment.getActivity());
		}

		@Override
		public void onLoadFinished(final Loader<GETVod[]> loader, final GETVod[] vods)
		{
			fragment.runIfSafe(new ShowRecommendedResult(this, loader, vods));
		}

		@Override
		public void onLoaderReset(Loader<GETVod[]> loader)
		{}
	}

	static class ShowRecommendedResult implements Runnable
	{
		final Loader loader;
		final GETVod[] vods;
		final RecommendedLoaderCallbacks callback;

		ShowRecommendedResult(RecommendedLoaderCallbacks callback, Loader loader, GETVod[] vods) {
			this.callback = callback;
			this.loader = loader;
			this.vods = vods;
		}

		public void run()
		{
			// The cast holds because RecommendedLoaderCallbacks.onCreateLoader only returns a
			// GETRecommendedLoader. On error or a null result, the earlier items stay.
			GETRecommendedLoader recommendedLoader = (GETRecommendedLoader) loader;
			if (recommendedLoader.isError()) {
				((BaseActivity) callback.fragment.getActivity()).handleLoaderError(recommendedLoader);
			} else if (vods != null) {
				callback.fragment.recommendedList.clear();
				callback.fragment.recommendedList.addAll(Arrays.asList(vods));
				callback.fragment.recommendedAdapter.notifyDataSetChanged();
			}
			// Unlike the watching row, the recommended row is never hidden; an empty list only
			// switches its loading view to EMPTY.
			callback.fragment.recommendedLoadingView.setState(callback.fragment.recommendedList.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
		}
	}
}
