/*
 * Holds the views of activity_vlc_vod in final fields that a subclass passes in once, and keeps
 * the VideoModel variable in a protected field for that subclass to manage.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.videolan.libvlc.util.VLCVideoLayout;

import viewmodel.VideoModel;

/** Binding base of activity_vlc_vod: the root, the VLC video surface and the loading bar. */
public abstract class ActivityComponent extends ViewDataBinding {
    public final ProgressBar loading;
    public final RelativeLayout rootLayout;
    public final VLCVideoLayout videoLayout;
    /**
     * This class has no setter, so only subclasses or code in this package assign it; it stays
     * null until then.
     */
    protected VideoModel videoModel;

    protected ActivityComponent(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ProgressBar loading, RelativeLayout rootLayout, VLCVideoLayout videoLayout) {
        super(bindingComponent, root, localFieldCount);
        this.loading = loading;
        this.rootLayout = rootLayout;
        this.videoLayout = videoLayout;
    }
}
