/*
 * ListView adapter over its own copy of a category list. Each row's lock mark follows the
 * category's locked field, which setLocked writes directly on the item before redrawing. Nothing
 * is read from or saved to the data manager here.
 */
package com.britetro.dhiptvvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotec.intro.independent.R;

import java.util.ArrayList;
import java.util.List;

import model.CategoryItem;

/** A category list: each row shows the category's name and, when it is locked, the lock mark. */
public class LiveCatAdapter extends BaseAdapter {
    private final Context context;
    private final List<CategoryItem> categories = new ArrayList<>();

    public LiveCatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CategoryItem getCategory(int position) {
        // No bounds check, unlike LiveAdapter.getChannel, so a position outside the list throws
        // IndexOutOfBoundsException.
        return categories.get(position);
    }

    public void setCategories(List<CategoryItem> list) {
        categories.clear();
        categories.addAll(list);
        notifyDataSetChanged();
    }

    public void setLocked(CategoryItem category, boolean locked) {
        // Changes the caller's object itself, so any other holder of this CategoryItem sees the
        // new value. The change is not persisted.
        category.locked = locked;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one. Otherwise it inflates without attaching to
        // parent, because the ListView attaches the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_live_category, parent, false);
        CategoryItem category = categories.get(position);
        ((TextView) row.findViewById(R.id.category_name)).setText(category.getName());
        row.findViewById(R.id.lock_mark).setVisibility(category.isLocked() ? View.VISIBLE : View.GONE);
        return row;
    }
}
