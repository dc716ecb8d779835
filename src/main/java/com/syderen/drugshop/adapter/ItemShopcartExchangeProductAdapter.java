/*
 * Lists the exchange items attached to one cart product, in one of two layouts chosen by showType.
 * The simple layout shows the name, count and promote price. The normal layout shows the product
 * image, name, price, count and an out-of-stock marker. showType applies to the whole adapter, and
 * getItemViewType, getLayoutResourseId and convert all branch on it, so every row uses the same
 * layout. Any value other than ORDER_SIMPLE_SHOW gets the normal layout.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemShopcartExchangeProductAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {
    public static final int ORDER_SIMPLE_SHOW = 0;
    public static final int ORDER_NOMAL_SHOW = 1;
    /**
     * 显示类型 0简单显示 1默认显示
     */
    private int showType = ORDER_NOMAL_SHOW;


    public ItemShopcartExchangeProductAdapter(Context context, List<OrderItemBean> objects) {
        super(context, objects);

    }

    /**
     * Nothing in this setter refreshes the list; only rows bound after the call use the new type.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Returning showType as the view type keeps a holder inflated for one layout from being reused
     * for the other.
     */
    @Override
    public int getItemViewType(int position) {
        return showType;
    }

    @Override
    protected int getLayoutResourseId() {
        if (showType == ORDER_SIMPLE_SHOW){
            return R.layout.item_orderexchangesimple;
        }else{
            return R.layout.item_shopcartexchangeproduct;
        }
    }

    /**
     * Rows here do no work of their own when clicked.
     */
    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {
    }

    /**
     * The marker is hidden first and shown again only when visible stock is zero or below, because
     * a reused row may still show it from an earlier item.
     */
    private void updateNomalView(BaseRecyclerViewHolder hodler, OrderItemBean orderItemBean, final int position){
        ImageView proPic = hodler.getView(R.id.itemExchange_ProductPic);
        ImageView outStck = hodler.getView(R.id.itemExchange_outstockPic);
        outStck.setVisibility(View.GONE);
        TextView proName = hodler.getView(R.id.itemExchange_ProductName);
        PriceTextView proPrice = hodler.getView(R.id.itemExchange_ProductPrice);
        TextView proNum = hodler.getView(R.id.itemExchange_ProductNumber);

        ProductInfoBean productInfoBean = orderItemBean.getProduct();
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),proPic);
        proName.setText(productInfoBean.getSyntheticalName(mContext));
        proPrice.setPriceText(orderItemBean.getPromoteprice());
        // The count is prefixed with "x", so a number of 3 shows as "x3".
        proNum.setText("x"+orderItemBean.getNumber());
        if (productInfoBean.getVisStock(mContext) <= 0){
            outStck.setVisibility(View.VISIBLE);
        }

    }
    /**
     * The simple layout takes the name from the order item's own productname rather than from the
     * product bean, and shows no image or stock marker.
     */
    private void updateSimpleView(BaseRecyclerViewHolder holder,OrderItemBean orderItem,final int position){
        TextView name = holder.getView(R.id.simpleexitem_name);
        TextView number = holder.getView(R.id.simpleexitem_number);
        PriceTextView price = holder.getView(R.id.simpleexitem_price);
        name.setText(orderItem.getProductname());
        number.setText("x"+orderItem.getNumber());
        price.setPriceText(orderItem.getPromoteprice());
    }

    @Override
    public void convert(BaseRecyclerViewHolder hodler, OrderItemBean orderItemBean, final int position) {
        if (showType == ORDER_SIMPLE_SHOW){
            updateSimpleView(hodler,orderItemBean,position);
        }else{
            updateNomalView(hodler,orderItemBean,position);
        }
    }
}
