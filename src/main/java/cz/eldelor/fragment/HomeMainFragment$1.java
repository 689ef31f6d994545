package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.eldelor.loader.GETWatchingLoader;
import cz.eldelor.model.rest.response.GETWatching;

/**
 * Callbacks for the watching row. They build a GETWatchingLoader and hand each result to
 * HomeMainFragment$1$1 through runIfSafe.
 */
class HomeMainFragment$1 implements LoaderManager.LoaderCallbacks<GETWatching[]>
{
	final HomeMainFragment fragment;

    HomeMainFragment$1(HomeMainFragment fragment) {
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
		fragment.runIfSafe(new HomeMainFragment$1$1(this, loader, watchings));
	}

	/**
	 * Nothing to release here. The list keeps its last contents.
	 */
	@Override
	public void onLoaderReset(Loader<GETWatching[]> loader)
	{}
}
