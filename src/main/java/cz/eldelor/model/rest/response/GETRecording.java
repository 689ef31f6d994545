/*
 * Response model for one stored recording. Gson fills it from JSON through the @Expose fields, and
 * CoverAdapter.Cover shows it as a tile. Title, schedule state and progress come from the nested
 * epg_entity, and the age limit comes from channel. channelLogo and channelName carry no @Expose
 * and are filled through their setters, so both logo URLs stay null until setChannelLogo has run.
 * The object moves between components as a Parcelable, whose write order and read order must
 * match.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import cz.eldelor.adapter.CoverAdapter;

public class GETRecording implements Parcelable, CoverAdapter.Cover{

    @Expose
    private String sticker;

    @Expose
    public int id;

    @Expose
    public GETEpg epg_entity;

    @Expose
    public GETChannel channel;

    /**
     * GETWatching.getRecording overwrites this value with its own watched_secs; null makes
     * getProgress report 100.
     */
    @Expose
    public Long watched_secs;

    private String channelLogo, channelName;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return epg_entity != null ? epg_entity.title : null;
    }

    @Override
    public String getCoverUrl() {
        return channelLogo==null? null: String.format("http://media.tvservice.example//imagefactory/channel_logo/epg/%s", channelLogo);
    }

    @Override
    public int getAgeRestriction() {
        return channel.agerestriction;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public String getSticker() {
        return null;
    }

    @Override
    public boolean isScheduled() {
        // start is compared with the current time divided by 1000, so it is taken as epoch
        // seconds. A missing epg_entity counts as not scheduled.
        return epg_entity!=null && epg_entity.start>System.currentTimeMillis()/1000;
    }

    @Override
    public boolean isLogo() {
        return true;
    }

    @Override
    public int getProgress() {
        if(isScheduled())
            return 0;
        // Maps watched_secs between start and end onto 0 to 100, rounded up. With start 1000, end
        // 4600 and watched_secs 1900, 100/3600*900 gives 25.
        return epg_entity!=null && watched_secs!=null
                ? (int)Math.ceil(100d/(epg_entity.end-epg_entity.start)*(watched_secs-epg_entity.start))
                : 100;
    }

    @Override
    public String getAlternativeCoverUrl() {
        return epg_entity!=null && !TextUtils.isEmpty(epg_entity.cover)
                ? String.format("http://media.tvservice.example//imagefactory/epg-cover/epg-list/%s", epg_entity.cover)
                : null;
    }

    public String getDetailCoverUrl() {
        return channelLogo == null ? null : String.format(
                "http://media.tvservice.example//imagefactory/channel_logo/npvr-perspective/%s", channelLogo);
    }

    public String getAlternativeDetailCoverUrl() {
        return epg_entity != null && !TextUtils.isEmpty(epg_entity.cover)
                ? String.format(
                        "http://media.tvservice.example//imagefactory/epg-cover/detail-perspective/%s",
                        epg_entity.cover)
                : null;
    }

    /**
     * Gives 0 when no position is known, instead of the null that watched_secs can hold.
     */
    public long getWatchedSec(){
        return watched_secs==null?0:watched_secs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        {
            // This order must match the private Parcel constructor field for field. watched_secs
            // goes through writeValue so that null survives the round trip.
            dest.writeInt(id);
            dest.writeParcelable(epg_entity, 0);
            dest.writeParcelable(channel, 0);
            dest.writeValue(watched_secs);
            dest.writeString(channelLogo);
            dest.writeString(channelName);
        }
    }

    public GETRecording() {}

    private GETRecording(Parcel in) {
        {
            id = in.readInt();
            epg_entity = in.readParcelable(GETEpg.class.getClassLoader());
            channel = in.readParcelable(GETChannel.class.getClassLoader());
            watched_secs = (Long) in.readValue(Long.class.getClassLoader());
            channelLogo = in.readString();
            channelName = in.readString();
        }
    }

    public static final Parcelable.Creator<GETRecording> CREATOR = new Parcelable.Creator<GETRecording>() {
        public GETRecording createFromParcel(Parcel in) {
            return new GETRecording(in);
        }

        public GETRecording[] newArray(int size) {
            return new GETRecording[size];
        }
    };

    public GETEpg getEpg() {
        return epg_entity;
    }

    /**
     * Needs epg_entity to be set, because the channel id is read from the programme and not from
     * channel.
     */
    public int getChannelId() {
        return epg_entity.channel_pk;
    }

    public void setChannelLogo(String logo) {
        channelLogo = logo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String name) {
        channelName = name;
    }
}
