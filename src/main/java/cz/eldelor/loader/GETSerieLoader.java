/*
 * Fetches one TV series by the series id passed to the constructor and returns the server object
 * unchanged; GETSeriesLoader fetches the whole list instead.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.rest.CuckooRestIface;

public class GETSerieLoader extends BaseCuckooRestLoader<GETTvSerie> {

    //region ============ Instance Fields =============

    private int serieId;

    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    public GETTvSerie callApi(CuckooRestIface cuckooRest) {
        // serieId is fixed at construction, so each instance always asks for the same series.
        return cuckooRest.getSerie(serieId);
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public GETSerieLoader(Context context, int serieId) {
        super(context, true, true);
        this.serieId = serieId;
    }
    
    //endregion

}
