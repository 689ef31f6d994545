/*
 * Extends the remote action with a channel id that Gson sends alongside it. The parcel layout is
 * the id, then the action.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteLive extends POSTRemote {

    @Expose
    public long channel_id;

    public POSTRemoteLive() {

    }

    public static final Parcelable.Creator<POSTRemoteLive> CREATOR = new Parcelable.Creator<POSTRemoteLive>(){
        public POSTRemoteLive createFromParcel(Parcel in) {
            return new POSTRemoteLive(in);
        }
        public POSTRemoteLive[] newArray(int size) {
            return new POSTRemoteLive[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the private constructor below, which reads the long before the
        // string.
        dest.writeLong(channel_id);
        dest.writeString(action);
    }

    private POSTRemoteLive(Parcel parcel) {
        channel_id = parcel.readLong();
        action = parcel.readString();
    }
}
