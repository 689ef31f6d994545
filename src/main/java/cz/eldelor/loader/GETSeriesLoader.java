/*
 * Fetches the full list of TV series as an array and returns it unchanged; GETSerieLoader is the
 * one that fetches a single series by id.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.rest.CuckooRestIface;

public class GETSeriesLoader extends BaseCuckooRestLoader<GETTvSerie[]> {

    //region ========== Overridden Methods ===========

    @Override
    public GETTvSerie[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getSeries();
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public GETSeriesLoader(Context context) {
        super(context, true, true);
    }
    
    //endregion

}
