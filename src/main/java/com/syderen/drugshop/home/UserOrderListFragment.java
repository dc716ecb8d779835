/*
 * Shows the signed-in user's orders filtered by a status tab, with pull-to-refresh, paged
 * load-more and per-order actions (cancel, pay, bargain, buy again, confirm receipt) wired through
 * the adapter's click listener. updateList resets to page 1 and refills the shared
 * userOrderInfoList in place, while the load-more listener appends later pages to that same list.
 * orderListStatus and loadPage are the state these two paths share. initData relies on the views
 * found in initView, so it must run after it. The first fetch happens only when fragment arguments
 * are supplied; after that, tab clicks, refresh and EventBus update events reload the list.
 */
package com.syderen.drugshop.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.syderen.drugshop.adapter.ItemOrderAdapter;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfUpdateOrderList;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserOrderListFragment extends BaseFragment {
    ShopMainActivity mainActivity;
    private ImageView order_back;
    private EditText search_order;
    private RadioButton all_rb,waitPay_rb,waitDelivery_rb,waitConfirm_rb;
    SmartRefreshLayout orderListRefreshLayout;
    private RadioGroup order_radioBtn;
    private RecyclerView orderlistRV;
    private LinearLayout order_empty;
    private ItemOrderAdapter orderAdapter;
    /**
     * The adapter is built with this exact list, so every update changes it in place (clear,
     * addAll, iterator removal) and then notifies the adapter; assigning a new list here would
     * leave the adapter showing the old one.
     */
    private List<UserOrderInfoBean> userOrderInfoList = new ArrayList<>();
    /**
     * Stays null until the first updateList call; the empty string selects all orders. The tab
     * listeners compare against it to skip reloading the tab already shown, and refresh and
     * load-more reuse it as the server filter.
     */
    private String orderListStatus = null;
    /**
     * One-based index of the last page requested; updateList resets it to 1 and each load-more
     * adds one.
     */
    private int loadPage = 1;
    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.userorderlist_layout;
    }


    @Override
    public void initView(View v) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity;
        // mainActivity is used as the context for every screen launched from here.
        mainActivity = (ShopMainActivity) getActivity();
        // The guard keeps a repeated initView from registering twice, which EventBus rejects with
        // an exception; onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        order_back = v.findViewById(R.id.order_back);
        // The back button stays hidden, so its click listener only matters if the visibility is
        // changed later.
        order_back.setVisibility(View.GONE);
        search_order = v.findViewById(R.id.search_order);
        order_radioBtn = v.findViewById(R.id.order_radioBtn);
        all_rb = v.findViewById(R.id.all_rb);
        waitPay_rb = v.findViewById(R.id.waitPay_rb);
        waitDelivery_rb = v.findViewById(R.id.waitDelivery_rb);
        waitConfirm_rb = v.findViewById(R.id.waitConfirm_rb);
        orderListRefreshLayout = v.findViewById(R.id.orderListRefreshLayout);
        orderlistRV = v.findViewById(R.id.orderListRV);
        order_empty = v.findViewById(R.id.order_empty);
        // The empty placeholder stays hidden until a successful load returns no orders at all.
        order_empty.setVisibility(View.GONE);
        btnClickListener();
    }

    private void btnClickListener(){
        order_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search_order.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Tapping the search field opens the search screen in order mode with empty text;
                // it does not filter this list in place.
                SearchTitleActivity.actionStart(mainActivity, "", SearchTitleActivity.SEARCH_ORDER);
            }
        });

        all_rb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Each tab returns early when its status is already shown. Because orderListStatus
                // starts as null, the first tap on "all" still loads even though its status is the
                // empty string.
                if (orderListStatus!=null&&orderListStatus.equals("")){
                    return;
                }
                updateList("");
            }
        });

        waitPay_rb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (orderListStatus!=null&&orderListStatus.equals("waitPay")){
                    return;
                }
                updateList("waitPay");
            }
        });

        waitDelivery_rb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (orderListStatus!=null&&orderListStatus.equals("waitDelivery")){
                    return;
                }
                updateList("waitDelivery");
            }
        });

        waitConfirm_rb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (orderListStatus!=null&&orderListStatus.equals("waitConfirm")){
                    return;
                }
                updateList("waitConfirm");
            }
        });
    }
    @Override
    public void initData() {
        super.initData();
        orderAdapter = new ItemOrderAdapter(mContext, userOrderInfoList);
        // The show type comes from an integer resource, so it can vary per resource configuration
        // without code changes.
        orderAdapter.setShowType(mContext.getResources().getInteger(R.integer.orderListShowType));
        orderAdapter.setOrderClickListener(new ItemOrderAdapter.IOrderClickListener() {
            @Override
            public void itemOrderItemClick(UserOrderInfoBean orderInfoBean) {
                // 订单列表界面到订单详情
                OrderManageActivity.actionStartOrderDetail(mainActivity, orderInfoBean,"订单列表界面来到订单详情");
            }

            @Override
            public void orderCompanyNameClick(TbAdminBean adminInfo) {
            }

            @Override
            public void orderItemRefundClick(OrderItemBean orderItem) {
            }

            @Override
            public void orderBargain(UserOrderInfoBean orderInfoBean) {
                Intent intent = new Intent(mainActivity, OrderBargainActivity.class);
                // The bargain screen receives the whole order as an extra, with orderDetailShow
                // false; overridePendingTransition(0, 0) removes the opening animation.
                intent.putExtra("userOrderInfo", orderInfoBean);
                intent.putExtra("orderDetailShow", false);
                startActivity(intent);
                mainActivity.overridePendingTransition(0, 0);
            }

            @Override
            public void buyAgain(UserOrderInfoBean orderInfoBean) {
                goBuyAgain(orderInfoBean);
            }

            @Override
            public void orderCancel(UserOrderInfoBean orderInfo) {
                HttpDataRequest.orderCancel(orderInfo.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        // On success the order is marked "payCancel" locally and redrawn rather
                        // than reloaded, so it stays in the current tab even when that tab filters
                        // by another status.
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            orderInfo.setStatus("payCancel");
                            orderAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void orderPay(UserOrderInfoBean orderInfo) {
                // Payment first asks the server about any bargain on the order; a network error
                // only shows a toast and does not pay.
                HttpDataRequest.checkOrderBargain(orderInfo.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData resultData =JSON.parseObject(response, JsonResultData.class);
                        // A refused check reports the server's message and does not pay.
                        if (resultData.getState() != 1) {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String Bargainid = resultData.getData();
                        // A data value of "0" brings up a dialog warning that a submitted bargain
                        // still awaits merchant review and asks whether to pay the original price.
                        // Any other value goes straight to payment.
                        if (Bargainid.equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("议价订单提醒");
                            builder.setMessage("您的订单已提交了议价，需等待商家审核，确定要现在按原价支付吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<UserOrderInfoBean> selectedOrderList = new ArrayList<>();
                                    selectedOrderList.add(orderInfo);
                                    // The payment screen always gets a single-element list holding
                                    // this order and the order's own total.
                                    OrderPayManageActivity.actionStart_Pay(mainActivity, selectedOrderList, orderInfo.getTotal(),false);
                                }
                            });
                            // Closing the dialog does nothing further, so the order stays unpaid.
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        } else {
                            List<UserOrderInfoBean> selectedOrderList = new ArrayList<>();
                            selectedOrderList.add(orderInfo);
                            OrderPayManageActivity.actionStart_Pay(mainActivity, selectedOrderList, orderInfo.getTotal(), false);
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "服务器维护中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });



            }

            @Override
            public void orderConfirm(UserOrderInfoBean orderInfo) {
                confirmReciverGoods(orderInfo);
            }
        });
        // Enables the per-order action buttons whose clicks reach the listener above.
        orderAdapter.setShowOrderBtn(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderlistRV.setLayoutManager(layoutManager);
        orderlistRV.setAdapter(orderAdapter);

        orderListRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        orderListRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        orderListRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh animation ends after a fixed 1000 ms whatever the request outcome;
                // updateList shows its own loading dialog for the real request.
                refreshlayout.finishRefresh(1000);
                // A refresh reloads the current tab from page 1 and also clears the no-more-data
                // state set by an earlier load-more.
                updateList(orderListStatus);

            }
        });
        orderListRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is incremented before the request is sent, so the request asks for the
                // next page; a failed request rolls it back.
                loadPage++;
                // Each page is filtered by orderListStatus as it stands when the user scrolls to
                // the end.
                HttpDataRequest.getOrderListByStatus(loadPage,app.getUserInfo().getId(), orderListStatus, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            List<UserOrderInfoBean> temporderInfoList = JSON.parseArray(resultData.getData(), UserOrderInfoBean.class);

                            List<UserOrderInfoBean> orderLines = new ArrayList<>();
                            // Only a page with no orders ends paging. A page whose orders all lack
                            // items still counts as loaded, inserts nothing, and leaves load-more
                            // available.
                            if (temporderInfoList.size()>0){
                                // The old size is read before addAll so the insert range starts at
                                // the first new position. For example, with 10 shown orders and 3
                                // of 5 kept, positions 10 to 12 are inserted.
                                int oldLength = userOrderInfoList.size();
                                for (UserOrderInfoBean orderInfoBean:temporderInfoList){
                                    // Orders with no items are dropped here, as in updateList, so
                                    // the list never shows an empty order.
                                    if (orderInfoBean.getOrderItems().size()>0) {
                                        orderLines.add(orderInfoBean);
                                    }
                                }
                                userOrderInfoList.addAll(orderLines);
                                orderAdapter.notifyItemRangeInserted(oldLength,orderLines.size());
                                orderListRefreshLayout.finishLoadMore(true);
                            }else {
                                orderListRefreshLayout.finishLoadMoreWithNoMoreData();
                            }

                        }else {
                            // A refused page rolls loadPage back so the next attempt asks for the
                            // same page again.
                            loadPage--;
                            orderListRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        loadPage--;
                        orderListRefreshLayout.finishLoadMore(false);
                    }
                });

            }
        });

        Bundle bundle = getArguments();
        // Without arguments no initial load runs, and the list stays empty until a tab is tapped
        // or a refresh happens. A supplied bundle must carry "orderStatus", because the equals
        // calls below need it to be non-null.
        if (bundle!=null){
            String orderStatus = bundle.getString("orderStatus");
            if (orderStatus.equals("waitPay")){
                waitPay_rb.setChecked(true);
            }else if (orderStatus.equals("waitDelivery")){
                waitDelivery_rb.setChecked(true);
            }else if (orderStatus.equals("waitConfirm")){
                waitConfirm_rb.setChecked(true);
            }else {
                all_rb.setChecked(true);
            }
            // setChecked does not fire the tabs' OnClickListeners, so the load has to be started
            // explicitly here.
            updateList(orderStatus);
        }

    }
    private void goBuyAgain(UserOrderInfoBean orderInfoBean) {
        if (orderInfoBean==null){
            return;
        }
        List<OrderItemBean> orderItemBeans = new ArrayList<>();
        // The order's items are copied into a new list before being sent to the cart request.
        for (OrderItemBean orderItem: orderInfoBean.getOrderItems()){
            orderItemBeans.add(orderItem);
        }
        HttpDataRequest.addOitemListToCart(orderItemBeans, app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    // On success the cart screen opens with the items the server returned as the
                    // selection; a success with no data opens nothing and shows no message.
                    if (resultData.getData()!=null){
                        List<OrderItemBean> items = JSON.parseArray(resultData.getData(),OrderItemBean.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selectOrderitemList", (Serializable) items);
                        ProductManageActivity.actionStart(mainActivity,ProductManageActivity.FRAGMENT_SHOPCART,bundle);

                    }
                } else {
                    Toast.makeText(mContext, "订单操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void updateList(String state) {

        // Without a user there is no id to query, so the request is skipped and the current
        // status, page and list stay unchanged.
        if(app.getUserInfo() == null){
            Toast.makeText(mContext, "用户没有数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // The status is stored before the request, so tab checks and later refreshes use the new
        // status even if this request fails.
        orderListStatus = state;
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Resetting the page and the no-more-data flag lets load-more run again after an earlier
        // page reported the end.
        loadPage = 1;
        orderListRefreshLayout.resetNoMoreData();
        HttpDataRequest.getOrderListByStatus(loadPage,app.getUserInfo().getId(), state, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    // The list is cleared only on a successful response; a refused or failed
                    // request leaves the previous orders on screen.
                    userOrderInfoList.clear();
                    List<UserOrderInfoBean> temporderInfoList = JSON.parseArray(resultData.getData(), UserOrderInfoBean.class);

                    // Only an empty server page shows the placeholder. If every returned order
                    // lacks items, the list is emptied but the placeholder stays hidden.
                    if (temporderInfoList.size()<1){
                        orderAdapter.notifyDataSetChanged();
                        order_empty.setVisibility(View.VISIBLE);
                        orderlistRV.setVisibility(View.GONE);
                    }else {
                        //筛选有商品的订单
                        List<UserOrderInfoBean> orderLines = new ArrayList<>();
                        for (UserOrderInfoBean orderInfoBean : temporderInfoList) {
                            if (orderInfoBean.getOrderItems().size() > 0) {
                                orderLines.add(orderInfoBean);
                            }
                        }
                        userOrderInfoList.addAll(orderLines);
                        orderAdapter.notifyDataSetChanged();
                        orderlistRV.setVisibility(View.VISIBLE);
                        order_empty.setVisibility(View.GONE);
                    }
                }
                // The loading dialog closes on any parsed response, including a refused one, which
                // shows no message.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络配置！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void confirmReciverGoods(UserOrderInfoBean orderInfoBean) {
        // Receipt is confirmed only after the user accepts this dialog; cancelling leaves the
        // order unchanged.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setMessage("您确定收到商品了吗？");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog covers the confirm request and is closed in both callbacks.
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                HttpDataRequest.orderConfirmReceipt(orderInfoBean.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            if (userOrderInfoList.size() > 0) {
                                Iterator<UserOrderInfoBean> iterator = userOrderInfoList.iterator();
                                while (iterator.hasNext()){
                                    UserOrderInfoBean orderInfo = iterator.next();
                                    // Every order with a matching id is marked "finish". In the
                                    // waitConfirm tab it no longer fits the filter, so it is
                                    // removed through the iterator, which avoids a
                                    // ConcurrentModificationException during the loop.
                                    if (orderInfo.getId() == orderInfoBean.getId()) {
                                        orderInfo.setStatus("finish");
                                        if ("waitConfirm".equals(orderListStatus)) {
                                            iterator.remove();
                                        }

                                    }
                                }
                                // A full redraw is used because the loop may have changed or
                                // removed items at any positions.
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A refused confirmation leaves the local order status untouched.
                            Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_SHORT).show();

                        }
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        alertDialog.show();

    }

    /**
     * Update events run on the main thread and reload the current tab from page 1, discarding any
     * pages appended by load-more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrderList(EventOfUpdateOrderList event) {
        updateList(orderListStatus);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView, so events stop reaching a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
