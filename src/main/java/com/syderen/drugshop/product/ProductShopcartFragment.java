/*
 * Shopping-cart screen that loads the user's cart from the server grouped by store. The user can
 * check items one by one, per store or all at once, change quantities, delete items, and go on to
 * order confirmation. The shared state is productStoreBeanList. The adapter draws it, and the
 * check and quantity callbacks change its chosen flags and numbers. updateRecyclerView then reruns
 * statistics, which asks the server for the payable total of the checked items. onResume reloads
 * the cart each time, and the editPro flag switches the bottom bar between settling and deleting.
 */
package com.syderen.drugshop.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.adapter.ItemShopCartStoreAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.ShopcartCount;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfBackHome;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.pay.ConfirmOrderFragment;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 购物车
 */

public class ProductShopcartFragment extends BaseFragment {

    private EnjoyshopToolBar shopcartToolBar;

    private CheckBox ck_all;//全部商品

    private LinearLayout settle_ly;
    private TextView pro_del, pro_settle,seeCountDetail;//可编辑状态下的 删除 和 结算
    private PriceTextView pro_show_price;
    private PriceTextView pro_discount_price;//统计后显示的 价格及优惠
    private RecyclerView cardProductsRV;
    /**
     * While true, the bottom bar offers delete instead of settle, ticking an item skips the stock
     * check, and statistics sends no count request.
     */
    private boolean editPro = false; //编辑状态
    /**
     * Set first to the local sum of discount price times number over the checked items, then
     * replaced by the server's total money when the count request succeeds; settle passes its
     * current value to order confirmation.
     */
    private float totalPrice = 0f;//选中商品的显示价格
    /**
     * Server item-price sum minus server total money, shown as a reduction only when it is not
     * zero.
     */
    private float discountPrice=0f;
    /**
     * Total number of units over the checked items, rebuilt from zero on each statistics run.
     */
    private int totalCount = 0;//选中商品数量
    ItemShopCartStoreAdapter shopcartStoreViewAdapter;
    /**
     * One entry per store from the cart response. The adapter is built with this same list object,
     * so reloads clear and refill it in place rather than assigning a new list.
     */
    private List<TbAdminBean> productStoreBeanList = new ArrayList<>();
    /**
     * Set while an add or decrease request is in flight, so further plus or minus taps return at
     * once until modifyCartNum's callback clears it.
     */
    private boolean isModifyNum;

    /**
     * Cart items to re-tick after every reload, matched by id; read from the fragment arguments in
     * initData and never cleared.
     */
    private List<OrderItemBean> selectOrderitemList;

    RelativeLayout card_empty_ly;
    TextView card_empty_go;

