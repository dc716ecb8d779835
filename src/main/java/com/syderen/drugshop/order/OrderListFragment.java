/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by one of four status
 * tabs. updateList loads page 1 for a status and records it in orderListStatus. Refresh,
 * load-more, the tab clicks and the EventBus update event all reuse that value, and load-more
 * appends later pages counted by loadPage. Row actions from the adapter call the server to cancel,
 * confirm receipt, check bargaining or re-add items to the cart, then either patch the row in
 * place or open another screen. initData relies on the views that initView looks up, and the
 * starting tab comes from the "orderStatus" argument.
 */
package com.syderen.drugshop.order;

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

public class OrderListFragment extends BaseFragment {

    SmartRefreshLayout orderListRefreshLayout;
    private RecyclerView orderlistRV;
    /**
     * Backing list shared by reference with the adapter. updateList clears and refills it,
     * load-more appends to it and row actions edit or remove entries, so each change is followed
     * by an adapter notify call.
     */
    private List<UserOrderInfoBean> userOrderInfoList = new ArrayList<>();
    private LinearLayout order_empty;
    private ItemOrderAdapter orderAdapter;
    private ImageView order_back;
    private EditText search_order;
    private RadioGroup order_radioBtn;
    private RadioButton all_rb;
    private RadioButton waitPay_rb;
    private RadioButton waitDelivery_rb;
    private RadioButton waitConfirm_rb;

    /**
     * Stays null until the first updateList. After that, "" means all orders, and the tabs
     * otherwise pass waitPay, waitDelivery or waitConfirm. Refresh and the update event reload
     * with whatever value it holds at the time.
     */
    private String orderListStatus = null;
    /**
     * Number of the last page appended to the list; updateList sets it back to 1.
     */
    private int loadPage=1;

