/*
 * Fetches all devices from the server as an array and returns it as received. The constructor
 * takes no parameters, so every instance makes the same call.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.rest.CuckooRestIface;

public class GETDevicesLoader extends BaseCuckooRestLoader<GETDevice[]> {

    //region ========== Overridden Methods ===========

    @Override
    public GETDevice[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getDevices();
    }

    //endregion




    //region ========== Constructors =============

    public GETDevicesLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
