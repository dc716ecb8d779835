/*
 * Runs the order checkout steps in one activity, showing a confirm-order step, a pay-type
 * selection step and a pay-result step as fragments in orderPayFragmentContainer. The static
 * starters put a step index and a Bundle into the Intent. init forwards both to the handler, which
 * unpacks the Bundle and calls the matching show method. The show methods repack the values as
 * fragment arguments. selectOrder and detailBack are set along this path and read by the
 * back-press dialog to decide where leaving pay selection goes.
 */
package com.syderen.drugshop.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.SoftHideKeyBoardUtil;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.io.Serializable;
import java.util.List;

public class OrderPayManageActivity extends BaseActivity {
    /**
     * Step indices carried in the "fragmentId" extra and used as Message.what in the handler;
     * FRAGMENT_PAYRESULT has no handler case, so the result step is reached only through
     * showPayResultFragment.
     */
    public static final int FRAGMENT_CONFIRMORDER = 0;
    public static final int FRAGMENT_SELECTPAY = 1;
    public static final int FRAGMENT_PAYRESULT = 2;

    private List<OrderItemBean> buyOrderProductList;
    private float orderPrice;
    private int buyType;
    private int fragmentIndex = 0;
    OrderPayManageActivity payActivity;
    /**
     * First order of the list passed to either pay-selection show method; the back dialog opens
     * this order's detail page.
     */
    UserOrderInfoBean selectOrder;
    /**
     * Set true only by showPayTypeSelectFragment, and cleared by the handler's FRAGMENT_SELECTPAY
     * case, so a selection started through actionStart_Pay exits without opening order detail.
     */
    boolean detailBack = false;
    int touchCount = 0;

    /**
     * Packs the confirm-order keys; the handler reads them only in the FRAGMENT_CONFIRMORDER case,
     * so with FRAGMENT_SELECTPAY as the index the "orderInfoBeans" key is missing and no fragment
     * is shown.
     */
    public static void actionStart(Activity activity, int fragmentIndex, List<OrderItemBean> orderProductList,
                                   float oderPrice, int buyType) {
        Intent intent = new Intent(activity, OrderPayManageActivity.class);
        intent.putExtra("fragmentId", fragmentIndex);
        Bundle data = new Bundle();
        // The cast needs a serializable List implementation such as ArrayList, otherwise it throws
        // ClassCastException.
        data.putSerializable("productList", (Serializable) orderProductList);
        data.putFloat("totalPrice", oderPrice);
        data.putInt("buyType", buyType);
        intent.putExtra("bundle", data);
        activity.startActivity(intent);
    }

    /**
     * Always opens pay selection. The keys must match the FRAGMENT_SELECTPAY case, and
     * the list must be non-empty because showLaunchedPayTypeSelectFragment reads element 0.
     */
    public static void actionStart_Pay(Activity activity,
                                       List<UserOrderInfoBean> orderInfoBeans, float totalMoney,
                                       boolean showBargain) {
        Intent intent = new Intent(activity, OrderPayManageActivity.class);
        intent.putExtra("fragmentId", FRAGMENT_SELECTPAY);
        Bundle data = new Bundle();
        data.putSerializable("orderInfoBeans", (Serializable) orderInfoBeans);
        data.putFloat("totalMoney", totalMoney);
        data.putBoolean("showBargain", showBargain);
        intent.putExtra("bundle", data);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.orderpay_activity;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.orderPayFragmentContainer;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        payActivity = this;
        SoftHideKeyBoardUtil.assistActivity(this);
        Intent intent = getIntent();
        Message msg = new Message();
        // Without a "fragmentId" extra, the field's starting value 0 selects the confirm-order
        // step.
        if (intent.hasExtra("fragmentId")) {
            fragmentIndex = intent.getIntExtra("fragmentId", FRAGMENT_CONFIRMORDER);
        }
        msg.what = fragmentIndex;
        if (intent.hasExtra("bundle")) {
            msg.obj = intent.getBundleExtra("bundle");
        }
        // sendMessage only queues the message on the main looper, so the first fragment is added
        // after init returns rather than during it.
        handler.sendMessage(msg);
    }

