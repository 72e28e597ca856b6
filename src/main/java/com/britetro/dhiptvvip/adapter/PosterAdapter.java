/*
 * Generic RecyclerView adapter for poster grids, so one adapter serves any item type. A Poster
 * supplies each item's name and image URL, and an OnOpen callback receives the tapped item. Images
 * go through ImageBindingAdapter.loadImage, which clears the view when the URL is null.
 */
package com.britetro.dhiptvvip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.update.ImageBindingAdapter;

import com.quanotec.intro.independent.R;

import java.util.ArrayList;
import java.util.List;

/** The poster grid of the movies, series and TV archive screens: each item's image and name. */
public class PosterAdapter<T> extends RecyclerView.Adapter<PosterAdapter.Holder> {
    /** How an item shows in the grid. */
    public interface Poster<T> {
        String name(T item);

        String image(T item);
    }

    /** Called with the item that the user picks. */
    public interface OnOpen<T> {
        void open(T item);
    }

    private final Poster<T> poster;
    private final OnOpen<T> listener;
    private List<T> items = new ArrayList<>();

    public PosterAdapter(Poster<T> poster, OnOpen<T> listener) {
        this.poster = poster;
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        // Holds the caller's list rather than a copy, and redraws every item on each call.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_poster, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(poster.name(item));
        // A null image clears the recycled view, so the previous poster does not stay on screen.
        ImageBindingAdapter.loadImage(holder.image, poster.image(item));
        // The lambda captures this item, so a recycled holder gets a new listener on every bind
        // and never opens the item it showed before.
        holder.itemView.setOnClickListener(view -> listener.open(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two views once per holder instead of on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.poster_image);
            name = view.findViewById(R.id.poster_name);
        }
    }
}
