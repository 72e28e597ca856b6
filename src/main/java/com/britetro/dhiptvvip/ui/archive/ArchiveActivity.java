/*
 * Lists channels through the shared PlayerModel and, on a tap, starts a player on that channel's
 * archive URL. createViewModel stores the view model in a field that onCreate then uses, so it
 * must have run by the time super.onCreate returns. The chosen player gets the link and the name
 * as intent extras.
 */
package com.britetro.dhiptvvip.ui.archive;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.RecyclerBindingBase;

import base.BaseActivity;

import com.britetro.dhiptvvip.ui.vod_vlc.VodVlcActivity;
import com.quanotec.fixes.ModernDispatch;
import com.quanotec.intro.independent.R;

import model.Channel;
import player.PlayerModel;

/** The live channels that keep an archive; one plays its last hour in the archive's player. */
public class ArchiveActivity extends BaseActivity<RecyclerBindingBase, PlayerModel> {
    PlayerModel viewModel;
    RecyclerBindingBase binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        // Only the recycler and the tap handler are passed; there is no category list, search view
        // or other callback.
        viewModel.attach(this, null, binding.recyclerView, null, this::play);
        viewModel.loadItems("-1");
    }

    private void play(Channel channel) {
        // Setting 1 for the archive player starts the class that ModernDispatch.target() returns;
        // any other value falls back to VodVlcActivity.
        Intent intent = new Intent(this, viewModel.getDataManager().getPlayerTvArchive() == 1
                ? ModernDispatch.target() : VodVlcActivity.class);
        intent.putExtra("stream_link", viewModel.archiveUrl(channel));
        intent.putExtra("stream_name", channel.getName());
        startActivity(intent);
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_archive;
    }

    @Override
    public PlayerModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(PlayerModel.class);
        return viewModel;
    }
}