    public int getTouchCount() {
        return touchCount;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAGMENT_CONFIRMORDER:
                    Bundle data = (Bundle) msg.obj;
                    if (data.containsKey("productList")) {
                        buyOrderProductList = (List<OrderItemBean>) data.getSerializable(
                                "productList");
                        // The price is passed through CommonUtil.formatPrice2 before it is stored
                        // and handed to the fragment; the raw float from the Bundle is not kept.
                        orderPrice = CommonUtil.formatPrice2(data.getFloat("totalPrice"));
                        buyType = data.getInt("buyType");
                        showConfirmOrderFragment(buyOrderProductList, orderPrice, buyType);
                    }

                    break;
                case FRAGMENT_SELECTPAY:
                    detailBack = false;
                    Bundle payData = (Bundle) msg.obj;
                    List<UserOrderInfoBean> orderInfoBeanArrayList = null;
                    float totalMoney = 0;
                    boolean showBargain = false;
                    if (payData.containsKey("orderInfoBeans")) {
                        orderInfoBeanArrayList = (List<UserOrderInfoBean>) payData.getSerializable(
                                "orderInfoBeans");
                        totalMoney = payData.getFloat("totalMoney");
                        showBargain = payData.getBoolean("showBargain");
                        showLaunchedPayTypeSelectFragment(orderInfoBeanArrayList, totalMoney, showBargain);
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Uses the same three keys as actionStart and hands the Bundle to addToFragment as the
     * ConfirmOrderFragment arguments.
     */
    public void showConfirmOrderFragment(List<OrderItemBean> orderProductList, float oderPrice,
                                         int buyType) {
        Bundle data = new Bundle();
        data.putSerializable("productList", (Serializable) orderProductList);
        data.putFloat("totalPrice", oderPrice);
        data.putInt("buyType", buyType);
        addToFragment(ConfirmOrderFragment.class, data);
    }


    /**
     * Differs from showLaunchedPayTypeSelectFragment only in setting detailBack, so leaving this
     * selection through the dialog opens the detail of element 0; an empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    public void showPayTypeSelectFragment(List<UserOrderInfoBean> orderInfoBeans, float totalMoney,
                                          boolean showBargain) {
        Bundle data = new Bundle();
        data.putSerializable("orderInfoBeans", (Serializable) orderInfoBeans);
        data.putFloat("totalMoney", totalMoney);
        data.putBoolean("showBargain", showBargain);
        selectOrder = orderInfoBeans.get(0);
        detailBack = true;
        addToFragment(OrderPaySelectFragment.class, data);
    }

    public void showLaunchedPayTypeSelectFragment(List<UserOrderInfoBean> orderInfoBeans, float totalMoney,
                                           boolean showBargain) {
        Bundle data = new Bundle();
        data.putSerializable("orderInfoBeans", (Serializable) orderInfoBeans);
        data.putFloat("totalMoney", totalMoney);
        data.putBoolean("showBargain", showBargain);
        selectOrder = orderInfoBeans.get(0);
        addToFragment(OrderPaySelectFragment.class, data);
    }


    public void showPayResultFragment(UserOrderInfoBean orderInfoBean) {
        Bundle data = new Bundle();
        data.putSerializable("order", orderInfoBean);
        addToFragment(OrderPayResultFragment.class, data);
    }


    @Override
    public void onBackPressed() {
        // The current fragment tag is compared with the selection fragment's class name, so
        // leaving pay selection asks for confirmation while back on any other step closes the
        // activity at once.
        if (getFragmentTag().equals(OrderPaySelectFragment.class.getName())) {
            showPayBackDialog(selectOrder);
        } else {
            finish();
        }
    }

    /**
     * The confirm button dismisses the dialog, opens the order detail only when detailBack is set
     * and selectOrder is non-null, and then finishes; the continue button only dismisses, leaving
     * the user on pay selection.
     */
    public void showPayBackDialog(final UserOrderInfoBean selectOrder) {
        AlertDialog.Builder build = new AlertDialog.Builder(payActivity);
        View dialogView = View.inflate(payActivity, R.layout.dialogframe_layout, null);
        build.setView(dialogView);
        final AlertDialog dialog = build.create();
        TextView payBackSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
        TextView payBackContinue = (TextView) dialogView.findViewById(R.id.dialog_continue);
        payBackSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (detailBack && selectOrder != null) {
                    OrderManageActivity.actionStartOrderDetail(payActivity, selectOrder,
                            "订单选择界面点击返回dialog确定，返回订单详情");
                }
                payActivity.finish();
            }
        });
        payBackContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    long time = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // Passing 0 for both animations removes the exit transition on every finish, including
        // those called from the dialog and from the result fragment.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
