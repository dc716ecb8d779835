/*
 * Shows one product's detail screen. It draws the product passed in the fragment arguments, then
 * reloads the full record from the server and fills in prices, the promotion countdown, shipping
 * rules, the image carousel, the store card and the detail images. Loading runs as a chain:
 * detail, then exchange products, then same-cid recommendations. Each step starts the next from
 * both its success and error callbacks, and the last step closes the loading dialog that the
 * exchange step opens. The bottom buttons gate chat, favorite, cart and purchase on the user's
 * audit type and on the product's state and stock. A Handler ticks the countdown each second, and
 * EventBus keeps the cart badge current until onDestroy unregisters.
 */
package com.syderen.drugshop.product;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.widget.BadgeView;
import com.app.baseframe.widget.IdeaScrollView;
import com.app.baseframe.widget.IdeaViewPager;
import com.app.baseframe.widget.PriceTextView;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.adapter.ImageViewPaperAdapter;
import com.syderen.drugshop.adapter.ItemDetailExchangeProductAdapter;
import com.syderen.drugshop.adapter.ItemDetailRecommandAdapter;
import com.syderen.drugshop.adapter.ItemProductDetailImgAdapter;
import com.syderen.drugshop.customer.CustomerActivity;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ActivityFullreduction;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.LogisticsBean;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfDetailCartNum;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.pay.ConfirmOrderFragment;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.popup.ImageViewShowPopup;
import com.syderen.drugshop.popup.ProductConfirmPopup;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields are views bound once in initView. The lists productImages, exchangeProductList,
 * productSameRecommList and productDetailImageNames are the same instances given to their
 * adapters, so they are cleared and refilled in place rather than replaced.
 */
public class ProductDetailFragment extends BaseFragment {
    /**
     * End time that setTime parses. The tick is only started in updateDetailData, right after this
     * field is overwritten with the discount end date, so setTime never reads the initial value.
     */
    String failureTime = "2021-01-21 00:00:00";
    TextView smarkDes;
    TextView effectDes;
    RecyclerView productDesTableRV;
    ImageView detail_backhome;
    CheckBox ackBtn;
    CheckBox detail_collectBtn;
    CheckBox detail_card;
    LinearLayout addcartBtn;
    LinearLayout buyBtn;
    LinearLayout detailBadgeBtnly;
    RelativeLayout detail_productTejiaLy;
    PriceTextView detail_discountPrice;
    PriceTextView detail_disOriPrice;
    TextView detail_manjianTv;
    IdeaScrollView ideaScrollView;
    RelativeLayout viewPagerLy;
    IdeaViewPager viewPager;
    RelativeLayout standardLy;
    TextView productStandard;
    RelativeLayout smarkLy;
    TextView changjiaDes;
    ImageView effectmore;
    RecyclerView detailImagesRV;
    LinearLayout detailExchangeLy;
    RecyclerView exchangeProductRv;
    View productDetail_exchangeLy;
    LinearLayout timeLy;
    TextView timeDes;
    TextView detail_discountDayNumber;
    TextView detail_discountDay;
    TextView detail_discountHourNumber;
    TextView detail_discountHour;
    TextView detail_discountMinuteNumber;
    TextView detail_discountMinute;
    TextView detail_discountSecondNumber;
    TextView detail_discountSecond;
    RelativeLayout detail_discountTimeLy;
    LinearLayout detail_goStoreLy;
    TextView packNormLabel;
    Button detail_collectBadge;
    private ImageViewPaperAdapter imageAdapter;
    /**
     * ImageViews behind the carousel. The same list instance is handed to ImageViewPaperAdapter,
     * so updateDetailData rebuilds it in place and then notifies the adapter.
     */
    List<ImageView> productImages = new ArrayList<>();
    /**
     * Carousel image names from the last successful detail load. The tap handler indexes this list
     * with productImagePosition to build the full-size URL, so its order must match productImages.
     */
    List<String> imageNames;
    /**
     * Page index last reported by onPageScrolled. Only the carousel tap handler reads it.
     */
    int productImagePosition = 0;

    private ItemDetailExchangeProductAdapter exchangeProductAdapter;
    private List<ProductInfoBean> exchangeProductList = new ArrayList<>();

    List<ProductInfoBean> productSameRecommList = new ArrayList<>();
    /**
     * Detail-image names shared with the ItemProductDetailImgAdapter built in updateDetailData.
     * The list is refilled only when the server returns a non-null list.
     */
    List<String> productDetailImageNames = new ArrayList<>();
    int productDetailImagePosition = 0;
    /**
     * The product on screen. It starts as the serialized copy from the arguments and is replaced
     * wholesale by each successful detail response. Every request and button handler reads it, so
     * the arguments must carry "productData", or the first use in updateProductBaseInfo fails.
     */
    private ProductInfoBean detailProductInfoData;
    private boolean isNeedScrollTo = true;
    boolean isViewScroll = false;
    float upX;
    float downX;
    /**
     * Read once in initView. Price visibility and the request user ids use this snapshot, while
     * the button handlers re-read app.getUserInfo() on every click.
     */
    UserBean userBean;
    ProductManageActivity manageActivity;

