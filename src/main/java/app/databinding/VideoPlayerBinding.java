/*
 * Binds the video player layout, handing its root RelativeLayout, VLC video layout and progress
 * bar to ActivityComponent. The VideoModel variable is only stored; nothing observes it, and
 * executeBindings just clears dirtyFlags. So hasPendingBindings is true only between invalidateAll
 * and the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanotec.intro.independent.R;

import viewmodel.VideoModel;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoPlayerBinding extends ActivityComponent {
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.video_layout, 1 );
        viewIds.put(R.id.loading, 2 );
    }

    public VideoPlayerBinding( DataBindingComponent bindingComponent, View view) {
        // Three slots: the root at 0 and the viewIds entries at 1 and 2.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 3, null, viewIds));
    }

    private VideoPlayerBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 0 reserves no observed-field slots, matching onFieldChange always returning false.
        super(bindingComponent, view, 0, ( ProgressBar) objArr[2], (RelativeLayout) objArr[0],  (VLCVideoLayout) objArr[1]);
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public  boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected  boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public  boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the only one accepted; other ids return false.
        if (1 != variableId) {
            return false;
        }
        setVideoModel((VideoModel) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    public void setVideoModel( VideoModel videoModel) {
        // No dirty bit or rebind follows, since no view reads the model.
        this.videoModel = videoModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
