/*
 * Fetches recommended VOD titles as a GETVod array through getVodRecomended, the same call that
 * GETRecommendedCarouselLoader makes with a carousel item type.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.rest.CuckooRestIface;

public class GETRecommendedLoader extends BaseCuckooRestLoader<GETVod[]>{

    //region ========== Overridden Methods ===========

    @Override
    public GETVod[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getVodRecomended();
    }

    //endregion




    //region ========== Constructors =============

    public GETRecommendedLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
