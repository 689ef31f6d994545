/*
 * Marks a series as favorite, needing a session key but no particular registration state. Any HTTP
 * status other than 403 skips the base retries: it sets the unknown error flag and returns the
 * reply body converted to POSTSeriesFavorite.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTSeriesFavorite;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTSeriesFavoriteLoader extends BaseCuckooRestLoader<POSTSeriesFavorite> {
    private int seriesId;

    @Override
    public POSTSeriesFavorite callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.postSeriesFavorite(new POSTSeriesFavorite(seriesId));
    }

    @Override
    public POSTSeriesFavorite handleCustomAPIError(RetrofitError error) {
        unknownError = true;
        return (POSTSeriesFavorite) error.getBodyAs(POSTSeriesFavorite.class);
    }

    public POSTSeriesFavoriteLoader(Context context, int seriesId) {
        super(context, true, false);
        this.seriesId = seriesId;
    }

}