    /**
     * The fragment must be hosted by OrderManageActivity, or the cast in initView throws
     * ClassCastException. It is used as the context for starting other screens.
     */
    private OrderManageActivity orderManageActivity;
    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.userorderlist_layout;
    }

    @Override
    public void initView(View view) {
        orderManageActivity = (OrderManageActivity) getActivity();
        // EventBus throws if the same subscriber registers twice, so the check lets initView run
        // again without failing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(OrderListFragment.this);
        }
        order_back =  view.findViewById(R.id.order_back);
        search_order =  view.findViewById(R.id.search_order);
        order_radioBtn =  view.findViewById(R.id.order_radioBtn);
        all_rb =  view.findViewById(R.id.all_rb);
        waitPay_rb =  view.findViewById(R.id.waitPay_rb);
        waitDelivery_rb =  view.findViewById(R.id.waitDelivery_rb);
        waitConfirm_rb =  view.findViewById(R.id.waitConfirm_rb);

        orderListRefreshLayout =  view.findViewById(R.id.orderListRefreshLayout);
        orderlistRV =  view.findViewById(R.id.orderListRV);
        order_empty =  view.findViewById(R.id.order_empty);

        btnClickListener();
    }

    private void btnClickListener() {
        order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTitleActivity.actionStart(orderManageActivity,"",SearchTitleActivity.SEARCH_ORDER);
            }
        });
        all_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab reloads only when its status differs from the one already shown. While
                // orderListStatus is still null, any tab click loads.
                if(orderListStatus!=null && orderListStatus.equals("")){
                    //无需任何操作
                }else{
                    updateList("");
                }

            }
        });
        waitPay_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListStatus != null && orderListStatus.equals("waitPay")) {
                    //无需任何操作
                } else {
                    updateList("waitPay");
                }

            }
        });
        waitDelivery_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListStatus != null && orderListStatus.equals("waitDelivery")) {
                    //无需任何操作
                } else {
                    updateList("waitDelivery");
                }

            }
        });
        waitConfirm_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderListStatus!=null && orderListStatus.equals("waitConfirm")){
                    //无需任何操作
                }else{
                    updateList("waitConfirm");
                }

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter gets the same list instance, so edits to userOrderInfoList appear after a
        // notify call.
        orderAdapter = new ItemOrderAdapter(mContext, userOrderInfoList);
        orderAdapter.setShowType(mContext.getResources().getInteger(R.integer.orderListShowType));
        orderAdapter.setOrderClickListener(new ItemOrderAdapter.IOrderClickListener() {
            @Override
            public void itemOrderItemClick(UserOrderInfoBean userOrderInfo) {
                // The detail opens as a new OrderManageActivity that carries this order.
                OrderManageActivity.actionStartOrderDetail(orderManageActivity,userOrderInfo,"订单列表界面来到详情222");

            }

            @Override
            public void orderItemRefundClick(OrderItemBean orderItem) {


            }

            @Override
            public void orderCancel(UserOrderInfoBean orderInfo) {
                // On state 1 the row's status is set to payCancel locally and the list is redrawn,
                // with no reload. Otherwise the server's errmsg is shown.
                HttpDataRequest.orderCancel(orderInfo.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String json, int id) {
                        JsonResultData resultData = JSON.parseObject(json,JsonResultData.class);
                        if(resultData.getState()==1){
                            orderInfo.setStatus("payCancel");
                            orderAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置！", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void orderBargain(UserOrderInfoBean bean) {
                //跳转到议价页面
                Intent intent = new Intent(orderManageActivity, OrderBargainActivity.class);
                intent.putExtra("userOrderInfo", bean);
                intent.putExtra("orderDetailShow", false);
                startActivity(intent);
                orderManageActivity.overridePendingTransition(0, 0);
            }

            @Override
            public void buyAgain(UserOrderInfoBean bean) {
                goBuyAgain(bean);
            }

            @Override
            public void orderCompanyNameClick(TbAdminBean bean) {

            }

            @Override
            public void orderPay(UserOrderInfoBean orderInfo) {
                // Payment first asks the server about bargaining on this order. A data value of
                // "0" marks a bargain still awaiting review, so the user must confirm paying at
                // the original price. Any other value goes straight to payment. Both paths open
                // OrderPayManageActivity with a one-order list and that order's total.
                HttpDataRequest.checkOrderBargain(orderInfo.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String jsonstr, int id) {
                        JsonResultData resultData = JSON.parseObject(jsonstr, JsonResultData.class);
                        // A refused check reports the server's message and does not pay.
                        if (resultData.getState() != 1) {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String bargainNum = resultData.getData();
                        if(bargainNum.equals("0")){//议价待审核
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("议价订单提醒");
                            builder.setMessage("您的订单已提交了议价，需等待商家审核，确定要现在按原价支付吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<UserOrderInfoBean> list = new ArrayList<>();
                                    list.add(orderInfo);
                                    OrderPayManageActivity.actionStart_Pay(orderManageActivity, list, orderInfo.getTotal(), false);
                                }
                            });
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }else{
                            List<UserOrderInfoBean> list = new ArrayList<>();
                            list.add(orderInfo);
                            OrderPayManageActivity.actionStart_Pay(orderManageActivity, list, orderInfo.getTotal(), false);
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
        // Rows in this list show their order action buttons.
        orderAdapter.setShowOrderBtn(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderlistRV.setLayoutManager(layoutManager);
        orderlistRV.setAdapter(orderAdapter);

        //刷新
        orderListRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        orderListRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        orderListRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //该方法结束刷新
                refreshLayout.finishRefresh(1500);

                updateList(orderListStatus);
            }
        });

        //加载更多
        orderListRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request, so the callback always asks for the page after the
                // last one loaded. For example, after the first load the first load-more asks
                // for page 2. A failed request lowers it again, so the page is asked for again.
                loadPage += 1;
                HttpDataRequest.getOrderListByStatus(loadPage,app.getUserInfo().getId(), orderListStatus,new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String json, int id) {
                        JsonResultData resultData = JSON.parseObject(json,JsonResultData.class);
                        if (resultData.getState() == 1) {
                            // Orders with no items are dropped, so a page can add fewer rows than
                            // it returned. For example, a page of 10 with 2 itemless orders
                            // inserts 8 rows.
                            List<UserOrderInfoBean> pagedataList = JSON.parseArray(resultData.getData(), UserOrderInfoBean.class);
                            List<UserOrderInfoBean> showData = new ArrayList<>();
                            if (pagedataList.size() > 0) {
                                int startPos = userOrderInfoList.size();
                                for (UserOrderInfoBean orderInfoBean :
                                        pagedataList) {
                                    //这里需要判断以下订单的orderitem是否为空，若为空，不显示
                                    if (orderInfoBean.getOrderItems().size() > 0) {
                                        showData.add(orderInfoBean);
                                    }
                                }
                                userOrderInfoList.addAll(showData);
                                // startPos is the size before addAll. For example, with 20 rows
                                // shown and 8 added, positions 20 to 27 are inserted.
                                orderAdapter.notifyItemRangeInserted(startPos, showData.size());
                                orderListRefreshLayout.finishLoadMore(true);
                            } else {
                                // An empty page ends paging. The footer stays in its no-more-data
                                // state until updateList calls resetNoMoreData.
                                orderListRefreshLayout.finishLoadMoreWithNoMoreData();
                            }

                        } else {
                            // A state other than 1 is handled like a network error.
                            loadPage -= 1;
                            orderListRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        loadPage -= 1;
                        orderListRefreshLayout.finishLoadMore(false);
                    }
                });
            }
        });


        //根据传入的订单状态选中对应标签并加载列表
        Bundle bundle = getArguments();
        // Without arguments no tab is checked and nothing loads until a tab is clicked. Any status
        // other than the three named ones checks the all tab, but the string itself is still
        // passed to updateList unchanged.
        if(bundle!=null){

            String orderStatus = bundle.getString("orderStatus");
            if (orderStatus.equals("waitPay")) {
                waitPay_rb.setChecked(true);
            } else if (orderStatus.equals("waitDelivery")) {
                waitDelivery_rb.setChecked(true);
            } else if (orderStatus.equals("waitConfirm")) {
                waitConfirm_rb.setChecked(true);
            }else{
                all_rb.setChecked(true);
            }
            updateList(orderStatus);
        }

    }

    /**
     * Copies every item of the order and adds them to the server-side cart. On state 1 with data
     * present, the cart entries the server returns are passed to the shopping-cart fragment of
     * ProductManageActivity. If the data is null, nothing opens and no message is shown.
     */
    private void goBuyAgain(UserOrderInfoBean bean) {
        if(bean==null){
            return;
        }
        List<OrderItemBean> selectOrderitemList = new ArrayList<>();

        for (OrderItemBean itemBean : bean.getOrderItems()
        ) {
            selectOrderitemList.add(itemBean);
        }

        //把这些orderItem加入到购物车
        HttpDataRequest.addOitemListToCart(selectOrderitemList, app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String json, int id) {
                JsonResultData resultData = JSON.parseObject(json, JsonResultData.class);
                if (resultData.getState()==1) {
                    //用返回的购物车条目跳转到订单确认页面
                    if (resultData.getData() != null) {
                        List<OrderItemBean> aftercardItemList = JSON.parseArray(resultData.getData(), OrderItemBean.class);
                        Bundle bundle = new Bundle();
                        // The cart screen receives the server-returned entries under the key
                        // selectOrderitemList, not the items copied from the order.
                        bundle.putSerializable("selectOrderitemList", (Serializable) aftercardItemList);
                        ProductManageActivity.actionStart(orderManageActivity,ProductManageActivity.FRAGMENT_SHOPCART,bundle);
                    }
                } else {

                    Toast.makeText(mContext, "订单操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络配置！", Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Requires user info on the app object and otherwise only shows a toast. The status is stored
     * before the request, so later refreshes and load-mores use it even if this request fails.
     */
    private void updateList(String orderStatus){
        if(app.getUserInfo()==null){
            Toast.makeText(mContext, "用户没有数据", Toast.LENGTH_SHORT).show();
            return;
        }
        this.orderListStatus = orderStatus;
        //获取数据，并且刷新列表
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Resetting to 1 here means the next load-more asks for page 2, and resetNoMoreData lets
        // the footer load again after an earlier empty page.
        loadPage=1;
        orderListRefreshLayout.resetNoMoreData();
        HttpDataRequest.getOrderListByStatus(loadPage,app.getUserInfo().getId(), orderStatus, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String json, int id) {
                // Clearing happens inside the callback, so the old rows stay visible until the
                // response arrives. On a state other than 1 the list ends up empty and order_empty
                // keeps its earlier visibility.
                userOrderInfoList.clear();
                JsonResultData resultData = JSON.parseObject(json, JsonResultData.class);
                if (resultData.getState() == 1) {
                    List<UserOrderInfoBean> dataList = JSON.parseArray(resultData.getData(), UserOrderInfoBean.class);
                    // The empty view shows when no order with items is left to list.
                    if(dataList.size()<1){
                        orderAdapter.notifyDataSetChanged();
                        order_empty.setVisibility(View.VISIBLE);
                    }else {
                        List<UserOrderInfoBean> showData = new ArrayList<>();
                        for (UserOrderInfoBean orderInfoBean :
                                dataList) {
                            //这里需要判断以下订单的orderitem是否为空，若为空，不显示
                            if (orderInfoBean.getOrderItems().size() > 0) {
                                showData.add(orderInfoBean);
                            }
                        }
                        userOrderInfoList.addAll(showData);
                        orderAdapter.notifyDataSetChanged();
                        // For example, if 5 orders come back and none has items, the list stays
                        // empty and the empty view shows. If at least one is shown, the empty view
                        // is hidden.
                        order_empty.setVisibility(showData.isEmpty() ? View.VISIBLE : View.GONE);

                    }
                } else {
                    orderAdapter.notifyDataSetChanged();
                }
                // The loading dialog is closed on every success path and in error, so it never
                // stays open after the response.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络配置！", Toast.LENGTH_LONG).show();
            }
        });
    }

    //确认收货
    private void confirmReciverGoods(UserOrderInfoBean bean) {
        // The cancel button only dismisses the dialog. The confirm button sends the receipt
        // confirmation behind a loading dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setMessage("您确定收到商品了吗？");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        //点击确认按钮，提交确认收货
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                HttpDataRequest.orderConfirmReceipt(bean.getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String json, int id) {
                        JsonResultData resultData = JSON.parseObject(json, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            // On success, each row with this order's id is marked finish. On the
                            // waitConfirm tab the row is also removed through the iterator, which
                            // avoids a ConcurrentModificationException during the loop.
                            if (userOrderInfoList.size() > 0) {
                                //找到这个订单将订单状态变为finish
                                Iterator<UserOrderInfoBean> it = userOrderInfoList.iterator();
                                while (it.hasNext()) {
                                    UserOrderInfoBean item = it.next();
                                    if (item.getId() == bean.getId()) {
                                        item.setStatus("finish");
                                        if(orderListStatus.equals("waitConfirm")){
                                            //如果是待确认列表
                                            it.remove();
                                        }

                                    }
                                }
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_SHORT).show();
                        }
                        // Closed on both the success and failure branches. error closes it as
                        // well.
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

        dialog.show();

    }


    /**
     * Any EventOfUpdateOrderList posted while this fragment is registered reloads the current tab.
     * The MAIN thread mode is needed because updateList touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrderList(EventOfUpdateOrderList event){
        updateList(orderListStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the bus drops its reference to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
