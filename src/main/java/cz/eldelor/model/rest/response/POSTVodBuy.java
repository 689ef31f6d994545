/*
 * Purchase result from JSON whose state is either BOUGHT or ALREADY_OWN.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class POSTVodBuy {

    @Expose
    public State state;

    public enum State {
        BOUGHT, ALREADY_OWN
    }
}
