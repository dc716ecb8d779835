/*
 * Shows the signed-in user's cart grouped by store, lets the user choose, count, delete and settle
 * items, and keeps the bottom totals in step with the server. Each time the fragment resumes or is
 * shown again, updateShopCart reloads productStoreBeanList in place, because the adapter holds
 * that same list, and then the handler switches between the empty view and the list bars. Adapter
 * callbacks and the select-all box change the chosen flags on the store and item beans, then call
 * updateRecyclerView, which reruns statistics and redraws. Quantity changes edit the bean first
 * and then sync it through modifyCartNum, with isModifyNum blocking overlapping plus and minus
 * taps. Settling runs a chain of account, date, stock and limit checks before opening the
 * confirm-order screen with the chosen items and the last computed totalPrice.
 */
package com.syderen.drugshop.home;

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
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户的购物车信息界面
 */
public class UserShopcartFragment extends BaseFragment {
    private EnjoyshopToolBar shopcartToolBar;                    //当前界面的标题栏
    /**
     * When true, the bottom bar shows delete instead of settle, the item check skips its stock
     * test so any item can be marked, and statistics skips the server count.
     */
    private boolean editPro = false;                     //是否处于编辑状态
    private CheckBox ck_all;
    private TextView pro_del, pro_settle,seeCountDetail;
    private PriceTextView pro_discount_price,pro_show_price;
    /**
     * Filled first by the local sum in statistics, then replaced by the server's total money when
     * the count request succeeds; the settle button passes on whichever value was set last.
     */
    private float totalPrice = 0;                       //选购商品的总价格
    private int totalCount = 0;                         //选购商品的总数量
    /**
     * Server item-price total minus server total money, passed through CommonUtil.formatPrice2;
     * the discount line is shown only when this is non-zero.
     */
    private float discountPrice=0;                      //选购商品的折扣总计
    ShopMainActivity shopMainActivity;
    private LinearLayout settle_ly;
    private RecyclerView cardProductsRV;                //购物车商品视图
    RelativeLayout card_empty_ly;                       //购物车空视图
    TextView card_empty_go;                             //购物车空视图文字
    ItemShopCartStoreAdapter shopcartStoreViewAdapter;  //商品购物车适配器和回调接口

    /**
     * The adapter is built over this same instance, so reloads clear and refill it rather than
     * assign a new list; its beans carry the chosen flags that every selection method reads and
     * writes.
     */
    private List<TbAdminBean> productStoreBeanList=new ArrayList<>(); //存放购物车中的商品
    /**
     * Set when a plus or minus change starts; cleared when that change is refused, or in either
     * modifyCartNum callback, so further plus or minus taps are ignored while an update is
     * pending.
     */
    private boolean isModifyNum;//是否修改商品数量