    SmartRefreshLayout detail_smartRefresh;
    LinearLayout productInfoLy;
    LinearLayout productDetailLy;
    LinearLayout productStoreLy;
    TextView productDetailName;
    ImageView productStateImg;
    TextView productDetai_stock;
    PriceTextView productDetailPrice;
    PriceTextView productDetailOriPrice;
    TextView discountPriceCompanyTv;
    TextView priceCompanyTv;
    LinearLayout nomalPriceLy;
    TextView exchangeTitleDes;
    LinearLayout detail_recommLy;
    RecyclerView detail_recommView;
    TextView logisticsTV;
    TextView action_logistics;
    TextView productPackNorm;
    TextView productArea;
    TextView productNorm;
    ImageView store_head;
    TextView store_name;
    RelativeLayout detail_frameLayout;
    TextView priceGone;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.productdetail_layout;
    }

    @Override
    public void initView(View view) {
        // Guarded because EventBus rejects registering the same subscriber twice. onDestroy does
        // the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The cast assumes the host is ProductManageActivity; any other host throws
        // ClassCastException here.
        manageActivity = (ProductManageActivity)getActivity();
        // Must be set before initExchangeProductRv and initSameRecommRv below, which read its
        // audit type.
        userBean = app.getUserInfo();
        detail_frameLayout = view.findViewById(R.id.detail_layout);

        detail_smartRefresh = view.findViewById(R.id.detail_smartRefresh);

        store_head = view.findViewById(R.id.store_head);
        store_name = view.findViewById(R.id.store_name);

        productInfoLy = view.findViewById(R.id.productInfoLy);
        // The info, detail and store sections start hidden. updateProductBaseInfo and
        // updateDetailData reveal them once they hold data.
        productInfoLy.setVisibility(View.GONE);
        productDetailLy = view.findViewById(R.id.productDetailLy);
        productDetailLy.setVisibility(View.GONE);
        productStoreLy= view.findViewById(R.id.productStoreLy);
        productStoreLy.setVisibility(View.GONE);
        detail_goStoreLy = view.findViewById(R.id.detail_goStoreLy);
        ideaScrollView = view.findViewById(R.id.proDetailScrollView);
        viewPager = view.findViewById(R.id.productDetailImgs);
        // The adapter receives the productImages list itself. Clearing and refilling that list,
        // then calling notifyDataSetChanged, is how the carousel refreshes.
        imageAdapter = new ImageViewPaperAdapter(productImages,mContext);
        viewPager.setAdapter(imageAdapter);
        viewPagerLy = view.findViewById(R.id.viewPagerLy);
        productStateImg = view.findViewById(R.id.productStateImg);
        productStateImg.setVisibility(View.GONE);
        productDetailPrice = view.findViewById(R.id.productDetailPrice);
        productDetailOriPrice = view.findViewById(R.id.productDetailOriPrice);
        productDetailName = view.findViewById(R.id.productDetailName);
        productDetai_stock = view.findViewById(R.id.productDetai_stock);

        detail_productTejiaLy = view.findViewById(R.id.detail_productTejiaLy);
        detail_productTejiaLy.setVisibility(View.GONE);
        detail_discountPrice = view.findViewById(R.id.detail_discountPrice);
        discountPriceCompanyTv = view.findViewById(R.id.discountPriceCompanyTv);
        discountPriceCompanyTv.setVisibility(View.GONE);
        priceCompanyTv = view.findViewById(R.id.priceCompanyTv);
        priceCompanyTv.setVisibility(View.GONE);
        detail_disOriPrice = view.findViewById(R.id.detail_disOriPrice);
        detail_disOriPrice.setVisibility(View.GONE);
        timeLy = view.findViewById(R.id.timeLy);
        timeDes = view.findViewById(R.id.timeDes);
        detail_discountDayNumber = view.findViewById(R.id.detail_discountDayNumber);
        detail_discountDay = view.findViewById(R.id.detail_discountDay);
        detail_discountHourNumber = view.findViewById(R.id.detail_discountHourNumber);
        detail_discountHour = view.findViewById(R.id.detail_discountHour);
        detail_discountMinuteNumber = view.findViewById(R.id.detail_discountMinuteNumber);
        detail_discountMinute = view.findViewById(R.id.detail_discountMinute);
        detail_discountSecondNumber = view.findViewById(R.id.detail_discountSecondNumber);
        detail_discountSecond = view.findViewById(R.id.detail_discountSecond);
        detail_discountTimeLy = view.findViewById(R.id.detail_discountTimeLy);
        detail_manjianTv = view.findViewById(R.id.detail_manjianTv);
        detail_manjianTv.setVisibility(View.GONE);
        nomalPriceLy = view.findViewById(R.id.nomalPriceLy);
        nomalPriceLy.setVisibility(View.GONE);
        logisticsTV = view.findViewById(R.id.logistics);
        action_logistics = view.findViewById(R.id.action_logistics);
        productArea = view.findViewById(R.id.productArea);
        productNorm = view.findViewById(R.id.productNorm);
        packNormLabel = view.findViewById(R.id.packNormLabel);
        productPackNorm = view.findViewById(R.id.productPackNorm);
        changjiaDes = view.findViewById(R.id.changjiaDes);
        productStandard = view.findViewById(R.id.productStandard);
        standardLy = view.findViewById(R.id.standardLy);
        smarkLy= view.findViewById(R.id.smarkLy);
        smarkLy.setVisibility(View.GONE);
        smarkDes = view.findViewById(R.id.smarkDes);
        effectDes = view.findViewById(R.id.effectDes);
        effectmore = view.findViewById(R.id.effectmore);
        detailExchangeLy = view.findViewById(R.id.detailExchangeLy);
        detailExchangeLy.setVisibility(View.GONE);
        productDetail_exchangeLy = view.findViewById(R.id.productDetail_exchangeLy);
        exchangeTitleDes = view.findViewById(R.id.exchangeTitleDes);
        exchangeProductRv = view.findViewById(R.id.exchangeProductRv);
        detail_recommLy = view.findViewById(R.id.detail_recommLy);
        detail_recommLy.setVisibility(View.VISIBLE);
        detail_recommView = view.findViewById(R.id.detail_recomm);

        detailImagesRV = view.findViewById(R.id.productsDetailImgs);
        detailImagesRV.setFocusable(false);
        productDesTableRV = view.findViewById(R.id.productDesTableRV);
        detail_backhome = view.findViewById(R.id.detail_backhome);
        backBtn = view.findViewById(R.id.detail_back);
        ackBtn = view.findViewById(R.id.detail_askBtn);
        detail_collectBtn = view.findViewById(R.id.detail_collectBtn);
        detail_collectBadge = view.findViewById(R.id.detail_collectBadge);

        // When the proFavorite bool resource is false, the favorite button and its badge are
        // hidden, so the favorite click logic is never reached.
        if (!getResources().getBoolean(R.bool.proFavorite)){
            detail_collectBtn.setVisibility(View.GONE);
            detail_collectBadge.setVisibility(View.GONE);
        }

        detail_card = view.findViewById(R.id.detail_cardBtn);
        addcartBtn = view.findViewById(R.id.deatil_addCart);
        buyBtn = view.findViewById(R.id.detail_buyBtn);
        detailBadgeBtnly = view.findViewById(R.id.detail_btnsLayout);
        // cartBtn has to be bound before initBadgeView, which anchors the badge to it.
        cartBtn = view.findViewById(R.id.detail_cartBadge);
        priceGone = view.findViewById(R.id.priceGone);
        initBadgeView();

        // Both adapters must exist before the first load. updateExchangeProductData and
        // updateSameRecommData notify them, and detail_recommView.getAdapter() is called without a
        // null check.
        initExchangeProductRv();
        initSameRecommRv();

        // Runs last because the listeners use backBtn, detail_smartRefresh, the view pager and the
        // buttons bound above.
        initBtnListener();
    }

    /**
     * Every message, whatever it carries, refreshes the countdown and queues the next one a second
     * later, so a single send starts a tick that repeats each second until onDestroy removes the
     * queued message. The handler takes the looper of the thread that builds the fragment, and
     * setTime writes to views, so that has to be the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            setTime();
            handler.sendMessageDelayed(handler.obtainMessage(),1000);
        }
    };

    /**
     * Anchors a BadgeView to cartBtn with white text on red at size 8. The margins are 15 dp and
     * 30 dp converted to pixels and then halved with integer division. At density 2, dp2px gives
     * 30 and 60, so the badge margins become 15 and 30 px.
     */
    private void initBadgeView(){
        cartNumBadge = new BadgeView(mContext,cartBtn);
        cartNumBadge.setTextColor(Color.WHITE);
        cartNumBadge.setBadgeBackgroundColor(Color.RED);
        cartNumBadge.setTextSize(8);
        cartNumBadge.setBadgePosition(5);
        int margin1 = DensityUtil.dp2px(mContext,15);
        int margin2 = DensityUtil.dp2px(mContext,30);
        cartNumBadge.setBadgeMargin(margin1/2,margin2/2);
    }

    @Override
    public void initData() {
        // Starts from the product serialized under "productData", so the screen shows something
        // before the network replies.
        Bundle bundle = getArguments();
        if (bundle != null){
            detailProductInfoData = (ProductInfoBean) bundle.getSerializable("productData");
        }

        updateProductBaseInfo();
        // The badge count comes from the value cached on the app's user info, not from a request.
        updateCartNum(app.getUserInfo().getShopcartnumber());
        // Starts the request chain. The loading dialog is opened later, in
        // updateExchangeProductData, not here.
        updateDetailData();
    }

    /**
     * 初始化推荐商品列表
     */
    private void initSameRecommRv() {
        // Horizontal row. Audit type -5 turns off item prices. Tapping an item opens a new detail
        // screen through ProductManageActivity for that product instead of reloading this
        // fragment.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        detail_recommView.setLayoutManager(manager);
        ItemDetailRecommandAdapter detailRecommandAdapter = new ItemDetailRecommandAdapter(mContext,productSameRecommList);
        if (userBean.getAudittype() == -5){
            detailRecommandAdapter.setShowPrice(false);
        }else {
            detailRecommandAdapter.setShowPrice(true);
        }
        detail_recommView.setAdapter(detailRecommandAdapter);
        detailRecommandAdapter.setRecycleViewCliclListener(new BaseRecyclerViewAdapter.onRecycleViewCliclListener() {
            @Override
            public void onItemViewClick(Object obj, int position) {
                ProductInfoBean productInfoBean = (ProductInfoBean) obj;
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,productInfoBean,null);
            }
        });
    }

    /**
     * 初始化RV适配器
     */
    private void initExchangeProductRv() {
        // Same price and click handling as the recommendation row. The adapter wraps the
        // exchangeProductList field, which updateExchangeProductData refills in place.
        LinearLayoutManager manager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        exchangeProductRv.setLayoutManager(manager);

        exchangeProductAdapter = new ItemDetailExchangeProductAdapter(mContext,exchangeProductList);
        exchangeProductAdapter.setSatisfy(false);
        exchangeProductRv.setAdapter(exchangeProductAdapter);
        if (userBean.getAudittype() == -5){
            exchangeProductAdapter.setShowPrice(false);
        }else {
            exchangeProductAdapter.setShowPrice(true);
        }

        exchangeProductAdapter.setRecycleViewCliclListener(new BaseRecyclerViewAdapter.onRecycleViewCliclListener() {
            @Override
            public void onItemViewClick(Object obj, int position) {
                ProductInfoBean productInfoBean = (ProductInfoBean) obj;
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,productInfoBean,null);
            }
        });
    }

    /**
     * Second step of the load chain. It clears the exchange row, opens the loading dialog and
     * requests exchange products for this product, user and company. State 1 appends the results
     * and shows the row only when the list is non-empty; other states leave the row's visibility
     * unchanged. Both callbacks continue to updateSameRecommData, which is responsible for closing
     * the dialog.
     */
    private void updateExchangeProductData(){
        exchangeProductList.clear();
        // Notified right after clearing, so the RecyclerView never holds positions beyond the
        // list's new size while the request is in flight.
        exchangeProductAdapter.notifyDataSetChanged();
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getExchangeProductListData(detailProductInfoData.getId(), app.getUserInfo().getId(),
                app.getUserInfo().getCompanyid(),
                new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int tag) {
                        JsonResultData resultData = JSON.parseObject(response,JsonResultData.class);
                        if (resultData.getState() == 1){
                            List<ProductInfoBean> tempList = JSON.parseArray(resultData.getData(),ProductInfoBean.class);
                            exchangeProductList.addAll(tempList);
                            if (exchangeProductList.size() > 0){
                                detailExchangeLy.setVisibility(View.VISIBLE);
                                exchangeProductAdapter.notifyDataSetChanged();
                            }else {
                                detailExchangeLy.setVisibility(View.GONE);
                            }
                        }
                        updateSameRecommData();
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        updateSameRecommData();
                    }
                });
    }

    /**
     * Last step of the chain. It fetches products for the current product's cid and keeps at most
     * 10, skipping the current product. With 12 results where the current product is third,
     * results 1, 2 and 4 to 11 are kept. The loading dialog is closed on every response path.
     */
    private void updateSameRecommData(){
        productSameRecommList.clear();
        detail_recommView.getAdapter().notifyDataSetChanged();
        HttpDataRequest.getProductRecommData(detailProductInfoData.getCid(),
                app.getUserInfo().getId(),
                new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int tag) {
                        JsonResultData resultData = JSON.parseObject(response,JsonResultData.class);
                        if (resultData.getState() == 1){
                            List<ProductInfoBean> tempList = JSON.parseArray(resultData.getData(),ProductInfoBean.class);
                            for (ProductInfoBean bean : tempList){
                                // The size check comes first, so once ten items are kept the rest
                                // are ignored even if they are eligible.
                                if (productSameRecommList.size() < 10){
                                    if (bean.getId() != detailProductInfoData.getId()){
                                        productSameRecommList.add(bean);
                                    }
                                }
                            }
                            if (productSameRecommList.size() > 0){
                                detail_recommLy.setVisibility(View.VISIBLE);
                            }else {
                                detail_recommLy.setVisibility(View.GONE);
                            }
                            detail_recommView.getAdapter().notifyDataSetChanged();
                        }
                        // Closes the dialog opened in updateExchangeProductData. If the chain is
                        // reordered or cut short before this point, the dialog stays up.
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });
    }

    /**
     * First network step, and the one pull-to-refresh reruns. On state 1 it replaces
     * detailProductInfoData, redraws the base info and fills the numbered sections in order. Any
     * other state, or an error, goes straight to updateExchangeProductData so the rest of the
     * chain still runs.
     */
    private void updateDetailData() {
        // Re-reads the host activity as the context used below for new ImageViews, Glide and
        // resources. Step 5 also casts it to Activity.
        mContext = getActivity();
        HttpDataRequest.getProductDetailInfo(detailProductInfoData.getId(), userBean.getId(),
                new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int tag) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            ProductInfoBean tempBean = JSON.parseObject(resultData.getData(), ProductInfoBean.class);
                            detailProductInfoData = tempBean;
                            //重新更新基本信息
                            updateProductBaseInfo();

                            //2.处理价格
                            float trueDiscountPrice = detailProductInfoData.getDiscountPrice();

                            float trueOriPrice = detailProductInfoData.getPromoteprice();

                            // Choice of price layout. Activity id 0, or a DISCOUNT activity
                            // without discount data, falls to the normal layout, which audit type
                            // -5 hides. A DISCOUNT with data shows the special-price layout and
                            // may start the countdown. FULLREDUCTION shows its description, hides
                            // the countdown and uses the normal layout. Any other activity type
                            // leaves these layouts as they were.
                            if (detailProductInfoData.getActivityid() != 0){
                                if (detailProductInfoData.getActivitytype().equals(ActivityData.DISCOUNT)){
                                    if (detailProductInfoData.getActivityDiscount() !=null){
                                        detail_discountPrice.setPriceText(trueDiscountPrice);
                                        // The original price is shown only when strictly higher. A
                                        // price of 20 against 15 shows 20 struck through; 15
                                        // against 15 hides it.
                                        if (trueOriPrice > trueDiscountPrice){
                                            detail_disOriPrice.setPriceText(trueOriPrice);
                                            detail_disOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                            detail_disOriPrice.setVisibility(View.VISIBLE);
                                        }else {
                                            detail_disOriPrice.setVisibility(View.GONE);
                                        }

                                        String enddateStr = detailProductInfoData.getActivityDiscount().getEnddate();
                                        if (!TextUtils.isEmpty(enddateStr)){
                                            // The end date must match the yyyy-MM-dd HH:mm:ss
                                            // pattern that setTime parses. Otherwise setTime's
                                            // catch swallows the ParseException and the timer
                                            // views keep their previous state.
                                            failureTime = enddateStr;
                                            // Starts the tick. Each dispatch reschedules itself,
                                            // so this single send keeps the countdown running
                                            // until onDestroy clears the queue.
                                            handler.sendMessage(handler.obtainMessage());
                                        }else {
                                            detail_discountTimeLy.setVisibility(View.GONE);
                                        }

                                        nomalPriceLy.setVisibility(View.GONE);
                                        detail_manjianTv.setVisibility(View.GONE);

                                        // Even with discount data, audit type -5 hides the
                                        // special-price layout, consistent with the hidden prices
                                        // elsewhere for that type.
                                        if (userBean.getAudittype()==-5){
                                            detail_productTejiaLy.setVisibility(View.GONE);
                                        }else {
                                            detail_productTejiaLy.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        if (userBean.getAudittype()==-5){
                                            nomalPriceLy.setVisibility(View.GONE);
                                        }else {
                                            nomalPriceLy.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }else if (detailProductInfoData.getActivitytype().equals(ActivityData.FULLREDUCTION)){
                                    ActivityFullreduction fullreduction = detailProductInfoData.getActivityFullreduction();
                                    if (fullreduction != null){
                                        detail_discountTimeLy.setVisibility(View.GONE);
                                        detail_manjianTv.setText(fullreduction.getFullDesContent());
                                        if (userBean.getAudittype()==-5){
                                            detail_manjianTv.setVisibility(View.GONE);
                                        }else {
                                            detail_manjianTv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (userBean.getAudittype()==-5){
                                        nomalPriceLy.setVisibility(View.GONE);
                                    }else {
                                        nomalPriceLy.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else {
                                if (userBean.getAudittype()==-5){
                                    nomalPriceLy.setVisibility(View.GONE);
                                }else {
                                    nomalPriceLy.setVisibility(View.VISIBLE);
                                }
                            }

                            //3.物流规则
                            LogisticsBean action = detailProductInfoData.getTbAdmin() == null ? null
                                    : detailProductInfoData.getTbAdmin().getLogisticsData();
                            if (action != null){
                                String actionDesc = action.getRemarks();
                                // While isActionDate holds, the highlighted line shows the
                                // remarks, or a text built from getDefaultamount when the remarks
                                // are empty. Otherwise the plain rule line shows a text with the
                                // same amount.
                                if (action.isActionDate()) {
                                    if (!TextUtils.isEmpty(actionDesc)) {
                                        action_logistics.setText(actionDesc);
                                    }else {
                                        action_logistics.setText("活动中：全场满"+action.getDefaultamount()+"包邮");
                                    }
                                    action_logistics.setVisibility(View.VISIBLE);
                                    logisticsTV.setVisibility(View.GONE);
                                }else {
                                    logisticsTV.setText("物流规则：全场满"+action.getDefaultamount()+"包邮");
                                    logisticsTV.setVisibility(View.VISIBLE);
                                    action_logistics.setVisibility(View.GONE);
                                }
                            }else {
                                logisticsTV.setVisibility(View.GONE);
                                action_logistics.setVisibility(View.GONE);
                            }

                            //4.图片
                            productImages.clear();
                            // The carousel views are rebuilt from the new names on every
                            // successful load, and the adapter is notified even when none came back.
                            imageNames = detailProductInfoData.getProductSingleImageNames();
                            if (imageNames != null) {
                                for (String imageName : imageNames) {
                                    // Each name gets its own ImageView loaded through
                                    // ProductInfoBean.glideProductImage. One view per name keeps
                                    // carousel positions aligned with imageNames.
                                    ImageView imageView = new ImageView(mContext);
                                    ProductInfoBean.glideProductImage(mContext, imageName, imageView);
                                    productImages.add(imageView);
                                }
                            }
                            viewPager.getAdapter().notifyDataSetChanged();

                            //5.店铺信息
                            TbAdminBean adminBean = detailProductInfoData.getTbAdmin();
                            // The store card is shown only when the store record is present.
                            if (adminBean != null){
                                store_name.setText(adminBean.getFullname());
                                productStoreLy.setVisibility(View.VISIBLE);

                                String avatarName = adminBean.getAvatarName();
                                if (avatarName != null && !TextUtils.isEmpty(avatarName)){
                                    // The avatar URL is the serverurl resource plus
                                    // "avatar/admin/" plus the name. The Glide call is skipped
                                    // when CommonUtil.isDestroy reports the activity gone, since
                                    // the response can arrive after the screen has closed.
                                    String url = mContext.getResources().getString(R.string.serverurl) + "avatar/admin/";
                                    url = url+avatarName;
                                    if (!CommonUtil.isDestroy((Activity) mContext)){
                                        Glide.with(mContext).load(url).into(store_head);
                                    }
                                }
                            }

                            //6.详细介绍图
                            List<String> imageNames = detailProductInfoData.getProductDetailImageNames();
                            // A null list keeps the previous detail images. A non-null list, even
                            // an empty one, replaces them and shows the section.
                            if (imageNames != null){
                                productDetailImageNames.clear();
                                productDetailImageNames.addAll(imageNames);
                                productDetailLy.setVisibility(View.VISIBLE);
                            }

                            //7.收藏按钮
                            int collectState = detailProductInfoData.getFavoriteState();
                            // Only 1 counts as favorited; any other value unchecks the box.
                            if (collectState == 1) {
                                detail_collectBtn.setChecked(true);
                            } else {
                                detail_collectBtn.setChecked(false);
                            }

                            // A new layout manager and adapter are built on every successful load.
                            // The adapter wraps productDetailImageNames, which was refilled just
                            // above.
                            LinearLayoutManager manager = new LinearLayoutManager(mContext){
                                @Override
                                public boolean canScrollVertically() {
                                    return true;
                                }
                            };
                            manager.setOrientation(RecyclerView.VERTICAL);
                            detailImagesRV.setLayoutManager(manager);

                            ItemProductDetailImgAdapter detailImgAdapter = new ItemProductDetailImgAdapter(mContext,productDetailImageNames);
                            detailImagesRV.setAdapter(detailImgAdapter);
                            detailImgAdapter.setProductDetailImageClickListener(new ItemProductDetailImgAdapter.IItemProductDetailImageClickListener() {
                                @Override
                                public void onClick(String imageName) {
                                    // Tapping a detail image opens it full size in the photo
                                    // popup. The URL is serverurl plus "product/" plus the image
                                    // name.
                                    String url = mContext.getResources().getString(R.string.serverurl) + "product/";
                                    url = url+imageName;
                                    showPhoto(detailImagesRV,url);
                                }
                            });

                            detailImagesRV.setNestedScrollingEnabled(false);
                        }

                        // Reached on every outcome of this callback, including non-1 states, so
                        // the exchange and recommendation steps always follow.
                        updateExchangeProductData();
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        updateExchangeProductData();
                    }
                });
    }

    /**
     * 刷新基本信息
     */
    private void updateProductBaseInfo() {
        // Runs once from initData with the passed product, then again after each successful detail
        // response. Audit type -5 shows the priceGone view instead of prices.
        if (userBean.getAudittype() == -5) {
            priceGone.setVisibility(View.VISIBLE);
        }else {
            priceGone.setVisibility(View.GONE);
        }
        // The status image is reset first, so a product that is back on sale or back in stock
        // loses an earlier badge. State 0 takes precedence over zero stock.
        productStateImg.setVisibility(View.GONE);
        // The same getVisStock value decides the out-of-stock badge, the stock label and the
        // add-to-cart and buy checks.
        int stock = detailProductInfoData.getVisStock(mContext);
        if (detailProductInfoData.getState() == 0) {
            productStateImg.setImageResource(R.drawable.outstate);
            productStateImg.setVisibility(View.VISIBLE);
        } else if (stock <= 0) {
            productStateImg.setImageResource(R.drawable.outstock);
            productStateImg.setVisibility(View.VISIBLE);
        }

        float trueDiscountPrice = detailProductInfoData.getDiscountPrice();
        float trueOriPrice = detailProductInfoData.getOriginalprice();

        // The original price is shown struck through only when it is above the discount price. 30
        // against 25 shows both prices; 25 against 25 shows only the discount price.
        if (trueOriPrice > trueDiscountPrice){
            productDetailOriPrice.setPriceText(trueOriPrice);
            productDetailOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            productDetailOriPrice.setVisibility(View.VISIBLE);
        }else {
            productDetailOriPrice.setVisibility(View.GONE);
        }

        productDetailPrice.setPriceText(trueDiscountPrice);

        // When the companyName resource contains the given text, this shows the plain name and
        // adds "/" plus getCompany after both prices. Otherwise it uses getSyntheticalName, and
        // the suffix views stay hidden as initView left them.
        if (mContext.getResources().getString(R.string.companyName).contains("汇中州")){
            productDetailName.setText(detailProductInfoData.getName());
            discountPriceCompanyTv.setText("/"+detailProductInfoData.getCompany());
            discountPriceCompanyTv.setVisibility(View.VISIBLE);
            priceCompanyTv.setText("/"+detailProductInfoData.getCompany());
            priceCompanyTv.setVisibility(View.VISIBLE);
        }else {
            productDetailName.setText(detailProductInfoData.getSyntheticalName(mContext));
        }
        // The stock count label appears only when the checkStock bool resource is true.
        if (mContext.getResources().getBoolean(R.bool.checkStock)){
            productDetai_stock.setText("库存" + stock);
            productDetai_stock.setVisibility(View.VISIBLE);
        }else {
            productDetai_stock.setVisibility(View.GONE);
        }

        productInfoLy.setVisibility(View.VISIBLE);
        productArea.setText(detailProductInfoData.getProductionarea());
        productNorm.setText(detailProductInfoData.getNorms());
        productPackNorm.setText(detailProductInfoData.getPacknorms());
        changjiaDes.setText(detailProductInfoData.getProductioncompany());
        String productStandard = detailProductInfoData.getStandard();
        // An empty or null standard hides its whole row instead of showing a blank value.
        if (productStandard != null && !TextUtils.isEmpty(productStandard)){
            standardLy.setVisibility(View.VISIBLE);
            this.productStandard.setText(productStandard);
        }else {
            standardLy.setVisibility(View.GONE);
        }

        // initView hides the remarks row, and this method only ever shows it. An empty value
        // leaves the row as it was.
        String remarks = detailProductInfoData.getRemarks();
        if (!TextUtils.isEmpty(remarks)){
            smarkDes.setText(remarks);
            smarkLy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the gap between now and failureTime into days, hours, minutes and seconds. For
     * 90,061,000 ms the result is 1 day, leaving 3,661,000 ms; that gives 1 hour, leaving 61,000
     * ms; then 1 minute and 1 second. The days pair is hidden when the day count is zero. Once the
     * gap is zero or negative, the number row hides and timeDes shows the ended text, while the
     * handler keeps ticking.
     */
    private void setTime() {
        // A new formatter is made on each tick. It parses in the device's default time zone, so
        // the end date is read as local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long now = System.currentTimeMillis();
            Date futureTime = format.parse(failureTime);
            long futureTimestamp = futureTime.getTime();
            long differ = futureTimestamp - now;
            if (differ <= 0) {
                timeLy.setVisibility(View.GONE);
                timeDes.setText("活动已结束");
            }else {
                // Each unit is taken from what remains after the larger units are removed, so hour
                // stays within 0 to 23 and minute and second within 0 to 59.
                long day = differ / (24 * 60 * 60 * 1_000L);
                long hour = (differ - (day * 24 * 60 * 60 * 1_000L)) / (60 * 60 * 1_000L);
                long minute = (differ - (day * 24 * 60 * 60 * 1_000L) - hour * 60 * 60 * 1_000) / (60 * 1_000L);
                long second = (differ - (day * 24 * 60 * 60 * 1_000L) - hour * 60 * 60 * 1_000 - minute * 60 * 1_000) / 1_000L;
                if (day > 0) {
                    detail_discountDayNumber.setVisibility(View.VISIBLE);
                    detail_discountDay.setVisibility(View.VISIBLE);
                    detail_discountDayNumber.setText(day + "");
                } else {
                    detail_discountDayNumber.setVisibility(View.GONE);
                    detail_discountDay.setVisibility(View.GONE);
                }
                if (hour >= 0) {
                    detail_discountHourNumber.setVisibility(View.VISIBLE);
                    detail_discountHour.setVisibility(View.VISIBLE);
                    detail_discountHourNumber.setText(hour + "");
                } else {
                    detail_discountHourNumber.setVisibility(View.GONE);
                    detail_discountHour.setVisibility(View.GONE);
                }

                if (minute >= 0) {
                    detail_discountMinuteNumber.setVisibility(View.VISIBLE);
                    detail_discountMinute.setVisibility(View.VISIBLE);
                    detail_discountMinuteNumber.setText(minute + "");
                } else {
                    detail_discountMinuteNumber.setVisibility(View.GONE);
                    detail_discountMinute.setVisibility(View.GONE);
                }

                if (second >= 0) {
                    detail_discountSecondNumber.setVisibility(View.VISIBLE);
                    detail_discountSecond.setVisibility(View.VISIBLE);
                    detail_discountSecondNumber.setText(second + "");
                } else {
                    detail_discountSecondNumber.setVisibility(View.GONE);
                    detail_discountSecond.setVisibility(View.GONE);
                }

                timeLy.setVisibility(View.VISIBLE);
                timeDes.setText("距活动结束还有");
            }

            // Reached on both branches, so the countdown block stays visible after the end and
            // shows the ended label.
            detail_discountTimeLy.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBtnListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        detail_backhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.exit(mContext);
            }
        });

        // Pull-to-refresh only, with no load-more. finishRefresh(1000) ends the spinner after one
        // second, however long the reload takes.
        detail_smartRefresh.setEnableLoadMore(false);
        detail_smartRefresh.setEnableRefresh(true);
        detail_smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(1000);
                updateDetailData();
            }
        });

        // Tap detection for the carousel. A horizontal move from -10 inclusive to 10 exclusive
        // pixels between down and up counts as a tap and opens the current image full size. Down
        // at 200 and up at 205 is a tap; up at 260 is a swipe with no popup. Returning false
        // leaves the event to the ViewPager, so swipes still change pages.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        if ((upX - downX) < 10 && ((upX - downX) >= -10)) {
                            // Skips taps before any images have loaded, or when the stored
                            // position is beyond the name list.
                            if (imageNames != null && imageNames.size() > productImagePosition) {
                                String url = mContext.getResources().getString(R.string.serverurl) + "product/" + imageNames.get(productImagePosition);
                                showPhoto(viewPager, url);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the page at the left edge, so once a swipe settles this
                // holds the page on screen, which is the index the tap handler uses.
                productImagePosition = position;
                isViewScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                Logger.i("onPageSelected=====" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isViewScroll = false;
            }
        });

        // Chat needs a logged-in user who is not audit type -5; both other cases get a login
        // toast. After launching chat the CheckBox is unchecked so it does not stay checked.
        ackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserInfo() == null) {
                    Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }else if (app.getUserInfo().getAudittype() == -5){
                    Toast.makeText(mContext, "您现在是游客身份，请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opens CustomerActivity with the product's store record and the product itself.
                CustomerActivity.actionStart(getActivity(), detailProductInfoData.getTbAdmin(), detailProductInfoData, null);
                ackBtn.setChecked(false);
            }
        });

        // The CheckBox has already toggled itself when this runs, so the screen changes before the
        // server replies. A state-0 reply or a network error flips it back. The same request is
        // sent whichever way the box was toggled. Audit type -5 is forced back to unchecked and
        // told to log in.
        detail_collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserInfo().getAudittype() == -5){
                    detail_collectBtn.setChecked(false);
                    Toast.makeText(mContext, "您需要先登录！", Toast.LENGTH_LONG).show();
                    return;
                }
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                HttpDataRequest.collectProduct(detailProductInfoData.getId(),
                        userBean.getId(),
                        new HttpRequestManage.httpCallback() {
                            @Override
                            public void success(String response, int tag) {
                                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                                // Only state 0 reverts the toggle; any other state keeps it.
                                if (resultData.getState() == 0) {
                                    detail_collectBtn.setChecked(!detail_collectBtn.isChecked());
                                    Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                                LoadingDialogUtil.getInstance().closeLoadingDialog();
                            }

                            @Override
                            public void error(Call call, Exception e, int id) {
                                detail_collectBtn.setChecked(!detail_collectBtn.isChecked());
                                Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                LoadingDialogUtil.getInstance().closeLoadingDialog();
                            }
                        });
            }
        });

        // Opens the cart screen. Audit type -5 gets a login toast instead.
        detail_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserInfo().getAudittype() == -5){
                    Toast.makeText(mContext, "您需要先登录！", Toast.LENGTH_LONG).show();
                    return;
                }
                ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_SHOPCART, null);
            }
        });

        // Checks run in order: audit type -5, then off sale (state 0), then stock of zero or less.
        // Only then does the quantity popup open at the bottom, offset by navigationBarHeight.
        addcartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserInfo().getAudittype() == -5){
                    Toast.makeText(mContext, "您需要先登录！", Toast.LENGTH_LONG).show();
                    return;
                }
                int stock = detailProductInfoData.getVisStock(mContext);
                if (detailProductInfoData.getState() == 0) {
                    Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                } else if (stock <= 0) {
                    Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                } else {
                    ProductConfirmPopup addPopup = new ProductConfirmPopup(getActivity(), detailProductInfoData);
                    addPopup.showAtLocation(addcartBtn, Gravity.BOTTOM, 0, navigationBarHeight);
                    addPopup.setPopupClickListener(new ProductConfirmPopup.ProductPopupClickListener() {
                        @Override
                        public void OnClickConfirmListener(ProductInfoBean product, int num) {
                            // On success it posts EventOfUpdateCartNum so subscribers refresh cart
                            // counts. The popup closes on any server reply but stays open on a
                            // network error, so the user can try again.
                            HttpDataRequest.addProductToCart(product.getId(), app.getUserInfo().getId(),
                                    num, new HttpRequestManage.httpCallback() {
                                        @Override
                                        public void success(String response, int tag) {
                                            JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                                            if (resultData.getState() == 1) {
                                                Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                                                EventBus.getDefault().post(new EventOfUpdateCartNum());
                                            } else {
                                                Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                            addPopup.dismiss();
                                        }

                                        @Override
                                        public void error(Call call, Exception e, int id) {
                                            Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                }
            }
        });

        // Purchase gate in order: audit type -5, then 3 with its own message, then any value other
        // than 1, then the off-sale and stock checks. Only audit type 1 can reach the quantity
        // popup.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserInfo().getAudittype() == -5){
                    Toast.makeText(mContext, "作为游客的您不能进行购买哦，请登录！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (app.getUserInfo().getAudittype() == 3){
                    Toast.makeText(mContext, "您的证照已过期，请联系商户更新后再购买！", Toast.LENGTH_LONG).show();
                    return;
                }

                int stock = detailProductInfoData.getVisStock(mContext);
                if (app.getUserInfo().getAudittype() != 1){
                    Toast.makeText(mContext, "您的资质还未审核通过，还不能购买哦！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (detailProductInfoData.getState() == 0) {
                    Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (stock <= 0) {
                    Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    ProductConfirmPopup buyPopup = new ProductConfirmPopup(getActivity(), detailProductInfoData);
                    buyPopup.showAtLocation(buyBtn, Gravity.BOTTOM, 0, navigationBarHeight);
                    buyPopup.setPopupClickListener(new ProductConfirmPopup.ProductPopupClickListener() {
                        @Override
                        public void OnClickConfirmListener(ProductInfoBean product, int number) {
                            // The amount uses the discount price as a float: 3 × 12.5 gives 37.5.
                            // The order item carries detailProductInfoData, not the popup's
                            // product argument.
                            float amount = number * product.getDiscountPrice();
                            OrderItemBean orderItemBean = new OrderItemBean();
                            orderItemBean.setProduct(detailProductInfoData);
                            orderItemBean.setNumber(number);

                            List<OrderItemBean> beanList = new ArrayList<>();
                            beanList.add(orderItemBean);

                            // The popup closes before the confirm-order screen opens with a
                            // one-item list and the detail-page buy type.
                            buyPopup.dismiss();
                            OrderPayManageActivity.actionStart(getActivity(), OrderPayManageActivity.FRAGMENT_CONFIRMORDER,
                                    beanList, amount, ConfirmOrderFragment.BUYTYPE_PRODUCTDETAIL);
                        }
                    });
                }
            }
        });
    }

    /**
     * Bound in initView. cartNumBadge is created in initBadgeView and must exist before initData
     * first calls updateCartNum.
     */
    ImageView backBtn;
    BadgeView cartNumBadge;
    Button cartBtn;

    /**
     * A count of zero or less hides the badge; 3 shows "3".
     */
    private void updateCartNum(int num) {
        if (num > 0) {
            cartNumBadge.setText(String.valueOf(num));
            cartNumBadge.show();
        } else {
            cartNumBadge.hide();
        }
    }

    /**
     * Delivered on the main thread because updateCartNum touches views. It ignores the event's
     * contents and re-reads the count from the app's user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(EventOfDetailCartNum event) {
        updateCartNum(app.getUserInfo().getShopcartnumber());
    }

    /**
     * Full-size image popup, anchored at the bottom of the given view's window and offset by
     * navigationBarHeight.
     */
    private void showPhoto(View view, String url) {
        ImageViewShowPopup showPopup = new ImageViewShowPopup(mContext);
        showPopup.setImageView(url);
        showPopup.showAtLocation(view, Gravity.BOTTOM, 0, navigationBarHeight);
    }

    /**
     * Refreshes the badge each time the fragment becomes visible again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateCartNum(app.getUserInfo().getShopcartnumber());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued tick, so the countdown stops and the handler no longer posts to
        // this fragment. This must stay paired with the self-rescheduling dispatchMessage.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
