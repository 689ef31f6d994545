/*
 * Adds a language code to the remote action. Both are parcelled together as one two-element string
 * array.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteSubtitles extends POSTRemote {

    @Expose
    public String lang;

    public POSTRemoteSubtitles() {

    }

    public static final Parcelable.Creator<POSTRemoteSubtitles> CREATOR = new Parcelable.Creator<POSTRemoteSubtitles>(){
        public POSTRemoteSubtitles createFromParcel(Parcel in) {
            return new POSTRemoteSubtitles(in);
        }
        public POSTRemoteSubtitles[] newArray(int size) {
            return new POSTRemoteSubtitles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Action goes at index 0 and lang at index 1, and the reader below relies on these
        // positions.
        dest.writeStringArray(new String[]{action, lang});
    }

    private POSTRemoteSubtitles(Parcel parcel) {
        // The array must have length 2, matching the written array, or readStringArray throws.
        String[] strings = new String[2];
        parcel.readStringArray(strings);
        action = strings[0];
        lang = strings[1];
    }
}
