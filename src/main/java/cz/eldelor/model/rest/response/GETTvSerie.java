/*
 * Series entry from JSON that serves as a cover tile, a carousel item and a sortable element.
 * equals, hashCode and compareTo all use id alone, so two instances with the same id count as the
 * same series whatever their other fields hold. Most values the Cover interface asks for are
 * fixed: no age limit, never scheduled, never a logo, full progress and no alternative cover. It
 * travels as a Parcelable with a fixed write and read order.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import cz.eldelor.App;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.fragment.base.BaseCarouselFragment;

public class GETTvSerie implements Parcelable, CoverAdapter.Cover, BaseCarouselFragment.CarouselItem,
        Comparable<GETTvSerie> {

    @Expose
    int id;

    @Expose
    String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Expose
    String main_cover;

    @Expose
    long selected_episode_pk;

    public String getMain_cover() {
        return main_cover;
    }

    public void setMain_cover(String main_cover) {
        this.main_cover = main_cover;
    }

    public long getSelected_episode_pk() {
        return selected_episode_pk;
    }

    public void setSelected_episode_pk(long selected_episode_pk) {
        this.selected_episode_pk = selected_episode_pk;
    }

    @Expose
    String default_episode_cover;

    public String getDefault_episode_cover() {
        return default_episode_cover;
    }

    public void setDefault_episode_cover(String default_episode_cover) {
        this.default_episode_cover = default_episode_cover;
    }

    @Expose
    boolean favorite;

    @Expose
    String sticker;

    @Expose
    String desc;

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }
    
    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        // Builds the list-size series cover URL by putting main_cover into the path.
        return String.format("http://media.tvservice.example//imagefactory/series_cover/list/%s", main_cover);
    }

    public int getAgeRestriction() {
        return 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getSticker() {
        return sticker;
    }

    public boolean isScheduled() {
        return false;
    }

    public boolean isLogo() {
        return false;
    }

    @Override
    public int getProgress() {
        return 100;
    }

    @Override
    public String getAlternativeCoverUrl() {
        return null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        {
            // Seven fields go out in this order, and the private constructor reads them back in
            // the same order. favorite travels as one byte, 1 for true and 0 for false.
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(main_cover);
            dest.writeLong(selected_episode_pk);
            dest.writeString(default_episode_cover);
            dest.writeByte((byte) (favorite ? 1 : 0));
            dest.writeString(sticker);

        }
    }

    public GETTvSerie() {}

    private GETTvSerie(Parcel in) {
        {
            id = in.readInt();
            title = in.readString();
            main_cover = in.readString();
            selected_episode_pk = in.readLong();
            default_episode_cover = in.readString();
            favorite = in.readByte() != 0;
            sticker = in.readString();
        }
    }

    public static final Parcelable.Creator<GETTvSerie> CREATOR = new Parcelable.Creator<GETTvSerie>() {
        public GETTvSerie createFromParcel(Parcel in) {
            return new GETTvSerie(in);
        }

        public GETTvSerie[] newArray(int size) {
            return new GETTvSerie[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GETTvSerie getTvSerie = (GETTvSerie) o;

        // Only id is compared, which matches hashCode returning id itself.
        return id == getTvSerie.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean isAgeRestricted() {
        // getAgeRestriction is always 0 here, so the result depends only on how App judges a limit
        // of 0.
        return !App.getInstance().isAgeRestrictionAllowed(getAgeRestriction());
    }

    @Override
    public String getLine1() {
        return title;
    }

    @Override
    public String getLine2() {
        // The second carousel line stays empty for series.
        return "";
    }

    @Override
    public int compareTo(GETTvSerie another) {
        // Three-way comparison of ids that sorts in ascending order. It returns 0 exactly when
        // equals is true; ids 3 and 7 give -1.
        return id == another.id ? 0 
                : id < another.id ? -1 : 1;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
