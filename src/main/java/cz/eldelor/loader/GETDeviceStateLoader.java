/*
 * Fetches the state of one device, identified by the deviceId given to the constructor, and
 * returns the server object unchanged.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETDeviceState;
import cz.eldelor.rest.CuckooRestIface;

public class GETDeviceStateLoader extends BaseCuckooRestLoader<GETDeviceState> {

    //region ============ Instance Fields =============
    public long deviceId;
    //endregion


    //region ========== Overridden Methods ===========

    @Override
    public GETDeviceState callApi(CuckooRestIface cuckooRest) {
        // deviceId is public and not final, so a caller can change it after construction and the
        // next callApi uses the new value.
        return cuckooRest.getDeviceState(deviceId);
    }


    //endregion


    //region ========== Constructors =============

    public GETDeviceStateLoader(Context context, long deviceId) {
        super(context, true, false);
        this.deviceId = deviceId;
    }


    //endregion

}
