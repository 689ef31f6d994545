/*
 * Extends the remote action with a channel id and a position, both longs. They are parcelled in
 * the order action, channel id, position.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteTimeshift extends POSTRemote {

    @Expose
    public long channel_id;

    @Expose
    public long position;

    public POSTRemoteTimeshift() {

    }

    public static final Parcelable.Creator<POSTRemoteTimeshift> CREATOR = new Parcelable.Creator<POSTRemoteTimeshift>(){
        public POSTRemoteTimeshift createFromParcel(Parcel in) {
            return new POSTRemoteTimeshift(in);
        }
        public POSTRemoteTimeshift[] newArray(int size) {
            return new POSTRemoteTimeshift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here the action is written first, unlike the channel and live commands. The private
        // constructor mirrors this order exactly.
        dest.writeString(action);
        dest.writeLong(channel_id);
        dest.writeLong(position);
    }

    private POSTRemoteTimeshift(Parcel parcel) {
        action = parcel.readString();
        channel_id = parcel.readLong();
        position = parcel.readLong();
    }
}
