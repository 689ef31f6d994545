/*
 * Extends the remote action with an int volume that Gson sends. The parcel holds the int first,
 * then the action.
 */
package cz.eldelor.model.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class POSTRemoteVolume extends POSTRemote {

    @Expose
    public int volume;

    public POSTRemoteVolume() {

    }

    public static final Parcelable.Creator<POSTRemoteVolume> CREATOR = new Parcelable.Creator<POSTRemoteVolume>(){
        public POSTRemoteVolume createFromParcel(Parcel in) {
            return new POSTRemoteVolume(in);
        }
        public POSTRemoteVolume[] newArray(int size) {
            return new POSTRemoteVolume[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with writeInt to match the int field, and read back with readInt before the
        // string.
        dest.writeInt(volume);
        dest.writeString(action);
    }

    private POSTRemoteVolume(Parcel parcel) {
        volume = parcel.readInt();
        action = parcel.readString();
    }
}
