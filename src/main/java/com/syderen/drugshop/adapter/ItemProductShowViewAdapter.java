/*
 * Fills product rows in one of two layouts, a list row or a grid cell, picked by showType.
 * getLayoutResourseId, getItemViewType and convert all read showType, so it must be set before
 * views are created for the chosen layout and the bound ids to match. Each bind first hides the
 * optional price icon, promotion and badge views. It then reveals them from the cost price
 * compared with the discount price, the activity type and isShowPrice. Last, it shows either the
 * price block or the no-price text. Row clicks go to the optional ItemProductShowListener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemProductShowViewAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {
    public final static int ITEM_LINERLAYOUT_SHOW=0;
    public final static int ITEM_GRIDLAYOUT_SHOW=1;
    /**
     * Grid is the default, and any value other than ITEM_LINERLAYOUT_SHOW is also treated as grid.
     */
    private int showType=ITEM_GRIDLAYOUT_SHOW;
    /**
     * When false, both layouts swap the price block for the no-price text, and the grid also keeps
     * its promotion and full-reduction views hidden.
     */
    boolean isShowPrice=true;
    /**
     * Binds one grid cell. Every optional view is hidden at the start so that a recycled holder
     * never keeps a badge from the product it showed before.
     */
    private void updateGridProductLayout(BaseRecyclerViewHolder holder,ProductInfoBean productInfo,int positon){
        ImageView imageView= (ImageView) holder.getView(R.id.gridProduct_img);
        TextView productNametv=(TextView)holder.getView(R.id.gridProduct_name);
        TextView categoryTv=(TextView)holder.getView(R.id.categotyTv);
        PriceTextView productPriceTv=(PriceTextView)holder.getView(R.id.gridProduct_price);
        ImageView priceIcon=(ImageView)holder.getView(R.id.grid_priceIcon);
        priceIcon.setVisibility(View.GONE);
        PriceTextView oriPrice=(PriceTextView)holder.getView(R.id.grid_oriPrice);
        TextView productSale=(TextView) holder.getView(R.id.gridProductSaleNum);
        RelativeLayout miaoshaLayout=(RelativeLayout)holder.getView(R.id.product_miaoshaLy);
        miaoshaLayout.setVisibility(View.GONE);
        LinearLayout productPiceLayout=(LinearLayout) holder.getView(R.id.gridProduct_priceLy);
        TextView gonePrice=(TextView)holder.getView(R.id.priceGone);
        gonePrice.setVisibility(View.GONE);
        PriceTextView miaoshaPrice=(PriceTextView)holder.getView(R.id.product_miaoshaPrice);
        TextView manjianTv=(TextView) holder.getView(R.id.manjianTv);
        manjianTv.setVisibility(View.GONE);
        ProductInfoBean.glideProductImage(mContext,productInfo.getFirstProductImageName(),imageView);
        productNametv.setText(productInfo.getSyntheticalName(mContext));
        categoryTv.setText(productInfo.getCategory());
        // The discount price is the price shown as the main price and is the value compared
        // against the cost price.
        float price=productInfo.getDiscountPrice();

        oriPrice.setVisibility(View.GONE);
        priceIcon.setVisibility(View.GONE);
        // The showPriceArrow boolean resource turns the up/down arrow on or off for the whole app.
        boolean showPriceArrow=mContext.getResources().getBoolean(R.bool.showPriceArrow);
        float costPrice=productInfo.getCostprice();
        // Only the arrow depends on cost price here; the struck-out original price is set only in
        // the discount-activity branch below. For example, cost 20 and price 15 gives pricedown,
        // and cost 10 and price 15 gives priceup.
        if(costPrice>0&& showPriceArrow){
            if(costPrice==price){
                //这种情况应该不存在，特例做成和折扣价一样，则原价不显示
                oriPrice.setVisibility(View.GONE);
                priceIcon.setVisibility(View.GONE);
            }else if(costPrice>price){
                priceIcon.setImageResource(R.drawable.pricedown);
                priceIcon.setVisibility(View.VISIBLE);
            }else {
                priceIcon.setImageResource(R.drawable.priceup);
                priceIcon.setVisibility(View.VISIBLE);
            }
        }

        // Activity badges need both a non-null activity type and a non-zero activity id.
        if(productInfo.getActivitytype()!=null&&productInfo.getActivityid()!=0){
            if(productInfo.getActivitytype().equals(ActivityData.DISCOUNT)){
                if(productInfo.getActivityDiscount()!=null){
                    miaoshaPrice.setPriceText(price);
                    float promoteprice=productInfo.getPromoteprice();
                    // The promote price is shown struck through only when it is above the shown
                    // price. For example, promote 30 with price 25 shows 30 with a line through
                    // it; promote 25 leaves the original price hidden.
                    if(promoteprice>price){
                        oriPrice.setPriceText(promoteprice);
                        // OR-ing the strike flag into the current paint flags keeps any other
                        // flags already set.
                        oriPrice.getPaint().setFlags(oriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        oriPrice.setVisibility(View.VISIBLE);

                    }
                    // The promotion block stays hidden when prices are off or when the promote
                    // price equals 888888.
                    if(isShowPrice && productInfo.getPromoteprice()!=888888) {
                        miaoshaLayout.setVisibility(View.VISIBLE);

                    }
                    manjianTv.setVisibility(View.GONE);
                }
            }else if(productInfo.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
                // The full-reduction text follows the same rule as the promotion block: it needs a
                // non-null full-reduction activity, isShowPrice, and a promote price other than
                // 888888.
                if(productInfo.getActivityFullreduction()!=null&&isShowPrice&&productInfo.getPromoteprice()!=888888){
                    manjianTv.setText(productInfo.getActivityFullreduction().getFullDesContent());
                    manjianTv.setVisibility(View.VISIBLE);
                }
            }
        }
        // The main price text is set even when the price block is hidden below.
        productPriceTv.setPriceText(price);

        int salenum=productInfo.getSale();
        // A sale count of zero or less hides the sales text instead of showing it.
        if(salenum>0){
            productSale.setText("已售"+salenum+"件");
            productSale.setVisibility(View.VISIBLE);
        }else {
            productSale.setVisibility(View.GONE);
        }

        if(isShowPrice){
            productPiceLayout.setVisibility(View.VISIBLE);
            gonePrice.setVisibility(View.GONE);
        }else {
            productPiceLayout.setVisibility(View.GONE);
            gonePrice.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds one list row. Unlike the grid, this layout shows the cost price itself, struck
     * through, as the original price.
     */
    private void updateLineProductLayout(BaseRecyclerViewHolder holder,ProductInfoBean productInfo,int positon){
        ImageView imageView= (ImageView) holder.getView(R.id.line_productImg);
        TextView productNametv=(TextView)holder.getView(R.id.line_prodcutName);

        TextView categoryTv=(TextView)holder.getView(R.id.line_categoryTv);
        PriceTextView productPriceTv=(PriceTextView)holder.getView(R.id.line_productPrice);
        ImageView priceIcon=(ImageView)holder.getView(R.id.line_priceIcon);
        priceIcon.setVisibility(View.GONE);
        PriceTextView oriPriceTv=(PriceTextView)holder.getView(R.id.line_oriPrice);
        TextView productSaleTv=(TextView) holder.getView(R.id.line_productSaleNum);
        TextView discountLabelTv=(TextView)holder.getView(R.id.line_discountLabel);
        discountLabelTv.setVisibility(View.GONE);
        TextView manjianTv=(TextView)holder.getView(R.id.line_manjianTv);
        TextView tvPriceGone=(TextView)holder.getView(R.id.linePriceGone);
         LinearLayout productPriceLy=(LinearLayout) holder.getView(R.id.lineProduct_PriceLy);
        ProductInfoBean.glideProductImage(mContext,productInfo.getFirstProductImageName(),imageView);
        productNametv.setText(productInfo.getSyntheticalName(mContext));
        categoryTv.setText(productInfo.getCategory());
        boolean showPriceArrow=mContext.getResources().getBoolean(R.bool.showPriceArrow);
        float price=productInfo.getDiscountPrice();
        float costPrice=productInfo.getCostprice();

        // When the arrow is enabled, the cost price is first shown as the original price and then
        // hidden again if it equals the shown price. When the arrow is off or the cost is not
        // positive, both views are hidden.
        if(costPrice>0&& showPriceArrow){
            oriPriceTv.setPriceText(costPrice);
            oriPriceTv.getPaint().setFlags(oriPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oriPriceTv.setVisibility(View.VISIBLE);
            if(costPrice==price){
                //这种情况应该不存在，特例做成和折扣价一样，则原价不显示
                oriPriceTv.setVisibility(View.GONE);
                priceIcon.setVisibility(View.GONE);
            }else if(costPrice>price){

                priceIcon.setImageResource(R.drawable.pricedown);
                priceIcon.setVisibility(View.VISIBLE);
            }else {
                priceIcon.setImageResource(R.drawable.priceup);
                priceIcon.setVisibility(View.VISIBLE);
            }
        }else {
            oriPriceTv.setVisibility(View.GONE);
            priceIcon.setVisibility(View.GONE);
        }
        // This block runs after the cost-price block, so a discount activity overrides it: the
        // original price and arrow are hidden even if they were just shown.
        if(productInfo.getActivitytype()!=null&&productInfo.getActivityid()!=0){
            if(productInfo.getActivitytype().equals(ActivityData.DISCOUNT)){
                discountLabelTv.setVisibility(View.VISIBLE);
                manjianTv.setVisibility(View.GONE);
                oriPriceTv.setVisibility(View.GONE);
                priceIcon.setVisibility(View.GONE);

            }else if(productInfo.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
                // A full-reduction activity with no activity object hides both the label and the
                // full-reduction text.
                if(productInfo.getActivityFullreduction()!=null){
                    manjianTv.setText(productInfo.getActivityFullreduction().getFullDesContent());
                    manjianTv.setVisibility(View.VISIBLE);
                    discountLabelTv.setVisibility(View.GONE);
                }else {
                    discountLabelTv.setVisibility(View.GONE);
                    manjianTv.setVisibility(View.GONE);

                }

            }
        }else {
            discountLabelTv.setVisibility(View.GONE);
            manjianTv.setVisibility(View.GONE);
        }


        productPriceTv.setPriceText(price);


        int salenum=productInfo.getSale();
        if(salenum>0){
            productSaleTv.setVisibility(View.VISIBLE);
            productSaleTv.setText("已售"+salenum+"件");
        }else {
            productSaleTv.setVisibility(View.GONE);
        }

        // Applies isShowPrice last, so it decides price visibility regardless of the branches
        // above.
        if(isShowPrice){
            productPriceLy.setVisibility(View.VISIBLE);
            productPriceLy.setVisibility(View.VISIBLE);
            tvPriceGone.setVisibility(View.GONE);
        }else {
            productPriceLy.setVisibility(View.GONE);
            tvPriceGone.setVisibility(View.VISIBLE);
        }


    }



    /**
     * Only stores the value; rows already on screen keep their layout until the adapter is
     * rebound.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }
    /**
     * Like setShowType, this only stores the flag and does not rebind visible rows.
     */
    public void setShowPrice(boolean isShowPrice){
        this.isShowPrice=isShowPrice;
    }
    /**
     * Callback for a click on a whole product row, given the bound product and its position.
     */
    public interface ItemProductShowListener{
        void onItemViewClick(ProductInfoBean productInfo,int position);
    }

    public ItemProductShowListener getItemProductShowListener() {
        return itemProductShowListener;
    }

    public void setItemProductShowListener(ItemProductShowListener itemProductShowListener) {
        this.itemProductShowListener = itemProductShowListener;
    }

    private ItemProductShowListener  itemProductShowListener;
    public ItemProductShowViewAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutResourseId() {
        // ITEM_LINERLAYOUT_SHOW inflates the list-row layout, and every other value inflates the
        // grid layout.
        if(showType==ITEM_LINERLAYOUT_SHOW){
            return R.layout.item_product_line;
        }else {
            return R.layout.item_product_grid;
        }

    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean productInfo, int positon) {
         // Uses the same test as getLayoutResourseId, so the chosen binder always matches the
         // inflated layout's view ids.
         if(showType==ITEM_LINERLAYOUT_SHOW){
             updateLineProductLayout(holder,productInfo,positon);
         }else {
             updateGridProductLayout(holder,productInfo, positon);
         }

    }

    @Override
    public void itemViewClickListener(ProductInfoBean productInfoBean, int positon) {
        // Row clicks are dropped when no listener has been set.
        if(itemProductShowListener!=null){
            itemProductShowListener.onItemViewClick(productInfoBean,positon);
        }
    }

    /**
     * Every position reports the current showType as its view type. Holders inflated for the list
     * layout are therefore kept apart from those for the grid layout.
     */
    @Override
    public int getItemViewType(int position) {
        return showType;
    }
}
