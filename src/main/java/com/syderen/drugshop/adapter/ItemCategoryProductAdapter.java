/*
 * Fills item_categoryproductlist rows for a product category list, showing the image, the name
 * with its production area, packing and norms, sales count, discount price and an activity badge.
 * A flag set through setIsshowPrice swaps the whole price block for a placeholder text view on the
 * next bind. Row taps and the add-to-cart icon both report the row's ProductInfoBean to an
 * optional IItemProductClickListener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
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

public class ItemCategoryProductAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {
    /**
     * Package-private and true by default, so prices show unless a caller turns them off.
     */
    boolean isshowPrice = true;
    private IItemProductClickListener iItemProductClickListener;
    public ItemCategoryProductAdapter(Context context, List<ProductInfoBean> beans) {
        super(context, beans);
    }

    public void setIsshowPrice(boolean isshowPrice) {
        this.isshowPrice = isshowPrice;
    }

    public void setiItemProductClickListener(IItemProductClickListener iItemProductClickListener) {
        this.iItemProductClickListener=iItemProductClickListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        ImageView ca_productPic=(ImageView) holder.getView(R.id.ca_productPic);
        TextView ca_productTitle=(TextView) holder.getView(R.id.ca_productTitle);
        TextView ca_productPack=(TextView) holder.getView(R.id.ca_productPack);
        TextView ca_productSaled=(TextView) holder.getView(R.id.ca_productSaled);
        // Hidden first on every bind so a reused holder does not keep an earlier product's sales
        // text.
        ca_productSaled.setVisibility(View.GONE);
        PriceTextView ca_productMoney=(PriceTextView)holder.getView(R.id.ca_productMoney);
        ImageView category_addCart=(ImageView) holder.getView(R.id.category_addCart);
        TextView category_PriceGone = (TextView) holder.getView(R.id.category_PriceGone);
        LinearLayout category_priceLy = (LinearLayout) holder.getView(R.id.category_priceLy);
        TextView ca_manjianTv=(TextView)holder.getView(R.id.ca_manjianTv);
        TextView ca_discountLabel=(TextView)holder.getView(R.id.ca_discountLabel);

        ProductInfoBean.glideProductImage(mContext,data.getFirstProductImageName(),ca_productPic);
        // Two spaces separate name and area; a null area appears as the text "null" through string
        // concatenation.
        ca_productTitle.setText(data.getName()+"  "+data.getProductionarea());

        ca_productPack.setText(data.getPacknorms()+" "+data.getNorms());

        int saleNumber=data.getSale();
        // Only a positive sale count shows the text, for example 12 gives 已售12件, while 0 keeps it
        // hidden.
        if (saleNumber>0){
            ca_productSaled.setText("已售"+saleNumber+"件");
            ca_productSaled.setVisibility(View.VISIBLE);
        }
        float discountPrice=data.getDiscountPrice();

        // Neither badge is reset earlier in this bind, so every branch sets both, and the final
        // else covers activity types other than discount and full reduction; without that, a
        // reused holder could keep an old badge.
        if (data.getActivitytype() == null || data.getActivityid() == 0) {
            ca_discountLabel.setVisibility(View.GONE);
            ca_manjianTv.setVisibility(View.GONE);
        } else if (data.getActivitytype().equals(ActivityData.DISCOUNT)) {
            ca_discountLabel.setVisibility(View.VISIBLE);
            ca_manjianTv.setVisibility(View.GONE);
        } else if (data.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
            if(data.getActivityFullreduction()!=null) {
                ca_manjianTv.setText(data.getActivityFullreduction().getFullDesContent());
                ca_manjianTv.setVisibility(View.VISIBLE);
                ca_discountLabel.setVisibility(View.GONE);
            }else{
                ca_discountLabel.setVisibility(View.GONE);
                ca_manjianTv.setVisibility(View.GONE);
            }
        } else {
            ca_discountLabel.setVisibility(View.GONE);
            ca_manjianTv.setVisibility(View.GONE);
        }
        // The discount price is set whatever the activity, even when the price block is hidden
        // below.
        ca_productMoney.setPriceText(discountPrice);
        // A new listener is attached on every bind and captures this row's bean, so a reused
        // holder never reports the previous product.
        category_addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iItemProductClickListener!=null){
                    iItemProductClickListener.OnClickAddCart(data);
                }
            }
        });
        // The price block and the placeholder are switched together, so exactly one of them is
        // visible.
        if (isshowPrice) {
            category_priceLy.setVisibility(View.VISIBLE);
            category_PriceGone.setVisibility(View.GONE);
        } else {
            category_priceLy.setVisibility(View.GONE);
            category_PriceGone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_categoryproductlist;
    }


    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {
        if(iItemProductClickListener!=null){
            iItemProductClickListener.OnItemClick(data);
        }
    }
    public interface IItemProductClickListener{
        void OnItemClick(ProductInfoBean productInfoBean);
        void OnClickAddCart(ProductInfoBean productInfoBean);
    }
}
