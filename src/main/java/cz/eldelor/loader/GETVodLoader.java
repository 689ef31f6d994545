/*
 * Fetches VOD titles, optionally narrowed by category and subcategory or by an adult filter, all
 * sent as parameters of one getVod call. GETCinemaCarouselLoader runs the context-only form to
 * check age restrictions.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.rest.CuckooRestIface;

import java.util.List;

public class GETVodLoader extends BaseCuckooRestLoader<List<GETVod>> {

    //region ============ Instance Fields =============

    private String vodCategory;
    private String vodSubcategory;
    private Boolean adultFilter;

    //endregion


    //region ========== Overridden Methods ===========

    @Override
    public List<GETVod> callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getVod(vodCategory, vodSubcategory, adultFilter);
    }

    //endregion


    //region ========== Constructors =============

    public GETVodLoader(Context context) {
        super(context, true, true);
        
        // The context-only form leaves category, subcategory and adultFilter all null.
        adultFilter = null;
    }
    
    public GETVodLoader(Context context, String vodCategory, String vodSubcategory) {
        super(context, true, true);
        this.vodCategory = vodCategory;
        this.vodSubcategory = vodSubcategory;
    }

    public GETVodLoader(Context context, byte adultOnly) {
        super(context, true, true);
        
        // Sets adultFilter to true and leaves both category fields null.
        adultFilter = true;
    }

    //endregion
}
