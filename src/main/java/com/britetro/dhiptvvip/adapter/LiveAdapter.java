/*
 * ListView adapter over its own copy of a channel list, plus two maps from stream id to 0 or 1 for
 * the favourite and lock marks. setChannels loads both marks once from the data manager, reached
 * through the application context. setFavorite and setLocked change only the in-memory mark and do
 * not write the flag to the data manager. getView reuses recycled rows, numbers channels by
 * position and loads each logo with Glide.
 */
package com.britetro.dhiptvvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;
import com.bumptech.glide.Glide;
import com.quanotec.intro.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.Channel;

/** The channel list: number, logo, name and the favourite and lock marks (type 1 flags). */
public class LiveAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A copy, so later changes to the caller's list do not show until setChannels runs again.
     */
    private final List<Channel> channels = new ArrayList<>();
    /**
     * Keyed by stream id, not position. Entries left from earlier lists are not cleared, and
     * lookups always go through the current channel's id.
     */
    private final Map<Integer, Integer> favorites = new HashMap<>();
    private final Map<Integer, Integer> locks = new HashMap<>();

    public LiveAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id does not follow its channel across setChannels
        // calls.
        return position;
    }

    /** The channel at position, or null when there is none. */
    public Channel getChannel(int position) {
        // The bounds check makes -1 or a stale position return null instead of throwing.
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    /** Shows these channels, each with its stored favourite and lock marks. */
    public void setChannels(List<Channel> list) {
        // The cast requires the application to be QuickPlayerApp.
        AppDataSource dataManager = ((QuickPlayerApp) context.getApplicationContext()).getDataManager();
        channels.clear();
        channels.addAll(list);
        for (Channel channel : list) {
            // Each id is checked as text with type 1, so stream 42 is looked up as "42".
            String id = channel.getStreamId().toString();
            // Boolean flags become 1 or 0 to fit the int maps that setFavorite and setLocked also
            // fill.
            favorites.put(channel.getStreamId(), dataManager.isFavorite(id, 1) ? 1 : 0);
            locks.put(channel.getStreamId(), dataManager.isLocked(id, 1) ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    public void setFavorite(Channel channel, int favorite) {
        favorites.put(channel.getStreamId(), favorite);
        notifyDataSetChanged();
    }

    public void setLocked(Channel channel, int locked) {
        locks.put(channel.getStreamId(), locked);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false);
        // %03d pads the 1-based position to three digits: row 0 shows 001 and row 122 shows 123,
        // and past 999 the number just grows wider.
        Channel channel = channels.get(position);
        ((TextView) row.findViewById(R.id.channel_number)).setText(String.format(Locale.ENGLISH, "%03d", position + 1));
        ((TextView) row.findViewById(R.id.channel_name)).setText(channel.getName());
        // The app logo shows while loading and when the icon fails. Loading into this view cancels
        // any earlier load into the same recycled row.
        Glide.with(context).load(channel.getIcon()).placeholder(R.drawable.app_logo).error(R.drawable.app_logo)
                .into((android.widget.ImageView) row.findViewById(R.id.channel_logo));
        // Only the value 1 shows a mark; 0 or a missing entry hides it.
        row.findViewById(R.id.favorite_mark).setVisibility(mark(favorites, channel) == 1 ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.lock_mark).setVisibility(mark(locks, channel) == 1 ? View.VISIBLE : View.GONE);
        return row;
    }

    private static int mark(Map<Integer, Integer> marks, Channel channel) {
        Integer value = marks.get(channel.getStreamId());
        return value == null ? 0 : value;
    }
}
