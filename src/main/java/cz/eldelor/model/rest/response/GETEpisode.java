/*
 * Holds one series episode from the REST response, with its channel, guide entry, numbering and
 * watch state, and adapts it to the cover adapter's item contract. Identity, hashing and ordering
 * all rest on id alone. When no title is set, display helpers build titles and subtitles from the
 * numbering fields. getRecording turns the episode into a GETRecording using the channel and guide
 * entry. The channel and guide entry are parcelled as nested Parcelables, so the order must stay
 * matched between writeToParcel and the protected constructor.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import cz.eldelor.adapter.CoverAdapter;

public class GETEpisode implements Parcelable, CoverAdapter.Cover, Comparable<GETEpisode> {
    @Expose
    int id;
    @Expose
    String title;
    @Expose
    GETChannel channel;
    @Expose
    long season_no;
    @Expose
    long episode_no;
    @Expose
    String episode_no_aired;
    @Expose
    GETEpg epg_entity;
    @Expose
    String series_title;
    @Expose
    String cover;
    @Expose
    long watched_secs;
    @Expose
    boolean watched_finished;
    @Expose
    boolean playable;
    @Expose
    String not_playable_reason;
    @Expose
    boolean ingested;
    @Expose
    int series_pk;
    @Expose
    String series_main_cover;

    public GETEpisode() {

    }

    protected GETEpisode(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // readParcelable uses GETChannel's class loader to rebuild the nested channel; a null
        // written by writeParcelable reads back as null.
        channel = in.readParcelable(GETChannel.class.getClassLoader());
        season_no = in.readLong();
        episode_no = in.readLong();
        episode_no_aired = in.readString();
        epg_entity = in.readParcelable(GETEpg.class.getClassLoader());
        series_title = in.readString();
        cover = in.readString();
        watched_secs = in.readLong();
        watched_finished = in.readByte() != 0;
        playable = in.readByte() != 0;
        not_playable_reason = in.readString();
        ingested = in.readByte() != 0;
        series_pk = in.readInt();
        series_main_cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Nested objects are written with flags 0; the position of each write must match the read
        // order in the constructor.
        dest.writeParcelable(channel, 0);
        dest.writeLong(season_no);
        dest.writeLong(episode_no);
        dest.writeString(episode_no_aired);
        dest.writeParcelable(epg_entity, 0);
        dest.writeString(series_title);
        dest.writeString(cover);
        dest.writeLong(watched_secs);
        dest.writeByte((byte) (watched_finished ? 1 : 0));
        dest.writeByte((byte) (playable ? 1 : 0));
        dest.writeString(not_playable_reason);
        dest.writeByte((byte) (ingested ? 1 : 0));
        dest.writeInt(series_pk);
        dest.writeString(series_main_cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GETEpisode> CREATOR = new Creator<GETEpisode>() {
        @Override
        public GETEpisode createFromParcel(Parcel in) {
            return new GETEpisode(in);
        }

        @Override
        public GETEpisode[] newArray(int size) {
            return new GETEpisode[size];
        }
    };

    /**
     * Equality uses id only, so two episodes with different titles or progress but the same id are
     * equal; hashCode and compareTo agree with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GETEpisode episode = (GETEpisode) o;

        return id == episode.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(GETEpisode another) {
        return id == another.id ? 0 : id < another.id ? -1 : 1;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Changing id changes hashCode and equality, so an episode must not be re-keyed while held in
     * a hash-based collection.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return getEpisodeTitle();
    }

    @Override
    public String getCoverUrl() {
    	// Uses one path for the series main cover when it is set; otherwise it inserts cover into
    	// an episode-list path.
    	return series_main_cover != null ? String.format("http://media.provider.example//imagefactory/series_cover/list/%s", series_main_cover) : String.format("http://media.provider.example//imagefactory/series_ep_cover/eplist/%s", cover);
    }

    /**
     * Fixed answers for the cover contract: no age limit, and no favourite, sticker, schedule,
     * logo, progress or alternative cover.
     */
    @Override
    public int getAgeRestriction() {
        return 0;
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
        return false;
    }

    @Override
    public int getProgress() {
        return 0;
    }

	@Override
	public String getAlternativeCoverUrl() {
		return null;
	}

	public void setTitle(String title) {
        this.title = title;
    }

    public long getSeason_no() {
        return season_no;
    }

    public void setSeason_no(long season_no) {
        this.season_no = season_no;
    }

    public long getEpisode_no() {
        return episode_no;
    }

    public void setEpisode_no(long episode_no) {
        this.episode_no = episode_no;
    }

    public String getEpisode_no_aired() {
        return episode_no_aired;
    }

    public void setEpisode_no_aired(String episode_no_aired) {
        this.episode_no_aired = episode_no_aired;
    }

    public String getSeries_title() {
        return series_title;
    }

    public void setSeries_title(String series_title) {
        this.series_title = series_title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getWatched_secs() {
        return watched_secs;
    }

    public void setWatched_secs(long watched_secs) {
        this.watched_secs = watched_secs;
    }

    public boolean isWatched_finished() {
        return watched_finished;
    }

    public void setWatched_finished(boolean watched_finished) {
        this.watched_finished = watched_finished;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public String getNot_playable_reason() {
        return not_playable_reason;
    }

    public void setNot_playable_reason(String not_playable_reason) {
        this.not_playable_reason = not_playable_reason;
    }

    public boolean isIngested() {
        return ingested;
    }

    public void setIngested(boolean ingested) {
        this.ingested = ingested;
    }

    public GETChannel getChannel() {
        return channel;
    }

    public void setChannel(GETChannel channel) {
        this.channel = channel;
    }

    public GETEpg getEpg_entity() {
        return epg_entity;
    }

    public void setEpg_entity(GETEpg epg_entity) {
        this.epg_entity = epg_entity;
    }

    /**
     * Returns title when set. Otherwise it joins series_title, then the season with a slash when
     * season_no is non-zero, then episode_no_aired or else episode_no. For series "Show", season
     * 2, no aired label and episode 5 the result is "Show 2 / 5"; with season 0 it is "Show 5".
     */
    public String getEpisodeTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        String result = series_title + " ";
        if (season_no != 0) {
            result += season_no + " / ";
        }

        if (!TextUtils.isEmpty(episode_no_aired)) {
            result += episode_no_aired;
        } else {
            result += episode_no;
        }

        return result;
    }

    /**
     * Empty when no title is set, since otherwise getEpisodeTitle would return the built series
     * text; with a title it returns that title.
     */
    public String getFormattedListTitle() {
        return !TextUtils.isEmpty(title) ? getEpisodeTitle() : "";
    }

    /**
     * Builds season and episode text with fixed labels. The season part appears only when
     * season_no is non-zero, and episode_no_aired replaces the numbered episode label when not
     * empty.
     */
    public String getFormattedListSubtitle() {
        return (season_no != 0 ? (season_no + ". \u0159ada / ") : "") + (!TextUtils.isEmpty(episode_no_aired) ? episode_no_aired : episode_no + ". d\u00edl");
    }

    /**
     * Needs both epg_entity and channel to be non-null. The recording's watched_secs becomes an
     * absolute position by adding the guide entry's start: 120 watched plus start 1000 gives 1120.
     */
    public GETRecording getRecording() {
        GETRecording recording = new GETRecording();
        recording.epg_entity = getEpg_entity();
        recording.channel = getChannel();
        recording.watched_secs = getWatched_secs() + getEpg_entity().start;
        recording.setChannelName(getChannel().name);
        recording.setChannelLogo(getChannel().epg_logo);
        return recording;
    }

    public int getSeries_pk() {
        return series_pk;
    }

    public String getSeries_main_cover() {
        return series_main_cover;
    }
}
