/*
 * Tells the server which episode was selected last, sending the episode id in a
 * POSTLastSelectedEpisode body.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTLastSelectedEpisode;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;

public class POSTLastSelectedEpisodeLoader extends BaseCuckooRestLoader<POSTLastSelectedEpisode> {

    //region ============ Instance Fields =============

    int episodeId;

    //endregion


    //region ========== Overridden Methods ===========

    @Override
    public POSTLastSelectedEpisode callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.postLastSelectedEpisode(new POSTLastSelectedEpisode(episodeId));
    }

    @Override
    public POSTLastSelectedEpisode handleCustomAPIError(RetrofitError retrofitError) {

        // Any API error sets unknownError, and the error body is parsed as the same type and
        // returned. A non-null result can therefore come back from a failed call, so the error
        // state has to be checked.
        unknownError = true;
        return (POSTLastSelectedEpisode) retrofitError.getBodyAs(POSTLastSelectedEpisode.class);
    }

    //endregion

    public POSTLastSelectedEpisodeLoader(Context context, int episodeId) {
        super(context, true, true);

        this.episodeId = episodeId;
    }

}
