/*
 * A Gson model wrapping the epg_listings array; the list is null when the answer lacks that key.
 */
package epg;

import com.google.gson.annotations.SerializedName;

import e6.PlaylistItem;

import java.util.List;

/** The panel's short EPG of one stream: the current programme first, then the next ones. */
public class EpgResponse {

    @SerializedName("epg_listings")
    public List<PlaylistItem> epgList;

    public List<PlaylistItem> getEpgList() {
        return epgList;
    }
}