    /**
     * Only updateShopCart sends messages here: 0 after a load that returned no stores, 1 after a
     * load with at least one store; any other value does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //购物车是空的
                    shopcartToolBar.hideRightButtonText();
                    card_empty_ly.setVisibility(View.VISIBLE);
                    // Both branches post EventOfUpdateCartNum, so EventBus subscribers hear of
                    // every completed reload, empty or not.
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                    break;
                case 1: //显示商品列表
                    card_empty_ly.setVisibility(View.GONE);
                    // Repeats the bar layout that showEdit sets, so that after a reload the bars
                    // still match the current editPro value.
                    if (editPro) {   //如果为编辑状态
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
                default:
                    break;
            }

        }
    };


    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.usershopcart_layout;
    }

    @Override
    public void initView(View rootView) {
        // The cast requires a ShopMainActivity host; the reference is used later to start other
        // screens and to show the cart tab button.
        shopMainActivity = (ShopMainActivity) getActivity();

        shopcartToolBar = rootView.findViewById(R.id.shopcart_toolBar);
        shopcartToolBar.setTitle("购物车");
        shopcartToolBar.setTitleTextColor(Color.BLACK);
        shopcartToolBar.hideLeftIcon();

        settle_ly=rootView.findViewById(R.id.settleLy);

        cardProductsRV = rootView.findViewById(R.id.shopCartProductsRV);
        cardProductsRV.setVisibility(View.VISIBLE);

        pro_del = rootView.findViewById(R.id.pro_del);
        pro_settle = rootView.findViewById(R.id.pro_settle);
        // A boolean resource chooses between the two settle labels; the click handling is the same
        // for both.
        if(getResources().getBoolean(R.bool.yijia)){
            pro_settle.setText("结算/议价");
        }else{
            pro_settle.setText("结算");
        }
        pro_show_price = rootView.findViewById(R.id.pro_show_price);
        pro_discount_price=rootView.findViewById(R.id.pro_discount_price);
        // The discount line and the detail link stay hidden until statistics receives a non-zero
        // discount from the server.
        pro_discount_price.setVisibility(View.GONE);
        seeCountDetail=rootView.findViewById(R.id.seeCountDetail);
        seeCountDetail.setVisibility(View.GONE);

        ck_all = rootView.findViewById(R.id.ck_all);
        ck_all.setChecked(false);


        // Matches the non-edit layout, since editPro starts false.
        settle_ly.setVisibility(View.VISIBLE);   //显示结算界面
        pro_del.setVisibility(View.GONE);       //隐藏删除界面
        pro_show_price.setPriceText(0.0f);


        card_empty_ly = rootView.findViewById(R.id.card_empty_ly);
        card_empty_go = rootView.findViewById(R.id.card_empty_go);

        // The adapter is attached here while productStoreBeanList is still empty; the first data
        // arrives from updateShopCart in onResume.
        initProductListView();

        initClickListener();
    }

    private void initClickListener() {

        // Checking selects every store and every item whose number fits its visible stock.
        // Unchecking clears selections only when every store is chosen: with 3 stores of which 2
        // are chosen, allSelect returns 2, not 3, so nothing is cleared and the box simply shows
        // unchecked.
        ck_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isCheck = ((CheckBox) view).isChecked();
                if (isCheck){
                    changeAllSelectState(true);
                }else {
                    Logger.i("allSelect==="+allSelect());
                    if (allSelect()==productStoreBeanList.size()){//已经全选中了
                        changeAllSelectState(false);
                    }
                }
                updateRecyclerView();
            }
        });

        /**
         * 结算点击事件
         */
        pro_settle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only audit type 1 gets past this point; type 3 and every other value stop here,
                // each with its own message.
                if(app.getUserInfo().getAudittype() == 3){
                    Toast.makeText(mContext, "您的证照已过期，请联系商户更新后再购买！", Toast.LENGTH_LONG).show();
                    return;
                }else if(app.getUserInfo().getAudittype() != 1){
                    Toast.makeText(mContext, "您的资质还未审核通过，还不能购买哦！", Toast.LENGTH_LONG).show();
                    return;
                }

                UserBean userBean = app.getUserInfo();
                String tip = "";
                // Both due dates are parsed as yyyy-MM-dd, which gives midnight, and compared with
                // the current time. A due date equal to today is therefore already behind now, so
                // the difference is negative and settling stops. Any exception raised while
                // parsing is caught, and settling goes on.
                if(userBean != null){
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        Date cdate = new Date();
                        Date cardDate = df.parse(userBean.getCardduedate());
                        Date manageDate = df.parse(userBean.getManageduedate());
                        long ct = cardDate.getTime()-cdate.getTime();
                        long mt = manageDate.getTime()-cdate.getTime();
                        if(ct<=0){
                            tip = tip + "您的营业执照已到期，请联系商户更新，现已无法采购！";
                            Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(mt<=0){
                            tip = tip + "您的药品经营许可证已到期，请联系商户更新，现已无法采购";
                            Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
                            return;
                        }

                    } catch (Exception ignored) {

                    }
                }

