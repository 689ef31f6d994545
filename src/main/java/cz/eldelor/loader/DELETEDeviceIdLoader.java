/*
 * Deletes one device on the server by id and returns the server's string reply. A 404 answer
 * becomes a null result with unknownError set, and every other API error goes to the base handler.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class DELETEDeviceIdLoader extends BaseCuckooRestLoader<String> {

    //region ============ Instance Fields =============
    private long deviceId;
    //endregion


    //region ========== Overridden Methods ===========

    @Override
    public String callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.deleteDevice(deviceId);
    }

    @Override
    public String handleCustomAPIError(RetrofitError retrofitError) {

        // Only the 404 status is handled here; other statuses fall through to the base class's
        // handling.
        if (retrofitError.getResponse().getStatus() == 404) {
            unknownError = true;
            return null;
        }
        return super.handleCustomAPIError(retrofitError);
    }


    //endregion


    //region ========== Constructors =============

    public DELETEDeviceIdLoader(Context context, long deviceId) {
        super(context, true, true);
        this.deviceId = deviceId;
    }


    //endregion

}
