/*
 * Fetches recording statistics from the server as one object and returns it unchanged. Unlike the
 * recordings list loader, it adds no data from the local database.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETRecordingStats;
import cz.eldelor.rest.CuckooRestIface;

public class GETRecordingStatsLoader extends BaseCuckooRestLoader<GETRecordingStats> {

    //region ========== Overridden Methods ===========

    @Override
    public GETRecordingStats callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getRecordingStats();
    }

    //endregion




    //region ========== Constructors =============

    public GETRecordingStatsLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
