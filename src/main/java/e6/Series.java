/*
 * A Gson model of a series; the list screen shows name as the label and cover as the poster.
 */
package e6;

import com.google.gson.annotations.SerializedName;

/** A series in the panel's series list of a category. */
public class Series {

    @SerializedName("series_id")
    public String seriesId;
    @SerializedName("name")
    public String name;
    @SerializedName("cover")
    public String cover;
    @SerializedName("category_id")
    public String categoryId;

    public String getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
