package e6;

import com.google.gson.annotations.SerializedName;

/**
 * One EPG entry. The title is Base64-encoded; start and end are date-time text, the timestamps
 * epoch seconds.
 */
public class PlaylistItem {

    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("title")
    public String title;
    @SerializedName("start")
    public String start;
    @SerializedName("end")
    public String end;
    @SerializedName("start_timestamp")
    public String startTimestamp;
    @SerializedName("stop_timestamp")
    public String stopTimestamp;

    public String getStreamId() {
        return streamId;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getStopTimestamp() {
        return stopTimestamp;
    }
}
