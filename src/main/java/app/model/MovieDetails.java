/*
 * Gson fills the public fields from the JSON keys named in each @SerializedName. A key missing
 * from the payload leaves its field null. The getters only return fields, with no conversion.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The details shown on the movie screen. The rating is out of 10. */
public class MovieDetails {

    @SerializedName("name")
    public String name;
    @SerializedName("genre")
    public String genre;
    @SerializedName("director")
    public String director;
    @SerializedName("duration")
    public String duration;
    @SerializedName("releasedate")
    public String releaseDate;
    /**
     * Kept as text, so readers must parse it: a rating of "7.4" halved for a five-star bar gives
     * 3.7.
     */
    @SerializedName("rating")
    public String rating;
    @SerializedName("cover")
    public String cover;
    /**
     * Unlike the other fields this is a JSON array of strings, and it is null when the key is
     * absent.
     */
    @SerializedName("backdrop_path")
    public List<String> backdrops;
    /**
     * Has no getter; getCoverUrl returns cover, not this field.
     */
    @SerializedName("movie_image")
    public String imageUrl;
    /** The YouTube video id of the trailer. */
    @SerializedName("youtube_trailer")
    public String youtubeTrailer;

    public String getName() {
        return name;
    }

    public String getGenre() {
        return genre;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getRating() {
        return rating;
    }

    public String getCoverUrl() {
        return cover;
    }

    public List<String> getBackdrops() {
        return backdrops;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }
}
