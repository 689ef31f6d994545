/*
 * Holds two int arrays, an order list and a hidden list, as a Gson-exposed request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTChannelOrder{

    @Expose
    int[] channel_order;

    @Expose
    int[] channel_hidden;

    /**
     * The arrays are stored by reference, so later changes to the caller's arrays show up in the
     * serialized JSON.
     */
    public POSTChannelOrder(int[] channel_order, int[] channel_hidden) {
        this.channel_order = channel_order;
        this.channel_hidden = channel_hidden;
    }
}