    /**
     * Message 0 means the reloaded cart is empty and message 1 that it has stores; both post
     * EventOfUpdateCartNum so cart-count listeners refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    shopcartToolBar.hideRightButtonText();
                    card_empty_ly.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                    break;
                case 1:
                    card_empty_ly.setVisibility(View.GONE);
                    // Reapplies the toolbar and bottom-bar layout for the current edit mode,
                    // because a reload can finish while the user is editing.
                    if (editPro) {
                        shopcartToolBar.setRightButtonText("完成");
                        settle_ly.setVisibility(View.GONE);
                        pro_settle.setVisibility(View.GONE);
                        pro_del.setVisibility(View.VISIBLE);
                    } else {
                        shopcartToolBar.setRightButtonText("编辑");
                        settle_ly.setVisibility(View.VISIBLE);
                        pro_settle.setVisibility(View.VISIBLE);
                        pro_del.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                    break;
            }
        }
    };

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.usershopcart_layout;
    }

    @Override
    public void initView(View view) {
        // Binds the views and puts the bottom bar in the non-edit state with a zero price and a
        // hidden reduction before the list and listeners are set up.
        shopcartToolBar = (EnjoyshopToolBar) view.findViewById(R.id.shopcart_toolBar);
        shopcartToolBar.setTitle("购物车");
        shopcartToolBar.setTitleTextColor(Color.BLACK);
        shopcartToolBar.setLeftIcon();

        settle_ly = (LinearLayout) view.findViewById(R.id.settleLy);
        cardProductsRV = (RecyclerView) view.findViewById(R.id.shopCartProductsRV);
        cardProductsRV.setVisibility(View.VISIBLE);
        pro_del = (TextView) view.findViewById(R.id.pro_del);
        pro_settle = (TextView) view.findViewById(R.id.pro_settle);
        // A boolean resource chooses between a settle label that also mentions bargaining and the
        // plain one.
        if(getResources().getBoolean(R.bool.yijia)) {
            pro_settle.setText("结算/议价");
        }else{
            pro_settle.setText("结算");
        }
        pro_show_price = (PriceTextView) view.findViewById(R.id.pro_show_price);
        pro_discount_price = (PriceTextView) view.findViewById(R.id.pro_discount_price);
        pro_discount_price.setVisibility(View.GONE);
        seeCountDetail = (TextView) view.findViewById(R.id.seeCountDetail);
        seeCountDetail.setVisibility(View.GONE);

        ck_all = (CheckBox) view.findViewById(R.id.ck_all);
        ck_all.setChecked(false);

        settle_ly.setVisibility(View.VISIBLE);
        pro_del.setVisibility(View.GONE);

        pro_show_price.setPriceText(0f);

        card_empty_ly= (RelativeLayout) view.findViewById(R.id.card_empty_ly);
        card_empty_go= (TextView) view.findViewById(R.id.card_empty_go);

        // The adapter must exist before any listener or reload calls updateRecyclerView, which
        // notifies it.
        initProductListView();
        initClickListener();
    }

    @Override
    public void initData() {
        super.initData();
        // Only stores the list here; the actual re-ticking against cart items happens in
        // updateShopCart on every reload.
        Bundle bundle=getArguments();
        if(bundle!=null&&bundle.containsKey("selectOrderitemList")){
            selectOrderitemList = (List<OrderItemBean>) bundle.getSerializable("selectOrderitemList");
        }
    }

    private void initClickListener() {
        // Checking the all box ticks every store and every item that fits its stock. A manual
        // uncheck clears everything only when every store flag is set, which is the usual state
        // while the box shows checked.
        ck_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    changeAllSelectState(true);
                } else {
                    Logger.i("allSelect===" + allSelect());
                    if (allSelect() == productStoreBeanList.size()) {
                        changeAllSelectState(false);
                    }
                }
                updateRecyclerView();
            }
        });

        pro_settle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As the messages show, audit type 3 stops buying with the expired-certificate
                // notice, and any other value but 1 stops it with the not-approved notice; 3 is
                // tested first so it gets its own message.
                if(app.getUserInfo().getAudittype()==3){
                    Toast.makeText(mContext, "您的证照已过期，请联系商户更新后再购买！", Toast.LENGTH_LONG).show();
                    return;
                }
                if(app.getUserInfo().getAudittype()!=1){
                    Toast.makeText(mContext, "您的资质还未审核通过，还不能购买哦！", Toast.LENGTH_LONG).show();
                    return;
                }
                UserBean u= app.getUserInfo();
                if(u!=null){
                    // Both due dates parse as yyyy-MM-dd, which is midnight at the start of that
                    // day. A licence due today therefore already counts as expired once the day
                    // has begun. Any exception while parsing skips both date checks and settling
                    // goes on.
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date nowDate = new Date();
                        Date codeDate = formatter.parse(u.getCardduedate());
                        Date businessDate = formatter.parse(u.getManageduedate());
                        if(codeDate.getTime()-nowDate.getTime()<=0){
                            String tip="";
                            tip+="您的营业执照已到期，请联系商户更新，现已无法采购！";
                            Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(businessDate.getTime()-nowDate.getTime()<=0){
                            String tip="";
                            tip+="您的药品经营许可证已到期，请联系商户更新，现已无法采购";
                            Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch (Exception e){

                    }
                }

                // Gathers the checked items from all stores in store order; this list is what
                // order confirmation receives.
                Bundle bundle = new Bundle();
                List<OrderItemBean> orderItemBeanList = new ArrayList<>();
                for (TbAdminBean store : productStoreBeanList) {
                    for (OrderItemBean orderItem : store.getOrderItemList()) {
                        if (orderItem.getChosed()) {
                            orderItemBeanList.add(orderItem);
                        }
                    }
                }

                if (orderItemBeanList.size() < 1) {
                    Toast toast = Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {

                    List<ProductInfoBean> proList=new ArrayList<>();
                    // Each checked item must not exceed its visible stock and, when the product
                    // has a positive discount cap, that cap. The first item failing either test
                    // ends settling with a toast naming it.
                    for (int i=0;i<orderItemBeanList.size();i++) {

                        OrderItemBean item = orderItemBeanList.get(i);

                        int stockCount =item.getProduct().getVisStock(mContext);
                        if (item.getNumber() > stockCount){
                            Toast.makeText(mContext, item.getProduct().getName() + "库存不足啦！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int aitem_discount_max_num = item.getProduct().getDiscountMaxBuyNumber();
                        if (aitem_discount_max_num > 0 && item.getNumber() > aitem_discount_max_num) {
                            Toast.makeText(mContext, item.getProduct().getName() + "限购" + aitem_discount_max_num + "件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Exchange items attached to a checked item are not rejected one at a
                        // time. Every one whose visible stock is below its number is gathered
                        // first, so a single toast can list them all.
                        List<OrderItemBean> exchangeItemBeanList= item.getExchangeItemList();
                        if(exchangeItemBeanList!=null){
                            for (int k=0;k<exchangeItemBeanList.size();k++){
                                OrderItemBean exChangeItem=exchangeItemBeanList.get(k);
                                ProductInfoBean product=exChangeItem.getProduct();
                                int gitem_stock_num =product.getVisStock(mContext);
                                // An exchange item is reported when its stock is below the
                                // requested number, a visible stock of zero included.
                                if ( gitem_stock_num< exChangeItem.getNumber()) {
                                    proList.add(product);
                                }
                            }
                        }

                    }
                    if(proList.size()>0){
                        String proNames="";
                        for (int m=0;m<proList.size();m++){
                            proNames+=proList.get(m).getName();
                        }
                        Toast.makeText(mContext, "换购商品"+proNames+"库存不足，请重新到换购界面修改后再提交", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Opens order confirmation with the checked items and the current totalPrice,
                    // which is the server total if the last count request has returned, and marks
                    // the purchase as coming from the cart.
                    OrderPayManageActivity. actionStart(getActivity(), OrderPayManageActivity.FRAGMENT_CONFIRMORDER, orderItemBeanList,totalPrice,ConfirmOrderFragment.BUYTYPE_SHOPCART);
                    // Only the all box is reset; the items stay checked here, and onResume reloads
                    // the cart when this fragment resumes.
                    ck_all.setChecked(false);
                }
            }
        });

        pro_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In edit mode items can be ticked regardless of stock, so every ticked item in
                // every store is gathered for deletion.
                List<OrderItemBean> delOrderItemList = new ArrayList<>();
                if (productStoreBeanList.size() > 0) {
                    for (TbAdminBean tbAdminBean : productStoreBeanList) {
                        for (OrderItemBean orderItem : tbAdminBean.getOrderItemList()) {
                            if (orderItem.getChosed()) {
                                delOrderItemList.add(orderItem);
                            }
                        }
                    }
                }

                if (delOrderItemList.size() > 0) {
                    deleteProducts(delOrderItemList);
                } else {
                    Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shopcartToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Posts EventOfBackHome carrying the current activity for its subscribers to act on.
        card_empty_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventOfBackHome ev=new EventOfBackHome();
                ev.currentActivity=getActivity();
                EventBus.getDefault().post(ev);
            }
        });

        shopcartToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right toolbar text toggles edit mode through showEdit.
        shopcartToolBar.setRightButtonTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit();
            }
        });
    }

    /**
     * 初始化购物车商品列表
     */
    private void initProductListView() {
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cardProductsRV.setLayoutManager(manager);

        shopcartStoreViewAdapter = new ItemShopCartStoreAdapter(mContext, productStoreBeanList);
        shopcartStoreViewAdapter.setItemShopcartStoreClickListener(new ItemShopCartStoreAdapter.ItemShopcartStoreClickListener() {
            @Override
            public void OnCheckListener(boolean checked, final int sposition) {//选择店铺下的所有商品
                productStoreBeanList.get(sposition).setChosed(checked);
                List<OrderItemBean> orderItemBeanList = productStoreBeanList.get(sposition).getOrderItemList();
                if (checked) {//选中全部
                    for (int pos = 0; pos < orderItemBeanList.size(); pos++) {//不会引起数组序号问题
                        OrderItemBean oitem= orderItemBeanList.get(pos);
                        int stockCount = oitem.getProduct().getVisStock(mContext);
                        if ( oitem.getChosed()==false&&oitem.getNumber() <= stockCount) {
                            oitem.setChosed(checked);
                        }
                    }
                } else {//全不选
                    if (allProductSelect(sposition) == orderItemBeanList.size()) {//如果真的全部被选中了,取消店铺的所有商品
                        for (int pos = 0; pos < orderItemBeanList.size(); pos++) {
                            if (orderItemBeanList.get(pos).getChosed()){
                                orderItemBeanList.get(pos).setChosed(false);
                            }

                        }
                    }
                }

                // The all box mirrors whether every store flag is set. For example, with three
                // stores and two flagged, allSelect returns 2 and the box is cleared.
                if (allSelect() == productStoreBeanList.size()) {
                    ck_all.setChecked(true);
                } else {
                    ck_all.setChecked(false);
                }

                updateRecyclerView();
            }

            @Override
            public void OnItemCheckListener(boolean checked, int sposition, int position) {//选择店铺下的某一项商品
                OrderItemBean orderItemBean= productStoreBeanList.get(sposition).getOrderItemList().get(position);
                if (checked&&!editPro) {
                    int stockCount = orderItemBean.getProduct().getVisStock(mContext);
                    if (orderItemBean.getNumber() <= stockCount) {//如果库存满足再选中
                        orderItemBean.setChosed(checked);
                    }else{
                        Toast.makeText(mContext, orderItemBean.getProductname() + "库存不足啦", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    orderItemBean.setChosed(checked);
                }

                // The store flag is recomputed from its items, then the all box from the store
                // flags, keeping all three levels in step after an item change.
                if (allProductSelect(sposition) == productStoreBeanList.get(sposition).getOrderItemList().size()) {//全部被选中了
                    productStoreBeanList.get(sposition).setChosed(true);
                } else {
                    productStoreBeanList.get(sposition).setChosed(false);
                }

                if (allSelect() == productStoreBeanList.size()) {
                    ck_all.setChecked(true);
                } else {
                    ck_all.setChecked(false);
                }
                updateRecyclerView();

            }

            @Override
            public void OnAddProductNum(int sposition, int position) {
                OrderItemBean nowOrder = productStoreBeanList.get(sposition).getOrderItemList().get(position);
                if (isModifyNum) {
                    return;
                } else {
                    isModifyNum = true;
                }

                int proNum = nowOrder.getNumber();
                int stockCount = nowOrder.getProduct().getVisStock(mContext);
                int aitem_discount_max_num = nowOrder.getProduct().getDiscountMaxBuyNumber();
                // Adding is allowed only while the number is below visible stock and, with a
                // positive cap, below the cap. Each refusing branch clears isModifyNum itself
                // because no request will do it.
                if (proNum < stockCount) {
                    if(aitem_discount_max_num>0) {
                        if(proNum < aitem_discount_max_num){
                            nowOrder.setNumber(++proNum);
                            modifyCartNum(nowOrder.getProduct(), proNum);
                        }else{
                            isModifyNum = false;
                            Toast.makeText(mContext, "活动商品，限购" + aitem_discount_max_num + "件", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        nowOrder.setNumber(++proNum);
                        modifyCartNum(nowOrder.getProduct(), proNum);
                    }
                } else {
                    isModifyNum = false;
                    Toast.makeText(mContext, "库存不足，不能再添加啦", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnDecreaseProductNum(int sposition, int position) {
                OrderItemBean nowOrder = productStoreBeanList.get(sposition).getOrderItemList().get(position);
                int proNum = nowOrder.getNumber();
                if (isModifyNum) {
                    return;
                } else {
                    isModifyNum = true;
                }
                if (proNum > 1) {
                    nowOrder.setNumber(--proNum);
                    cardProductsRV.getAdapter().notifyDataSetChanged();
                    modifyCartNum(nowOrder.getProduct(), proNum);

                } else {
                    isModifyNum = false;
                    Toast.makeText(mContext, "商品数量不能小于1", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnModifyProductNum(int proNum, int sposition, int position) {
                OrderItemBean orderItem= productStoreBeanList.get(sposition).getOrderItemList().get(position);
                int stockCount =orderItem.getProduct().getVisStock( mContext);
                int aitem_discount_max_num = orderItem.getProduct().getDiscountMaxBuyNumber();
                if (proNum <= stockCount) {
                    if(aitem_discount_max_num>0) {
                        if(proNum < aitem_discount_max_num){
                            orderItem.setNumber(proNum);
                        }else{
                            orderItem.setNumber(aitem_discount_max_num);
                        }
                    }else {
                        orderItem.setNumber(proNum);
                    }
                } else {
                    if(aitem_discount_max_num>0) {
                        if(stockCount < aitem_discount_max_num){
                            orderItem.setNumber(stockCount);
                        }else{
                            orderItem.setNumber(aitem_discount_max_num);
                        }
                    }else {
                        orderItem.setNumber(stockCount);
                    }

                }
                // The clamped value now on the item, not the typed one, is what the server
                // receives.
                modifyCartNum(orderItem.getProduct(), orderItem.getNumber());

            }

            @Override
            public void onClickToExchange(OrderItemBean orderitem,int sposition, int position) {
                //前往换购
                Bundle b= new Bundle();
                // The exchange page is keyed by this cart item's id under productOiid.
                b.putInt("productOiid",orderitem.getId());
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_EXCHANGE,b);

            }

            @Override
            public void OnClickStoreListener(TbAdminBean store) {
            }

            @Override
            public void OnClickItemViewListener(int sposition, int position) {
                OrderItemBean orderitem= productStoreBeanList.get(sposition).getOrderItemList().get(position);
                // Opens product details for the item and resets only the all box, leaving item and
                // store ticks as they are.
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,orderitem.getProduct(),null);
                ck_all.setChecked(false);
            }

            @Override
            public void OnClickExchangeProduct(OrderItemBean orderItem) {
                // An exchange item row opens details of its own product.
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,orderItem.getProduct(),null);
            }
        });
        cardProductsRV.setAdapter(shopcartStoreViewAdapter);
    }

    /**
     * 从网络查询数据 刷新购物车
     */
    private void updateShopCart() {
        ck_all.setChecked(false);

        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Shows the loading dialog and fetches the cart by user id. On state 1 the store list is
        // refilled in place so the adapter keeps drawing the same list.
        HttpDataRequest.getShopcartProducts(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String result, int requestCode) {
                JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                if (resultData.getState() == 1) {
                    productStoreBeanList.clear();
                    List<TbAdminBean> productList = JSON.parseArray(resultData.getData(), TbAdminBean.class);
                    productStoreBeanList.addAll(productList);


                    // Re-ticks items passed in through the arguments by id on every reload. This
                    // sets item flags only, so store flags and the all box are not changed here.
                    if (selectOrderitemList != null) {
                        for (TbAdminBean store : productStoreBeanList) {
                            for (OrderItemBean a : store.getOrderItemList()) {
                                for (OrderItemBean b : selectOrderitemList) {
                                    if (a.getId() == b.getId()) {
                                        a.setChosed(true);
                                    }
                                }

                            }
                        }
                    }


                    // updateRecyclerView posts its work, so statistics and the adapter refresh run
                    // on this thread after the callback returns.
                    updateRecyclerView();

                    // An empty store list shows the empty layout through message 0; otherwise
                    // message 1 restores the bars for the current mode.
                    if (productStoreBeanList.size() < 1) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                } else {
                    // A non-1 state leaves the previous list in place and shows the server's error
                    // message.
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int requestCode) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 删除购物车商品
     *
     * @param delOrderItemBeanList
     */
    private void deleteProducts(final List<OrderItemBean> delOrderItemBeanList) {
        // Asks for confirmation first; the negative button only closes the dialog. On success the
        // count event is posted and the cart is reloaded, which rebuilds the list without the
        // deleted items.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setMessage("您确定要将这些商品从购物车中移除吗？");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                HttpDataRequest.deleteShopcartProduct(app.getUserInfo().getId(), delOrderItemBeanList, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String result, int requestCode) {
                        JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            EventBus.getDefault().post(new EventOfUpdateCartNum()); //发送获取购物车数量事件
                            updateShopCart();
                        } else {
                            Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
                        }
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(Call call, Exception e, int requestCode) {
                        Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });

            }
        });
        dialog.show();

    }

    /**
     * 购物车商品数量修改
     *
     * @param productInfoBean
     * @param newNum
     */
    private void modifyCartNum(ProductInfoBean productInfoBean, final int newNum) {
        // Sends the new number keyed by product id. Every outcome clears isModifyNum so plus and
        // minus work again. A non-1 state or a network error reloads the cart from the server so
        // the local number cannot drift from it.
        HttpDataRequest.updateCartNum(app.getUserInfo().getId(), productInfoBean.getId(), newNum, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String result, int requestCode) {
                JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                isModifyNum = false;
                updateRecyclerView();
                // A refused change is undone by reloading the cart as the server holds it.
                if (resultData.getState() != 1) {
                    updateShopCart();
                }
            }

            @Override
            public void error(Call call, Exception e, int requestCode) {
                isModifyNum = false;
                updateShopCart();
            }
        });

    }

    /**
     * Toggles edit mode. Leaving edit mode unticks any ticked item whose number exceeds visible
     * stock, since edit mode lets such items be ticked for deletion. For example, an item with
     * number 5 and stock 3 ticked while editing is unticked here before settling is possible.
     */
    private void showEdit() {
        // XOR with true flips the flag.
        editPro = editPro ^ true;
        if (editPro) {
            shopcartToolBar.setRightButtonText("完成");
            settle_ly.setVisibility(View.GONE);
            pro_settle.setVisibility(View.GONE);
            pro_del.setVisibility(View.VISIBLE);
        } else {
            shopcartToolBar.setRightButtonText("编辑");
            settle_ly.setVisibility(View.VISIBLE);
            pro_settle.setVisibility(View.VISIBLE);
            pro_del.setVisibility(View.GONE);
            for (int s = 0; s < productStoreBeanList.size(); s++) {
                List<OrderItemBean> orderItemBeanList = productStoreBeanList.get(s).getOrderItemList();
                for (int i = 0; i < orderItemBeanList.size(); i++) {
                    if(orderItemBeanList.get(i).getChosed()) {
                    int stock = orderItemBeanList.get(i).getProduct().getVisStock(mContext);
                    if (stock < orderItemBeanList.get(i).getNumber()) {
                        orderItemBeanList.get(i).setChosed(false);
                    }
                }
            }
        }

            updateRecyclerView();
    }
}

    /**
     * 刷新数据
     */
    private void updateRecyclerView() {
        // A Handler built with no looper argument uses the calling thread's looper, so statistics
        // and the adapter refresh run after the current click or callback finishes, not inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                statistics();
                shopcartStoreViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 改变全部商品的选择状态，如果已选择的别取消了选择，则比较时取反
     *
     * @param isChecked
     */
    private void changeAllSelectState(boolean isChecked) {
        // Sets every store flag to the target value. Items follow too, except that when selecting,
        // an item whose number exceeds visible stock stays unticked; for example, number 5 with
        // stock 3 stays off while its store is flagged.
        for (TbAdminBean store : productStoreBeanList) {
            if (store.isChosed() == !isChecked) {//店铺之前选择的和页面相反
                store.setChosed(isChecked);
            }
            for (OrderItemBean item : store.getOrderItemList()) {//商品选择状态都和此次选择状态一致
                if (item.getChosed() == !isChecked) {
                    if(isChecked==true){
                        int stockCount =item.getProduct().getVisStock(mContext);
                        if(item.getNumber()<=stockCount) {
                            item.setChosed(isChecked);
                        }
                    }else {
                        item.setChosed(isChecked);
                    }
                }
            }

        }

    }

    /**
     * 所有的商品，有几家店铺的商品被选中
     *
     * @return
     */
    private int allSelect() {
        // Counts stores whose own flag is set; callers compare it with the number of stores to
        // decide the all box.
        int selNum = 0;
        for (int i = 0; i < productStoreBeanList.size(); i++) {
            if (productStoreBeanList.get(i).isChosed()) {
                selNum++;
            }
        }
        Logger.i("选择了" + selNum + "家店铺的商品");
        return selNum;
    }

    /**
     * 某一个店铺的商品，有几个商品被选中
     *
     * @param storePos
     * @return
     */
    private int allProductSelect(int storePos) {
        // Counts ticked items in one store; callers compare it with that store's item count to set
        // the store flag.
        int proNum = 0;
        for (int i = 0; i < productStoreBeanList.get(storePos).getOrderItemList().size(); i++) {
            if (productStoreBeanList.get(storePos).getOrderItemList().get(i).getChosed()) {
                proNum++;
            }
        }
        Logger.i(productStoreBeanList.get(storePos).getFullname() + " 选择了" + proNum + "件商品");
        return proNum;
    }

    //统计
    public void statistics() {
        // Sums the checked items locally as discount price times number. Two checked items at 12.5
        // times 2 and 3.0 times 1 give totalCount 3 and a provisional totalPrice of 28.0. Outside
        // edit mode, with at least one checked item, the server counts them and its answer sets
        // the shown price and reduction. Otherwise the price shows zero and the reduction is
        // hidden.
        totalCount = 0;
        totalPrice = 0.00f;
        List<OrderItemBean> chosedItem=  new ArrayList<>();
        for (TbAdminBean store : productStoreBeanList) {
            for (OrderItemBean item : store.getOrderItemList()) {
                if (item.getChosed()) {
                    int num = item.getNumber();
                    chosedItem.add(item);
                    float pPrice = item.getProduct().getDiscountPrice() * num;
                    totalCount += num;
                    totalPrice += pPrice;
                }
            }
        }
        if(chosedItem.size()>0&&editPro==false) {
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
            HttpDataRequest.countShopcartData(chosedItem,app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
                @Override
                public void success(String result, int requestCode) {
                    JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                    if (resultData.getState() == 1) {
                        if(resultData.getData()!=null) {
                            ShopcartCount sc=JSON.parseObject(resultData.getData(),ShopcartCount.class);

                            totalPrice = sc.getTotalMoney();
                            // The reduction is the server's item-price sum minus its total money,
                            // rounded through formatPrice2; an item sum of 100 and a total of 85
                            // show a reduction of 15.
                            discountPrice=CommonUtil.formatPrice2(sc.getTotalOrderitemPrice()-totalPrice);
                            if (totalPrice != 0) {
                                pro_show_price.setPriceText(CommonUtil.formatPrice2(totalPrice));
                            } else {
                                pro_show_price.setPriceText(0f);
                            }
                            if(discountPrice!=0){
                                pro_discount_price.setPriceTextWithDes("共减 ", discountPrice );
                                pro_discount_price.setVisibility(View.VISIBLE);
                            }else{
                                pro_discount_price.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }

                @Override
                public void error(Call call, Exception e, int requestCode) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            });
        }else{
            pro_show_price.setPriceText(0f);
            pro_discount_price.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from order confirmation, the exchange
        // page or product details shows the cart as the server now holds it.
        updateShopCart();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
