/*
 * A Gson model of a series' info object. Every value stays the string that was sent, so year,
 * duration and rating need parsing before any arithmetic.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The details shown on the series screen. The rating is out of 10. */
public class SeriesDetail {

    /**
     * The JSON name key maps to title.
     */
    @SerializedName("name")
    public String title;
    @SerializedName("year")
    public String year;
    @SerializedName("genre")
    public String genre;
    @SerializedName("duration")
    public String duration;
    @SerializedName("cover")
    public String cover;
    @SerializedName("director")
    public String director;
    @SerializedName("rating")
    public String rating;
    /**
     * A list, so a series can carry several backdrop images; it is null when the key is absent.
     */
    @SerializedName("backdrop_path")
    public List<String> backdropPaths;

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getDuration() {
        return duration;
    }

    public String getCover() {
        return cover;
    }

    public String getDirector() {
        return director;
    }

    public String getRating() {
        return rating;
    }

    public List<String> getBackdropPaths() {
        return backdropPaths;
    }
}