                Bundle bundle = new Bundle();
                List<OrderItemBean> settleItems = new ArrayList<>();
                // Collects the chosen items of every store, store by store and in list order; this
                // is the list that is checked below and handed to the confirm screen.
                for (TbAdminBean store : productStoreBeanList) {
                    for (OrderItemBean orderItemBean : store.getOrderItemList()){
                        if (orderItemBean.getChosed()){
                            settleItems.add(orderItemBean);
                        }
                    }
                }
                //无选购商品
                if (settleItems.size()<1){
                    Toast toast = Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                //判断选购的商品数量是否超过库存

                List<ProductInfoBean> exchangeshortpros = new ArrayList<>();
                // The first chosen item whose number exceeds its visible stock, or exceeds a
                // positive discount limit, stops settling with a toast. A limit of 0 or less means
                // no limit. Example: limit 5 and number 6 gives the toast for a 5-item limit.
                for (OrderItemBean orderItemBean : settleItems){
                    int visstock=orderItemBean.getProduct().getVisStock(mContext);
                    if (orderItemBean.getNumber()>visstock){
                        Toast.makeText(mContext,orderItemBean.getProduct().getName()+"库存不足啦！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int maxbuy=orderItemBean.getProduct().getDiscountMaxBuyNumber();
                    if (maxbuy>0&&orderItemBean.getNumber()>maxbuy){
                        Toast.makeText(mContext,orderItemBean.getProduct().getName()+"限购"+maxbuy+"件", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //判断兑换商品的库存
                    List<OrderItemBean> itemBeanList=orderItemBean.getExchangeItemList();
                    if (itemBeanList!=null){
                        for (OrderItemBean exchangeItem:itemBeanList){
                            ProductInfoBean bean=exchangeItem.getProduct();
                            int stock=bean.getVisStock(mContext);
                            // An exchange item is listed as short when its stock is below the
                            // wanted number, a stock of zero included.
                            if (stock<exchangeItem.getNumber()){
                                exchangeshortpros.add(bean);
                            }
                        }
                    }

                }
                // Unlike the main items, every exchange item is checked before this point, and the
                // names of all short products are joined with no separator into one message.
                if (exchangeshortpros.size()>0){
                    String ps="";
                    for (ProductInfoBean productInfoBean:exchangeshortpros){
                        ps+=productInfoBean.getName();
                    }
                    Toast.makeText(mContext,"换购商品"+ps+"库存不足，请重新到换购界面修改后再提交",Toast.LENGTH_LONG).show();
                    return;
                }



                // Sends the chosen items and the totalPrice from the last statistics run.
                // Afterwards only the select-all box is reset; the item chosen flags remain as
                // they were.
                OrderPayManageActivity.actionStart(shopMainActivity,OrderPayManageActivity.FRAGMENT_CONFIRMORDER,settleItems,totalPrice,ConfirmOrderFragment.BUYTYPE_SHOPCART);
                ck_all.setChecked(false);
            }
        });

        /**
         * 删除商品
         */
        pro_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts on every chosen item across all stores, and in edit mode that can
                // include items that are short on stock.
                List<OrderItemBean> delOrderItemList = new ArrayList<OrderItemBean>();
                if (productStoreBeanList.size()>0){
                    for (TbAdminBean store : productStoreBeanList) {
                        for (OrderItemBean orderItemBean : store.getOrderItemList()){
                            if (orderItemBean.getChosed()){
                                delOrderItemList.add(orderItemBean);
                            }
                        }
                    }
                }
                // Nothing is removed yet; deleteProducts asks for confirmation and then calls the
                // server.
                if (delOrderItemList.size()>0) {
                    deleteProducts(delOrderItemList);
                    return;
                }

                Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT).show();
            }
        });

        shopcartToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        card_empty_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the host activity so that a subscriber can take the user back
                // to the home screen.
                EventOfBackHome event=new EventOfBackHome();
                event.currentActivity=shopMainActivity;
                EventBus.getDefault().post(event);
            }
        });


        // The toolbar's right text is the only control that toggles edit mode.
        shopcartToolBar.setRightButtonTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//right edit text
                showEdit();
            }
        });

    }



    /**
     * 初始化购物车列表
     */
    private void initProductListView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardProductsRV.setLayoutManager(layoutManager);

        shopcartStoreViewAdapter = new ItemShopCartStoreAdapter(mContext, productStoreBeanList);
        // Every callback receives positions and resolves them against productStoreBeanList, so
        // those positions must match the list the adapter was last drawn from.
        shopcartStoreViewAdapter.setItemShopcartStoreClickListener(new ItemShopCartStoreAdapter.ItemShopcartStoreClickListener() {
            @Override
            public void OnClickStoreListener(TbAdminBean tbAdminBean) {
            }

            /**
             * 点击商品时处理逻辑
             */
            @Override
            public void OnClickItemViewListener(int storePosition,int itemPosition) {
                // Opens product detail for the tapped item and resets the select-all box.
                OrderItemBean orderItemBean=productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
                ProductManageActivity.actionStart(shopMainActivity,ProductManageActivity.FRAGMENT_PRODUCTDETAIL, orderItemBean.getProduct(),null);
                ck_all.setChecked(false);

            }

            @Override
            public void OnCheckListener(boolean isCheck, int storePosition) {
                // The store flag takes the requested value even when some of its items cannot be
                // chosen. Example: a store with 3 items, one of them numbered 10 with 4 in stock,
                // ends up flagged chosen with only 2 items chosen.
                productStoreBeanList.get(storePosition).setChosed(isCheck);
                List<OrderItemBean> orderItemBeanList=productStoreBeanList.get(storePosition).getOrderItemList();

                if (isCheck) {
                    for (OrderItemBean orderItemBean : orderItemBeanList) {
                        int visstock = orderItemBean.getProduct().getVisStock(mContext);
                        if (!orderItemBean.getChosed() && orderItemBean.getNumber() <= visstock) {
                            orderItemBean.setChosed(true);
                        }
                    }
                } else if (allProductSelect(storePosition) == orderItemBeanList.size()) {
                    for (OrderItemBean orderItemBean : orderItemBeanList) {
                        if (orderItemBean.getChosed())
                            orderItemBean.setChosed(false);
                    }
                }

                //全选按钮状态
                if (allSelect()==productStoreBeanList.size()){
                    ck_all.setChecked(true);
                }else {
                    ck_all.setChecked(false);
                }
                updateRecyclerView();
            }

            @Override
            public void OnItemCheckListener(boolean isChecked,int storePosition, int itemPosition) {
                OrderItemBean orderItemBean=productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
                // Outside edit mode, choosing an item whose number exceeds its visible stock is
                // refused with a toast. Unchecking, and any check made in edit mode, is applied as
                // requested.
                if (isChecked&&!editPro){
                    int visstock=orderItemBean.getProduct().getVisStock(mContext);
                    if (orderItemBean.getNumber()<=visstock) {
                        orderItemBean.setChosed(isChecked);
                    }else{
                        Toast.makeText(mContext,orderItemBean.getProductname()+"库存不足啦", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    orderItemBean.setChosed(isChecked);
                }
                //商品选择数量和列表商品数量相等时，store为选中状态
                if (allProductSelect(storePosition)==productStoreBeanList.get(storePosition).getOrderItemList().size()){
                    productStoreBeanList.get(storePosition).setChosed(true);
                }else {
                    productStoreBeanList.get(storePosition).setChosed(false);
                }

                //全选按钮状态
                if (allSelect()==productStoreBeanList.size()){
                    ck_all.setChecked(true);
                }else {
                    ck_all.setChecked(false);
                }
                updateRecyclerView();

            }

            /**
             * 添加数量
             */
            @Override
            public void OnAddProductNum(int storePosition,int itemPosition) {
                OrderItemBean orderItemBean=productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
                // A tap that arrives while an update is pending is dropped without any message.
                if (!isModifyNum){
                    isModifyNum=true;
                    int buynumber=orderItemBean.getNumber();
                    int visstock=orderItemBean.getProduct().getVisStock(mContext);
                    int maxbuynumber=orderItemBean.getProduct().getDiscountMaxBuyNumber();
                    // Adds one only when the number is below the visible stock and, for a positive
                    // limit, also below that limit. Example: number 4, stock 5, limit 4 gives the
                    // limit toast and leaves the number at 4.
                    if (buynumber<visstock) {//有库存
                        if (maxbuynumber>0){//有限购
                            if (buynumber<maxbuynumber){//没超过限购数量
                                ++buynumber;
                                // The bean is changed before the server answers; modifyCartNum
                                // reloads the cart if the server refuses or the call fails.
                                orderItemBean.setNumber(buynumber);
                                modifyCartNum(orderItemBean.getProduct(),buynumber);
                            }else{
                                isModifyNum=false;
                                Toast.makeText(mContext,"活动商品，限购"+maxbuynumber+"件", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            ++buynumber;
                            orderItemBean.setNumber(buynumber);
                            modifyCartNum(orderItemBean.getProduct(),buynumber);
                        }

                    }else{
                        isModifyNum=false;
                        Toast.makeText(mContext,"库存不足，不能再添加啦", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            /**
             * 减少数量
             */
            @Override
            public void OnDecreaseProductNum(int storePosition,int itemPosition) {
                OrderItemBean orderItemBean=productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
                int buyNum=orderItemBean.getNumber();
                if (!isModifyNum){
                    isModifyNum=true;
                    // The number cannot go below 1; at 1 the guard is released and a toast is
                    // shown.
                    if (buyNum>1) {
                        --buyNum;
                        cardProductsRV.getAdapter().notifyDataSetChanged();
                        orderItemBean.setNumber(buyNum);
                        modifyCartNum(orderItemBean.getProduct(),buyNum);
                    }else{
                        isModifyNum=false;
                        Toast.makeText(mContext,"商品数量不能小于1", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            /**
             * 修改输入框中的数量
             */
            @Override
            public void OnModifyProductNum(int num, int storePosition,int itemPosition) {
                // Clamps the typed number to the visible stock and, when the limit is positive, to
                // the limit as well. This path does not check or set isModifyNum. Example: typed
                // 20, stock 8, limit 10 gives 8; typed 6, stock 8, limit 5 gives 5.
                OrderItemBean orderItemBean=productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);

                int visstock=orderItemBean.getProduct().getVisStock(mContext);
                int maxbuynumber=orderItemBean.getProduct().getDiscountMaxBuyNumber();

                if (num<=visstock){
                    if (maxbuynumber>0){
                        if (num<maxbuynumber){
                            orderItemBean.setNumber(num);
                        }else{
                            orderItemBean.setNumber(maxbuynumber);
                        }
                    }else{
                        orderItemBean.setNumber(num);
                    }

                }else{
                    if (maxbuynumber>0){
                        if (visstock<maxbuynumber){
                            orderItemBean.setNumber(visstock);
                        }else{
                            orderItemBean.setNumber(maxbuynumber);
                        }
                    }else{
                        orderItemBean.setNumber(visstock);
                    }

                }
                // Sends whatever number the clamping left on the bean, which can differ from what
                // was typed.
                modifyCartNum(orderItemBean.getProduct(),orderItemBean.getNumber());
            }


            @Override
            public void onClickToExchange(OrderItemBean orderItemBean, int storePosition, int itemPosition) {
                Bundle bundle=new Bundle();
                // The exchange screen receives the cart item's id under the key productOiid.
                bundle.putInt("productOiid",orderItemBean.getId());
                ProductManageActivity.actionStart(shopMainActivity,ProductManageActivity.FRAGMENT_EXCHANGE,bundle);
            }

            @Override
            public void OnClickExchangeProduct(OrderItemBean orderItemBean) {
                ProductManageActivity.actionStart(shopMainActivity,ProductManageActivity.FRAGMENT_PRODUCTDETAIL, orderItemBean.getProduct(),null);
            }
        });

        cardProductsRV.setAdapter(shopcartStoreViewAdapter);
    }

    /**
     * 更新购物车数据
     */
    private void updateShopCart() {
        // Select-all is reset before each load; the chosen flags then come from the beans parsed
        // out of the server reply.
        ck_all.setChecked(false);
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getShopcartProducts(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int taskType) {
                JsonResultData jsonResultData = JSON.parseObject(response, JsonResultData.class);
                // On any state other than 1, the server message is shown and the previous list
                // stays on screen.
                if (jsonResultData.getState() == 1) {
                    // Cleared and refilled in place so the adapter, which holds this list, sees
                    // the new data.
                    productStoreBeanList.clear();
                    List<TbAdminBean> tbAdminBeanList=JSON.parseArray(jsonResultData.getData(), TbAdminBean.class);
                    productStoreBeanList.addAll(tbAdminBeanList);
                    updateRecyclerView();
                    if (productStoreBeanList.size() < 1) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    Toast.makeText(mContext, jsonResultData.getErrmsg(), Toast.LENGTH_SHORT).show();

                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int taskType) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 删除购物清单
     */
    private void deleteProducts(final List<OrderItemBean> delOrderItemList) {
        // The negative button has an empty handler; the dialog simply closes.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setMessage("您确定要将这些商品从购物车中移除吗？");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                HttpDataRequest.deleteShopcartProduct(app.getUserInfo().getId(), delOrderItemList, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int taskType) {
                        JsonResultData jsonResultData = JSON.parseObject(response, JsonResultData.class);
                        if (jsonResultData.getState() == 1) {
                            // After a successful delete, subscribers are told about the count
                            // change and the cart is reloaded from the server, which also resets
                            // select-all.
                            EventBus.getDefault().post(new EventOfUpdateCartNum());
                            updateShopCart();
                        } else {
                            Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
                        }
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(Call call, Exception e, int taskType) {
                        Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * 修改服务器购物车数量
     */
    private void modifyCartNum(ProductInfoBean productInfoBean, int num) {
        // The list is redrawn and the guard released on any reply. A refused change, or a network
        // error, is undone by reloading the cart as the server holds it.
        HttpDataRequest.updateCartNum(app.getUserInfo().getId(), productInfoBean.getId(), num, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int taskType) {
                JsonResultData jsonResultData = JSON.parseObject(response, JsonResultData.class);

                // Redrawing also reruns statistics, so the totals reflect the new number whatever
                // the server replies.
                updateRecyclerView();
                isModifyNum=false;
                if (jsonResultData.getState() != 1) {
                    updateShopCart();
                }
            }

            @Override
            public void error(Call call, Exception e, int taskType) {
                isModifyNum=false;
                updateShopCart();
            }
        });
    }

    /**
     * 购物车编辑状态切换
     */
    private void showEdit() {
        // Entering edit mode changes only the bars; the totals are recomputed when the user leaves
        // edit mode.
        editPro = !editPro;
        if (editPro){
            shopcartToolBar.setRightButtonText("完成");
            settle_ly.setVisibility(View.GONE);
            pro_settle.setVisibility(View.GONE);
            pro_del.setVisibility(View.VISIBLE);
        }else{
            shopcartToolBar.setRightButtonText("编辑");
            settle_ly.setVisibility(View.VISIBLE);
            pro_settle.setVisibility(View.VISIBLE);
            pro_del.setVisibility(View.GONE);
            // Edit mode lets items that are short on stock be chosen for deletion, so on leaving
            // it those choices are dropped before the totals are recomputed.
            for (TbAdminBean adminBean:productStoreBeanList){
                for (OrderItemBean orderItemBean:adminBean.getOrderItemList()){
                    if (orderItemBean.getChosed()){
                        int visstock=orderItemBean.getProduct().getVisStock(mContext);
                        if (visstock<orderItemBean.getNumber()){
                            orderItemBean.setChosed(false);
                        }
                    }
                }
            }
            updateRecyclerView();

        }
    }

    private void updateRecyclerView(){
        // A Handler created without arguments posts to the current thread's looper, so statistics
        // and the redraw run in a later message, after the current callback has finished changing
        // flags.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                statistics();
                shopcartStoreViewAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 改变列表全选状态
     */
    private void changeAllSelectState(boolean state){
        // Store flags take the requested state outright, while with true an item whose number
        // exceeds its visible stock stays unchosen. Each test of the form !flag==state is true
        // when the flag differs from state.
        for (TbAdminBean adminBean:productStoreBeanList) {
            if (!adminBean.isChosed()==state)
                adminBean.setChosed(state);
            for (OrderItemBean orderItemBean:adminBean.getOrderItemList()){
                if (!orderItemBean.getChosed()==state){
                    if (state) {//状态为全选,库存不足不能全选
                        int visstock = orderItemBean.getProduct().getVisStock(mContext);
                        if (orderItemBean.getNumber() <= visstock) {
                            orderItemBean.setChosed(state);
                        }
                    }else {
                        orderItemBean.setChosed(state);
                    }
                }
            }
        }
    }

    /**
     * get selected number of store in store list
     * 计算商品列表中有多少家店的商品被选中
     */
    private int allSelect(){
        // Counts chosen store flags; callers compare the result with the list size to decide
        // whether the select-all box is checked.
        int count=0;
        for (int i=0;i<productStoreBeanList.size();i++){
            if (productStoreBeanList.get(i).isChosed()){
                ++count;
            }
        }
        Logger.i("选择了"+count+"家店铺的商品");
        return count;
    }

    /**
     * 计算商品列表中某家店铺中有多少件商品被选择
     */
    private int allProductSelect(int storePosition){
        // Counts chosen items in one store; callers compare it with that store's item count to
        // decide the store flag.
        int count=0;
        for (int i=0;i<productStoreBeanList.get(storePosition).getOrderItemList().size();i++) {
            if (productStoreBeanList.get(storePosition).getOrderItemList().get(i).getChosed()) {
                ++count;
            }
        }
        Logger.i(productStoreBeanList.get(storePosition).getFullname()+" 选择了"+count+"件商品");
        return count;
    }

    /**
     * 计算商品总价
     */
    public void statistics(){

        // Recounts from zero on every run from the chosen flags alone. Example: chosen items at
        // 12.5 times 2 and 3.0 times 4 give totalCount 6 and a local totalPrice of 37.0.
        totalCount=0;
        totalPrice=0;
        List<OrderItemBean> statisticOrderItems=new ArrayList<>();
        for (TbAdminBean adminBean:productStoreBeanList){
            for (OrderItemBean orderItemBean:adminBean.getOrderItemList()){
                if (orderItemBean.getChosed()){
                    int num = orderItemBean.getNumber();
                    statisticOrderItems.add(orderItemBean);

                    totalCount += num;
                    totalPrice += orderItemBean.getProduct().getDiscountPrice() * num;
                }
            }
        }
        // Only outside edit mode, and only with at least one chosen item, is the server asked for
        // the real totals; otherwise the price shows 0 and the discount line is hidden.
        if (statisticOrderItems.size()>0&&!editPro){
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
            HttpDataRequest.countShopcartData(statisticOrderItems, app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int taskType) {
                    JsonResultData jsonResultData = JSON.parseObject(response, JsonResultData.class);
                    if (jsonResultData.getState() == 1) {
                        // When the data is null, totalPrice keeps the local sum, while the
                        // displayed price stays as it was before.
                        if (jsonResultData.getData()!=null){
                            ShopcartCount shopcartCount=JSON.parseObject(jsonResultData.getData(),ShopcartCount.class);
                            // The server total replaces the local sum. Example: an item-price
                            // total of 40.0 with a total money of 37.0 gives a discount of 3.0,
                            // shown after the text for the amount saved.
                            totalPrice=shopcartCount.getTotalMoney();

                            discountPrice=CommonUtil.formatPrice2(shopcartCount.getTotalOrderitemPrice()-totalPrice);

                            if (totalPrice!=0){
                                pro_show_price.setPriceText(CommonUtil.formatPrice2(totalPrice));
                            }else{
                                pro_show_price.setPriceText(0.0f);
                            }
                            if (discountPrice!=0){
                                pro_discount_price.setPriceTextWithDes("共减 ",discountPrice);
                                pro_discount_price.setVisibility(View.VISIBLE);
                            }else{
                                pro_discount_price.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        Toast.makeText(mContext, jsonResultData.getErrmsg(), Toast.LENGTH_SHORT).show();

                    }
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }

                @Override
                public void error(Call call, Exception e, int taskType) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            });
        }else{
            pro_show_price.setPriceText(0.0f);
            pro_discount_price.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cart each time the fragment resumes, so changes made on other screens appear
        // here.
        updateShopCart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment reacts: it marks the cart tab in the host and reloads the
        // cart; hiding does nothing.
        if (!hidden){
            shopMainActivity.radioBtnVis(View.VISIBLE,R.id.cartBtn);
            updateShopCart();
        }
    }

}
