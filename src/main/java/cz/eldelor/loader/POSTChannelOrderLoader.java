/*
 * Sends a new channel order to the server, built from the two int arrays given to the constructor,
 * and returns the server's reply as the same request type.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.request.POSTChannelOrder;
import cz.eldelor.rest.CuckooRestIface;

public class POSTChannelOrderLoader extends BaseCuckooRestLoader<POSTChannelOrder> {

	//region ============ Instance Fields =============
	int[] channelIds;
	int[] positions;
	//endregion


	//region ========== Overridden Methods ===========

	@Override
	public POSTChannelOrder callApi(CuckooRestIface cuckooRest) {
		return cuckooRest.channelOrder(new POSTChannelOrder(channelIds, positions));
	}

	//endregion



	//region ========== Constructors =============

	public POSTChannelOrderLoader(Context context, int[] channelIds, int[] positions) {
		super(context, true, true);
		
		// Both arrays are kept by reference, so edits the caller makes before callApi runs change
		// what is sent.
		this.channelIds = channelIds;
		this.positions = positions;
	}

	//endregion

}
