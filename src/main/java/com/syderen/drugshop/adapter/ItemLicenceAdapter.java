/*
 * Shows a list of images in RecyclerView rows, each with a delete button. Each item is an
 * ImageView whose drawable is set on the row's own image view. Delete taps report the bound
 * position and row taps report the source ImageView, both through an optional listener, which is
 * responsible for removing the item and refreshing the list.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 证件列表adapter
 */
public class ItemLicenceAdapter extends BaseRecyclerViewAdapter<ImageView>{
    /**
     * Null until set; taps are ignored while it is null.
     */
    private ItemLicenceListener itemLicenceListener;

    public ItemLicenceAdapter(Context context, List<ImageView> data) {
        super(context, data);
    }

    public ItemLicenceListener getItemLicenceListener() {
        return itemLicenceListener;
    }

    public void setItemLicenceListener(ItemLicenceListener itemLicenceListener) {
        this.itemLicenceListener = itemLicenceListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ImageView data, final int position) {
        ImageView licenceImg=holder.getView(R.id.licenceImg);
        ImageView delBt=holder.getView(R.id.delphone);
        // The row shows the source view's drawable; the source ImageView itself is never added to
        // the layout.
        licenceImg.setImageDrawable(data.getDrawable());
        delBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemLicenceListener!=null){
                    // The position is the one captured when the row was bound, so rows must be
                    // rebound after a removal for later taps to report current indices.
                    itemLicenceListener.onClickDelete(position);
                }
            }
        });
    }

    @Override
    public void itemViewClickListener(ImageView data, int position) {
        if (itemLicenceListener!=null){
            // Passes the source ImageView, not its position.
            itemLicenceListener.onClickItemView(data);
        }
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_licence_layout;
    }

    public interface ItemLicenceListener{
        void onClickItemView(ImageView licence);
        void onClickDelete(int position);
    }
}
