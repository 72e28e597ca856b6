/*
 * A Gson model; link is the stream address that the series screen hands to the player.
 */
package e6;

import com.google.gson.annotations.SerializedName;

/** One playable title: an episode of a season, or a movie saved as a favourite. */
public class Movie {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("link")
    public String link;
}
