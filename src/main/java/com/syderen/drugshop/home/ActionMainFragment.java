/*
 * Shows one marketing activity, chosen by the "activityId" fragment argument, as two stacked lists
 * inside a page-wide ScrollView: discounted products and full-reduction offers. initView finds the
 * views, builds both RecyclerViews hidden with adapters bound to the two field lists, and wires
 * the toolbar colour change on scroll, the back button and pull-to-refresh. initData reads the
 * arguments and calls updateLoadData. updateLoadData clears and refills the shared lists in place,
 * then shows only the non-empty sections and a rotating description. updateLoadData calls
 * getAdapter() on both lists, so the adapters set in initView must exist before it runs.
 */
package com.syderen.drugshop.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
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

public class ActionMainFragment extends BaseFragment {
    EnjoyshopToolBar action_toolBar;
    TextSwitchViewBoldBig actionMainDes; //营销活动描述
    RecyclerView mainActionTejiaRv, mainActionManjianRv;
    TextView actionMainTitle1, actionMainTitle2, actionMainTitle3, actionMainTitle4;
    SmartRefreshLayout action_refresh;
    ScrollView action_ScrollView;
    ShopMainActivity shopMainActivity;


    /**
     * Both lists are handed to their adapters by reference and only changed with clear and addAll,
     * never reassigned, so the adapters always render the current contents.
     */
    List<ActivityDiscount> activityDiscountList = new ArrayList<>();
    List<ActivityFullreduction> activityFullreductionList = new ArrayList<>();


    /**
     * Set from the arguments in initData and reused by pull-to-refresh; it stays 0 when the
     * argument is absent.
     */
    int activityId;

