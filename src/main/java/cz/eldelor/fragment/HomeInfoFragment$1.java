package cz.eldelor.fragment;

import android.support.v4.content.Loader;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.loader.GETLocationInfoLoader;
import cz.eldelor.model.rest.response.GETLocationInfo;

/**
 * Applies one location-info result to its fragment.
 */
class HomeInfoFragment$1 implements Runnable
{
	final Loader loader;
	final GETLocationInfo info;
    final HomeInfoFragment fragment;

    HomeInfoFragment$1(HomeInfoFragment fragment, Loader loader, GETLocationInfo info) {
        this.fragment = fragment;
        this.loader = loader;
        this.info = info;
    }

    @Override
	public void run()
	{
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
