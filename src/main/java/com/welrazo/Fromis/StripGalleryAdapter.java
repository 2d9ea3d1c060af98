/*
 * RecyclerView adapter for a strip of items that tracks one selected ImageItem through its select
 * flag. The constructor marks the item at the starting index. select moves the mark and notifies
 * both the old and the new positions. Holders wrap the squareLayout view of each inflated row, and
 * binding sets nothing.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StripGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<ImageItem> items;
    Context context;

    /**
     * The item whose select flag this adapter last set to true.
     */
    ImageItem selected;

    public StripGalleryAdapter(List<ImageItem> items, Context context, StripCallback callback, int index) {
        this.items = items;
        this.context = context;

        // index must be within items or get throws IndexOutOfBoundsException.
        selected = items.get(index);
        selected.select = true;
    }

    public interface StripCallback {

    }

    public class StripHolder extends RecyclerView.ViewHolder {

        public StripHolder(View itemview) {
            super(itemview);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //  불러오기
        View v = LayoutInflater.from(context).inflate(R.layout.custom_row_gallery_strip_item, parent, false);
        SquareLayout squareLayout = v.findViewById(R.id.squareLayout);

        // The holder wraps the inner squareLayout, not the inflated root view.
        return new StripHolder(squareLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // nothing is bound to the strip items
    }

    /**
     * The old item is cleared and redrawn before the new one is marked; choosing the same position
     * clears it and sets it again, so it stays selected.
     */
    public void select(int position) {
        selected.select = false;
        notifyItemChanged(items.indexOf(selected));

        items.get(position).select = true;
        notifyItemChanged(position);
        selected = items.get(position);
    }

    public void clearSelection() {
        // Clears the flag without notifying, so visible rows only change when next bound; selected
        // still points at the item, so a later select clears it again.
        selected.select = false;
    }
}
