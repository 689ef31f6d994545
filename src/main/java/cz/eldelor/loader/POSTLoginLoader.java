/*
 * Logs in with a username and password and returns the server's login response. Any API error
 * marks an authorization error and returns the error body as Retrofit converts it for the call, so
 * the caller can still receive a response object on failure.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTLogin;
import cz.eldelor.model.rest.response.POSTLoginResponse;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTLoginLoader extends BaseCuckooRestLoader<POSTLoginResponse> {

    //region ============ Instance Fields =============

    String username;
    String password;

    //endregion

    //region ========== Overridden Methods ===========

    @Override
    public POSTLoginResponse callApi(CuckooRestIface cuckooRest) {
        
        return cuckooRest.postLogin(new POSTLogin(username, password));
    }

    @Override
    public POSTLoginResponse handleCustomAPIError(RetrofitError retrofitError) {
        
        // Every API error is reported as an authorization error here, whatever its status.
        authorizationError = true;
        return (POSTLoginResponse) retrofitError.getBody();
    }

    //endregion

    //region ========== Constructors =============

    public POSTLoginLoader(Context context, String username, String password) {
        // The second base flag is false, as it is for the add-device loader.
        super(context, true, false);
        this.username = username;
        this.password = password;
    }

    //endregion
}
