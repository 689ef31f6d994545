/*
 * Extends the remote action with a channel id. Gson sends both fields, and the parcel stores the
 * id before the action.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteChannel extends POSTRemote {

    @Expose
    public long channel_id;

    public POSTRemoteChannel() {

    }

    public static final Parcelable.Creator<POSTRemoteChannel> CREATOR = new Parcelable.Creator<POSTRemoteChannel>(){
        public POSTRemoteChannel createFromParcel(Parcel in) {
            return new POSTRemoteChannel(in);
        }
        public POSTRemoteChannel[] newArray(int size) {
            return new POSTRemoteChannel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads the long first and the string second. Changing the order
        // on one side without the other would misread the parcel.
        dest.writeLong(channel_id);
        dest.writeString(action);
    }

    private POSTRemoteChannel(Parcel parcel) {
        channel_id = parcel.readLong();
        action = parcel.readString();
    }
}
