/*
 * Pairs a type string with an ident string as a Gson-exposed request body, with both fields
 * public.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTPlayTokenRequest {

    @Expose
    public String type;

    @Expose
    public String ident;

    public POSTPlayTokenRequest(String type, String ident) {
        this.type = type;
        this.ident = ident;
    }
}
