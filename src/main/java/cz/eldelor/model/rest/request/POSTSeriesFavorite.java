/*
 * Carries one series key, set by the constructor, as a Gson-exposed request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTSeriesFavorite {

    @Expose
    int series_pk;

    public POSTSeriesFavorite(int series_pk) {
        this.series_pk = series_pk;
    }
}
