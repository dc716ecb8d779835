/*
 * Shows the payment-success step inside OrderPayManageActivity and offers three ways out. The
 * toolbar's right button only closes the flow. The order-detail button opens the paid order's
 * detail page. The home button posts an EventOfBackHome on the default EventBus. Each of these
 * finishes the host activity afterwards.
 */
package com.syderen.drugshop.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfBackHome;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;

public class OrderPayResultFragment extends BaseFragment {
    UserOrderInfoBean orderInfoBean;
    EnjoyshopToolBar payResultToolBar;
    OrderPayManageActivity payManageActivity;
    TextView goOrderDetail, goBackHome;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.paysussess_layout;
    }

    @Override
    public void initView(View rootView) {
        // The cast means only OrderPayManageActivity can host this fragment; any other host throws
        // ClassCastException here.
        payManageActivity = (OrderPayManageActivity) getActivity();

        payResultToolBar = (EnjoyshopToolBar) rootView.findViewById(R.id.payResultToolBar);
        payResultToolBar.setTitleTextColor(Color.BLACK);
        payResultToolBar.setTitle("支付成功");

        goOrderDetail = (TextView) rootView.findViewById(R.id.goOrderDetail);
        goBackHome = (TextView) rootView.findViewById(R.id.goBackHome);

        initBtnListener();
    }

    @Override
    public void initData() {
        // The order comes from the "order" argument set by showPayResultFragment; with no
        // arguments the field stays null and is passed as null to the order-detail starter.
        Bundle data = getArguments();
        if (data != null) {
            orderInfoBean = (UserOrderInfoBean) data.getSerializable("order");
        }
    }

    private void initBtnListener() {
        payResultToolBar.setRightButtonTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payManageActivity.finish();
            }
        });

        goOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderManageActivity.actionStartOrderDetail(payManageActivity, orderInfoBean,"订单支付完成点击查看订单来到详情");
                payManageActivity.finish();
            }
        });

        goBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventOfBackHome event = new EventOfBackHome();
                // The host activity is stored in currentActivity before posting, so receivers get
                // the screen that asked to go home.
                event.currentActivity = payManageActivity;
                EventBus.getDefault().post(event);
                payManageActivity.finish();
            }
        });
    }

    /**
     * Back on this step finishes the whole activity instead of returning to pay selection.
     */
    @Override
    public void onBackPressed() {
        payManageActivity.finish();
    }
}
