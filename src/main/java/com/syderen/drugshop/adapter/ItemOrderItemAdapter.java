/*
 * Binds the products of one order as compact or full rows, chosen by showType, each with its own
 * nested list of exchange items shown by ItemOrderitemExchangeAdapter. convert sends each bind to
 * the matching update method. Both layouts can show a return or after-sales button whose label
 * follows the item status. Row clicks and return clicks go to one IOrderItemClickListener and are
 * skipped when none is set.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 订单子项Adapter
 */

public class ItemOrderItemAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {

    public static final int ORDER_SIMPLE_SHOW = 0;
    public static final int ORDER_NOMAL_SHOW = 1;
    private IOrderItemClickListener orderItemClickListener;
    /**
     * Set to false in the constructor, which keeps the orderproduct_state layout hidden until
     * setShowItemButton(true) is called.
     */
    private boolean isShowItemButton;//是否显示订单子项底部按钮
    /**
     * Read on every bind; any value other than ORDER_SIMPLE_SHOW renders the full row.
     */
    private int showType = ORDER_NOMAL_SHOW;

    public ItemOrderItemAdapter(Context context, List<OrderItemBean> list) {
        super(context, list);
        isShowItemButton = false;
    }

    public void setOrderItemClickListener(IOrderItemClickListener listener) {
        orderItemClickListener = listener;
    }

    public void setShowItemButton(boolean isShow) {
        isShowItemButton = isShow;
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
        // default sits before ORDER_NOMAL_SHOW and falls through to it, so an unknown showType
        // also gets the full product layout.
        switch (showType) {
            case ORDER_SIMPLE_SHOW:
                return R.layout.item_orderdetailsimpleinfo;
            default:
            case ORDER_NOMAL_SHOW:
                return R.layout.item_orderitemproduct;
        }
    }

    //更新简单订单子项
    private void updateSimpleOrderView(BaseRecyclerViewHolder holder, final OrderItemBean orderItem, int position) {
        // The compact row shows the name, norms, count and original price, without the product
        // image.
        TextView proNameTV = holder.getView(R.id.ordersimple_productname);
        TextView proNormTV = holder.getView(R.id.ordersimple_guige);
        TextView numberTV = holder.getView(R.id.simple_orderNumber);
        PriceTextView priceTV = holder.getView(R.id.simple_itemPrice);
        RecyclerView exchangeRV = holder.getView(R.id.simpleorderList_exchangeRv);
        proNameTV.setText(orderItem.getProductname());
        // getProduct() must be non-null, as its norms are read directly.
        proNormTV.setText("规格：" + orderItem.getProduct().getNorms());
        numberTV.setText("x" + orderItem.getNumber());
        priceTV.setPriceText(orderItem.getOriginalprice());
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        exchangeRV.setLayoutManager(manager);
        // The nested exchange list takes its layout from the orderListShowType integer resource,
        // while the full row leaves that adapter at its default.
        ItemOrderitemExchangeAdapter adapter = new ItemOrderitemExchangeAdapter(mContext, orderItem.getExchangeItemList());
        adapter.setShowType(mContext.getResources().getInteger(R.integer.orderListShowType));
        exchangeRV.setAdapter(adapter);

        LinearLayout stateLayout = holder.getView(R.id.orderproduct_state);
        // The button group is shown or hidden on every bind, so a reused holder never keeps the
        // previous setting.
        if (isShowItemButton) {
            stateLayout.setVisibility(View.VISIBLE);
            TextView returnproductTv = holder.getView(R.id.orderproduct_return);
            // getStatus() must be non-null; waitRefund and RefundFinish get their own labels and
            // every other status gets the after-sales label.
            if (orderItem.getStatus().equals("waitRefund")) {
                returnproductTv.setText("退款中");
            } else if (orderItem.getStatus().equals("RefundFinish")) {
                returnproductTv.setText("退款成功");
            } else {
                returnproductTv.setText("申请售后");
            }
            returnproductTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderItemClickListener != null) {
                        // The status is read when the button is clicked, not when the row is
                        // bound, and is sent along with the item.
                        orderItemClickListener.onReturnProductClick(orderItem.getStatus(), orderItem);
                    }
                }
            });
        } else {
            stateLayout.setVisibility(View.GONE);
        }
    }

    //更新正常订单子项
    private void updateNomalOrderItemsView(BaseRecyclerViewHolder holder, final OrderItemBean orderItem, int position) {
        // The full row loads the first product image, builds the display name from the product and
        // shows the norms, original price and count.
        ImageView proImg = holder.getView(R.id.orderproduct_pic);
        TextView proName = holder.getView(R.id.order_pro_name);
        TextView proNorms = holder.getView(R.id.order_pro_guige);
        PriceTextView proOriginalPrice = holder.getView(R.id.orderproduct_price);
        TextView proNums = holder.getView(R.id.orderproduct_buyNum);
        RecyclerView exchangeRecyclerView = holder.getView(R.id.orderList_exchangeRv);
        ProductInfoBean proudctInfo = orderItem.getProduct();
        ProductInfoBean.glideProductImage(mContext, proudctInfo.getFirstProductImageName(), proImg);
        proName.setText(proudctInfo.getSyntheticalName(mContext));
        proNorms.setText(proudctInfo.getNorms());
        proOriginalPrice.setPriceText(orderItem.getOriginalprice());
        proNums.setText("x" + orderItem.getNumber());
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        exchangeRecyclerView.setLayoutManager(manager);
        // A new exchange adapter is created on each bind and left on its default full layout.
        exchangeRecyclerView.setAdapter(new ItemOrderitemExchangeAdapter(mContext, orderItem.getExchangeItemList()));

        LinearLayout stateLayout = holder.getView(R.id.orderproduct_state);
        // Same button logic as the compact row, applied to this layout's view ids.
        if (isShowItemButton) {
            stateLayout.setVisibility(View.VISIBLE);
            TextView returnproductTv = holder.getView(R.id.orderproduct_return);
            if (orderItem.getStatus().equals("waitRefund")) {
                returnproductTv.setText("退款中");
            } else if (orderItem.getStatus().equals("RefundFinish")) {
                returnproductTv.setText("退款成功");
            } else {
                returnproductTv.setText("申请售后");
            }
            returnproductTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderItemClickListener != null) {
                        orderItemClickListener.onReturnProductClick(orderItem.getStatus(), orderItem);
                    }
                }
            });
        } else {
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, OrderItemBean data, int position) {
        if (showType == ORDER_SIMPLE_SHOW) {
            updateSimpleOrderView(holder, data, position);
        } else {
            updateNomalOrderItemsView(holder, data, position);
        }
    }

    /**
     * Forwards every row click with its position, in both layouts.
     */
    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {
        if (orderItemClickListener != null) {
            orderItemClickListener.onOrderItemClick(data, position);
        }
    }

    public interface IOrderItemClickListener {
        void onOrderItemClick(OrderItemBean data, int position);//条目点击事件

        void onReturnProductClick(String status, OrderItemBean orderItem);//退货事件
    }
}
