/*
 * Posts a POSTRemote body for one remote id, with session key and registration required, and
 * returns nothing: because the type argument is Void the base load drops the call's result and
 * returns null. The public constructor also keeps a Bundle of extras on the loader, and conversion
 * uses the App's gsonSerializeNulls instance instead of its default gson.
 */
package cz.eldelor.loader;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import cz.eldelor.App;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.rest.CuckooRestIface;

public class POSTRemoteLoader extends BaseCuckooRestLoader<Void> {
    public long remoteId;
    private POSTRemote remote;

    public POSTRemoteLoader(Context context, long remoteId, POSTRemote remote, Bundle extras) {
        this(context, remoteId, remote);
        this.extras = extras;
    }

    public Bundle extras;

    private POSTRemoteLoader(Context context, long remoteId, POSTRemote remote) {
        super(context, true, true);
        this.remoteId = remoteId;
        this.remote = remote;
    }

    @Override
    public Gson getGson(){
        return App.getInstance().gsonSerializeNulls;
    }

    @Override
    public Void callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.postRemote(remoteId, remote);
    }
}
