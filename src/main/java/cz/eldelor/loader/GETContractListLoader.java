package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.rest.CuckooRestIface;

/**
 * Loads the contract list from the REST API with no local processing.
 */
public class GETContractListLoader extends BaseCuckooRestLoader{

    //region ========== Overridden Methods ===========

    @Override
    protected Object callApi(CuckooRestIface cuckooRest) {

        return cuckooRest.getContractList();
    }
    //endregion




    //region ========== Constructors =============

    public GETContractListLoader(Context context) {
        super(context, true, false);
    }

    //endregion

}
