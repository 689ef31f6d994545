/*
 * Watch-history entry that points at content through whichever of vod, epgentity,
 * contractrecording, episode or series the JSON filled, and adds its own watched_secs. Cover calls
 * go through getItem, which picks the first non-null reference, and return null, 0 or false when
 * none is set. getRecording, getVod and getEpgEntity copy watched_secs into the nested object
 * before returning it, so they change that object. Each of them needs its matching is-check to be
 * true first. setChannelLogo and setChannelName reach only a recording.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import cz.eldelor.adapter.CoverAdapter;

public class GETWatching implements CoverAdapter.Cover {

    @Expose
    public int id;

    @Expose
    public GETRecording contractrecording;

    @Expose
    public GETVod vod;

    @Expose
    public EpgEntity epgentity;

    @Expose
    private GETEpisode episode;

    @Expose
    private GETTvSerie series;

    @Expose
    private String last_watched;

    @Expose
    public long watched_secs;

    public boolean isRecording() {
        return contractrecording != null;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isEpg() {
        return epgentity != null;
    }

    public boolean isVod() {
        return vod != null;
    }

    public boolean isEpisode() {
        return episode != null;
    }

    public boolean isSeries() {
        return series != null;
    }

    public void setChannelLogo(String logo) {
        if (contractrecording != null)
            contractrecording.setChannelLogo(logo);
    }

    @Override
    public String getTitle() {
        return getItem()==null?null:getItem().getTitle();
    }

    /**
     * When several references are set, a vod wins over an EPG entry, which wins over a recording,
     * then the episode, then the series.
     */
    private CoverAdapter.Cover getItem() {
        return vod != null ? vod
                : epgentity != null ? epgentity
                : contractrecording != null ? contractrecording
                : episode != null ? episode
                  : series != null ? series
                : null;
    }

    public void setChannelName(String name) {
        if (contractrecording != null)
            contractrecording.setChannelName(name);
    }

    public GETRecording getRecording() {
        // Dereferences contractrecording directly, so call it only when isRecording() is true. The
        // recording's own watched_secs is replaced by this entry's value.
        contractrecording.watched_secs = watched_secs;
        return contractrecording;
    }

    @Override
    public String getCoverUrl() {
        return getItem()==null?null:getItem().getCoverUrl();
    }

    public GETVod getVod() {
        // Call only when isVod() is true. A title found in watch history is marked as bought
        // before it is returned.
        vod.setBought(true);
        vod.setWatched_secs(watched_secs);
        return vod;
    }

    public EpgEntity getEpgEntity() {
        epgentity.watched_secs = watched_secs;
        return epgentity;
    }

    @Override
    public int getAgeRestriction() {
        return getItem()==null?0:getItem().getAgeRestriction();
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public String getSticker() {
        return getItem()==null?null:getItem().getSticker();
    }

    @Override
    public boolean isScheduled() {
        return false;
    }

    public long getChannelId() {
        // Tries the recording first, then the EPG entry, then the episode, and returns 0 when none
        // is set. A vod or a series gives no channel here.
        return contractrecording != null ? contractrecording.getChannelId()
            : epgentity != null ? epgentity.channel.getId()
                : episode != null ? episode.channel.getId()
                    : 0;
    }

    @Override
    public int getProgress() {
        // Checks the recording first, unlike getItem. Recording and EPG entry treat watched_secs
        // as a point between start and end. A vod uses its length: len 7200000 and watched_secs
        // 1800 give 100/7200000*1800000 = 25. An episode takes watched_secs as an offset, so 900
        // into a 3600 slot gives 25. Anything else, series included, gives 100.
        return contractrecording!=null
                ?(int)  Math.ceil(100d/(contractrecording.epg_entity.end-contractrecording.epg_entity.start)*(watched_secs-contractrecording.epg_entity.start))
                : vod != null ? (int) Math.ceil((100d / vod.getLength()) * watched_secs*1000)
                : epgentity != null ? (int)Math.ceil(100d/(epgentity.end-epgentity.start)*(watched_secs-epgentity.start)) 
                : episode != null ? (int)Math.ceil(100d/(episode.epg_entity.end-episode.epg_entity.start) * watched_secs) 
                : 100;
    }

    @Override
    public String getAlternativeCoverUrl() {
        return getItem()==null?null:getItem().getAlternativeCoverUrl();
    }

    @Override
    public boolean isLogo() {
        return getItem()==null?false:getItem().isLogo();
    }

    public GETEpisode getEpisode() {
        return episode;
    }

    public GETTvSerie getSeries() {
        return series;
    }

    /**
     * EPG programme extended with its channel so that it can stand alone as a logo tile. The cover
     * and the age limit come from channel, which must be set.
     */
    public static class EpgEntity extends GETEpg implements Parcelable, CoverAdapter.Cover {

        @Expose
        public GETChannel channel;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parent fields go first, then channel, and the Parcel constructor reads them back in
            // this same order.
            super.writeToParcel(dest, flags);
            dest.writeParcelable(channel, 0);
        }

        public EpgEntity() {
            
        }
        
        private EpgEntity(Parcel in) {
            super(in);
            channel = in.readParcelable(GETChannel.class.getClassLoader());
        }

        public static final Parcelable.Creator<EpgEntity> CREATOR = new Parcelable.Creator<EpgEntity>() {
            public EpgEntity createFromParcel(Parcel in) {
                return new EpgEntity(in);
            }

            public EpgEntity[] newArray(int size) {
                return new EpgEntity[size];
            }
        };

        @Override
        public String getCoverUrl() {
            return String.format("http://media.tvservice.example//imagefactory/channel_logo/epg/%s",
                    channel.epg_logo);
        }

        @Override
        public int getId() {
            return id;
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
            return false;
        }

        @Override
        public boolean isLogo() {
            return true;
        }

        @Override
        public int getProgress() {
            return 100;
        }

        @Override
        public String getAlternativeCoverUrl() {
            return !TextUtils.isEmpty(cover)
                    ? String.format("http://media.tvservice.example//imagefactory/epg-cover/epg-list/%s",
                            cover) : null;
        }
    }
}
