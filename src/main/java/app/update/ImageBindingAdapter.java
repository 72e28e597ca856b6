/*
 * Static helpers that put remote images into an ImageView through Glide and map a text rating onto
 * a five-star MaterialRatingBar. The private constructor stops the class from being instantiated.
 */
package app.update;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** Binding adapters that the layouts' image and rating expressions call. */
public final class ImageBindingAdapter {
    private ImageBindingAdapter() {
    }

    /** Loads the image at url into view; a null url clears it. */
    public static void loadImage(ImageView view, String url) {
        if (url == null) {
            // Clearing also cancels any earlier load into this view, so a recycled view does not
            // show an old image.
            Glide.with(view.getContext()).clear(view);
            return;
        }
        Glide.with(view.getContext()).load(url).into(view);
    }

    /** Shows a rating out of 10 on the bar's five stars; text that is no number shows 0. */
    public static void setRating(MaterialRatingBar ratingBar, String rating) {
        float stars;
        try {
            // "7.4" gives 3.7 stars. A null rating makes parseFloat throw NullPointerException and
            // falls to 0, like text such as "N/A".
            stars = Float.parseFloat(rating) / 2f;
        } catch (NumberFormatException | NullPointerException e) {
            stars = 0f;
        }
        ratingBar.setRating(stars);
    }
}
