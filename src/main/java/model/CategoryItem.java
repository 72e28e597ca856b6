/*
 * A Gson model of a category. order is boxed, so a missing key leaves it null rather than zero;
 * locked is false when absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * A live, movie or series category. CategoryOrder reads the public id and order fields; an id
 * below zero (such as "-1" for all channels) is pinned first.
 */
public class CategoryItem {

    @SerializedName("category_id")
    public String id;
    @SerializedName("category_name")
    public String name;
    @SerializedName("order")
    public Integer order;
    @SerializedName("locked")
    public boolean locked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }
}
