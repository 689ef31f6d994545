package cz.eldelor.fragment;

import android.support.v4.content.Loader;
import android.view.View;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.loader.GETWatchingLoader;
import cz.eldelor.model.rest.response.GETWatching;
import cz.eldelor.ui.LoadingView;

import java.util.Arrays;

/**
 * Applies one watching result to the first row of its fragment.
 */
class HomeMainFragment$1$1 implements Runnable
{
	final Loader loader;
	final GETWatching[] watchings;
    final cz.eldelor.fragment.HomeMainFragment$1 callback;

    HomeMainFragment$1$1(cz.eldelor.fragment.HomeMainFragment$1 callback, Loader loader, GETWatching[] watchings) {
        this.callback = callback;
        this.loader = loader;
        this.watchings = watchings;
    }

    public void run()
	{
		GETWatchingLoader watchingLoader = (GETWatchingLoader) loader;
		// An error or a null result leaves the previous list in place.
		if (watchingLoader.isError()) {
			((BaseActivity) callback.fragment.getActivity()).handleLoaderError(watchingLoader);
		} else if (watchings != null) {
			callback.fragment.watchingList.clear();
			// The contents are replaced in place because the adapter was built on this same list.
			callback.fragment.watchingList.addAll(Arrays.asList(watchings));
			callback.fragment.watchingAdapter.notifyDataSetChanged();
		}

		// Decided from the list after the update, so an error that keeps earlier items also keeps
		// the row visible. The flag goes into the arguments for reloadData to use while the list is empty.
		if (!callback.fragment.watchingList.isEmpty()) {
			callback.fragment.getArguments().putBoolean("watchingDisplayed", true);
			callback.fragment.watchingContainer.setVisibility(View.VISIBLE);
		} else {
			callback.fragment.getArguments().putBoolean("watchingDisplayed", false);
			callback.fragment.watchingContainer.setVisibility(View.GONE);
		}
		// EMPTY only when the row has no items at all.
		callback.fragment.watchingLoadingView.setState(callback.fragment.watchingList.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
	}
}
