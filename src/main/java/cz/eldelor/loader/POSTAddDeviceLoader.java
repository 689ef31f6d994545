/*
 * Registers the current device with the server by sending the app's session token. Any API error
 * sets unknownError and returns the error body parsed as POSTAddDevice, so a non-null result does
 * not by itself mean success.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.App;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTAddDeviceRequest;
import cz.eldelor.model.rest.response.POSTAddDevice;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTAddDeviceLoader extends BaseCuckooRestLoader<POSTAddDevice> {

    //region ========== Overridden Methods ===========

    @Override
    public POSTAddDevice callApi(CuckooRestIface cuckooRest) {

        // The token is read from App when callApi runs, not at construction.
        return cuckooRest.postAddDevice(new POSTAddDeviceRequest(App.getInstance().sessionToken));
    }

    @Override
    public POSTAddDevice handleCustomAPIError(RetrofitError retrofitError) {

        unknownError = true;
        return (POSTAddDevice) retrofitError.getBodyAs(POSTAddDevice.class);
    }

    //endregion

    public POSTAddDeviceLoader(Context context) {
        super(context, true, false);
    }
}
