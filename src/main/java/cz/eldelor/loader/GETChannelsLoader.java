/*
 * Fetches the channel list from the server as an array, with no extra processing.
 * GETTvCarouselLoader also runs it in the foreground and sorts the returned array so it can
 * binary-search channels.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.rest.CuckooRestIface;

public class GETChannelsLoader extends BaseCuckooRestLoader<GETChannel[]> {

    //region ========== Overridden Methods ===========

    @Override
    public GETChannel[] callApi(CuckooRestIface cuckooRest) {
        return cuckooRest.getChannels();
    }

    //endregion


    //region ========== Constructors =============

    public GETChannelsLoader(Context context) {
        super(context, true, true);

    }

    //endregion
}
