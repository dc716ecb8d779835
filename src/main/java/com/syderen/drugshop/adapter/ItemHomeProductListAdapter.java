/*
 * Binds products into RecyclerView list rows with the name, production area, norms and discount
 * price. When the cost price is non-zero and differs from the promote price, a struck cost price
 * also appears, with an icon for the direction of the difference. Add-to-cart taps and row taps go
 * to one optional listener, which receives only the product.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 首页商品列表Adapter
 */

public class ItemHomeProductListAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {

    /**
     * May stay null; both callbacks are then skipped.
     */
    private ItemProductClickListener itemProductClickListener;

    public ItemHomeProductListAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }

    public void setItemProductClickListener(ItemProductClickListener itemProductClickListener) {
        this.itemProductClickListener = itemProductClickListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final ProductInfoBean data, int position) {
        TextView pListName=holder.getView(R.id.pList_name);
        TextView pListArea=holder.getView(R.id.pList_area);
        TextView pListPackage=holder.getView(R.id.pList_package);
        TextView pListNorm=holder.getView(R.id.pList_norm);
        PriceTextView pListPrice=holder.getView(R.id.pList_price);
        ImageView pListPriceIcon=holder.getView(R.id.pList_priceIcon);
        PriceTextView pListCostPrice=holder.getView(R.id.pList_costPrice);
        ImageView pListAddCart=holder.getView(R.id.pList_addCart);
        pListName.setText(data.getName());
        pListArea.setText(data.getProductionarea());
        pListPackage.setText(data.getNorms());
        pListNorm.setText(data.getNorms());
        pListPrice.setPriceText(data.getDiscountPrice());
        // Zero or equal to the promote price hides both the icon and the cost price. For example,
        // a cost of 12.0 against a promote price of 10.0 shows simpricedown and a struck 12.0,
        // while a cost of 8.0 shows simpriceup.
        if (data.getCostprice()==0||data.getCostprice()==data.getPromoteprice()){
            pListPriceIcon.setVisibility(View.GONE);
            pListCostPrice.setVisibility(View.GONE);
        }else {
            if (data.getCostprice()>data.getPromoteprice()){
                pListPriceIcon.setImageResource(R.drawable.simpricedown);
            }else {
                pListPriceIcon.setImageResource(R.drawable.simpriceup);
            }
            pListCostPrice.setPriceText(data.getCostprice());
            // ORs the strike-through flag into the existing flags so that the others are kept.
            pListCostPrice.getPaint().setFlags(pListCostPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Both are shown again here because the other branch may have hidden them on a
            // recycled row.
            pListPriceIcon.setVisibility(View.VISIBLE);
            pListCostPrice.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each bind and captures the current product, so a recycled row
        // reports the item it now shows.
        pListAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemProductClickListener!=null){
                    itemProductClickListener.OnAddcart(data);
                }
            }
        });
    }

    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {
        // Row taps pass only the product; the position is not forwarded.
        if (itemProductClickListener!=null){
            itemProductClickListener.OnItemClick(data);
        }
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_homeproductlist;
    }

    /**
     * Both callbacks receive the product alone, with no position.
     */
    public interface ItemProductClickListener{
        void OnAddcart(ProductInfoBean product);
        void OnItemClick(ProductInfoBean product);
    }
}
