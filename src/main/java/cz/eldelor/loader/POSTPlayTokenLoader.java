/*
 * Requests a play token for a session key and play context, through the shared REST loader with
 * session key and registration both required. An HTTP 406 reply sets the unknown error flag yet
 * still hands back the reply body; other HTTP statuses except 403 go to the base retry handling.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTPlayTokenRequest;
import cz.eldelor.model.rest.response.POSTPlayToken;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTPlayTokenLoader extends BaseCuckooRestLoader<POSTPlayToken> {
    private POSTPlayTokenRequest request;

    @Override
    public POSTPlayToken callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.postPlayToken(request);
    }

    @Override
    public POSTPlayToken handleCustomAPIError(RetrofitError error) {
        if (error.getResponse().getStatus() == 406) {
            unknownError = true;
            return (POSTPlayToken) error.getBody();
        }
        else
            return super.handleCustomAPIError(error);
    }

    public POSTPlayTokenLoader(Context context, String sessionKey, String playCtx) {
        super(context, true, true);
        request = new POSTPlayTokenRequest(sessionKey, playCtx);
    }

}
