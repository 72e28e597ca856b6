/*
 * A Gson model of one programme. Every value stays as the panel's string, so callers decode the
 * title and parse the timestamps themselves.
 */
package e6;

import com.google.gson.annotations.SerializedName;

/** One EPG entry. The title is Base64-encoded; the timestamps are epoch seconds. */
public class PlaylistItem {

    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("title")
    public String title;
    @SerializedName("start_timestamp")
    public String startTimestamp;
    @SerializedName("stop_timestamp")
    public String stopTimestamp;

    public String getTitle() {
        return title;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getStopTimestamp() {
        return stopTimestamp;
    }
}