    /**
     * Records whether the toolbar currently has its white background, so the scroll listener
     * restyles it only on a change of state.
     */
    boolean hasToolBarBg = false;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.mainaction_layout;
    }

    @Override
    public void initView(View parentView) {
        shopMainActivity = (ShopMainActivity) getActivity();
        action_ScrollView = parentView.findViewById(R.id.action_ScrollView);
        action_refresh = parentView.findViewById(R.id.action_refresh);
        mainActionTejiaRv = parentView.findViewById(R.id.mainActionTejiaRv);
        mainActionTejiaRv.setVisibility(View.GONE);
        mainActionManjianRv = parentView.findViewById(R.id.mainActionManjianRv);
        mainActionManjianRv.setVisibility(View.GONE);

        action_toolBar = parentView.findViewById(R.id.action_toolBar);
        actionMainDes = parentView.findViewById(R.id.actionMainDes);
        actionMainTitle1 = parentView.findViewById(R.id.actionMainTitle1);
        actionMainTitle2 = parentView.findViewById(R.id.actionMainTitle2);
        actionMainTitle3 = parentView.findViewById(R.id.actionMainTitle3);
        actionMainTitle4 = parentView.findViewById(R.id.actionMainTitle4);


        initTejiaRv();
        initManjianRv();
        action_ScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Turning white needs a downward scroll that ends beyond 200; clearing needs an
                // upward scroll that ends below 200. So scrolling up at 300 keeps the white bar,
                // and moving from 190 to 210 turns it white once.
                if (scrollY > oldScrollY && scrollY > 200 && !hasToolBarBg) {

                    action_toolBar.setBackgroundColor(Color.parseColor("#ffffff"));
                    action_toolBar.setLeftButtonColor(Color.BLACK);

                    hasToolBarBg = true;
                } else if (scrollY < oldScrollY && scrollY < 200 && hasToolBarBg) {
                    //  向上返回
                    action_toolBar.setBackground(null);
                    action_toolBar.setLeftButtonColor(Color.WHITE);
                    hasToolBarBg = false;
                }
            }
        });

        action_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns the host activity to its home fragment rather than
                // closing anything.
                shopMainActivity.showHomeFragment();
            }
        });

        action_refresh.setRefreshHeader(new ClassicsHeader(mContext));
        // Only pull-down refresh is used; the page has no paging.
        action_refresh.setEnableLoadMore(false);
        action_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloads the same activity id read in initData.
                updateLoadData(activityId);
                // The header closes after a fixed 1000 ms delay, whether or not the request has
                // answered.
                refreshLayout.finishRefresh(1000);
            }
        });

    }

    /**
     * Builds the discount list over activityDiscountList; tapping a product opens its detail
     * screen in ProductManageActivity.
     */
    private void initTejiaRv() {
        // Vertical scrolling is disabled so the outer ScrollView scrolls the whole page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mainActionTejiaRv.setLayoutManager(linearLayoutManager);
        ItemTowwayLayoutAdapter adapter = new ItemTowwayLayoutAdapter(mContext, activityDiscountList);
        adapter.setProductClickListener(new ItemTowwayLayoutAdapter.onProductClickListener() {
            @Override
            public void onProductItemClick(ProductInfoBean productInfo, int position) {
                ProductManageActivity.actionStart(shopMainActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfo, null);
            }
        });
        mainActionTejiaRv.setAdapter(adapter);
    }

    private void initManjianRv() {
        // As with the discount list, vertical scrolling is switched off so the outer ScrollView
        // moves the whole page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mainActionManjianRv.setLayoutManager(linearLayoutManager);
        // Bound to activityFullreductionList; its items report both item taps and add-to-cart
        // taps.
        ItemActionGridViewAdapter adapter = new ItemActionGridViewAdapter(mContext, activityFullreductionList);
        mainActionManjianRv.setAdapter(adapter);
        adapter.setManjianProductClickListener(new ItemActionGridViewAdapter.onManjianProductClickListener() {
            @Override
            public void onAddCartListener(ProductInfoBean productInfo, int position) {
                // State 0 is checked before stock, so a product that is both off the shelf and out
                // of stock gets the off-shelf message; either case returns before any request is
                // made.
                int visStock = productInfo.getVisStock(mContext);
                if (productInfo.getState() == 0) {
                    Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (visStock <= 0) {
                    Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Adds exactly one unit directly, with no quantity popup. On state 1 it posts
                // EventOfUpdateCartNum so that subscribers elsewhere can refresh the cart count;
                // otherwise it shows the server's error message.
                HttpDataRequest.addProductToCart(productInfo.getId(), app.getUserInfo().getId(), 1, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String jsonData, int requestCode) {
                        JsonResultData resutlJson = JSON.parseObject(jsonData, JsonResultData.class);

                        if (resutlJson.getState() == 1) {
                            Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new EventOfUpdateCartNum());
                        } else {
                            Toast.makeText(mContext, resutlJson.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int requestCode) {
                        // A failed request only shows a toast; the list is not changed.
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProductItemClick(ProductInfoBean productInfo, int position) {
                ProductManageActivity.actionStart(shopMainActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfo, null);
            }
        });
    }

    /**
     * Clears both lists before requesting and tells the adapters, so a failed or empty response
     * leaves them empty.
     */
    private void updateLoadData(int activityId) {
        activityDiscountList.clear();
        activityFullreductionList.clear();
        mainActionTejiaRv.getAdapter().notifyDataSetChanged();
        mainActionManjianRv.getAdapter().notifyDataSetChanged();
        // The loading dialog opened here is closed in both the success and error callbacks.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);

        // The request is keyed by the user's id, the user's company id and the activity id.
        HttpDataRequest.getSingleActivity(app.getUserInfo().getId(), app.getUserInfo().getCompanyid(), activityId, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String jsonData, int requestCode) {
                JsonResultData resultData = JSON.parseObject(jsonData, JsonResultData.class);
                // If the state is not 1 or the data is null, the lists stay empty, the sections
                // stay as they were and the titles keep their old text.
                if (resultData.getState() == 1) {

                    List<String> actionDesList = new ArrayList<>();
                    if (resultData.getData() != null) {
                        ActivityData activityData = JSON.parseObject(resultData.getData(), ActivityData.class);
                        // All four title views show the same activity name.
                        actionMainTitle1.setText(activityData.getActivityname());
                        actionMainTitle2.setText(activityData.getActivityname());
                        actionMainTitle3.setText(activityData.getActivityname());
                        actionMainTitle4.setText(activityData.getActivityname());

                        activityDiscountList.addAll(activityData.getActivityDiscountList());
                        activityFullreductionList.addAll(activityData.getActivityFullList());
                        // The discount section adds a single "limited-time special" entry to the
                        // description, however many items it holds. Each full-reduction rule adds
                        // its own text, so 3 discount items and 2 rules give 3 rotating entries.
                        if (activityDiscountList.size() > 0) {
                            mainActionTejiaRv.getAdapter().notifyDataSetChanged();
                            mainActionTejiaRv.setVisibility(View.VISIBLE);
                            actionDesList.add("限时特价");
                        } else {
                            mainActionTejiaRv.setVisibility(View.GONE);
                        }

                        if (activityFullreductionList.size() > 0) {
                            mainActionManjianRv.getAdapter().notifyDataSetChanged();
                            mainActionManjianRv.setVisibility(View.VISIBLE);
                            for (ActivityFullreduction fullBean : activityFullreductionList) {
                                actionDesList.add(fullBean.getFullDesContent());
                            }
                        } else {
                            mainActionManjianRv.setVisibility(View.GONE);
                        }

                        // With no entries the description view is hidden. With more than one, a
                        // 4000 ms still time makes the entries rotate; a single entry keeps the
                        // view's default timing.
                        if (actionDesList.size() > 0) {
                            actionMainDes.setResources(actionDesList);
                            if (actionDesList.size() > 1) {
                                actionMainDes.setTextStillTime(4000);
                            }
                            actionMainDes.setVisibility(View.VISIBLE);
                        } else {
                            actionMainDes.setVisibility(View.GONE);
                        }

                    }

                }
                // Reached whether or not the state was 1, so the dialog never stays open after a
                // reply.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int requestCode) {
                Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

    @Override
    public void initData() {
        // Without arguments nothing loads, and the page keeps its hidden, empty sections.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("activityId")) {
                activityId = bundle.getInt("activityId");
                updateLoadData(activityId);
            }

            // For the "manjian" type the page scrolls after 1000 ms to the discount list's
            // measured height plus a fixed 350. For example, a measured height of 1200 scrolls to
            // y 1550. The delay is not tied to the request, so the height used is whatever has
            // been measured by then.
            if (bundle.getString("actionType").equals("manjian")) {
                action_ScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        action_ScrollView.smoothScrollTo(0, mainActionTejiaRv.getMeasuredHeight() + 350);
                    }
                }, 1000);
            }
        }
    }

}
