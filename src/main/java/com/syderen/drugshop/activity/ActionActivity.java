/*
 * Shows one promotion's two item lists, rotating summary text and title, loaded by the activityId
 * passed in the intent. updateLoadData clears both backing lists and refills them from one
 * request. It toggles each RecyclerView's visibility by whether that list has items, and builds
 * the description entries from them. Both RecyclerViews sit inside a ScrollView with their own
 * scrolling turned off. The toolbar gains or loses a white background as the scroll position
 * crosses 200, and pull-to-refresh repeats the load. From the second list an item can be added to
 * the cart, which posts EventOfUpdateCartNum on success.
 */
package com.syderen.drugshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.TextSwitchViewBoldBig;
import com.syderen.drugshop.adapter.ItemActionGridViewAdapter;
import com.syderen.drugshop.adapter.ItemTowwayLayoutAdapter;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ActivityDiscount;
import com.syderen.drugshop.data.ActivityFullreduction;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ActionActivity extends BaseActivity {

    EnjoyshopToolBar action_toolBar;
    TextSwitchViewBoldBig actionMainDes;
    ScrollView action_ScrollView;
    RecyclerView mainActionTejiaRv, mainActionManjianRv;
    TextView actionMainTitle1, actionMainTitle2, actionMainTitle3, actionMainTitle4;
    SmartRefreshLayout action_refresh;
    /**
     * These two lists are passed to the adapters in initTejiaRv and initManjianRv and are refilled
     * in place by updateLoadData.
     */
    List<ActivityDiscount> activityDiscountList = new ArrayList<>();
    List<ActivityFullreduction> activityFullreductionList = new ArrayList<>();
    /**
     * Records whether the toolbar currently has the white background, so the scroll listener
     * changes it only when the threshold is crossed, not on every scroll event.
     */
    boolean hasToolBarBg = false;
    /**
     * Stays 0 when the intent carries no activityId, and pull-to-refresh then requests activity 0.
     */
    int activityId;

    @Override
    protected int getContentViewResourseId() {
        return R.layout.mainaction_layout;
    }

    @Override
    protected void init() {
        // Registers with the application so MainApplication.exit can finish this screen.
        app.addActivity(this);
        action_ScrollView = findViewById(R.id.action_ScrollView);
        action_refresh = findViewById(R.id.action_refresh);
        mainActionTejiaRv = findViewById(R.id.mainActionTejiaRv);
        // Both lists start hidden; updateLoadData shows each one only when it receives items for
        // it.
        mainActionTejiaRv.setVisibility(View.GONE);
        mainActionManjianRv = findViewById(R.id.mainActionManjianRv);
        mainActionManjianRv.setVisibility(View.GONE);
        action_toolBar = findViewById(R.id.action_toolBar);
        actionMainDes = findViewById(R.id.actionMainDes);
        actionMainTitle1 = findViewById(R.id.actionMainTitle1);
        actionMainTitle2 = findViewById(R.id.actionMainTitle2);
        actionMainTitle3 = findViewById(R.id.actionMainTitle3);
        actionMainTitle4 = findViewById(R.id.actionMainTitle4);

        // The adapters must exist before initData runs, because updateLoadData immediately calls
        // getAdapter().notifyDataSetChanged() on both lists.
        initTejiaRv();
        initManjianRv();

        action_ScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: scrolling down from 150 to 250 passes the > 200 test while hasToolBarBg
                // is false, so the toolbar turns white with a black back button. A later downward
                // move from 250 to 300 changes nothing.
                if (scrollY > oldScrollY) {
                    if (scrollY > 200 && !hasToolBarBg) {
                        action_toolBar.setBackgroundColor(Color.parseColor("#ffffff"));
                        action_toolBar.setLeftButtonColor(Color.BLACK);
                        hasToolBarBg = true;
                    }
                }
                if (scrollY < oldScrollY) {
                    // Example: scrolling up from 250 to 180 clears the background and whitens the
                    // button. A position of exactly 200 satisfies neither test, so the current
                    // look is kept.
                    if (scrollY < 200 && hasToolBarBg) {
                        action_toolBar.setBackground(null);
                        action_toolBar.setLeftButtonColor(Color.WHITE);
                        hasToolBarBg = false;
                    }
                }
            }
        });
        action_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionActivity.this.onBackPressed();
            }
        });

        ClassicsHeader classicsHeader = new ClassicsHeader(mContext);
        action_refresh.setRefreshHeader(classicsHeader);
        // Load-more is off because one request returns every item of the activity.
        action_refresh.setEnableLoadMore(false);
        action_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                updateLoadData(activityId);

                // The header closes after 1000 ms on a timer, whenever the request returns; the
                // loading dialog follows the request itself.
                refreshLayout.finishRefresh(1000);
            }
        });

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without this extra no request is made, and both lists stay hidden.
        if (intent.hasExtra("activityId")) {
            activityId = intent.getIntExtra("activityId", 0);
            updateLoadData(activityId);
        }
        String actionType = intent.getStringExtra("actionType");
        // A manjian actionType scrolls toward the second list. After 1000 ms the ScrollView moves
        // to mainActionTejiaRv's measured height plus 350 px, using whatever height that view has
        // at that moment.
        if (!TextUtils.isEmpty(actionType) && actionType.equals("manjian")) {
            action_ScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    action_ScrollView.smoothScrollTo(0, mainActionTejiaRv.getMeasuredHeight() + 350);
                }
            }, 1000);
        }
    }

    private void initTejiaRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mainActionTejiaRv.setLayoutManager(linearLayoutManager);
        ItemTowwayLayoutAdapter adapter = new ItemTowwayLayoutAdapter(mContext, activityDiscountList);
        adapter.setProductClickListener(new ItemTowwayLayoutAdapter.onProductClickListener() {
            @Override
            public void onProductItemClick(ProductInfoBean productInfoBean, int position) {
                ProductManageActivity.actionStart(ActionActivity.this,ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfoBean, null);
            }
        });
        mainActionTejiaRv.setAdapter(adapter);
    }

    private void initManjianRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mainActionManjianRv.setLayoutManager(linearLayoutManager);
        ItemActionGridViewAdapter adapter = new ItemActionGridViewAdapter(mContext, activityFullreductionList);
        mainActionManjianRv.setAdapter(adapter);
        adapter.setManjianProductClickListener(new ItemActionGridViewAdapter.onManjianProductClickListener() {
            @Override
            public void onAddCartListener(ProductInfoBean infoBean, int position) {
                // The state is checked before stock, so an item with state 0 and no stock gets
                // only the first toast. In either case no request is sent.
                int visStock = infoBean.getVisStock(mContext);
                if (infoBean.getState() == 0) {
                    Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (visStock <= 0) {
                    Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Adds quantity 1 for the current user, so app.getUserInfo() must be non-null
                // here.
                HttpDataRequest.addProductToCart(infoBean.getId(), app.getUserInfo().getId(), 1, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            // The EventOfUpdateCartNum event goes out on the default EventBus only
                            // when the state is 1, so subscribers refresh a cart count only after
                            // a confirmed add.
                            EventBus.getDefault().post(new EventOfUpdateCartNum());
                        } else {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception ex, int id) {
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProductItemClick(ProductInfoBean productInfoBean, int position) {
                ProductManageActivity.actionStart(ActionActivity.this, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfoBean, null);
            }
        });
    }

    private void updateLoadData(int activityid) {
        // Both lists are cleared before the request, so a reload replaces the items instead of
        // appending duplicates; the adapters are told at once, so shown rows never outlive them.
        activityDiscountList.clear();
        activityFullreductionList.clear();
        mainActionTejiaRv.getAdapter().notifyDataSetChanged();
        mainActionManjianRv.getAdapter().notifyDataSetChanged();
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Needs a logged-in user, since both the user id and the company id are read from it.
        HttpDataRequest.getSingleActivity(app.getUserInfo().getId(), app.getUserInfo().getCompanyid(), activityid, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // On a state other than 1, or on null data, both lists stay empty from the clear
                // above. The visibility of the lists and of the description keeps its previous
                // value.
                if (resultData.getState() == 1) {
                    List<String> infoList = new ArrayList<>();
                    if (resultData.getData() != null) {
                        ActivityData activityData = JSON.parseObject(resultData.getData(), ActivityData.class);
                        // All four title views show the same activity name.
                        actionMainTitle1.setText(activityData.getActivityname());
                        actionMainTitle2.setText(activityData.getActivityname());
                        actionMainTitle3.setText(activityData.getActivityname());
                        actionMainTitle4.setText(activityData.getActivityname());
                        activityDiscountList.addAll(activityData.getActivityDiscountList());
                        activityFullreductionList.addAll(activityData.getActivityFullList());
                        // Each list is shown and its adapter notified only when it has items;
                        // otherwise it is hidden.
                        if (activityDiscountList.size() > 0) {
                            mainActionTejiaRv.getAdapter().notifyDataSetChanged();
                            mainActionTejiaRv.setVisibility(View.VISIBLE);
                            infoList.add("限时特价");
                        } else {
                            mainActionTejiaRv.setVisibility(View.GONE);
                        }
                        if (activityFullreductionList.size() > 0) {
                            mainActionManjianRv.getAdapter().notifyDataSetChanged();
                            mainActionManjianRv.setVisibility(View.VISIBLE);
                            for (ActivityFullreduction fullreduction : activityFullreductionList) {
                                infoList.add(fullreduction.getFullDesContent());
                            }
                        } else {
                            mainActionManjianRv.setVisibility(View.GONE);
                        }
                        // Example: 2 discount items and 3 full-reduction entries give an infoList
                        // of 4, the fixed label plus three descriptions. Since 4 > 1,
                        // setTextStillTime(4000) is applied. With only discount items the list
                        // holds a single entry, and no still time is set.
                        if (infoList.size() > 0) {
                            actionMainDes.setResources(infoList);
                            if (infoList.size() > 1) {
                                actionMainDes.setTextStillTime(4000);
                            }
                            actionMainDes.setVisibility(View.VISIBLE);
                        } else {
                            actionMainDes.setVisibility(View.GONE);
                        }

                    }
                }
                // The dialog is closed on every success path, whatever the state value.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception ex, int id) {
                // On a network error the lists stay empty from the clear above, and only a toast
                // is shown.
                Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }
}
