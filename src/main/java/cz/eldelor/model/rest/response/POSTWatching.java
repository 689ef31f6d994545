/*
 * Watch-position response whose state text is converted to the State enum on each getState call.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class POSTWatching {

    @Expose
    private String state;

    public State getState() {
        return State.parse(state);
    }

    public enum State {
        OK, CONTRACTRECORDING_NOT_FOUND, VOD_NOT_FOUND, ;

        /**
         * Turns spaces into underscores and upper-cases the text, so "vod not found" gives
         * VOD_NOT_FOUND. Null or unknown text returns null.
         */
        public static State parse(String value) {
            State state = null;
            try {
                state = State.valueOf(value.replaceAll(" ", "_").toUpperCase());
            } catch (Exception ignored) {}
            return state;
        }
    }
}
