/*
 * Lets a ListView or GridView adapter reuse cell views. getViewHolder returns the holder stored in
 * the tag of the recycled view, or inflates layoutId into a new view that carries a new holder.
 * Callers then fill the children through getView and return getConvertView().
 */
package com.app.baseframe.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holder for ListView and GridView cells: the cell view carries its holder as tag, and each child
 * view is found once.
 */
public class GridViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private GridViewHolder(Context context, int layoutId) {
        // Inflated without a parent, so the layout params on the layout's root are not applied.
        convertView = LayoutInflater.from(context).inflate(layoutId, null);
        convertView.setTag(this);
    }

    public static GridViewHolder getViewHolder(View convertView, Context context, int layoutId) {
        // A recycled view whose tag is not a holder is not reused; a fresh view is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof GridViewHolder)) {
            return new GridViewHolder(context, layoutId);
        }
        return (GridViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
