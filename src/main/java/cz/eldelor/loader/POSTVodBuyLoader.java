/*
 * Buys a video item by id with a ticket string, with session key and registration required. An
 * HTTP 406 reply is parsed into a POSTVodBuyError held in the public error field; isError also
 * reports that field, and clearErrors and copyErrors reset and carry it with the base flags.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.App;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTVodBuy;
import cz.eldelor.model.rest.response.POSTVodBuyError;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class POSTVodBuyLoader extends BaseCuckooRestLoader<POSTVodBuy> {
    int vodId;
    String ticket;
    /**
     * Set only by a parsed 406 reply; a non-null value makes isError true even though the base
     * flags stay false.
     */
    public POSTVodBuyError error;

    @Override
    public POSTVodBuy callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.postVodBuy(vodId, ticket);
    }

    @Override
    public POSTVodBuy handleCustomAPIError(RetrofitError error) {
        return parseBuyError(error);
    }

    public POSTVodBuyLoader(Context context, int vodId, String ticket) {
        super(context, true, true);
        this.vodId = vodId;
        this.ticket = ticket;
    }

    @Override
    public boolean isError() {
        return super.isError() || error != null;
    }

    @Override
    public void clearErrors() {
        super.clearErrors();
        error = null;
    }

    @Override
    public void copyErrors(BaseCuckooRestLoader loader) {
        super.copyErrors(loader);
        if (loader instanceof POSTVodBuyLoader) {
            error = ((POSTVodBuyLoader) loader).error;
        }
    }

    private POSTVodBuy parseBuyError(RetrofitError error) {
        Response response = error.getResponse();

        switch (response.getStatus()) {
            // On a parsed 406 null is returned; if conversion throws, the case falls through to
            // the base handling, which retries and finally reports an error.
            case 406:
                try {
                    GsonConverter converter = new GsonConverter(App.getInstance().gson);
                    this.error = (POSTVodBuyError) converter.fromBody(response.getBody(), POSTVodBuyError.class);
                    return null;
                }
                catch (Exception ignored) {
                }
            default:
                return super.handleCustomAPIError(error);
        }
    }

}
