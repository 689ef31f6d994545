/*
 * Updates one device by id with an enabled flag and a name, both passed as given into
 * POSTUpdateDevice, and returns the resulting POSTDevice. An HTTP 406 reply sets the unknown error
 * flag but still returns the reply body; other statuses except 403 go to the base retry handling.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTUpdateDevice;
import cz.eldelor.model.rest.response.POSTDevice;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class UpdateDeviceLoader extends BaseCuckooRestLoader<POSTDevice> {
    private final long deviceId;
    /**
     * Boxed, so null can be passed into the request.
     */
    private final Boolean enabled;
    private final String deviceName;

    @Override
    public POSTDevice callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.updateDevice(deviceId, new POSTUpdateDevice(enabled, deviceName));
    }

    @Override
    public POSTDevice handleCustomAPIError(RetrofitError error) {
        if (error.getResponse().getStatus() == 406) {
            unknownError = true;
            return (POSTDevice) error.getBody();
        } else
            return super.handleCustomAPIError(error);
    }

    public UpdateDeviceLoader(Context context, long deviceId, Boolean enabled, String deviceName) {
        super(context, true, true);
        this.deviceId = deviceId;
        this.enabled = enabled;
        this.deviceName = deviceName;
    }

}
