/*
 * Binds products into compact RecyclerView cells showing only an image, the discount price, and
 * the promote price struck through as a reference. Both prices are always shown, even when they
 * are equal. Row taps do nothing in itemViewClickListener, and the click-listener setter stores
 * the given listener in the inherited field.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 首页特价Adapter
 */
public class ItemHomeActionTejiaAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {


    public ItemHomeActionTejiaAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }
    @Override
    public void setRecycleViewCliclListener(BaseRecyclerViewAdapter.onRecycleViewCliclListener recycleViewCliclListener) {
        this.recycleViewCliclListener = recycleViewCliclListener;
    }
    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        ImageView img=holder.getView(R.id.home_tejiaPimg);
        PriceTextView price=holder.getView(R.id.home_tejiaPrice);
        PriceTextView oriPrice=holder.getView(R.id.home_tejiaOriPrice);
        ProductInfoBean.glideProductImage(mContext,data.getFirstProductImageName(),img);
        // The discount price is the current price, and the next line shows the promote price as
        // the crossed-out reference.
        price.setPriceText(data.getDiscountPrice());
        oriPrice.setPriceText(data.getPromoteprice());
        // setFlags replaces the whole paint flag set with strike-through alone.
        oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {

    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_homeactiontejia;
    }
}
