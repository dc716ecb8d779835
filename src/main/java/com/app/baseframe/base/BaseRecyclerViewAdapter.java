/*
 * Binds a list of items to RecyclerView rows that all use one layout. onCreateViewHolder inflates
 * getLayoutResourseId() into a BaseRecyclerViewHolder. onBindViewHolder gives each item to
 * convert() and sets the row's click handler. The list is kept as the same object that was passed
 * in, so changes to it reach the screen only after a notify call.
 */
package com.app.baseframe.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter whose rows use getLayoutResourseId() and are filled by convert(). A row click goes
 * to itemViewClickListener and then to the listener set with setRecycleViewCliclListener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context mContext;
    /**
     * The caller's list itself, not a copy. It may be null, which getItemCount treats as empty, so
     * no row is ever bound.
     */
    private List<T> mDatas;
    protected onRecycleViewCliclListener recycleViewCliclListener;

    public BaseRecyclerViewAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mDatas = data;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutResourseId(), parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseRecyclerViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, because the position given at bind time goes
                // stale after items are inserted or removed. NO_POSITION means the row has no
                // current place in the adapter, so the click is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                T data = mDatas.get(pos);
                // The subclass hook always runs first; the outside listener, when one is set, runs
                // after it with the same item and position.
                itemViewClickListener(data, pos);
                if (recycleViewCliclListener != null) {
                    recycleViewCliclListener.onItemViewClick(data, pos);
                }
            }
        });
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    protected List<T> getmDatas() {
        return mDatas;
    }

    public void setRecycleViewCliclListener(onRecycleViewCliclListener recycleViewCliclListener) {
        this.recycleViewCliclListener = recycleViewCliclListener;
    }

    public abstract void convert(BaseRecyclerViewHolder holder, T data, int position);

    protected abstract int getLayoutResourseId();

    public abstract void itemViewClickListener(T data, int position);

    public interface onRecycleViewCliclListener {
        void onItemViewClick(Object data, int position);
    }
}
