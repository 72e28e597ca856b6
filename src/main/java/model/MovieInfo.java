/*
 * A Gson model of the series details answer: the info object becomes detail, and each entry of
 * seasons becomes a SeriesInfo.
 */
package model;

import com.google.gson.annotations.SerializedName;

import e6.SeriesInfo;

import java.util.List;

/** A series with its details and its seasons. */
public class MovieInfo {

    @SerializedName("info")
    public SeriesDetail detail;
    @SerializedName("seasons")
    public List<SeriesInfo> seasons;

    public SeriesDetail getDetail() {
        return detail;
    }
}
