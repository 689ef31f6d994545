package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.rest.CuckooRestIface;

/**
 * Loads the episodes of one series by seriesId, with no local processing.
 */
public class GETEpisodesLoader extends BaseCuckooRestLoader {

    //region ============ Instance Fields =============

    private int seriesId;

    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    protected Object callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getEpisodes(seriesId);
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public GETEpisodesLoader(Context context, int seriesId) {
        super(context, true, true);
        this.seriesId = seriesId;
    }
    
    //endregion

}
