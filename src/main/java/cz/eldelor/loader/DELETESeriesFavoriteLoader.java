/*
 * Removes a series from favorites by sending a DELETESeriesFavorite request built from the series
 * id, and the reply has the same type. Any API error sets unknownError and returns the error body
 * parsed as that type, so callers may get a result object even when the call failed.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.DELETESeriesFavorite;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class DELETESeriesFavoriteLoader extends BaseCuckooRestLoader<DELETESeriesFavorite> {

    //region ============ Instance Fields =============

    private int seriesId;

    //endregion

    //region ========== Overridden Methods ===========

    @Override
    public DELETESeriesFavorite callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.deleteSeriesFavorite(new DELETESeriesFavorite(seriesId));
    }

    @Override
    public DELETESeriesFavorite handleCustomAPIError(RetrofitError retrofitError) {

        unknownError = true;
        return (DELETESeriesFavorite) retrofitError.getBodyAs(DELETESeriesFavorite.class);
    }

    //endregion




    //region ========== Constructors =============

    public DELETESeriesFavoriteLoader(Context context, int seriesId) {
        // The second base flag is false here, as it is for the login, add-device, genres and
        // contract loaders.
        super(context, true, false);
        this.seriesId = seriesId;
    }

    //endregion

}
