/*
 * Wraps one contract code string, set by the constructor, into a Gson-exposed request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTAddDeviceRequest {

    @Expose
    String contract_code;

    public POSTAddDeviceRequest(String contract_code) {
        this.contract_code = contract_code;
    }
}
