/*
 * Fills each row of item_actionmiaosha from a ProductInfoBean, showing its image, its name as
 * built by getSyntheticalName, the original price struck through and the discount price beside it.
 * The base adapter supplies the holder, the context and the layout id, and row taps are ignored.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemActionMiaoshaAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {

    public ItemActionMiaoshaAdapter(Context context, List<ProductInfoBean> beans) {
        super(context, beans);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        ImageView productImage=(ImageView) holder.getView(R.id.itemTejia_PImg);
        TextView productName=(TextView) holder.getView(R.id.itemTejia_PName);
        PriceTextView originalPrice=(PriceTextView) holder.getView(R.id.itemTejia_oriPrice);
        PriceTextView discountPrice=(PriceTextView) holder.getView(R.id.itemTejia_PPrice);
        ProductInfoBean.glideProductImage(mContext,data.getFirstProductImageName(),productImage);
        productName.setText(data.getSyntheticalName(mContext));
        originalPrice.setPriceText(data.getOriginalprice());
        // ORing the flag into the current paint flags keeps the other flags, and setting it again
        // on a reused holder changes nothing.
        originalPrice.getPaint().setFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
        discountPrice.setPriceText(data.getDiscountPrice());
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_actionmiaosha;
    }

    /**
     * Empty, so tapping a row has no effect.
     */
    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {

    }
}
