/*
 * Bundles a username and password, both set by the constructor, into a Gson-exposed request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTLogin {

    @Expose
    String username;

    @Expose
    String password;

    public POSTLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
