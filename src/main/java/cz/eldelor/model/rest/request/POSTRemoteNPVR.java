/*
 * Extends the remote action with an EPG entity id and a position, both longs. They are parcelled
 * in the order id, position, action.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteNPVR extends POSTRemote {

    @Expose
    public long epg_entity_id;

    @Expose
    public long position;

    public POSTRemoteNPVR() {

    }

    public static final Parcelable.Creator<POSTRemoteNPVR> CREATOR = new Parcelable.Creator<POSTRemoteNPVR>(){
        public POSTRemoteNPVR createFromParcel(Parcel in) {
            return new POSTRemoteNPVR(in);
        }
        public POSTRemoteNPVR[] newArray(int size) {
            return new POSTRemoteNPVR[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor follows the same three-step order. Both longs have the same
        // type, so swapping them would not throw but would silently exchange their values.
        dest.writeLong(epg_entity_id);
        dest.writeLong(position);
        dest.writeString(action);
    }

    private POSTRemoteNPVR(Parcel parcel) {
        epg_entity_id = parcel.readLong();
        position = parcel.readLong();
        action = parcel.readString();
    }
}
