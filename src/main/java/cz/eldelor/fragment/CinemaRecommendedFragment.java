/*
 * Carousel of recommended VOD titles: the base carousel fragment receives LOAD_ITEMS, the loader
 * fetches recommended items, and choosing one opens its detail screen.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.GETRecommendedCarouselLoader;
import cz.eldelor.model.rest.response.GETVod;

public class CinemaRecommendedFragment extends BaseCarouselFragment
{
    private static final int LOAD_ITEMS = 1;

    public CinemaRecommendedFragment() {
        super(LOAD_ITEMS);
    }

	@Override
	public Loader<CarouselItem[]> onCreateLoader(int id, Bundle args) {
		return new GETRecommendedCarouselLoader(getActivity());
	}
	
	@Override
	public void onItemSelected(CarouselItem item) {
		// Each item is cast to GETVod, so the loader's items must be GETVod instances.
		CinemaDetailFragment fragment = CinemaDetailFragment.newInstance((GETVod) item);
        BaseActivity activity = ((BaseActivity) getActivity());
        activity.replaceFragment(fragment, true);
	}

    @Override
    protected void onExtraReceived(int key) {

        // A LOAD_ITEMS extra triggers loading; other keys are ignored.
        switch (key) {
            case LOAD_ITEMS:
                loadItems();
                break;
        }
    }
}
