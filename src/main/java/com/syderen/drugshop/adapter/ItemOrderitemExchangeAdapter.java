/*
 * Shows the exchange items attached to one order item, each with its name, promote price and
 * count, plus the product image in the full layout. showType picks the layout and convert picks
 * the matching fill method, and rows ignore clicks.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 订单子项附带商品Adapter
 */

public class ItemOrderitemExchangeAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {

    public static final int ORDER_SIMPLE_SHOW = 0;//简单
    public static final int ORDER_NOMAL_SHOW = 1;//正常
    /**
     * Defaults to the full layout; of the callers shown, only ItemOrderItemAdapter's compact rows
     * change it.
     */
    private int showType = ORDER_NOMAL_SHOW;

    public ItemOrderitemExchangeAdapter(Context context, List<OrderItemBean> list) {
        super(context, list);
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    @Override
    public int getItemViewType(int position) {
        return showType;
    }

    @Override
    protected int getLayoutResourseId() {
        // Unknown values fall through default into the full exchange layout.
        switch (showType) {
            case ORDER_SIMPLE_SHOW:
                return R.layout.item_orderexchangesimple;
            default:
            case ORDER_NOMAL_SHOW:
                return R.layout.item_orderitemexchange;
        }
    }

    //更新正常显示
    private void updateNomalView(BaseRecyclerViewHolder holder, OrderItemBean data, int position) {
        ImageView productPic = holder.getView(R.id.oie_productPic);
        TextView productNameTv = holder.getView(R.id.oie_productName);
        PriceTextView productPriceTv = holder.getView(R.id.oie_productPrice);
        TextView productNumTv = holder.getView(R.id.oie_productNumber);

        // getProduct() must be non-null; its first image name is loaded into productPic.
        ProductInfoBean productInfoBean = data.getProduct();
        ProductInfoBean.glideProductImage(mContext, productInfoBean.getFirstProductImageName(), productPic);
        productNameTv.setText(productInfoBean.getSyntheticalName(mContext));
        // Exchange items are priced with getPromoteprice, whereas their parent order items show
        // getOriginalprice.
        productPriceTv.setPriceText(data.getPromoteprice());
        productNumTv.setText("x" + data.getNumber());

    }

    //更新简单显示
    private void updateSimpleView(BaseRecyclerViewHolder holder, OrderItemBean data, int position) {
        // Same fields as the full row but without the picture, in the simple layout's views.
        TextView productNameTv = holder.getView(R.id.simpleexitem_name);
        TextView productNumberTv = holder.getView(R.id.simpleexitem_number);
        PriceTextView productPriceTv = holder.getView(R.id.simpleexitem_price);
        ProductInfoBean productInfoBean = data.getProduct();
        productNameTv.setText(productInfoBean.getSyntheticalName(mContext));
        productNumberTv.setText("x" + data.getNumber());
        productPriceTv.setPriceText(data.getPromoteprice());
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, OrderItemBean data, int position) {
        if (showType == ORDER_SIMPLE_SHOW) {
            updateSimpleView(holder, data, position);
        } else {
            updateNomalView(holder, data, position);
        }
    }

    /**
     * Left empty, so tapping an exchange row does nothing at this level.
     */
    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {

    }
}
