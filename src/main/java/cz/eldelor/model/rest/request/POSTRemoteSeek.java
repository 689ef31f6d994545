/*
 * Extends the remote action with a long position sent through Gson. It is parcelled as the
 * position, then the action.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteSeek extends POSTRemote {

    @Expose
    public long position;

    public POSTRemoteSeek() {

    }

    public static final Parcelable.Creator<POSTRemoteSeek> CREATOR = new Parcelable.Creator<POSTRemoteSeek>(){
        public POSTRemoteSeek createFromParcel(Parcel in) {
            return new POSTRemoteSeek(in);
        }
        public POSTRemoteSeek[] newArray(int size) {
            return new POSTRemoteSeek[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads in this same order. Reading the string first would take
        // the wrong bytes as the action.
        dest.writeLong(position);
        dest.writeString(action);
    }

    private POSTRemoteSeek(Parcel parcel) {
        position = parcel.readLong();
        action = parcel.readString();
    }
}
