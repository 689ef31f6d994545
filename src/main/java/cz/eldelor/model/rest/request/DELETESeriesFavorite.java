/*
 * Carries a single series key, exposed to Gson, as a request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class DELETESeriesFavorite {

    @Expose
    int series_pk;

    public DELETESeriesFavorite(int series_pk) {
        this.series_pk = series_pk;
    }
}
