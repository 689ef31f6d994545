/*
 * Fetches EPG entries for several channels within a time range. It joins the channel ids into one
 * comma-separated parameter and sends it with the start and end times.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.rest.CuckooRestIface;

import java.util.List;

public class GETEpgLoader extends BaseCuckooRestLoader<GETEpg[]> {

    //region ============ Instance Fields =============
    private List<Integer> channelIds;
    /**
     * startTime and endTime go to getEpg unchanged, with no check that one precedes the other.
     */
    private long startTime;
    private long endTime;
    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    public GETEpg[] callApi(CuckooRestIface cuckooRest) {

        // first suppresses the separator before the first id: for ids [3, 7, 12] the loop builds
        // "3,7,12", and an empty list gives an empty string.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        
        for( Integer i : channelIds ) {
            if( !first ) {
                sb.append(",");
            } else {
                first = false;
            }
            
            sb.append(Integer.toString(i));
        }
        
        return cuckooRest.getEpg(sb.toString(), startTime, endTime);
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public GETEpgLoader(Context context, List<Integer> channelIds, long startTime, long endTime) {
        super(context, true, true);
        
        // The list is kept by reference, so changes the caller makes before callApi runs change
        // the request.
        this.channelIds = channelIds;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
    //endregion

}
