/*
 * Hosts the order screens in one activity. The static actionStart methods put fragmentId, plus a
 * status or an order, into the intent. init reads these extras and posts fragmentId to a Handler,
 * which adds the list, detail or refund fragment. OrderListFragment reads its status from the
 * bundle built here and casts its host to this class.
 */
package com.syderen.drugshop.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.tool.SoftHideKeyBoardUtil;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.ylyt.drugshop.R;

public class OrderManageActivity extends BaseActivity {

    /**
     * These values serve both as the fragmentId intent extra and as the Handler message codes.
     */
    public static final int FRAGMENT_ORDERLIST = 0;
    public static final int FRAGMENT_ORDERDETAIL = 1;

    public static final int FRAGMENT_REFUNDORDER = 2;

    private int fragmentIndex = 0;

    /**
     * Defaults to "", so a list opened without a status extra shows all orders.
     */
    private String orderStatus = "";

    private UserOrderInfoBean userOrderInfo;


    /**
     * Switches on msg.what against the FRAGMENT_ constants and ignores any other value. The detail
     * case does nothing if no order extra was given.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAGMENT_ORDERLIST:
                    showOrderListFragment(orderStatus);
                    break;
                case FRAGMENT_ORDERDETAIL:
                    if (userOrderInfo != null) {
                        showOrderDetail(userOrderInfo);
                    }
                    break;
                case FRAGMENT_REFUNDORDER:
                    showRefundOrderFragment();
                    break;
            }
        }
    };

    /**
     * 这里主要根据传入的状态参数，跳转到不同的订单列表
     */
    public static void actionStartOrderList(Activity activity, String orderStatus) {
        //订单状态，如果为""，则显示所有订单，waitPay代表待支付，waitDelivery代表待发货，waitConfirm代表待确认
        Intent intent = new Intent(activity, OrderManageActivity.class);
        // These keys are the ones init reads back.
        intent.putExtra("fragmentId", FRAGMENT_ORDERLIST);
        intent.putExtra("orderStatus",orderStatus);
        activity.startActivity(intent);
    }

    /**
     * 跳转到订单详情
     */
    public static void actionStartOrderDetail(Activity activity, UserOrderInfoBean userOrderInfo, String from) {
        Intent intent = new Intent(activity, OrderManageActivity.class);
        intent.putExtra("fragmentId", FRAGMENT_ORDERDETAIL);
        intent.putExtra("userOrderInfo", userOrderInfo);
        intent.putExtra("msg", from);
        activity.startActivity(intent);
    }

    public static void actionStartRefundOrderList(Activity activity){
        Intent intent = new Intent(activity, OrderManageActivity.class);
        intent.putExtra("fragmentId", FRAGMENT_REFUNDORDER);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.ordermanage_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.orderfragmentContainer;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        SoftHideKeyBoardUtil.assistActivity(this);

        Intent intent = getIntent();
        // A missing or unreadable fragmentId leaves index 0, which is the order list.
        if(intent.hasExtra("fragmentId")){
            fragmentIndex = intent.getIntExtra("fragmentId", FRAGMENT_ORDERLIST);
        }
        if(intent.hasExtra("orderStatus")){
            this.orderStatus = intent.getStringExtra("orderStatus");
        }
        if (intent.hasExtra("userOrderInfo")) {
            userOrderInfo = (UserOrderInfoBean) intent.getSerializableExtra("userOrderInfo");
        }
        //通过Handler显示对应的Fragment
        handler.sendEmptyMessage(fragmentIndex);
    }

    public void showOrderListFragment(String orderStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("orderStatus",orderStatus);
        addToFragment(OrderListFragment.class,bundle);
    }

    public void showOrderDetail(UserOrderInfoBean orderInfoBean){

        Bundle bundle = new Bundle();
        // The order is handed to the detail fragment under orderInfoBean, a different key from the
        // intent's userOrderInfo.
        bundle.putSerializable("orderInfoBean",orderInfoBean);
        addToFragment(OrderDetailFragment.class,bundle);
    }

    public void showRefundOrderFragment() {
        // The refund list is added without a bundle.
        addToFragment(OrderRefundListFragment.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
