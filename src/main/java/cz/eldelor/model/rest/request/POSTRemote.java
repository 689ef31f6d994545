/*
 * Base command for a remote-control request: one action string, taken from the constants below,
 * that Gson can send and Android can pass as a Parcelable. Subclasses add their own exposed
 * fields. Each subclass writes and reads its own parcel layout and supplies its own CREATOR.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemote implements Parcelable {


    /**
     * Plain string values meant for the action field, grouped as playback, pause, setting and
     * channel or power commands.
     */
    public static final String ACTION_PLAY_VOD = "playVOD";
    public static final String ACTION_PLAY_NPVR = "playNPVR";
    public static final String ACTION_PLAY_TIMESHIFT = "playTimeshift";
    public static final String ACTION_PLAY_LIVE = "playLive";

    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_UNPAUSE = "unpause";

    public static final String ACTION_SET_SEEK = "seek";
    public static final String ACTION_SET_AUDIO = "setAudio";
    public static final String ACTION_SET_SUBTITLES = "setSubtitles";
    public static final String ACTION_SET_VOLUME = "volset";

    public static final String ACTION_UP_CHANNEL = "chup";
    public static final String ACTION_DOWN_CHANNEL = "chdown";
    public static final String ACTION_POWER_ON = "poweron";
    public static final String ACTION_POWER_OFF = "poweroff";

    /**
     * No-argument constructor so callers and subclasses can build a command and set action
     * afterwards.
     */
    public POSTRemote() {

    }

    @Expose
    public String action;

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }

    /**
     * Reads back the single string that writeToParcel wrote.
     */
    private POSTRemote(Parcel in) {
        action = in.readString();
    }
}
