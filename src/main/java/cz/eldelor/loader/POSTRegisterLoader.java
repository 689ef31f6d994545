/*
 * Registers this device and stores the reply in App, where the base loader reads the session key
 * it sends on other requests. It is built with neither session key nor registration required, so
 * its own load never asks for a key first; the base loader runs it in the foreground when a key is
 * missing or unusable.
 */
package cz.eldelor.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.eldelor.App;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.rest.CuckooRestIface;
import cz.eldelor.util.Utils;

public class POSTRegisterLoader extends BaseCuckooRestLoader<POSTRegister> {
    public String deviceId;

    @Override
    public POSTRegister callApi(CuckooRestIface cuckooRestIface) {
        return registerDevice(cuckooRestIface);
    }

    @Override
    public POSTRegister loadInBackground() {
        POSTRegister data = super.loadInBackground();
        if (!isError())
            App.getInstance().setRegisterResponse(data);
        return data;
    }

    public POSTRegisterLoader(Context context) {
        super(context, false, false);
        deviceId = Utils.getDeviceId();
    }

    private POSTRegister registerDevice(final CuckooRestIface cuckooRestIface) {
        String app_version = "";
        try {
            // The installed version name is read from the package manager; if the package is not
            // found the empty string is sent.
            app_version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // the version stays empty
        }

        return cuckooRestIface.postRegister(
                deviceId,
                Build.MODEL,
                Build.VERSION.RELEASE,
                app_version,
                "mobile",
                Build.SERIAL
        );
    }

}
