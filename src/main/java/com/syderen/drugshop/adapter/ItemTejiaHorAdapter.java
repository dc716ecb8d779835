/*
 * Binds one ProductInfoBean into an item_tejiaheng row, showing its image, name, an optional sales
 * line, the original price struck through and the discount price.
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

public class ItemTejiaHorAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {
    public ItemTejiaHorAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_tejiaheng;
    }

    @Override
    public void itemViewClickListener(ProductInfoBean productInfoBean, int position) {

    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean productInfoBean, int postion) {

        ImageView mPImg = (ImageView) holder.getView(R.id.itemTejiaHor_PImg);
        TextView mPName = (TextView) holder.getView(R.id.itemTejiaHor_PName);
        TextView mSalesDes = (TextView) holder.getView(R.id.itemTejiaHor_PSaleDes);
        // The sales line is hidden before every bind because holders are reused; without this, a
        // row bound earlier with high sales would keep showing its text.
        mSalesDes.setVisibility(View.GONE);
        PriceTextView mOriPrice = (PriceTextView) holder.getView(R.id.itemTejiaHor_OriPrice);
        PriceTextView mPPrice = (PriceTextView) holder.getView(R.id.itemTejiaHor_PPrice);

        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),mPImg);

        mPName.setText(productInfoBean.getSyntheticalName(mContext));

        int sale = productInfoBean.getSale();
        // Only counts above five are shown: a sale of 6 shows "已售6件", while a sale of 5 leaves the
        // line hidden.
        if (sale>5){
            mSalesDes.setVisibility(View.VISIBLE);
            mSalesDes.setText("已售"+sale+"件");
        }

        mOriPrice.setPriceText(productInfoBean.getOriginalprice());
        // The strike-through flag is OR'd onto the view's current paint flags, so any flags
        // already set stay on.
        mOriPrice.getPaint().setFlags(mOriPrice.getPaintFlags() | Paint. STRIKE_THRU_TEXT_FLAG );

        mPPrice.setPriceText(productInfoBean.getDiscountPrice());
    }
}
