/*
 * Immutable request body holding a boxed license flag and an alias, both final and set once by the
 * constructor.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTUpdateDevice {

    /**
     * Because the flag is boxed it can be null, and Gson leaves null fields out of the JSON unless
     * serializeNulls is enabled.
     */
    @Expose
    final public Boolean ott_license;

    @Expose
    final public String alias;

    public POSTUpdateDevice(Boolean ott_license, String alias) {
        this.ott_license = ott_license;
        this.alias = alias;
    }
}
