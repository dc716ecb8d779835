/*
 * Shows the signed-in user's center screen: a profile header, four order-status shortcuts with
 * count badges, a vertical banner of unpaid orders, and service links that each open another
 * activity. Each time the fragment resumes or is unhidden, updateInfo reads the user from app,
 * fills the header and asks the server for per-status order counts. When the unpaid count is above
 * zero, updateWaitOrder fetches those orders into waitPayOrderList, the same list the banner
 * adapter was built over. The adapter's callbacks start payment after a bargain check, or cancel
 * an order and then reload the counts. The refreshes use the views and badges created in initView,
 * so they depend on it having run first.
 */
package com.syderen.drugshop.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.widget.BadgeView;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.adapter.ItemWaitPayOrderitemAdapter;
import com.syderen.drugshop.address.AddressManager_Activity;
import com.syderen.drugshop.admin.AdminManageActivity;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfUpdateUserCenter;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.repalceorder.RepalceOrderActivity;
import com.syderen.drugshop.userset.UserManageActivity;
import com.syderen.ylyt.drugshop.R;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.youth.banner.Banner;
import com.youth.banner.config.BannerConfig;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment {

    /**
     * Host activity, cast in initView; every navigation call uses it as the starting context, and
     * onHiddenChanged uses it to toggle the bottom tab bar.
     */
    ShopMainActivity shopMainActivity;
    EnjoyshopToolBar userCenter_toolBar;
    TextView userName;
    TextView acountName;
    LinearLayout userheadInfoLy;
    ImageView userHead;
    TextView lookall;
    private RadioButton waitPayBtn;
    private RadioButton processBtn;
    private RadioButton dispatchedBtn;
    private RadioButton orderRefundBtn;

    /**
     * Layout buttons used here only as anchors for the BadgeViews built in initBadge; no click
     * handler is attached to them.
     */
    private Button waitPay_Badge;
    private Button waitDelivery_Badge;
    private Button waitConfirm_Badge;
    private Button orderRefund_Badge;

    private LinearLayout center_service;
    private LinearLayout center_address;
    Banner waitPayBanner;

    /**
     * Count badges for the four order states, shown or hidden by updateUserOrderListInfo and all
     * hidden by updateInfo on logout.
     */
    private BadgeView waitPay_BadgeView;
    private BadgeView waitDelivery_BadgeView;
    private BadgeView waitConfirm_BadgeView;
    private BadgeView refundOrde_BadgeView;

    private LinearLayout center_serviceNumLy;
    TextView servicephone;

    private LinearLayout center_replacePayLy;//代付款

    private LinearLayout collectcenter;//收藏
    private LinearLayout footprint;//足迹


    /**
     * Snapshot of app.getUserInfo() taken in updateInfo; updateUserOrderListInfo reads its id,
     * including when a cancel succeeds.
     */
    UserBean userInfo;

    /**
     * The adapter receives this same list instance, so updateWaitOrder clears and refills it in
     * place rather than assigning a new list.
     */
    List<UserOrderInfoBean> waitPayOrderList=new ArrayList<>();

    @Override
    public void initView(View contentView) {
        //注册订阅
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        shopMainActivity=(ShopMainActivity) getActivity();
        userCenter_toolBar=(EnjoyshopToolBar)contentView.findViewById(R.id.userCenter_toolBar);

        userName=(TextView)contentView.findViewById(R.id.userName);
        acountName=(TextView)contentView.findViewById(R.id.acountName);
        userheadInfoLy=(LinearLayout)contentView.findViewById(R.id.userheadInfoLy);
        userHead=(ImageView)contentView.findViewById(R.id.userHead);
        lookall=(TextView)contentView.findViewById(R.id.lookall);
        waitPayBtn=(RadioButton)contentView.findViewById(R.id.waitPayBtn);
        processBtn=(RadioButton)contentView.findViewById(R.id.processBtn);
        dispatchedBtn=(RadioButton)contentView.findViewById(R.id.dispatchedBtn);
        orderRefundBtn=(RadioButton)contentView.findViewById(R.id.orderRefundBtn);

        waitPay_Badge=(Button)contentView.findViewById(R.id.waitPay_Badge);
        waitDelivery_Badge=(Button)contentView.findViewById(R.id.waitDelivery_Badge);
        waitConfirm_Badge=(Button)contentView.findViewById(R.id.waitConfirm_Badge);
        orderRefund_Badge=(Button)contentView.findViewById(R.id.orderRefund_Badge);

        waitPayBanner=(Banner)contentView.findViewById(R.id.waitPayBanner);
        // Kept hidden until updateWaitOrder finds at least one unpaid order that has items.
        waitPayBanner.setVisibility(View.GONE);

        collectcenter = (LinearLayout)contentView.findViewById(R.id.collectcenter);
        footprint = (LinearLayout)contentView.findViewById(R.id.footprint);

        center_service = (LinearLayout)contentView.findViewById(R.id.center_service);

        center_address=(LinearLayout)contentView.findViewById(R.id.center_address);

        center_serviceNumLy=(LinearLayout)contentView.findViewById(R.id.center_serviceNumLy);
        servicephone=(TextView)contentView.findViewById(R.id.servicephone);

        center_replacePayLy=(LinearLayout)contentView.findViewById(R.id.center_replacePayLy);
        // Hidden until updateInfo sees a salesperson account.
        center_replacePayLy.setVisibility(View.GONE);

        // Order matters: the badges must exist before updateInfo shows or hides them, and the
        // banner needs its adapter before updateWaitOrder calls getAdapter().
        initBadge();

        setWaitPayBanner();
        initListener();

    }

    /**
     * 设置订单状态数量角标
     */
    private void initBadge(){
        // The dp sizes are halved into a badge margin; at a density of 2.0, 35dp and 40dp give 70
        // and 80 px, so the margins are 35 and 40 px.
        int xscale=DensityUtil.dp2px(mContext,35f);
        int yscale=DensityUtil.dp2px(mContext,40f);
        // All four badges get the same red text, red frame drawable, text size, position and
        // margin.
        waitPay_BadgeView=new BadgeView(mContext,waitPay_Badge);
        waitPay_BadgeView.setTextColor(Color.RED);
        waitPay_BadgeView.setBackground(mContext.getDrawable(R.drawable.selectframe_red));
        waitPay_BadgeView.setTextSize(8);
        waitPay_BadgeView.setBadgePosition(5);
        waitPay_BadgeView.setBadgeMargin(xscale/2,yscale/2);

        waitDelivery_BadgeView=new BadgeView(mContext,waitDelivery_Badge);
        waitDelivery_BadgeView.setTextColor(Color.RED);
        waitDelivery_BadgeView.setBackground(mContext.getDrawable(R.drawable.selectframe_red));
        waitDelivery_BadgeView.setTextSize(8);
        waitDelivery_BadgeView.setBadgePosition(5);
        waitDelivery_BadgeView.setBadgeMargin(xscale/2,yscale/2);

        waitConfirm_BadgeView=new BadgeView(mContext,waitConfirm_Badge);
        waitConfirm_BadgeView.setTextColor(Color.RED);
        waitConfirm_BadgeView.setBackground(mContext.getDrawable(R.drawable.selectframe_red));
        waitConfirm_BadgeView.setTextSize(8);
        waitConfirm_BadgeView.setBadgePosition(5);
        waitConfirm_BadgeView.setBadgeMargin(xscale/2,yscale/2);

        refundOrde_BadgeView=new BadgeView(mContext,orderRefund_Badge);
        refundOrde_BadgeView.setTextColor(Color.RED);
        refundOrde_BadgeView.setBackground(mContext.getDrawable(R.drawable.selectframe_red));
        refundOrde_BadgeView.setTextSize(8);
        refundOrde_BadgeView.setBadgePosition(5);
        refundOrde_BadgeView.setBadgeMargin(xscale/2,yscale/2);
    }


    private void initListener(){
        userCenter_toolBar.setmRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar's right button opens the settings page of the user management activity.
                UserManageActivity.actionStart(shopMainActivity,UserManageActivity.FRAGMENT_USERSET);
            }
        });
        userheadInfoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManageActivity.actionStart(shopMainActivity,UserManageActivity.FRAGMENT_USERINFO);
            }
        });
        lookall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty status string opens the full order list; the three status buttons below
                // pass the same keys the count response uses.
                OrderManageActivity.actionStartOrderList(shopMainActivity,"");
            }
        });
        waitPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderManageActivity.actionStartOrderList(shopMainActivity,"waitPay");
            }
        });
        processBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderManageActivity.actionStartOrderList(shopMainActivity,"waitDelivery");
            }
        });
        dispatchedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderManageActivity.actionStartOrderList(shopMainActivity,"waitConfirm");
            }
        });
        orderRefundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refunds use a separate entry point instead of a status key.
                OrderManageActivity.actionStartRefundOrderList(shopMainActivity);
            }
        });
        collectcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManageActivity.actionStart(shopMainActivity,UserManageActivity.FRAGMENT_FAVORITE);
            }
        });
        footprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManageActivity.actionStart(shopMainActivity, UserManageActivity.FRAGMENT_BROWSE);
            }
        });
        center_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminManageActivity.actionStart(shopMainActivity,AdminManageActivity.FRAGMENT_ABOUTADMIN);
            }
        });
        center_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManager_Activity.actionStart(shopMainActivity,AddressManager_Activity.FRAGMENT_ADDRESSLIST,false);
            }
        });
        center_serviceNumLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PermissionX asks for CALL_PHONE, showing its rationale first because of
                // explainReasonBeforeRequest, and the dialer opens only if the grant succeeds.
                PermissionX.init(shopMainActivity) .permissions(Manifest.permission.CALL_PHONE)
                        .explainReasonBeforeRequest().request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted){
                            // The number is whatever updateInfo put in the text view; if the text
                            // is empty, nothing opens.
                            String phone = servicephone.getText().toString();
                            if (!TextUtils.isEmpty(phone)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                // ACTION_DIAL with a tel: URI opens the dialer with the number
                                // filled in; it does not place the call.
                                intent.setData(Uri.parse("tel:"+phone));
                                startActivity(intent);
                            }
                        }else{
                            Toast.makeText(mContext,"您拒绝了打电话的权限",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        center_replacePayLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the substitute-payment flow at its customer-selection page, passing null
                // as the third argument.
                RepalceOrderActivity.actionStart(shopMainActivity,RepalceOrderActivity.FRAGMENT_SELECTCUSTOMER,null);
            }
        });
    }

    @Override
    protected int getLayoutViewResourseId() {
        getResources().getString(com.shockwave.pdfium.R.string.app_name);
        return R.layout.usercenter_layout;
    }


    /**
     * Builds the banner adapter once and wires its pay and cancel callbacks; later refreshes
     * change only the list contents.
     */
    private void setWaitPayBanner(){
        ItemWaitPayOrderitemAdapter orderitemAdapter = new ItemWaitPayOrderitemAdapter(mContext, waitPayOrderList);
        orderitemAdapter.setOrderListener(new ItemWaitPayOrderitemAdapter.waitPayOrderListener() {
            @Override
            public void toPay(UserOrderInfoBean order) {
                // Before payment, the server reports the order's bargain state in the data field
                // of the result.
                HttpDataRequest.checkOrderBargain(order.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String mResult, int id) {
                        JsonResultData result = JSON.parseObject(mResult,JsonResultData.class);
                        // A refused check reports the server's message and does not pay.
                        if (result.getState()!=1){
                            Toast.makeText(mContext,result.getErrmsg(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String openflag=result.getData();
                        // A data value of "0" brings up a dialog warning that a bargain request
                        // awaits merchant review and asking whether to pay the original price now;
                        // any other value goes straight to payment.
                        if (openflag.equals("0")){
                            AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                            builder.setTitle("议价订单提醒");
                            builder.setMessage("您的订单已提交了议价，需等待商家审核，确定要现在按原价支付吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The payment screen takes a list, so the single order is
                                    // wrapped with its own total.
                                    List<UserOrderInfoBean> orders = new ArrayList<>();
                                    orders.add(order);
                                    OrderPayManageActivity.actionStart_Pay(shopMainActivity, orders, order.getTotal(),false);
                                }
                            });
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //什么也不做
                                }
                            });
                            builder.show();
                        }else{
                            List<UserOrderInfoBean> orders = new ArrayList<>();
                            orders.add(order);
                            OrderPayManageActivity.actionStart_Pay(shopMainActivity, orders, order.getTotal(),false);
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        // A network failure during the bargain check only shows a toast; payment
                        // does not start.
                        Toast.makeText(mContext,"服务器维护中，请稍后",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void orderCannel(UserOrderInfoBean order) {
                HttpDataRequest.orderCancel(order.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData result = JSON.parseObject(response,JsonResultData.class);
                        // A successful cancel reloads the counts, which in turn refetches the
                        // unpaid orders or hides the banner.
                        if (result.getState()==1){
                            updateUserOrderListInfo();
                        }else{
                            Toast.makeText(mContext,result.getErrmsg(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        Toast.makeText(mContext,"网络连接出错，请检查网络配置",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Orders rotate vertically, one every 3500 ms, and removeIndicator takes off the circle
        // indicator set just before.
        waitPayBanner.setAdapter(orderitemAdapter);
        waitPayBanner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        waitPayBanner.setIndicator(new CircleIndicator(getContext())).setLoopTime(3500);
        waitPayBanner.setOrientation(Banner.VERTICAL);
        waitPayBanner.removeIndicator();

    }

    /**
     * Rebuilds the header, badges, banner and service row from app state each time it runs, so
     * repeated calls on resume and unhide only refresh.
     */
    private void updateInfo(){
        userInfo=app.getUserInfo();
        if (userInfo!=null) {
            String avatar_name = userInfo.getAvatarname();
            if (avatar_name != null && !TextUtils.isEmpty(avatar_name)) {
                // The avatar URL is the serverurl string resource, then avatar/user/, then the
                // file name; a name of a.png becomes serverurl plus avatar/user/a.png.
                String avatar_commend = mContext.getResources().getString(R.string.serverurl) + "avatar/user/";
                String avartar_url = avatar_commend + avatar_name;
                // Glide is skipped when the activity is already destroyed, since Glide refuses to
                // start a load for a destroyed activity.
                if (!CommonUtil.isDestroy((Activity) mContext))
                    Glide.with(mContext).load(avartar_url).into(userHead);
            }
            // When the company type equals 业务员, the name gets a suffix and the substitute-payment
            // entry is shown; any other type hides the entry.
            if (userInfo.getOurcompanytype().equals("业务员")) {
                userName.setText(userInfo.getFullname()+"（业务员）");
                center_replacePayLy.setVisibility(View.VISIBLE);
            } else {
                userName.setText(userInfo.getFullname());
                center_replacePayLy.setVisibility(View.GONE);
            }
            acountName.setText("账号："+userInfo.getUsername());
            // Counts are requested only while a user is logged in, since the request needs the
            // user's id.
            updateUserOrderListInfo();
        }else{
            // When logged out, the placeholder name is set, the last user's account, salesperson
            // entry, badges and unpaid banner are cleared, and no order counts are requested.
            userName.setText("登录/注册");
            acountName.setText("");
            center_replacePayLy.setVisibility(View.GONE);
            waitPay_BadgeView.hide();
            waitDelivery_BadgeView.hide();
            waitConfirm_BadgeView.hide();
            refundOrde_BadgeView.hide();
            waitPayBanner.setVisibility(View.GONE);
        }
        // The service phone row appears only when an admin record exists and its id is 9 or 10,
        // whether or not a user is logged in; the phone shown is that admin's.
        if(app.getAdminBean()!=null&&(app.getAdminBean().getId().longValue()==9||app.getAdminBean().getId().longValue()==10)){
            servicephone.setText(app.getAdminBean().getPhone());
            center_serviceNumLy.setVisibility(View.VISIBLE);
        }else{
            center_serviceNumLy.setVisibility(View.GONE);
        }
    }


    /**
     * Each badge is shown when its key appears in the data object, even with a value of 0, and
     * hidden when the key is missing; {"waitPay":2} shows 2 on the unpaid badge and hides the
     * other three. A non-1 state or a network error leaves every badge as it was.
     */
    private void updateUserOrderListInfo(){
        HttpDataRequest.getOrderStatusNumber(userInfo.getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData result = JSON.parseObject(response,JsonResultData.class);
                if (result.getState()==1){
                    // Stays 0 when the waitPay key is missing, which then hides the banner below.
                    int waitPayNum=0;
                    // The data field is itself a JSON string, so it is parsed a second time into
                    // an object.
                    JSONObject orderInfo = JSON.parseObject(result.getData());
                    if (orderInfo.containsKey("waitPay")){
                        waitPayNum=orderInfo.getIntValue("waitPay");
                        waitPay_BadgeView.setText(waitPayNum+"");
                        waitPay_BadgeView.show();
                    }else{
                        waitPay_BadgeView.hide();
                    }
                    if (orderInfo.containsKey("waitDelivery")){
                        int waitDeliveryNum=orderInfo.getIntValue("waitDelivery");
                        waitDelivery_BadgeView.setText(waitDeliveryNum+"");
                        waitDelivery_BadgeView.show();
                    }else{
                        waitDelivery_BadgeView.hide();
                    }
                    if (orderInfo.containsKey("waitConfirm")){
                        int waitConfirmNum=orderInfo.getIntValue("waitConfirm");
                        waitConfirm_BadgeView.setText(waitConfirmNum+"");
                        waitConfirm_BadgeView.show();
                    }else{
                        waitConfirm_BadgeView.hide();
                    }
                    if (orderInfo.containsKey("refunding")){
                        int refundingNum=orderInfo.getIntValue("refunding");
                        refundOrde_BadgeView.setText(refundingNum+"");
                        refundOrde_BadgeView.show();
                    }else{
                        refundOrde_BadgeView.hide();
                    }

                    // Only a positive unpaid count triggers the order fetch; a count of 0 or a
                    // missing key hides the banner with no further request.
                    if (waitPayNum>0){
                        updateWaitOrder();
                    }else{
                        waitPayBanner.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void error(Call call, Exception e, int id) {

            }
        });
    }


    /**
     * 更新待支付订单
     */
    private void updateWaitOrder(){
        // Requests page 0 of the waitPay orders, reading the user id from app again instead of
        // from the userInfo snapshot.
        HttpDataRequest.getOrderListByStatus(0, app.getUserInfo().getId(), "waitPay",
                new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData result = JSON.parseObject(response,JsonResultData.class);
                        if (result.getState()==1){
                            List<UserOrderInfoBean> orders = JSON.parseArray(result.getData(), UserOrderInfoBean.class);
                            List<UserOrderInfoBean> newOrders = new ArrayList<>();
                            // Orders with no items are dropped, so an unpaid count above zero can
                            // still end with the banner hidden.
                            for (UserOrderInfoBean order : orders) {
                                if (order.getOrderItems().size()>0){
                                    newOrders.add(order);
                                }
                            }
                            // Cleared and refilled in place because the adapter holds this same
                            // list.
                            waitPayOrderList.clear();
                            waitPayOrderList.addAll(newOrders);
                            if (waitPayOrderList.size()>0){
                                // The adapter is notified and setDatas passes the refilled list to
                                // the banner before it is made visible.
                                waitPayBanner.getAdapter().notifyDataSetChanged();
                                waitPayBanner.setDatas(waitPayOrderList);
                                waitPayBanner.setVisibility(View.VISIBLE);
                            }else{
                                waitPayBanner.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        // A failed request hides the banner instead of leaving earlier orders on
                        // screen.
                        waitPayBanner.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground refreshes the header, badges, banner and service row.
        updateInfo();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show and hide do not get onResume when they reappear, so the
        // refresh also runs here, and the host is asked to make the user tab visible.
        if (!hidden){
            shopMainActivity.radioBtnVis(View.VISIBLE,R.id.userBtn);
            updateInfo();
        }
    }


    @Override
    public void onDestroy() {
        // Matches the registration in initView so EventBus holds no reference to the fragment
        // after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //用户信息更新时回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(EventOfUpdateUserCenter e){

    }
}
