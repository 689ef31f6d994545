/*
 * Fetches the episodes of one series, chosen by the series id passed to the constructor, and
 * returns the server's list unchanged.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.rest.CuckooRestIface;

import java.util.List;

public class GETEpisodesLoader extends BaseCuckooRestLoader<List<GETEpisode>> {

    //region ============ Instance Fields =============

    private int seriesId;

    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    public List<GETEpisode> callApi(CuckooRestIface cuckooRest) {
        // The result is a List rather than an array, as it is for contracts and VOD.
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
