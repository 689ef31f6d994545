package cz.eldelor.fragment;

import android.support.v4.content.Loader;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.loader.GETRecommendedLoader;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.ui.LoadingView;

import java.util.Arrays;

/**
 * Applies one recommended result. Unlike the watching row, this row is never hidden; with no items
 * it only shows EMPTY.
 */
class HomeMainFragment$2$1 implements Runnable
{
	final Loader loader;
	final GETVod[] vods;
    final cz.eldelor.fragment.HomeMainFragment$2 callback;

    HomeMainFragment$2$1(cz.eldelor.fragment.HomeMainFragment$2 callback, Loader loader, GETVod[] vods) {
        this.callback = callback;
        this.loader = loader;
        this.vods = vods;
    }

    public void run()
	{
		GETRecommendedLoader recommendedLoader = (GETRecommendedLoader) loader;
		// An error or a null result leaves the previous list in place.
		if (recommendedLoader.isError()) {
			((BaseActivity) callback.fragment.getActivity()).handleLoaderError(recommendedLoader);
		} else if (vods != null) {
			callback.fragment.recommendedList.clear();
			// Filled in place because the adapter was built on this same list.
			callback.fragment.recommendedList.addAll(Arrays.asList(vods));
			callback.fragment.recommendedAdapter.notifyDataSetChanged();
		}
		callback.fragment.recommendedLoadingView.setState(callback.fragment.recommendedList.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
	}
}
