/*
 * Binds product items into RecyclerView rows that show an image, the combined name and the promote
 * price. Two adapter-wide flags, set through the setters, decide for every row together whether
 * the add icon is shown and whether the price block or its placeholder text appears. The setters
 * only store the flag, so rows already bound keep their old state until they are bound again.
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
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 详情页可兑换商品列表Adapter
 */
public class ItemDetailExchangeProductAdapter  extends BaseRecyclerViewAdapter<ProductInfoBean> {
    /**
     * Read in convert: true shows the price layout and hides the placeholder text, false does the
     * reverse. It defaults to false, so prices stay hidden until setShowPrice(true) is called.
     */
    boolean isShowPrice;
    /**
     * Applies to all rows at once: true shows the add icon on every row, and the default false
     * hides it everywhere.
     */
    private boolean isSatisfy;  // 是否能兑换

    public ItemDetailExchangeProductAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }
    public void setShowPrice(boolean isShowPrice){
        this.isShowPrice=isShowPrice;
    }
    public void setSatisfy(boolean satisfy) {
        isSatisfy = satisfy;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        LinearLayout priceLayout=holder.getView(R.id.detailEx_priceLy);
        TextView priceGone=holder.getView(R.id.detailEx_priceGone);
        ImageView PImg = holder.getView(R.id.exchange_PImg);
        TextView PName= holder.getView(R.id.exchange_PName);
        PriceTextView PPrice= holder.getView(R.id.exchange_PPrice);
        ImageView PAdd=holder.getView(R.id.exchange_PAdd);
        // The image name comes from the product's first image and is loaded through the shared
        // helper on ProductInfoBean.
        ProductInfoBean.glideProductImage(mContext,data.getFirstProductImageName(),PImg);
        PName.setText(data.getSyntheticalName(mContext));
        PPrice.setPriceText(data.getPromoteprice());
        // 是否能兑换
        if (isSatisfy){
            PAdd.setVisibility(View.VISIBLE);
        }else {
            PAdd.setVisibility(View.GONE);
        }
        // Both branches set both views because rows are reused; setting only one would leave a
        // recycled row's other view in its previous state.
        if (isShowPrice){
            priceLayout.setVisibility(View.VISIBLE);
            priceGone.setVisibility(View.GONE);
        }else {
            priceLayout.setVisibility(View.GONE);
            priceGone.setVisibility(View.VISIBLE);
        }
        PAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_detailexchangeproduct;
    }

    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {

    }
}
