/*
 * Fetches the current location info. Only if that call returns an object does it make a second
 * call for the current day name, which it stores on the same object.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETLocationInfo;
import cz.eldelor.rest.CuckooRestIface;

public class GETLocationInfoLoader extends BaseCuckooRestLoader<GETLocationInfo> {

    //region ========== Overridden Methods ===========

    @Override
    public GETLocationInfo callApi(CuckooRestIface cuckooRest) {

        GETLocationInfo info = cuckooRest.getCurrentLocationInfo();
        // A null info skips the day-name request, so callers get null without a second call.
        if(info != null){
            info.setDayName(cuckooRest.getCurrentDayname());
        }

        return info;
    }
    //endregion




    //region ========== Constructors =============

    public GETLocationInfoLoader(Context context) {
        super(context, true, true);
    }

    //endregion

}
