/*
 * Fetches the news list from the server as an array and returns it unchanged. The loader takes no
 * parameters beyond the context.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETNews;
import cz.eldelor.rest.CuckooRestIface;

public class GETNewsLoader extends BaseCuckooRestLoader<GETNews[]>{

    //region ========== Overridden Methods ===========

    @Override
    public GETNews[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getNews();
    }

    //endregion




    //region ========== Constructors =============

    public GETNewsLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
