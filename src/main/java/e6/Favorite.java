/*
 * Gson maps the stream_id and type keys of a panel answer onto these fields.
 */
package e6;

import com.google.gson.annotations.SerializedName;

/** A stream in the panel's TV guide list, with its type. */
public class Favorite {

    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("type")
    public String type;
}
