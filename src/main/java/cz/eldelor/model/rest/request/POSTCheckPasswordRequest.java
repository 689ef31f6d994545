/*
 * Request body with one public password field, set after default construction.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTCheckPasswordRequest {

    @Expose
    public String password;
}
