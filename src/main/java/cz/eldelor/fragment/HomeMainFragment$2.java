package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.eldelor.loader.GETRecommendedLoader;
import cz.eldelor.model.rest.response.GETVod;

/**
 * Callbacks for the recommended row. They build a GETRecommendedLoader and hand each result to
 * HomeMainFragment$2$1.
 */
class HomeMainFragment$2 implements LoaderManager.LoaderCallbacks<GETVod[]>
{
	final HomeMainFragment fragment;

    HomeMainFragment$2(HomeMainFragment fragment) {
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
		fragment.runIfSafe(new HomeMainFragment$2$1(this, loader, vods));
	}

	@Override
	public void onLoaderReset(Loader<GETVod[]> loader)
	{}
}
