/*
 * Binds a list of user orders into rows of one of two layouts, chosen by showType: a compact row
 * with a joined product summary, or a full row with a nested product list, a total and
 * status-dependent action buttons. convert sends each bind to the matching update method, and each
 * update begins by clearing the countdown state left on the reused holder. For unpaid orders a
 * CountDownTimerView counts down to the auto-cancel moment and reports orderCancel when it
 * finishes, or at once if the deadline has already passed. Every user action goes to the single
 * IOrderClickListener, and each callback is skipped when no listener is set.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.tool.TimeUtil;
import com.app.baseframe.widget.CountDownTimerView;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单Adapter
 */

public class ItemOrderAdapter extends BaseRecyclerViewAdapter<UserOrderInfoBean> {

    /**
     * Values of showType; getItemViewType returns the same one for every position, so all rows in
     * the list share one layout at a time.
     */
    public static final int ORDER_SIMPLE_SHOW = 0;//订单简略显示
    public static final int ORDER_NOMAL_SHOW = 1;//订单正常显示
    /**
     * Single receiver for every order action; it may stay null, and every call site checks for
     * that before forwarding.
     */
    private IOrderClickListener orderClickListener;
    /**
     * Starts false, which keeps all four button groups of the full layout hidden; the compact
     * layout never reads it.
     */
    private boolean isShowOrderBtn;//是否显示订单按钮信息
    /**
     * Defaults to the full layout and is read on every bind and click, so a change affects rows
     * bound or clicked afterwards.
     */
    private int showType = ORDER_NOMAL_SHOW;

    public ItemOrderAdapter(Context context, List<UserOrderInfoBean> list) {
        super(context, list);
    }

    public void setOrderClickListener(IOrderClickListener listener) {
        orderClickListener = listener;
    }

    public void setShowOrderBtn(boolean isShow) {
        isShowOrderBtn = isShow;
    }

    /**
     * Only stores the value; rows already bound keep their views until they are bound again.
     */
    public void setShowType(int type) {
        this.showType = type;
    }

    @Override
    public int getItemViewType(int position) {
        return showType;
    }

    /**
     * Picks the row layout from showType alone; ORDER_NOMAL_SHOW and any unknown value both get
     * the full order layout.
     */
    @Override
    protected int getLayoutResourseId() {
        if (showType == ORDER_SIMPLE_SHOW) {
            return R.layout.item_simpleorder;
        }
        return R.layout.item_orderinfo;
    }

