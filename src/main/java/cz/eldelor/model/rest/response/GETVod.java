/*
 * Video-on-demand title from JSON, used as a cover tile, a carousel item and a sortable element,
 * and carrying purchase and watch state. equals, hashCode and compareTo use the id alone. Purchase
 * and position can be changed after parsing through setBought and setWatched_secs, as
 * GETWatching.getVod does. The object is Parcelable, and its write order and read order must stay
 * in step field by field.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import cz.eldelor.App;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.util.StringUtils;

public class GETVod implements Parcelable, CoverAdapter.Cover, BaseCarouselFragment.CarouselItem,
        Comparable<GETVod> {

    @Expose
    int id;

    @Expose
    String title;

    @Expose
    String cover;

    @Expose
    String desc;
    
    @Expose
    String source;

    @Expose
    int year;

    @Expose
    String[] genres;

    /**
     * GETWatching.getProgress divides by this length against watched_secs times 1000, so it is
     * treated as milliseconds there.
     */
    @Expose
    long len;

    @Expose
    boolean recomended;

    @Expose
    int rating_perc;

    @Expose
    int agerestriction;

    @Expose
    boolean owning_bought;

    @Expose
    boolean owning_offer;

    @Expose
    String price;

    /**
     * Boxed so that a missing position stays null rather than becoming 0.
     */
    @Expose
    Long watched_secs;

    @Expose
    boolean can_buy;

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
        // List-size cover. getDetailCoverUrl uses the same cover value with the detail-perspective
        // size.
        return String.format("http://media.tvservice.example//imagefactory/vod/vod-566x800-rounded/%s",
                cover);
    }

    public int getAgeRestriction() {
        return agerestriction;
    }

    public boolean isFavorite() {
        return false;
    }

    public String getSticker() {
        return null;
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

    public String getDesc() {
        return desc;
    }

    public String getSource() {
        return source;
    }

    public int getYear() {
        return year;
    }

    public int getRatingPerc() {
        return rating_perc;
    }

    public String getGenres() {
        // Joins genre names with a slash between them, so Drama and Comedy become "Drama /
        // Comedy". A null array gives an empty string.
        return genres == null? "": StringUtils.join(genres, " / ");
    }

    public boolean isBought() {
        return owning_bought;
    }
    
    public void setBought(boolean bought){
    	owning_bought = bought;
    }

    public boolean isOffer() {
        return owning_offer;
    }

    public String getPrice() {
        return price;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        {
            // Sixteen values go out in this order, and the private constructor reads them back in
            // the same order. Booleans travel as one byte each and genres as a string array.
            // watched_secs goes through writeValue so that null is kept.
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeString(desc);
            dest.writeString(source);
            dest.writeInt(year);
            dest.writeStringArray(genres);
            dest.writeLong(len);
            dest.writeByte((byte) (recomended ? 1 : 0));
            dest.writeInt(rating_perc);
            dest.writeInt(agerestriction);
            dest.writeByte((byte) (owning_bought ? 1 : 0));
            dest.writeByte((byte) (owning_offer ? 1 : 0));
            dest.writeString(price);
            dest.writeValue(watched_secs);
            dest.writeByte((byte)(can_buy?1:0));
        }
    }

    public long getLength() {
        return len;
    }

    public GETVod() {
    }

    private GETVod(Parcel in) {
        {
            id = in.readInt();
            title = in.readString();
            cover = in.readString();
            desc = in.readString();
            source = in.readString();
            year = in.readInt();
            genres = in.createStringArray();
            len = in.readLong();
            recomended = in.readByte() != 0;
            rating_perc = in.readInt();
            agerestriction = in.readInt();
            owning_bought = in.readByte() != 0;
            owning_offer = in.readByte() != 0;
            price = in.readString();
            watched_secs = (Long) in.readValue(Long.class.getClassLoader());
            can_buy = in.readByte()!=0;
        }
    }

    public static final Parcelable.Creator<GETVod> CREATOR = new Parcelable.Creator<GETVod>() {
        public GETVod createFromParcel(Parcel in) {
            return new GETVod(in);
        }

        public GETVod[] newArray(int size) {
            return new GETVod[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GETVod getVod = (GETVod) o;

        // Only id is compared, in line with hashCode returning id.
        return id == getVod.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean isAgeRestricted() {
        // Asks App whether this title's agerestriction is allowed and negates the answer, so true
        // means the tile is restricted.
        return !App.getInstance().isAgeRestrictionAllowed(getAgeRestriction());
    }

    @Override
    public String getLine1() {
        return title;
    }

    @Override
    public String getLine2() {
        // The year is shown as text, so 2014 becomes "2014" and an unset year shows as "0".
        return "" + year;
    }

    @Override
    public int compareTo(GETVod another) {
        // Sorts by id in ascending order and gives 0 only for equal ids, which agrees with equals.
        return id == another.id ? 0 
                : id < another.id ? -1 : 1;
    }

    public Long getWatched_secs() {
        return watched_secs;
    }

    public void setWatched_secs(Long secs) {
        watched_secs = secs;
    }
    
    public boolean isBuyPossible(){
        return can_buy;
    }

    @Expose
    String movie_format_image;
    @Expose
    String vodprovider_image;

    public String getDetailCoverUrl() {
        return String.format("http://media.tvservice.example//imagefactory/vod/detail-perspective/%s",
                cover);
    }

    public String getVodProviderImage() {
        return vodprovider_image; 
    }

    public String getMovieFormatImage() {
        return movie_format_image; 
    }
}
