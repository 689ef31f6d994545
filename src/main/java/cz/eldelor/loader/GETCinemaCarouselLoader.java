package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.App;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETCarousel;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.rest.CuckooRestIface;

import java.util.Collections;
import java.util.List;

/**
 * Loads the cinema carousel and flags each item by the age restriction of the VOD it points to.
 */
public class GETCinemaCarouselLoader extends BaseCuckooRestLoader<BaseCarouselFragment.CarouselItem[]> {

    //region ========== Overridden Methods ===========

    @Override
    public BaseCarouselFragment.CarouselItem[] callApi(CuckooRestIface cuckooRest) {
        GETCarousel[] carousel = cuckooRest.getCarouselKino();

		/* pokud dostaneme seznam VOD, pak nastavíme položkám karuselu, jestli mají být
		 * zobrazeny vzhledem k povolenému obsahovému omezení
		 */
        List<GETVod> vodList = new GETVodLoader(getContext()).loadInForeground();

        // If the VOD list or the carousel is null, items are returned with no flag set.
        if (vodList != null && carousel != null) {
            // binarySearch only works on a list sorted by the same ordering it compares with. Only
            // the id of searchItem is set.
            Collections.sort(vodList);
            GETVod searchItem = new GETVod();

            for (GETCarousel item : carousel) {
                boolean ageRestricted = false;

                if (item.action_param_vod != null) {
                    searchItem.setId(item.action_param_vod);
                    int index = Collections.binarySearch(vodList, searchItem);

                    if (index >= 0) {
                        GETVod vod = vodList.get(index);
                        ageRestricted = !App.getInstance().isAgeRestrictionAllowed(vod.getAgeRestriction());
                    }
                }

                // This is true only when the item names a VOD that is found and is age
                // restricted (App.isAgeRestrictionAllowed is false). It is false for a missing
                // parameter or an unknown id.
                item.setAgeRestricted(ageRestricted);
            }
        }

        return carousel;
    }

    //endregion



    //region ========== Constructors =============

    public GETCinemaCarouselLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
