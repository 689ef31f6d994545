/*
 * Four constants, and by default Gson writes each one's name, such as ts, as its JSON string.
 */
package cz.eldelor.model.rest.request;

public enum POSTWatchingPlaying {

    vod,

    ts,

    episode,

    npvr
}
