/*
 * Binds each order item of one store on the confirm-order page, using a compact or a full layout
 * chosen by showType. Each item's exchange entries go into a nested list through
 * ItemOrderitemExchangeAdapter with the same showType. The shared fields are found under different
 * view ids per layout, then price, quantity and the hidden state view are filled the same way.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 确认订单中一个店铺的商品行，布局与订单子项相同（简单/正常由 showType 决定），不显示售后按钮
 */
public class ItemConfirmProductAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {

    public static final int ORDER_SIMPLE_SHOW = 0;
    public static final int ORDER_NOMAL_SHOW = 1;
    /**
     * One value for all rows, read by both getItemViewType and getLayoutResourseId, so set it
     * before binding.
     */
    private int showType = ORDER_NOMAL_SHOW;

    public ItemConfirmProductAdapter(Context context, List<OrderItemBean> list) {
        super(context, list);
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Using showType as the view type keeps rows of the two layouts from being recycled into
        // each other.
        return showType;
    }

    @Override
    protected int getLayoutResourseId() {
        return showType == ORDER_SIMPLE_SHOW ? R.layout.item_orderdetailsimpleinfo : R.layout.item_orderitemproduct;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, OrderItemBean orderItem, int position) {
        ProductInfoBean product = orderItem.getProduct();
        TextView nameTv;
        TextView normTv;
        TextView numberTv;
        PriceTextView priceTv;
        RecyclerView exchangeRv;
        if (showType == ORDER_SIMPLE_SHOW) {
            nameTv = holder.getView(R.id.ordersimple_productname);
            normTv = holder.getView(R.id.ordersimple_guige);
            numberTv = holder.getView(R.id.simple_orderNumber);
            priceTv = holder.getView(R.id.simple_itemPrice);
            exchangeRv = holder.getView(R.id.simpleorderList_exchangeRv);
            // Prefers the name stored on the order item and falls back to the product's composed
            // name.
            nameTv.setText(orderItem.getProductname() != null ? orderItem.getProductname() : product.getSyntheticalName(mContext));
            // The compact layout prefixes the spec with a label; the full layout shows it bare.
            normTv.setText("规格：" + product.getNorms());
        } else {
            ImageView picIv = holder.getView(R.id.orderproduct_pic);
            nameTv = holder.getView(R.id.order_pro_name);
            normTv = holder.getView(R.id.order_pro_guige);
            numberTv = holder.getView(R.id.orderproduct_buyNum);
            priceTv = holder.getView(R.id.orderproduct_price);
            exchangeRv = holder.getView(R.id.orderList_exchangeRv);
            ProductInfoBean.glideProductImage(mContext, product.getFirstProductImageName(), picIv);
            nameTv.setText(product.getSyntheticalName(mContext));
            normTv.setText(product.getNorms());
        }
        priceTv.setPriceText(orderItem.getPromoteprice());
        numberTv.setText("x" + orderItem.getNumber());
        // This id is looked up the same way in both layouts.
        holder.getView(R.id.orderproduct_state).setVisibility(View.GONE);

        // A new layout manager and exchange adapter are set on each bind, replacing whatever a
        // recycled row held.
        exchangeRv.setLayoutManager(new LinearLayoutManager(mContext));
        ItemOrderitemExchangeAdapter exchangeAdapter = new ItemOrderitemExchangeAdapter(mContext, orderItem.getExchangeItemList());
        exchangeAdapter.setShowType(showType);
        exchangeRv.setAdapter(exchangeAdapter);
    }

    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {

    }
}
