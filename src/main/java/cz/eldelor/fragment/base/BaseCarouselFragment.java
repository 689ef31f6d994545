package cz.eldelor.fragment.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.EndlessCarouselFragmentAdapter;
import cz.eldelor.fragment.CarouselPageFragment;
import cz.eldelor.fragment.CinemaDetailFragment;
import cz.eldelor.loader.GETVodLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETCarousel;
import cz.eldelor.model.rest.response.GETVod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pager of carousel items. Subclasses supply the loader of the items (loader 0); a page click
 * on the centred item reaches onItemSelected.
 */
public abstract class BaseCarouselFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<BaseCarouselFragment.CarouselItem[]> {

    /**
     * One page of the carousel. isAgeRestricted() true means the item is locked.
     */
    public interface CarouselItem extends Parcelable {
        String getCoverUrl();

        String getLine1();

        String getLine2();

        boolean isAgeRestricted();
    }

    /**
     * Items in pager order; CarouselPageFragment finds a page's position here.
     */
    public List<CarouselItem> items = new ArrayList<CarouselItem>();

    public ViewPager viewPager;

    /**
     * The "updateLocalBroadcast" extra that reloads the items.
     */
    private final int reloadExtra;

    public BaseCarouselFragment(int reloadExtra) {
        this.reloadExtra = reloadExtra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carousel, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.carousel_pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Loads the items again from the server.
     */
    public void loadItems() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onRetryPossible() {
        loadItems();
    }

    @Override
    protected void onExtraReceived(int extra) {
        if (extra == reloadExtra) {
            loadItems();
        }
    }

    @Override
    public void onLoadFinished(final Loader<CarouselItem[]> loader, final CarouselItem[] data) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                BaseCuckooRestLoader restLoader = (BaseCuckooRestLoader) loader;
                if (restLoader.isError()) {
                    ((BaseActivity) getActivity()).handleLoaderError(restLoader);
                } else if (data != null) {
                    items = new ArrayList<CarouselItem>(Arrays.asList(data));
                    EndlessCarouselFragmentAdapter adapter = new EndlessCarouselFragmentAdapter(getChildFragmentManager(), data) {
                        @Override
                        public CarouselPageFragment createPageFragment(CarouselItem carouselItem) {
                            return CarouselPageFragment.newInstance(carouselItem, R.layout.carousel_page);
                        }
                    };
                    // Endless: the items repeat, and the pager starts amid the repeats on the first item.
                    adapter.repeatCount = 1000;
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(data.length * adapter.repeatCount / 2, false);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<CarouselItem[]> loader) {
    }

    /**
     * Default selection: an item pointing at a VOD opens that VOD's detail once the VOD list has
     * been loaded. Other items do nothing here.
     */
    public void onItemSelected(CarouselItem item) {
        if (item instanceof GETCarousel && ((GETCarousel) item).getAction() == GETCarousel.Action.VOD_DETAIL
                && ((GETCarousel) item).action_param_vod != null) {
            Bundle args = new Bundle();
            args.putInt("vodId", ((GETCarousel) item).action_param_vod);
            getLoaderManager().restartLoader(1, args, vodLoaderCallbacks);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<GETVod>> vodLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<GETVod>>() {

        private int vodId;

        @Override
        public Loader<List<GETVod>> onCreateLoader(int id, Bundle args) {
            vodId = args.getInt("vodId");
            return new GETVodLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<List<GETVod>> loader, final List<GETVod> data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    GETVodLoader vodLoader = (GETVodLoader) loader;
                    if (vodLoader.isError()) {
                        ((BaseActivity) getActivity()).handleLoaderError(vodLoader);
                    } else if (data != null) {
                        for (final GETVod vod : data) {
                            if (vod.getId() == vodId) {
                                // Posted: no fragment transaction may run inside onLoadFinished.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BaseActivity) getActivity()).replaceFragment(CinemaDetailFragment.newInstance(vod), true);
                                    }
                                });
                                break;
                            }
                        }
                    }
                    // Dropped, so a restart of this fragment does not deliver (and open) it again.
                    getLoaderManager().destroyLoader(1);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<List<GETVod>> loader) {
        }
    };
}
