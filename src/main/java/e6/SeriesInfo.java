/*
 * A Gson model; the JSON season number lands in the field named id.
 */
package e6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One season of a series: its number and its episodes. */
public class SeriesInfo {

    @SerializedName("season")
    public int id;
    @SerializedName("episodes")
    public List<Movie> episodes;
}
