package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.App;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETCarousel;
import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.rest.CuckooRestIface;

import java.util.Arrays;

/**
 * Loads the TV carousel and flags each item by the age restriction of the channel it points to.
 */
public class GETTvCarouselLoader extends BaseCuckooRestLoader<BaseCarouselFragment.CarouselItem[]> {

    //region ========== Overridden Methods ===========

    @Override
    public BaseCarouselFragment.CarouselItem[] callApi(CuckooRestIface cuckooRest) {

        GETCarousel[] carousel = cuckooRest.getCarouselTV();

		/* pokud dostaneme seznam kanálů, pak nastavíme položkám karuselu, jestli mají být
		 * zobrazeny vzhledem k povolenému obsahovému omezení
		 */
        GETChannel[] channels = new GETChannelsLoader(getContext()).loadInForeground();

        // If the channel list or the carousel is null, items are returned with no flag set.
        if (channels != null && carousel != null) {
            // binarySearch only works on an array sorted by the same ordering it compares with.
            // Only the id of searchItem is set.
            Arrays.sort(channels);
            GETChannel searchItem = new GETChannel();

            for (GETCarousel item : carousel) {
                boolean ageRestricted = false;

                if (item.action_param_channel != null) {
                    searchItem.id = item.action_param_channel;
                    int index = Arrays.binarySearch(channels, searchItem);

                    if (index >= 0) {
                        GETChannel channel = channels[index];
                        ageRestricted = !App.getInstance().isAgeRestrictionAllowed(channel.agerestriction);
                    }
                }
                
                // This is true only when the item names a channel that is found and is age
                // restricted (App.isAgeRestrictionAllowed is false). It is false for a missing
                // parameter or an unknown id.
                item.setAgeRestricted(ageRestricted);
            }
        }

        return carousel;
    }

    //endregion



    //region ========== Constructors =============

    public GETTvCarouselLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
