/*
 * Base for the player's list adapters. getView reuses a recycled row or inflates the single
 * layout, has the subclass bind the item into it, and routes a tap to the subclass's onItemClick.
 * Each item's id is its position.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The common part of the player's list adapters: one item layout, a tap on an item. */
abstract class ItemAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    /**
     * Starts empty, so getCount is 0 before data is set; subclasses may replace the whole list.
     */
    protected List<T> mItems = new ArrayList<>();
    private final int mLayout;

    ItemAdapter(Context context, int layout) {
        mContext = context;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever state it had, so bind must set every property it ever
        // changes.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        T item = mItems.get(position);
        bind(view, item, position);
        // The listener is replaced on every bind, so a recycled row reports the item it now shows.
        view.setOnClickListener(v -> onItemClick(item, position));
        return view;
    }

    abstract void bind(View view, T item, int position);

    abstract void onItemClick(T item, int position);
}
