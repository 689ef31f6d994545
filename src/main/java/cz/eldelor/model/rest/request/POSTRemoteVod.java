/*
 * Extends the remote action with a VOD id and a position, both longs. They are parcelled in the
 * order id, action, position.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteVod extends POSTRemote {

    @Expose
    public long vod_id;

    @Expose
    public long position;

    public POSTRemoteVod() {

    }

    public static final Parcelable.Creator<POSTRemoteVod> CREATOR = new Parcelable.Creator<POSTRemoteVod>(){
        public POSTRemoteVod createFromParcel(Parcel in) {
            return new POSTRemoteVod(in);
        }
        public POSTRemoteVod[] newArray(int size) {
            return new POSTRemoteVod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The action string sits between the two longs, and the private constructor must read in
        // this same order.
        dest.writeLong(vod_id);
        dest.writeString(action);
        dest.writeLong(position);
    }

    private POSTRemoteVod(Parcel parcel) {
        vod_id = parcel.readLong();
        action = parcel.readString();
        position = parcel.readLong();
    }
}
