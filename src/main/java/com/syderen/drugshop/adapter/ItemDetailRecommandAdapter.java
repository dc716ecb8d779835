/*
 * Binds recommended products into RecyclerView rows with an image, the name and the discount
 * price. A struck-through original price appears only when it is above that price. At most one
 * activity label appears, chosen by the product's activity type. Every bind first hides both
 * labels and then reveals at most one, and an adapter-wide flag chooses between the price block
 * and a placeholder.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 *推荐商品Adapter
 */
public class ItemDetailRecommandAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {
    /**
     * Defaults to false, which shows the placeholder instead of prices until setShowPrice(true) is
     * called.
     */
    boolean isShowPrice;
    public ItemDetailRecommandAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }
    public void setShowPrice(boolean isShowPrice){
        this.isShowPrice=isShowPrice;
    }
    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        LinearLayout priceLayout=holder.getView(R.id.detailRe_PriceLy);
        TextView priceGone=holder.getView(R.id.detailRe_priceGone);
        ImageView img=holder.getView(R.id.recomm_product_img);
        TextView name=holder.getView(R.id.recomm_product_name);
        PriceTextView price=holder.getView(R.id.recomm_product_price);
        PriceTextView oriPrice=holder.getView(R.id.recom_oriPrice);
        TextView discountLabel=holder.getView(R.id.recomm_discountlabel);
        TextView manjianDes=holder.getView(R.id.recom_manjianDes);
        // Both labels start hidden on each bind so that a reused row never keeps a label from its
        // previous product.
        discountLabel.setVisibility(View.GONE);
        manjianDes.setVisibility(View.GONE);
        String imgUrl=data.getFirstProductImageName();
        ProductInfoBean.glideProductImage(mContext,imgUrl,img);
        // The discount price is both the price shown and the threshold for deciding whether the
        // original price is worth showing.
        float displayPrice=data.getDiscountPrice();
        name.setText(data.getName());
        // For example, an original price of 20.0 against a discount price of 15.0 shows a struck
        // 20.0, while 15.0 or 0 hides it. getOriginalprice() is dereferenced here, so it must be
        // non-null.
        if (data.getOriginalprice().floatValue()==0||data.getOriginalprice()<=displayPrice){
            oriPrice.setVisibility(View.GONE);
        }else {
            oriPrice.setPriceText(data.getOriginalprice());
            // setFlags replaces the paint's whole flag set with the strike-through flag alone
            // rather than adding it to the existing flags.
            oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oriPrice.setVisibility(View.VISIBLE);
        }
        // A null type or an activity id of 0 means no activity. A type that matches neither branch
        // below also leaves both labels hidden through the earlier reset.
        if(data.getActivitytype()==null||data.getActivityid()==0){
            discountLabel.setVisibility(View.GONE);
            manjianDes.setVisibility(View.GONE);
        }else {
            // The discount label is only made visible; its text is not set here, so it shows
            // whatever the layout gives it.
            if(data.getActivitytype().equals(ActivityData.DISCOUNT)){
                if(data.getActivityDiscount()!=null){
                    discountLabel.setVisibility(View.VISIBLE);
                    manjianDes.setVisibility(View.GONE);
                }else {
                    discountLabel.setVisibility(View.GONE);
                }
            }else if(data.getActivitytype().equals(ActivityData.FULLREDUCTION)){
                if(data.getActivityFullreduction()!=null){
                    discountLabel.setVisibility(View.GONE);
                    // The full-reduction label's text comes from the reduction's description and
                    // is set before the label is shown.
                    manjianDes.setText(data.getActivityFullreduction().getFullDesContent());
                    manjianDes.setVisibility(View.VISIBLE);
                }else {
                    manjianDes.setVisibility(View.GONE);
                }
            }
        }
        price.setPriceText(displayPrice);
        // Both views are set in each branch because rows are recycled.
        if (isShowPrice){
            priceLayout.setVisibility(View.VISIBLE);
            priceGone.setVisibility(View.GONE);
        }else {
            priceLayout.setVisibility(View.GONE);
            priceGone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_detailrecomm_layout;
    }
}