    //更新简单订单显示布局
    private void updateSimpleOrderView(BaseRecyclerViewHolder holder, final UserOrderInfoBean orderInfoBean, int position) {
        // Fills the compact row with the order code, status text, an optional countdown, a product
        // summary, the create date and the total.
        TextView ordercodeTv = holder.getView(R.id.simpleOrder_ordercode);
        TextView statusTv = holder.getView(R.id.simpleOrder_status);
        final TextView waitTimeTv = holder.getView(R.id.simpleOrder_waitTime);
        // Holders are reused, so the countdown text is hidden first and the earlier binding's timer
        // stopped. It is shown again only for a waitPay order that has a create date.
        waitTimeTv.setVisibility(View.GONE);
        if (waitTimeTv.getTag() instanceof CountDownTimerView) {
            ((CountDownTimerView) waitTimeTv.getTag()).cancel();
        }
        TextView productDesTV = holder.getView(R.id.simpleOrder_productDes);
        TextView timeTv = holder.getView(R.id.simpleOrder_time);
        PriceTextView orderAmountTv = holder.getView(R.id.simpleOrder_OrderAmount);
        ordercodeTv.setText(orderInfoBean.getOrdercode());
        // getStatus() must not be null, as equals is called on it; a status outside the six listed
        // sets no status text.
        if (orderInfoBean.getStatus().equals("waitPay")) {
            statusTv.setText("待付款：");
            String strcreatedate = orderInfoBean.getCreatedate();
            // Without a create date no countdown is started and waitTimeTv stays hidden.
            if (!TextUtils.isEmpty(strcreatedate)) {
                // The integer resource is multiplied by 60 * 1000, so it is read as minutes; a
                // value of 30 gives 1,800,000 ms. The product is computed in int before widening
                // to long.
                long cancelTime = mContext.getResources().getInteger(R.integer.ordercanceltime) * 60 * 1000;
                // The parsed create time is treated as epoch milliseconds, since it is compared
                // with Date().getTime().
                long wait_date_time = TimeUtil.getStringToDate(strcreatedate, "yyyy-MM-dd HH:mm:ss");
                long now_date_time = new Date().getTime();
                // Formats the remaining time as minutes and seconds for the timer view.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                //距离自动取消剩余的毫秒数
                final long millisLeft = wait_date_time + cancelTime - now_date_time;
                // Example: created 10:00:00 with a 30-minute window and now 10:20:00 gives 600,000
                // ms left, counting down from 10:00; at 10:31:00 the result is negative and the
                // order is reported for cancel at once.
                if (millisLeft > 0) {
                    // Ticks every 1000 ms and writes the formatted remainder into waitTimeTv.
                    CountDownTimerView timerView = new CountDownTimerView(millisLeft, 1000, sdf, waitTimeTv);
                    timerView.setCountDownTimerListener(new CountDownTimerView.countDownTimerListener() {
                        @Override
                        public void timeFinish() {
                            if (orderClickListener != null) {
                                orderClickListener.orderCancel(orderInfoBean);
                            }
                        }
                    });
                    // The timer is stored in the view's tag so the next bind of this holder can
                    // find and cancel it.
                    timerView.start();
                    waitTimeTv.setTag(timerView);
                } else {
                    // Already past the deadline: orderCancel is fired during binding itself, on
                    // every bind of such a waitPay order.
                    if (orderClickListener != null) {
                        orderClickListener.orderCancel(orderInfoBean);
                    }
                }
                // Shown whenever a create date exists, even when the deadline has passed and no
                // timer was started.
                waitTimeTv.setVisibility(View.VISIBLE);
            }
        } else if (orderInfoBean.getStatus().equals("waitDelivery")) {
            statusTv.setText("买家已付款");
        } else if (orderInfoBean.getStatus().equals("waitConfirm")) {
            statusTv.setText("待收货");
        } else if (orderInfoBean.getStatus().equals("finish")) {
            statusTv.setText("已完成");
        } else if (orderInfoBean.getStatus().equals("refunded")) {
            statusTv.setText("退款成功");
        } else if (orderInfoBean.getStatus().equals("payCancel")) {
            statusTv.setText("订单已取消");
        }
        // At most 10 products go into the summary; 12 items give the first 10, and 4 items give
        // all 4.
        int showproductnumber = 10;
        List<OrderItemBean> orderItemBeanList = orderInfoBean.getOrderItems();
        if (orderItemBeanList.size() <= 10) {
            showproductnumber = orderItemBeanList.size();
        }
        String productDes = "";
        for (int i = 0; i < showproductnumber; i++) {
            OrderItemBean itembean = orderItemBeanList.get(i);
            // Every entry but the last ends with a full-width comma, so two items read "Ax2，Bx1".
            if (i < showproductnumber - 1) {
                productDes += itembean.getProductname() + "x" + itembean.getNumber() + "，";
            } else {
                productDes += itembean.getProductname() + "x" + itembean.getNumber();
            }

        }
        productDesTV.setText(productDes);
        // The create-date string is shown exactly as received.
        timeTv.setText(orderInfoBean.getCreatedate());
        orderAmountTv.setPriceText(orderInfoBean.getTotal());

    }

