/*
 * Checks a password with the server and reduces the answer to a Boolean. The result is true for
 * status 200, false for a 406 error, and whatever the base class returns for any other error.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTCheckPasswordRequest;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTCheckPassword extends BaseCuckooRestLoader<Boolean> {

    //region ============ Instance Fields =============

    private String password;

    //endregion
    
    
    //region ========== Overridden Methods ===========

    @Override
    public Boolean callApi(CuckooRestIface cuckooRest) {
        
        POSTCheckPasswordRequest request = new POSTCheckPasswordRequest();
        request.password = password;
        
        // Any status other than 200 that does not raise an error also yields false.
        return cuckooRest.checkPassword(request).getStatus() == 200;
    }
    
    @Override
    public Boolean handleCustomAPIError(RetrofitError retrofitError) {
        
        // A 406 is returned as a plain false result instead of being passed to the base handler.
        return retrofitError.getResponse().getStatus() == 406 ?
            Boolean.FALSE : super.handleCustomAPIError(retrofitError);
    }
    
    //endregion
    
   
    
    
    //region ========== Constructors =============

    public POSTCheckPassword(Context context, String password) {
        super(context, true, true);
        this.password = password;
    }
    
    //endregion

}
