/*
 * Lets the user propose lower prices for the items of an order passed in the launching intent. The
 * order's items are copied into a list given to the RecyclerView adapter, and the server's earlier
 * bargain prices are merged into matching items. Exchange items are then appended and the price
 * labels filled. Whenever the adapter reports a price change, the bottom total is recomputed from
 * the list. Submitting sends the whole list with the message text, but only if some item has a
 * bargain price. On success it closes the pay fragment through EventBus and may open the order
 * details before finishing.
 */
package com.syderen.drugshop.bargain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.adapter.ItemBargainOrderitemAdapter;
import com.syderen.drugshop.data.Bargaining;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfClosePayFragment;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderBargainActivity extends BaseActivity {

    EnjoyshopToolBar bargainToolBar;
    TextView bargain_orderCodeTv;
    RecyclerView bargainOrderItemRv;
    PriceTextView bargain_OrderTotalPriceTv;
    PriceTextView bargain_OrderPayPriceTv;
    LinearLayout bargain_activityLy;
    PriceTextView bargain_activityPriceTv;
    PriceTextView bargainTotalPrice;
    EditText bargain_message;
    TextView submitBargainBtn;

    /**
     * Given to the adapter at construction; initData clears and refills it in place and then calls
     * notifyDataSetChanged on the adapter.
     */
    private List<OrderItemBean> orderItemsList=new ArrayList<>();
    private UserOrderInfoBean orderInfoData;
    /**
     * When true, a successful submit finishes without starting the order detail screen.
     */
    boolean orderDetailShow=false;
    @Override
    protected int getContentViewResourseId() {
        return R.layout.orderbargain_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        bargainToolBar = findViewById(R.id.bargainToolBar);
        bargain_orderCodeTv = findViewById(R.id.bargain_orderCodeTv);
        bargain_message = findViewById(R.id.bargain_message);
        bargainOrderItemRv = findViewById(R.id.bargainOrderItemRv);
        bargain_OrderTotalPriceTv=findViewById(R.id.bargain_OrderTotalPriceTv);
        bargain_OrderPayPriceTv = findViewById(R.id.bargain_OrderPriceTv);
        bargain_activityLy=findViewById(R.id.bargain_activityLy);
        // Hidden until initData finds a positive activity total on the order.
        bargain_activityLy.setVisibility(View.GONE);
        bargain_activityPriceTv = findViewById(R.id.bargain_activityPriceTv);
        bargainTotalPrice=findViewById(R.id.bargainTotalPrice);

        submitBargainBtn=findViewById(R.id.submitBargainBtn);

        // Shows 0 until the server reply arrives and initData sets the real total.
        bargainTotalPrice.setPriceText(0.0F);
        // The adapter must be set before initData, because the reply handler calls
        // notifyDataSetChanged through getAdapter().
        initOrderItemRv();
        initData();
        initBtnListener();

    }
    private void initOrderItemRv(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bargainOrderItemRv.setLayoutManager(layoutManager);
        ItemBargainOrderitemAdapter mAdapter = new ItemBargainOrderitemAdapter(mContext,orderItemsList);
        bargainOrderItemRv.setAdapter(mAdapter);
        mAdapter.setOrderItemListener(new ItemBargainOrderitemAdapter.OrderItemListener() {
            @Override
            public void orderItemBargainPriceChange(OrderItemBean bean, float bargainMoney) {
                updateBargainPrice();
            }

        });
    }
    private void initBtnListener(){
        bargainToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBargainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless some item has a bargain price above 0; otherwise a toast
                // says no item price was changed.
                if(changedPrice()){
                    LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
                    HttpDataRequest.submitBargainData(orderItemsList, bargain_message.getText().toString(), new HttpRequestManage.httpCallback() {
                        @Override
                        public void success(String response, int id) {
                            // Tells EventBus subscribers to close the pay fragment before this
                            // screen goes away.
                            EventBus.getDefault().post(new EventOfClosePayFragment());

                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            if(!orderDetailShow){
                                OrderManageActivity.actionStartOrderDetail(OrderBargainActivity.this,orderInfoData,"提交完议价来到订单详情");
                            }
                            finish();

                        }
                        @Override
                        public void error(Call call, Exception e, int id) {
                            Toast.makeText(mContext, "服务器维护中，请稍后重试", Toast.LENGTH_SHORT).show();
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                        }
                    });
                }else{
                    Toast.makeText(mContext, "没有修改任何商品的价格", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    /**
     * A bargain price of 0 or less counts as unchanged, so the result is true only if at least one
     * item has a positive bargain price.
     */
    private boolean changedPrice(){
        boolean isChange=false;
        for(OrderItemBean bean:orderItemsList){
            if(bean.getBargainPrice()>0){
                isChange=true;
                break;
            }
        }
        return  isChange;
    }
    /**
     * Per item, the unit price is the bargain price if it is positive, otherwise the promote price
     * when exchangestate is positive, otherwise the original price. Example: (bargain 8, qty 2)
     * and (no bargain, exchangestate 0, original 5, qty 3) give 8*2 + 5*3 = 31.
     */
    private void updateBargainPrice() {
        float realtotalprice=0;
        for(OrderItemBean bean:orderItemsList){
            float unitprice;
            int number;
            if(bean.getBargainPrice()>0){
                unitprice=bean.getBargainPrice();
                number=bean.getNumber();
            }else{
                if(bean.getExchangestate()>0){
                    unitprice=bean.getPromoteprice();
                    number=bean.getNumber();
                }else{
                    unitprice=bean.getOriginalprice();
                    number=bean.getNumber();
                }
            }
            realtotalprice+=unitprice*number;
        }
        bargainTotalPrice.setPriceText(realtotalprice);
    }

    /**
     * Without the userOrderInfo extra nothing loads, leaving an empty list and a zero total.
     */
    public void initData() {
        Intent intent=getIntent();
        if(intent.hasExtra("userOrderInfo")){
            orderInfoData= (UserOrderInfoBean) intent.getSerializableExtra("userOrderInfo");
            orderDetailShow=intent.getBooleanExtra("orderDetailShow",false);
            orderItemsList.clear();
            // Kept apart from orderItemsList so the total loop below walks only the top-level
            // items, while exchange items are appended to orderItemsList.
            List<OrderItemBean> orderItems = orderInfoData.getOrderItems();
            orderItemsList.addAll(orderItems);
            HttpDataRequest.getOrderBargain(orderInfoData.getId(), new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int id) {
                    JsonResultData jsonResultData= JSON.parseObject(response,JsonResultData.class);
                    // Only state 1 with non-empty data fills the screen. Any other reply leaves the
                    // screen as it was; an error closes it with a notice.
                    if(jsonResultData.getState()==1){
                        if(!TextUtils.isEmpty(jsonResultData.getData())){
                            List<Bargaining> bargainingList=JSON.parseArray(jsonResultData.getData(),Bargaining.class);
                            if(bargainingList.size()>0){
                                // Matches server records to items by oiid against the item id. A
                                // recorded price equal to the original price is not copied, so
                                // that item stays unchanged for changedPrice. If several records
                                // differ for one item, the last one wins.
                                for(OrderItemBean itembean:orderItemsList){
                                    for(Bargaining b:bargainingList){
                                        if(b.getOiid()==itembean.getId()){
                                            if(b.getOitem().getBargainPrice()!=itembean.getOriginalprice()){
                                                itembean.setBargainPrice(b.getOitem().getBargainPrice());
                                            }
                                        }
                                    }
                                }
                            }
                            float orderOriginalTotal=0;
                            // Exchange items are appended only here, after the merge loop, so they
                            // never get bargain prices from the server records. Example: an item
                            // at 20 x 2 with an exchange item at 5 x 1 gives an original total of
                            // 45.
                            for(OrderItemBean orderItemBean:orderItems){
                                orderOriginalTotal+=orderItemBean.getOriginalprice()*orderItemBean.getNumber();
                                List<OrderItemBean> exchangeItemList=orderItemBean.getExchangeItemList();
                                if(exchangeItemList!=null&&exchangeItemList.size()>0){
                                    orderItemsList.addAll(exchangeItemList);
                                    for(OrderItemBean bean:exchangeItemList){
                                        orderOriginalTotal+=bean.getPromoteprice()*bean.getNumber();
                                    }
                                }
                            }
                            bargainOrderItemRv.getAdapter().notifyDataSetChanged();
                            float paytotal=orderInfoData.getTotal();
                            bargain_orderCodeTv.setText(orderInfoData.getOrdercode());
                            bargain_OrderPayPriceTv.setPriceText(paytotal);
                            float activitytotal=orderInfoData.getActivitytotal();
                            // Discount implied by the totals. If it exceeds the order's stated
                            // activity total by more than 1, it is shown instead. Example:
                            // original 45, pay total 30 and stated activity 10 give an implied 15,
                            // which exceeds 10 by 5, so 15 is shown.
                            float nActivitytotal=orderOriginalTotal-paytotal;
                            if((nActivitytotal-activitytotal)>1){
                                activitytotal=nActivitytotal;
                            }
                            // Whether the discount row shows depends on the order's stated
                            // activity total, not on the adjusted value above.
                            if(orderInfoData.getActivitytotal()>0){
                                bargain_OrderTotalPriceTv.setPriceText(CommonUtil.formatPrice2(orderOriginalTotal));
                                bargain_activityPriceTv.setPriceText(activitytotal);
                                bargain_activityLy.setVisibility(View.VISIBLE);
                            }else{
                                bargain_OrderTotalPriceTv.setPriceText(CommonUtil.formatPrice2(orderOriginalTotal));
                                bargain_activityLy.setVisibility(View.GONE);
                            }
                            if(orderInfoData.getActivitytotal()>0){
                                float totalmoney=orderInfoData.getTotal()+orderInfoData.getActivitytotal();
                                bargainTotalPrice.setPriceText(totalmoney);
                            }else{
                                bargainTotalPrice.setPriceText(orderInfoData.getTotal());
                            }
                            // Sets the bottom total from the merged list, which now includes the
                            // appended exchange items.
                            updateBargainPrice();
                        }
                    }


                }

                @Override
                public void error(Call call, Exception e, int id) {
                    // A failed fetch shows a toast and closes the screen, unlike a failed submit,
                    // which keeps it open.
                    Toast.makeText(mContext, "服务器维护中，请稍后重试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });


        }



    }


}
