/*
 * Shows the order-confirmation screen, fetches server-priced order data and submits the order
 * before handing over to payment. initData loads the user's addresses; initAddress then fills the
 * receiver block, and requestOrderProductInfo sends the items to orderConfirm. That reply fills
 * storeOrderItemList (per-store groups shown by the adapter) and buyOrderItemList (all items
 * flattened). A message to mHandler then shows prices and reveals the content. The submit button
 * checks the receiver, copies the note and checks stock, calls submitOrder, and on success asks
 * OrderPayManageActivity to show payment-type selection. Address choices made elsewhere arrive
 * through EventBus between initView and onDestroy.
 */
package com.syderen.drugshop.pay;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.adapter.ItemStoreConfirmOrderAdapter;
import com.syderen.drugshop.address.AddressManager_Activity;
import com.syderen.drugshop.callback.SimpleCallback;
import com.syderen.drugshop.data.AddressBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.ProductOrderBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfSelectedAddress;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderFragment extends BaseFragment {
    /**
     * buyType values read from the arguments Bundle and sent with orderConfirm and submitOrder.
     * Locally, only BUYTYPE_SHOPCART changes anything: it posts a cart-count update after a
     * successful submit.
     */
    public static final int BUYTYPE_PRODUCTDETAIL = 0; //产品详情
    public static final int BUYTYPE_SHOPCART = 1; //购物车结算

    private RecyclerView list_orderItemsRv;
    private RelativeLayout receiverAddressLy,goInvoicesLy;
    private LinearLayout addReceiverLy,submitOrderLy,hasDiscountLy;
    private TextView receiverNameT, receiverPhoneT, receiverAddressT,noDiscout,confirm_invoiceInfo,address_label;
    private PriceTextView orderAmountPriceText, totalPayPriceText, itemsTotalPrice;
    private PriceTextView discountPriceTv;

    private Button commitOrderBtn;
    private EnjoyshopToolBar confirm_toolBar;
    private ScrollView scroll;

    /**
     * Set only by updateAddressLy. The submit button will not proceed while receiverName or
     * receiverAddress is empty, so they also mark whether an address has been chosen.
     */
    private String receiverName, receiverPhone, receiverAddress;
    private int buyType;
    private ProductInfoBean productInfo;
    private UserBean userInfo;
    private String userMessage;
    private float itemsOriPrice;                            //所有商铺所有订单商品值的集合原价
    /**
     * Server-computed amount to pay. It is sent as the order total and passed on to the payment
     * screen, and itemsOriPrice minus it is the discount shown.
     */
    private float payTotalPrice;
    /**
     * The cast in initView means this fragment must sit in an OrderPayManageActivity; any other
     * host throws ClassCastException there.
     */
    OrderPayManageActivity manageActivity;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.confirmorder_layout;
    }

    @Override
    public void initView(View rootView) {
        manageActivity = (OrderPayManageActivity) getActivity();
        // The isRegistered check stops a repeated initView from registering a second time, which
        // EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        submitOrderLy = (LinearLayout) rootView.findViewById(R.id.submitOrderLy);
        // The content and submit bar stay hidden until mHandler handles message 1 after
        // orderConfirm succeeds, so nothing can be submitted before prices are loaded.
        submitOrderLy.setVisibility(View.GONE);
        scroll = (ScrollView)rootView.findViewById(R.id.scroll);
        scroll.setVisibility(View.GONE);

        list_orderItemsRv = (RecyclerView) rootView.findViewById(R.id.list_storeOrderItems);
        commitOrderBtn = (Button) rootView.findViewById(R.id.submitOrderBtn);
        // The button label depends on the R.bool.yijia boolean resource.
        if(getResources().getBoolean(R.bool.yijia)){
            commitOrderBtn.setText("去支付/议价");
        }else{
            commitOrderBtn.setText("去支付");
        }
        orderAmountPriceText = (PriceTextView) rootView.findViewById(R.id.orderAmount);
        totalPayPriceText = (PriceTextView) rootView.findViewById(R.id.confirm_totalPrice);
        itemsTotalPrice = (PriceTextView) rootView.findViewById(R.id.itemsTotalPrice);
        discountPriceTv = (PriceTextView) rootView.findViewById(R.id.discountPrice);
        hasDiscountLy = (LinearLayout) rootView.findViewById(R.id.hasDiscountLy);
        noDiscout = (TextView) rootView.findViewById(R.id.noDiscout);
        // Starts in the no-discount state until mHandler compares the two totals.
        hasDiscountLy.setVisibility(View.GONE);
        noDiscout.setVisibility(View.VISIBLE);

        receiverNameT = (TextView) rootView.findViewById(R.id.receiverName);
        receiverPhoneT = (TextView) rootView.findViewById(R.id.receiverPhone);
        receiverAddressT = (TextView) rootView.findViewById(R.id.receiverAddress);
        address_label = rootView.findViewById(R.id.address_label);
        addReceiverLy = (LinearLayout)rootView.findViewById(R.id.addReceiverLy);
        receiverAddressLy = (RelativeLayout) rootView.findViewById(R.id.receiverAddressLy);

        confirm_toolBar = (EnjoyshopToolBar) rootView.findViewById(R.id.confirm_toolBar);
        confirm_toolBar.setTitle("核对需求");
        confirm_toolBar.setTitleTextColor(Color.BLACK);
        
        // The list is a field, so this clears items left from an earlier view of the same fragment
        // instance.
        buyOrderItemList.clear();
        //显示结算页面信息
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        list_orderItemsRv.setLayoutManager(layoutManager);
        // The adapter is built over storeOrderItemList; mHandler calls notifyDataSetChanged after
        // that list is refilled.
        storeConfirmOrderAdapter = new ItemStoreConfirmOrderAdapter(mContext,storeOrderItemList);
        list_orderItemsRv.setAdapter(storeConfirmOrderAdapter);

        initBtnListener();
    }

    private List<TbAdminBean> storeOrderItemList = new ArrayList<>();//所有商铺所有订单商品值的集合
    /**
     * Every OrderItemBean from all store groups, flattened in group order. This list is
     * stock-checked, given the note and sent as the order items.
     */
    private List<OrderItemBean> buyOrderItemList = new ArrayList<>();

    @Override
    public void initData() {
        userInfo = app.getUserInfo();
        final Bundle bundle = getArguments();
        // Without arguments nothing is requested and the content stays hidden. Otherwise buyType
        // and the serializable "productList" are read, and the list's elements are added to a new
        // local list for the request.
        if(bundle != null){
            final List<OrderItemBean> orderList = new ArrayList<>();
            buyType = bundle.getInt("buyType");
            orderList.addAll((List<OrderItemBean>)bundle.getSerializable("productList"));
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
            // Product info is requested only inside the address callback's succcess, so
            // initAddress runs on the loaded address list. The dialog opened here is closed by
            // requestOrderProductInfo's callbacks.
            app.getUserAddressListInfo(new SimpleCallback(){
                @Override
                public void succcess(String msg) {
                    super.succcess(msg);
                    initAddress();
                    requestOrderProductInfo(orderList);
                }
            });
        }
    }

    private void requestOrderProductInfo(List<OrderItemBean> orderList){
        // Both lists are cleared before the request so a repeat call does not append duplicates.
        storeOrderItemList.clear();
        buyOrderItemList.clear();
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
        HttpDataRequest.orderConfirm(orderList, app.getUserInfo().getId(), buyType, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String data,int i) {
                JsonResultData jsonResultData = JSON.parseObject(data, JsonResultData.class);
                // The reply is accepted only when state is 1 and data is non-null. Data parses
                // into ProductOrderBean, whose admins are per-store groups, each with its own
                // order items.
                if(jsonResultData.getState() == 1 && jsonResultData.getData() != null){
                    ProductOrderBean productOrderBean = JSON.parseObject(jsonResultData.getData(),ProductOrderBean.class);
                    itemsOriPrice = productOrderBean.getOriTotal();
                    payTotalPrice = productOrderBean.getTotal();
                    storeOrderItemList.addAll(productOrderBean.getAdmins());
                    for(TbAdminBean tbAdminBean : storeOrderItemList){
                        buyOrderItemList.addAll(tbAdminBean.getOrderItemList());
                    }
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    Message message = new Message();
                    // The view update is done by mHandler under what = 1 rather than inside this
                    // callback.
                    message.what = 1;
                    mHandler.sendMessage(message);
                }else{
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    Toast.makeText(mContext, jsonResultData.getErrmsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int i) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "服务器连接失败!请稍后！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    // With no adapter nothing is refreshed and the content stays hidden.
                    if(storeConfirmOrderAdapter != null){
                        storeConfirmOrderAdapter.notifyDataSetChanged();
                        // A discount is shown only when the original total exceeds the pay total.
                        // For example, 100.0 and 88.5 give 11.5, which passes through
                        // CommonUtil.formatPrice2 before display. An equal or higher pay total
                        // shows the no-discount label.
                        if(itemsOriPrice > payTotalPrice){
                            float discount = itemsOriPrice - payTotalPrice;
                            discount = CommonUtil.formatPrice2(discount);
                            discountPriceTv.setPriceText(discount);
                            hasDiscountLy.setVisibility(View.VISIBLE);
                            noDiscout.setVisibility(View.GONE);
                        }else{
                            hasDiscountLy.setVisibility(View.GONE);
                            noDiscout.setVisibility(View.VISIBLE);
                        }
                        itemsTotalPrice.setPriceText(itemsOriPrice);
                        orderAmountPriceText.setPriceText(payTotalPrice);
                        totalPayPriceText.setPriceText(payTotalPrice);
                        scroll.setVisibility(View.VISIBLE);
                        submitOrderLy.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private void initBtnListener() {
        commitOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name and address must be non-empty; the phone is sent as it is. All three
                // come from updateAddressLy.
                if(TextUtils.isEmpty(receiverName) || TextUtils.isEmpty(receiverAddress)){
                    Toast.makeText(mContext,"请完善收货人信息",Toast.LENGTH_SHORT).show();
                    return;
                }
                final UserOrderInfoBean orderInfoBean = new UserOrderInfoBean();
                orderInfoBean.setUid(app.getUserInfo().getId());
                orderInfoBean.setAddress(receiverAddress);
                orderInfoBean.setReceiver(receiverName);
                orderInfoBean.setMobile(receiverPhone);
                // The post code is always sent as the fixed string "000000".
                orderInfoBean.setPost("000000");
                orderInfoBean.setTotal(payTotalPrice);
                if(storeConfirmOrderAdapter != null){ //判断下商品的库存是否够
                    List<ProductInfoBean> lowInventoryProduct = new ArrayList<>();
                    List<ProductInfoBean> lowInventoryProductChg = new ArrayList<>();
                    // The adapter's notes are keyed by Integer, but only the entry under key 0 is
                    // read. It is copied onto every item, so all items carry the same note.
                    Map<Integer,String> orderUserMessage = storeConfirmOrderAdapter.getOrderUserMessage();
                    //判断商品库存是否超出和组织部分数值
                    for(int i=0;i<buyOrderItemList.size();i++){ //将订单备注信息赋予订单bean对应字段
                        OrderItemBean orderItem = buyOrderItemList.get(i);
                        if(orderUserMessage.containsKey(0))
                            buyOrderItemList.get(i).setUserMessage(orderUserMessage.get(0));
                        // An item is short when its number exceeds getVisStock(mContext); for
                        // example, number 3 against stock 2 is short.
                        int stock = orderItem.getProduct().getVisStock(mContext);
                        if(orderItem.getNumber() > stock){
                            lowInventoryProduct.add(orderItem.getProduct());
                        }
                        // Each item's exchange items are checked the same way but collected in a
                        // separate list.
                        List<OrderItemBean> chgOrderItembeans = orderItem.getExchangeItemList();
                        if(chgOrderItembeans != null){
                            for(OrderItemBean orderItemBean : chgOrderItembeans){
                                ProductInfoBean productInfoBean = orderItemBean.getProduct();
                                int stockNum = productInfoBean.getVisStock(mContext);
                                if(stockNum < orderItemBean.getNumber()){
                                    lowInventoryProductChg.add(productInfoBean);
                                }
                            }
                        }
                    }
                    // Main-item shortages are reported first; exchange-item shortages appear only
                    // when no main item is short. Product names are joined with no separator.
                    // Either case returns before any request is sent.
                    if(lowInventoryProduct.size() > 0){
                        String lowInventoryProductName = "";
                        for(ProductInfoBean productInfoBean : lowInventoryProduct){
                            lowInventoryProductName += productInfoBean.getName();
                        }
                        Toast.makeText(mContext,"商品"+lowInventoryProductName+"库存不足",Toast.LENGTH_LONG).show();
                        return;
                    }else if(lowInventoryProductChg.size() > 0){
                        String lowInventoryProductName = "";
                        for(ProductInfoBean productInfoBean : lowInventoryProductChg){
                            lowInventoryProductName += productInfoBean.getName();
                        }
                        Toast.makeText(mContext,"换购商品"+lowInventoryProductName+"库存不足",Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The items sent are the same objects that had the note set above.
                orderInfoBean.setOrderItems(buyOrderItemList);
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
                HttpDataRequest.submitOrder(app.getUserInfo().getId(),orderInfoBean,buyType, new HttpRequestManage.httpCallback() {
                    @Override
                    public void error(Call call, Exception e, int i) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(String data, int i) {
                        JsonResultData jsonResultData = JSON.parseObject(data, JsonResultData.class);
                        // On state 1, data is parsed as an array of UserOrderInfoBean and passed
                        // with payTotalPrice to the payment-type screen. Any other state shows the
                        // server message and finishes the host activity.
                        if(jsonResultData.getState() == 1){
                            List<UserOrderInfoBean> userOrderInfoBeans = JSON.parseArray(jsonResultData.getData(),UserOrderInfoBean.class);
                            if(buyType == ConfirmOrderFragment.BUYTYPE_SHOPCART){ //购物车下单，更新购物车数量
                                EventBus.getDefault().post(new EventOfUpdateCartNum());
                            }
                            manageActivity.showPayTypeSelectFragment(userOrderInfoBeans,payTotalPrice,true);
                        }else{
                            Toast.makeText(mContext,jsonResultData.getErrmsg(),Toast.LENGTH_SHORT).show();
                            manageActivity.finish();
                        }
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });
            }
        });

        confirm_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        receiverAddressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address list. This fragment receives the chosen address only through
                // the EventOfSelectedAddress subscriber below.
                AddressManager_Activity.actionStart(manageActivity,AddressManager_Activity.FRAGMENT_ADDRESSLIST,true);
                manageActivity.overridePendingTransition(0,0);
            }
        });
        addReceiverLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one saved address the list screen opens; with a null or empty list
                // the add-address screen opens directly.
                List<AddressBean> addressBeans = app.getUserAddress();
                if(addressBeans != null && addressBeans.size() >0){
                    AddressManager_Activity.actionStart(manageActivity,AddressManager_Activity.FRAGMENT_ADDRESSLIST,true);
                    manageActivity.overridePendingTransition(0,0);
                }else{ //直接去添加地址
                    AddressManager_Activity.actionStart(manageActivity,AddressManager_Activity.FRAGMENT_ADDADDRESS,true);
                    manageActivity.overridePendingTransition(0,0);
                }

            }
        });
    }

    /**
     * Picks the first address flagged as selected, otherwise the first with getDefaul() == 1,
     * otherwise shows the add-receiver prompt. For example, with [default A, selected B], B is
     * shown.
     */
    private void initAddress(){
        List<AddressBean> addressBeans = app.getUserAddress();
        if(addressBeans != null && addressBeans.size() > 0){
            for(AddressBean addressBean : addressBeans){
                    if(addressBean.isSelected()){ //选 中了
                        updateAddressLy(addressBean);
                        return;
                    }
            }
            for(AddressBean addressBean : addressBeans){
                if(addressBean.getDefaul() == 1){ //默认地址
                    updateAddressLy(addressBean);
                    return;
                }
            }
            addReceiverLy.setVisibility(View.VISIBLE);
            receiverAddressLy.setVisibility(View.GONE);
        }else{
            addReceiverLy.setVisibility(View.VISIBLE);
            receiverAddressLy.setVisibility(View.GONE);
        }
    }

    //更新选中的收货地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSelectedAddress(EventOfSelectedAddress eventOfSelectedAddress) {
        // ThreadMode.MAIN delivers this on the main thread, so it updates views directly. It also
        // replaces the receiver fields the submit check reads.
        updateAddressLy(eventOfSelectedAddress.addressBean);
    }

    /**
     * The receiver address is the fuzzy address followed directly by the detailed one, with no
     * separator. The default label is shown only when getDefaul() == 1.
     */
    private void updateAddressLy(AddressBean addressBean){
        receiverName = addressBean.getAddressee();
        receiverPhone = addressBean.getTelephone();
        receiverAddress = addressBean.getFuzzyAddress() + addressBean.getDetailedAddress();
        if(addressBean.getDefaul() == 1){
            address_label.setVisibility(View.VISIBLE);
        }else{
            address_label.setVisibility(View.GONE);
        }
        receiverNameT.setText(receiverName);
        receiverPhoneT.setText(receiverPhone);
        receiverAddressT.setText(receiverAddress);
        addReceiverLy.setVisibility(View.GONE);
        receiverAddressLy.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no address events reach this fragment after
        // it is destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Created in initView over storeOrderItemList. It is null before then, which is why mHandler
     * and the submit button check it.
     */
    ItemStoreConfirmOrderAdapter storeConfirmOrderAdapter;

}
