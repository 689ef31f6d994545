/*
 * Carries one series key, set by the constructor, as a Gson-exposed request body.
 */
package cz.eldelor.model.rest.request;

import com.google.gson.annotations.Expose;

public class POSTLastSelectedEpisode {

    @Expose
    int series_pk;

    public POSTLastSelectedEpisode(int series_pk) {
        this.series_pk = series_pk;
    }
}
