/*
 * Fetches the detail of one EPG entry by the long id given to the constructor and returns the
 * server object unchanged.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.rest.CuckooRestIface;

public class GETEpgDetailLoader extends BaseCuckooRestLoader<GETEpg> {

    //region ============ Instance Fields =============

    private long epgId;

    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    public GETEpg callApi(CuckooRestIface cuckooRest) {
        // epgId is fixed at construction, so each loader instance always asks for the same entry.
        return cuckooRest.getEpgDetail(epgId);
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public GETEpgDetailLoader(Context context, long epgId) {
        super(context, true, true);
        this.epgId = epgId;
    }
    
    //endregion

}
