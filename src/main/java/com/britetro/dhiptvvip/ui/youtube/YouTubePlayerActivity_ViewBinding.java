/*
 * Connects YouTubePlayerActivity to its layout for ButterKnife: the constructor finds the required
 * player view by id and stores it in the activity's field, and unbind clears that field again.
 */
package com.britetro.dhiptvvip.ui.youtube;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.quanotec.intro.independent.R;

public class YouTubePlayerActivity_ViewBinding implements Unbinder {
    private YouTubePlayerActivity target;

    public YouTubePlayerActivity_ViewBinding(YouTubePlayerActivity target, View source) {
        this.target = target;

        target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
    }

    @Override
    public void unbind() {
        YouTubePlayerActivity target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.youTubePlayerView = null;
    }
}
