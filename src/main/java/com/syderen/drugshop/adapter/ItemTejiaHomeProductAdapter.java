/*
 * Binds special-price products for a home list, setting each row's combined name and discount
 * price.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemTejiaHomeProductAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {

    public ItemTejiaHomeProductAdapter(Context context, List<ProductInfoBean> objects) {
        super(context, objects);
    }


    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_tejiaproduct;
    }

    @Override
    public void convert(BaseRecyclerViewHolder hodler, ProductInfoBean data, int position) {
        ImageView proPic = hodler.getView(R.id.hometejia_ProImg);
        TextView proName = hodler.getView(R.id.hometejia_ProName);
        PriceTextView proPrice = hodler.getView(R.id.hometejia_ProPrice);
        proName.setText(data.getSyntheticalName(mContext));
        // The price shown is the product's discount price.
        proPrice.setPriceText(data.getDiscountPrice());
    }

    /**
     * Row clicks do nothing in this adapter.
     */
    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {

    }
}
