/*
 * A Gson model of one stream. The boxed ids stay null when the panel omits them, while the int
 * flags default to 0.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * A live channel or a movie of the panel's stream lists. The stream URL holds {user} and {pass}
 * placeholders that the player fills with the account's credentials.
 */
public class Channel {

    @SerializedName("stream_id")
    public Integer streamId;
    @SerializedName("name")
    public String name;
    @SerializedName("stream_icon")
    public String streamIcon;
    /**
     * This is a number, while CategoryItem holds its id as a string, so comparing the two needs a
     * conversion.
     */
    @SerializedName("category_id")
    public Integer categoryId;
    @SerializedName("stream_url")
    public String streamUrl;
    /**
     * 1 when the channel keeps a TV archive; the archive screen lists only those channels.
     */
    @SerializedName("tv_archive")
    public int tvArchive;
    /** 1 when the panel has EPG entries for this channel. */
    @SerializedName("epg_available")
    public int epgAvailable;
    /** "live" or "movie". */
    @SerializedName("stream_type")
    public String streamType;
    /** When the stream was added, in epoch seconds. */
    @SerializedName("added")
    public String added;

    public Integer getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return streamIcon;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getTvArchive() {
        return tvArchive;
    }
}
