/*
 * Fetches the list of contracts from the server and returns it unchanged.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETContract;
import cz.eldelor.rest.CuckooRestIface;

import java.util.List;

public class GETContractListLoader extends BaseCuckooRestLoader<List<GETContract>> {

    //region ========== Overridden Methods ===========

    @Override
    public List<GETContract> callApi(CuckooRestIface cuckooRest) {

        return cuckooRest.getContractList();
    }
    //endregion




    //region ========== Constructors =============

    public GETContractListLoader(Context context) {
        // Passes false as the second base flag, unlike most loaders here, which pass true, true.
        super(context, true, false);
    }

    //endregion

}
