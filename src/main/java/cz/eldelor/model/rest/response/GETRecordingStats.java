/*
 * Parcelable holder for recording quota figures: total minutes, used minutes and how many days
 * recordings are kept. Each value is a plain int from JSON, copied to and from a Parcel in one
 * fixed order.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GETRecordingStats implements Parcelable {

    @Expose
    private int total_mins;

    @Expose
    private int npvr_persist_days;

    @Expose
    private int used_mins;

    public int getTotalMins() {
        return total_mins;
    }

    public void setTotalMins(int total_mins) {
        this.total_mins = total_mins;
    }

    public int getNpvrPpersistDays() {
        return npvr_persist_days;
    }

    public void setNpvrPersistDays(int npvr_persist_days) {
        this.npvr_persist_days = npvr_persist_days;
    }

    public int getUsedMins() {
        return used_mins;
    }

    public void setUsedMins(int used_mins) {
        this.used_mins = used_mins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        {
            // The protected constructor reads the three ints in this same order. Changing the
            // order on one side only would swap the values on arrival.
            dest.writeInt(total_mins);
            dest.writeInt(npvr_persist_days);
            dest.writeInt(used_mins);
        }
    }

    public GETRecordingStats() {}

    protected GETRecordingStats(Parcel in) {
        {
            total_mins = in.readInt();
            npvr_persist_days = in.readInt();
            used_mins = in.readInt();
        }
    }

    public static final Parcelable.Creator<GETRecordingStats> CREATOR = new Parcelable.Creator<GETRecordingStats>() {
        public GETRecordingStats createFromParcel(Parcel in) {
            return new GETRecordingStats(in);
        }

        public GETRecordingStats[] newArray(int size) {
            return new GETRecordingStats[size];
        }
    };
}
