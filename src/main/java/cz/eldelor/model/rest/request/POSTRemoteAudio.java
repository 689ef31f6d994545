/*
 * Adds a language code to the remote action and parcels both as one two-element string array.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteAudio extends POSTRemote {

    @Expose
    public String lang;

    public POSTRemoteAudio() {

    }

    public static final Parcelable.Creator<POSTRemoteAudio> CREATOR = new Parcelable.Creator<POSTRemoteAudio>(){
        public POSTRemoteAudio createFromParcel(Parcel in) {
            return new POSTRemoteAudio(in);
        }
        public POSTRemoteAudio[] newArray(int size) {
            return new POSTRemoteAudio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Action goes at index 0 and lang at index 1, and the private constructor reads them back
        // by the same indexes.
        dest.writeStringArray(new String[]{action, lang});
    }

    private POSTRemoteAudio(Parcel parcel) {
        // readStringArray needs a destination whose length equals the written length, here 2, or
        // it throws.
        String[] strings = new String[2];
        parcel.readStringArray(strings);
        action = strings[0];
        lang = strings[1];
    }
}
