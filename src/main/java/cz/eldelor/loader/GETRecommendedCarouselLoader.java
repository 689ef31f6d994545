/*
 * Fetches recommended VOD items for the carousel, using the same getVodRecomended call as
 * GETRecommendedLoader but typed as carousel items. Unlike the cinema and TV carousels, it sets no
 * age-restriction flag.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.rest.CuckooRestIface;

public class GETRecommendedCarouselLoader extends BaseCuckooRestLoader<BaseCarouselFragment.CarouselItem[]> {

    //region ========== Overridden Methods ===========

    @Override
    public BaseCarouselFragment.CarouselItem[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getVodRecomended();
    }

    //endregion



    //region ========== Constructors =============

    public GETRecommendedCarouselLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