    /**
     * 更新订单显示布局
     */
    private void updateNomalOrderView(BaseRecyclerViewHolder holder, final UserOrderInfoBean data, int position) {
        // A final alias of data used by the listeners below; data is also a final parameter, so
        // both name the same order.
        final UserOrderInfoBean orderInfoBean = data;
        TextView companyNameTV = holder.getView(R.id.order_companyName);
        // getTbAdmin() must be non-null here; its full name heads the row and the same bean is
        // passed to orderCompanyNameClick.
        companyNameTV.setText(data.getTbAdmin().getFullname());
        final TextView orderStatusTv = holder.getView(R.id.orderstatus);
        //订单状态
        final TextView waitTimeTv = holder.getView(R.id.waitTime);
        waitTimeTv.setVisibility(View.GONE);
        // A reused holder may still carry a running timer from another order; it is cancelled
        // before this order's status is evaluated.
        if (waitTimeTv.getTag() instanceof CountDownTimerView) {
            ((CountDownTimerView) waitTimeTv.getTag()).cancel();
        }
        // The countdown and cancel logic matches updateSimpleOrderView but writes into this
        // layout's waitTime view.
        if (orderInfoBean.getStatus().equals("waitPay")) {
            orderStatusTv.setText("待付款：");
            String strcreatedate = data.getCreatedate();
            if (!TextUtils.isEmpty(strcreatedate)) {
                long cancelTime = mContext.getResources().getInteger(R.integer.ordercanceltime) * 60 * 1000;
                long wait_date_time = TimeUtil.getStringToDate(strcreatedate, "yyyy-MM-dd HH:mm:ss");
                long now_date_time = new Date().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                //距离自动取消剩余的毫秒数
                final long millisLeft = wait_date_time + cancelTime - now_date_time;
                if (millisLeft > 0) {
                    CountDownTimerView timerView = new CountDownTimerView(millisLeft, 1000, sdf, waitTimeTv);
                    timerView.setCountDownTimerListener(new CountDownTimerView.countDownTimerListener() {
                        @Override
                        public void timeFinish() {
                            if (orderClickListener != null) {
                                orderClickListener.orderCancel(orderInfoBean);
                            }
                        }
                    });
                    timerView.start();
                    waitTimeTv.setTag(timerView);
                } else {
                    if (orderClickListener != null) {
                        orderClickListener.orderCancel(orderInfoBean);
                    }
                }
                waitTimeTv.setVisibility(View.VISIBLE);
            }
        } else if (orderInfoBean.getStatus().equals("waitDelivery")) {
            orderStatusTv.setText("买家已付款");
        } else if (orderInfoBean.getStatus().equals("waitConfirm")) {
            orderStatusTv.setText("待收货");
        } else if (orderInfoBean.getStatus().equals("finish")) {
            orderStatusTv.setText("已完成");
        } else if (orderInfoBean.getStatus().equals("refunded")) {
            orderStatusTv.setText("退款成功");
        } else if (orderInfoBean.getStatus().equals("payCancel")) {
            orderStatusTv.setText("订单已取消");
        }

        // A new vertical LinearLayoutManager and a new ItemOrderItemAdapter are created on every
        // bind for the order's items.
        RecyclerView productRV = holder.getView(R.id.order_productRV);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        productRV.setLayoutManager(manager);
        // The child adapter's isShowItemButton keeps its constructor value false, since no setter
        // is called here.
        ItemOrderItemAdapter adapter = new ItemOrderItemAdapter(mContext, data.getOrderItems());
        adapter.setShowType(ItemOrderItemAdapter.ORDER_NOMAL_SHOW);
        // Clicking any product forwards the whole parent order as itemOrderItemClick; a return
        // click forwards only that single item as orderItemRefundClick.
        adapter.setOrderItemClickListener(new ItemOrderItemAdapter.IOrderItemClickListener() {
            @Override
            public void onOrderItemClick(OrderItemBean data, int position) {
                if (orderClickListener != null) {
                    orderClickListener.itemOrderItemClick(orderInfoBean);
                }
            }

            @Override
            public void onReturnProductClick(String status, OrderItemBean orderItem) {
                if (orderClickListener != null) {
                    orderClickListener.orderItemRefundClick(orderItem);
                }
            }
        });
        productRV.setAdapter(adapter);
        PriceTextView priceTextView = holder.getView(R.id.order_payPrice);
        priceTextView.setPriceText(data.getTotal());
        LinearLayout waitPayBtns = holder.getView(R.id.itemOrderWaitPayLy);//待付款按钮
        LinearLayout waitConfirmBtns = holder.getView(R.id.waitConfirmLy);//待收货按钮
        LinearLayout waitDeliveryBtns = holder.getView(R.id.waitDeliveryLy);//待发货按钮
        LinearLayout finishStatusBtns = holder.getView(R.id.orderFinishLy);//已完成按钮
        // All four groups are hidden first, so a reused holder shows at most the one group chosen
        // below, or none when isShowOrderBtn is false.
        waitConfirmBtns.setVisibility(View.GONE);
        waitPayBtns.setVisibility(View.GONE);
        waitDeliveryBtns.setVisibility(View.GONE);
        finishStatusBtns.setVisibility(View.GONE);
        if (isShowOrderBtn) {
            if (data.getStatus().equals("waitPay")) {//待付款订单按钮显示
                waitPayBtns.setVisibility(View.VISIBLE);
                TextView itemOrderWaitCanelTv = holder.getView(R.id.itemOrderWait_canelOrder);
                TextView itemOrderWaitPayTv = holder.getView(R.id.itemOrderWait_paynow);
                TextView itemOrderWaitBargainTv = holder.getView(R.id.itemOrderWait_bargainOrder);
                // The bargain button appears only when the yijia boolean resource is true; bargain
                // types 0 and 1 get one label and any other value gets the other.
                if (mContext.getResources().getBoolean(R.bool.yijia)) {
                    if (data.getBargainType() != 0 && data.getBargainType() != 1) {
                        itemOrderWaitBargainTv.setText("去议价");
                    } else {
                        itemOrderWaitBargainTv.setText("查看议价单");
                    }
                    itemOrderWaitBargainTv.setVisibility(View.VISIBLE);
                } else {
                    itemOrderWaitBargainTv.setVisibility(View.GONE);
                }
                // The click listener is attached even when the button is hidden; it passes the
                // order to orderBargain.
                itemOrderWaitBargainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderClickListener != null) {
                            orderClickListener.orderBargain(data);
                        }
                    }
                });
                // Manual cancel uses the same orderCancel callback that the countdown fires on
                // expiry.
                itemOrderWaitCanelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderClickListener != null) {
                            orderClickListener.orderCancel(data);
                        }
                    }
                });
                itemOrderWaitPayTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderClickListener != null) {
                            orderClickListener.orderPay(data);
                        }
                    }
                });
            } else if (data.getStatus().equals("waitDelivery")) {//待发货订单按钮显示
                waitDeliveryLayoutOrderBtns(holder, data);
            } else if (data.getStatus().equals("waitConfirm")) {//待收货订单按钮显示
                waitConfirmLayoutOrderBtns(holder, data);
            } else {//退款,已完成按钮显示
                // Reached by every other status, including payCancel, refunded and any unknown
                // value, so all of them get the buy-again group.
                finishStatusOrderBtns(holder, data);
            }
        }

        // Set outside the isShowOrderBtn check, so the company name is clickable in every status.
        companyNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener != null) {
                    orderClickListener.orderCompanyNameClick(orderInfoBean.getTbAdmin());
                }
            }
        });
    }

    /**
     * Shows the waitDelivery group and wires its only button to buyAgain.
     */
    private void waitDeliveryLayoutOrderBtns(BaseRecyclerViewHolder holder, UserOrderInfoBean data) {
        LinearLayout waitDeliveryLayout = holder.getView(R.id.waitDeliveryLy);
        waitDeliveryLayout.setVisibility(View.VISIBLE);
        final UserOrderInfoBean orderInfoBean = data;
        TextView itemWaitDeliveryBuyagain = holder.getView(R.id.waitDelivery_buyagain);
        itemWaitDeliveryBuyagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener != null) {
                    orderClickListener.buyAgain(orderInfoBean);
                }
            }
        });
    }

    /**
     * Shows the waitConfirm group: confirmOrder calls orderConfirm, and the itemConfirm_buyagain
     * view calls buyAgain.
     */
    private void waitConfirmLayoutOrderBtns(BaseRecyclerViewHolder holder, UserOrderInfoBean data) {
        LinearLayout waitConfirmLayout = holder.getView(R.id.waitConfirmLy);
        waitConfirmLayout.setVisibility(View.VISIBLE);
        final UserOrderInfoBean orderInfoBean = data;
        TextView confirmOrderTv = holder.getView(R.id.confirmOrder);
        TextView checkLogisticsTv = holder.getView(R.id.itemConfirm_buyagain);
        confirmOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener != null) {
                    orderClickListener.orderConfirm(orderInfoBean);
                }
            }
        });
        checkLogisticsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener != null) {
                    orderClickListener.buyAgain(orderInfoBean);
                }
            }
        });
    }

    /**
     * Shows the finished-state group, which has a single buy-again button.
     */
    private void finishStatusOrderBtns(BaseRecyclerViewHolder holder, UserOrderInfoBean data) {
        LinearLayout finishStatusLayout = holder.getView(R.id.orderFinishLy);
        finishStatusLayout.setVisibility(View.VISIBLE);
        final UserOrderInfoBean orderInfoBean = data;
        TextView finishStatusBuyAgainTv = holder.getView(R.id.orderFinish_buyagain);
        finishStatusBuyAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener != null) {
                    orderClickListener.buyAgain(orderInfoBean);
                }
            }
        });
    }

    /**
     * Runs on each bind; anything other than ORDER_SIMPLE_SHOW takes the full layout path.
     */
    @Override
    public void convert(BaseRecyclerViewHolder holder, UserOrderInfoBean data, int position) {
        if (showType == ORDER_SIMPLE_SHOW) {
            updateSimpleOrderView(holder, data, position);
        } else {
            updateNomalOrderView(holder, data, position);
        }
    }

    /**
     * Whole-row clicks are forwarded only in the compact layout; in the full layout an order is
     * opened through clicks on its nested product rows instead.
     */
    @Override
    public void itemViewClickListener(UserOrderInfoBean data, int position) {
        if (showType == ORDER_SIMPLE_SHOW) {
            if (orderClickListener != null) {
                orderClickListener.itemOrderItemClick(data);
            }
        }
    }

    /**
     * Callbacks the host implements; each one receives a bean, never a row position.
     */
    public interface IOrderClickListener {
        /**
         * 点击订单条目
         */
        void itemOrderItemClick(UserOrderInfoBean orderInfoBean);

        /**
         * 取消订单
         */
        void orderCancel(UserOrderInfoBean orderInfoBean);

        /**
         * 立即支付
         */
        void orderPay(UserOrderInfoBean orderInfoBean);

        /**
         * 再次购买
         */
        void buyAgain(UserOrderInfoBean orderInfoBean);

        /**
         * 订单确认收货
         */
        void orderConfirm(UserOrderInfoBean orderInfoBean);

        /**
         * 订单退款
         */
        void orderItemRefundClick(OrderItemBean orderItem);

        /**
         * 点击公司名称
         */
        void orderCompanyNameClick(TbAdminBean tbAdmin);

        /**
         * 订单去议价
         */
        void orderBargain(UserOrderInfoBean orderInfo);
    }
}
