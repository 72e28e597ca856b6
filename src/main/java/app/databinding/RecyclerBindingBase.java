/*
 * Exposes the views of activity_archive as public final fields set once by a subclass: a
 * background image, a FrameLayout and a RecyclerView. A PlayerModel variable sits in a protected
 * field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import player.PlayerModel;

/** The views of activity_archive and the player model variable that RecyclerBinding binds. */
public abstract class RecyclerBindingBase extends ViewDataBinding {
    public final ImageView backgroundImage;
    public final FrameLayout frameLayout;
    public final RecyclerView recyclerView;
    /**
     * Named player and typed PlayerModel; it is null until a subclass assigns it, and this class
     * has no setter.
     */
    protected PlayerModel player;

    protected RecyclerBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ImageView backgroundImage, FrameLayout frameLayout, RecyclerView recyclerView) {
        // Must come first; after it the three fields are set from the arguments by position.
        super(bindingComponent, root, localFieldCount);
        this.backgroundImage = backgroundImage;
        this.frameLayout = frameLayout;
        this.recyclerView = recyclerView;
    }
}
