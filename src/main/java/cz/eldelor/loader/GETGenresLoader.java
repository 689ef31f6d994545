/*
 * Fetches the genre list from the server and returns it as received.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETGenres;
import cz.eldelor.rest.CuckooRestIface;

public class GETGenresLoader extends BaseCuckooRestLoader<GETGenres[]> {

    //region ========== Overridden Methods ===========

    @Override
    public GETGenres[] callApi(CuckooRestIface cuckooRest) {

        return cuckooRest.getGenres();
    }
    //endregion




    //region ========== Constructors =============

    public GETGenresLoader(Context context) {
        // This is one of the loaders that pass false as the second base constructor flag.
        super(context, true, false);
    }

    //endregion

}
