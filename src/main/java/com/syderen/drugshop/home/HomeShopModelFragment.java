/*
 * Builds the recommended home page in two steps that run on every load. initData, each reshow of
 * the page, and each EventofUpdataHome received while visible all call startLoadData. That method
 * first posts the top-level category list for the shared category grid, then asks the server for
 * the promotions of the user's company. On a good reply the container is emptied and refilled with
 * one inflated view per promotion. Each view holds a sideways list of special-price products and a
 * non-scrolling list of full-reduction rules whose products can be opened or added to the cart.
 * EventBus registration made in initView is released in onDestroy.
 */
package com.syderen.drugshop.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.Logger;
import com.syderen.drugshop.adapter.ItemActionGridViewAdapter;
import com.syderen.drugshop.adapter.ItemHomeActionTejiaAdapter;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ActivityDiscount;
import com.syderen.drugshop.data.ActivityFullreduction;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.event.EventOfUpdateCategory;
import com.syderen.drugshop.event.EventofUpdataHome;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The "推荐" home page: puts the top-level categories into the home category grid and lists the
 * company's running promotions, each with its special-price products and its full-reduction
 * rules. Guests (audittype -5) see no promotions, since prices are hidden from them.
 */
public class HomeShopModelFragment extends BaseFragment {

    /**
     * Set by casting the host in initView, so the fragment only works inside ShopMainActivity; it
     * supplies the category list and opens the promotion and product screens.
     */
    ShopMainActivity mainActivity;
    /**
     * Holds one inflated view per promotion; it is cleared before each rebuild and for guests.
     */
    LinearLayout homeShop_actionLy;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.homeshopmodel_layout;
    }

    @Override
    public void initView(View view) {
        mainActivity = (ShopMainActivity) getActivity();
        // The guard is there because EventBus throws when the same subscriber registers twice,
        // which could happen if initView ran again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        homeShop_actionLy = view.findViewById(R.id.homeShop_actionLy);
    }

    @Override
    public void initData() {
        startLoadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page after it was hidden reposts its own categories over the grid another
        // page may have set, and refetches the promotions.
        if (!hidden) {
            startLoadData();
        }
    }

    //接收首页数据更新消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(EventofUpdataHome eventofUpdataHome) {
        // A hidden page reloads when it is shown again; posting its categories now would replace
        // the grid of the page on screen.
        if (!isHidden()) {
            startLoadData();
        }
    }

    /**
     * Categories are posted first and do not depend on the network, so the grid updates even if
     * the promotion request then fails.
     */
    private void startLoadData() {
        updateCategory();
        getActionData();
    }

    //首页分类显示一级分类
    private void updateCategory() {
        EventOfUpdateCategory eventOfUpdateCategory = new EventOfUpdateCategory();
        // categoryType is 1 and showParentName keeps its default of false.
        eventOfUpdateCategory.categoryList = mainActivity.getHomeCategotyList();
        eventOfUpdateCategory.categoryType = 1;
        EventBus.getDefault().post(eventOfUpdateCategory);
    }

    private void getActionData() {
        UserBean userBean = app.getUserInfo();
        // With no user or a guest, old promotion views are removed so nothing from an earlier user
        // stays on screen, and no request is sent.
        if (userBean == null || userBean.getAudittype() == -5) {
            homeShop_actionLy.removeAllViews();
            return;
        }
        HttpDataRequest.getActivityInfoData(userBean.getId(), userBean.getCompanyid(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // Old views are removed only after a successful reply; with any other state, or a
                // network error, the previous promotions stay on screen.
                if (resultData.getState() == 1) {
                    homeShop_actionLy.removeAllViews();
                    List<ActivityData> activityList = JSON.parseArray(resultData.getData(), ActivityData.class);
                    // Views are added in the order in which the server lists the promotions.
                    for (ActivityData activityData : activityList) {
                        addActionView(activityData);
                    }
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Logger.e(e.getMessage());
            }
        });
    }

    private void addActionView(ActivityData activityData) {
        // Flattens the products of every discount entry into one list; an entry with a null
        // product list adds nothing.
        List<ProductInfoBean> tejiaList = new ArrayList<>();
        if (activityData.getActivityDiscountList() != null) {
            for (ActivityDiscount activityDiscount : activityData.getActivityDiscountList()) {
                if (activityDiscount.getProductList() != null) {
                    tejiaList.addAll(activityDiscount.getProductList());
                }
            }
        }
        List<ActivityFullreduction> manjianList = new ArrayList<>();
        // Starts as a copy of the special-price products and then gains the full-reduction ones;
        // it is only used to decide whether the promotion has anything to show and to read its id.
        List<ProductInfoBean> actionProducts = new ArrayList<>(tejiaList);
        if (activityData.getActivityFullList() != null) {
            for (ActivityFullreduction fullreduction : activityData.getActivityFullList()) {
                // A rule with a null or empty product list is left out of the rule list and does
                // not count toward showing the promotion.
                if (fullreduction.getProductList() != null && fullreduction.getProductList().size() > 0) {
                    manjianList.add(fullreduction);
                    actionProducts.addAll(fullreduction.getProductList());
                }
            }
        }
        // For example, a promotion whose two discount entries have null product lists and whose
        // only rule has an empty list gets no view at all.
        if (actionProducts.isEmpty()) {
            return;
        }
        // The promotion's id is carried by each of its products.
        final int activityId = actionProducts.get(0).getActivityid();

        // Inflated against the container so its layout params apply, but not attached; the addView
        // at the end attaches it once, after it is fully set up.
        View actionView = LayoutInflater.from(mContext).inflate(R.layout.item_homeshopaction, homeShop_actionLy, false);
        TextView actionName = actionView.findViewById(R.id.homeAction_name);
        actionName.setText(activityData.getActivityname());
        // With no special prices the activity page opens at its full-reduction list.
        final String actionType = tejiaList.isEmpty() ? "manjian" : "tejia";
        // Tapping the title opens the promotion screen for this id, starting on the list chosen in
        // actionType.
        actionView.findViewById(R.id.homeAction_titleLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showActionFragment(0, activityId, actionType);
            }
        });

        RecyclerView tejiaRv = actionView.findViewById(R.id.homeAction_tejiaRv);
        LinearLayoutManager tejiaManager = new LinearLayoutManager(mContext);
        // Special-price products scroll sideways; with none, this list is hidden, so a promotion
        // that has only full-reduction rules shows just the rule list.
        tejiaManager.setOrientation(RecyclerView.HORIZONTAL);
        tejiaRv.setLayoutManager(tejiaManager);
        ItemHomeActionTejiaAdapter tejiaAdapter = new ItemHomeActionTejiaAdapter(mContext, tejiaList);
        tejiaAdapter.setRecycleViewCliclListener(new BaseRecyclerViewAdapter.onRecycleViewCliclListener() {
            @Override
            public void onItemViewClick(Object data, int position) {
                // The adapter was built from ProductInfoBean items, so the clicked data is cast
                // back to that type.
                ProductManageActivity.actionStart(mainActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, (ProductInfoBean) data, null);
            }
        });
        tejiaRv.setAdapter(tejiaAdapter);
        tejiaRv.setVisibility(tejiaList.isEmpty() ? View.GONE : View.VISIBLE);

        RecyclerView manjianRv = actionView.findViewById(R.id.homeAction_manjianRv);
        // Vertical scrolling and nested scrolling are turned off, so the rule list never scrolls
        // by itself and drags pass to the enclosing view.
        LinearLayoutManager manjianManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manjianManager.setOrientation(RecyclerView.VERTICAL);
        manjianRv.setLayoutManager(manjianManager);
        manjianRv.setNestedScrollingEnabled(false);
        ItemActionGridViewAdapter manjianAdapter = new ItemActionGridViewAdapter(mContext, manjianList);
        manjianAdapter.setManjianProductClickListener(new ItemActionGridViewAdapter.onManjianProductClickListener() {
            @Override
            public void onProductItemClick(ProductInfoBean productInfoBean, int position) {
                ProductManageActivity.actionStart(mainActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfoBean, null);
            }

            @Override
            public void onAddCartListener(ProductInfoBean productInfoBean, int position) {
                // Adds the product straight from the rule list, without opening its detail page.
                addProductCart(productInfoBean);
            }
        });
        manjianRv.setAdapter(manjianAdapter);
        manjianRv.setVisibility(manjianList.isEmpty() ? View.GONE : View.VISIBLE);

        homeShop_actionLy.addView(actionView);
    }

    private void addProductCart(ProductInfoBean productInfoBean) {
        // The off-shelf check (state 0) and the stock check run locally, so either case is refused
        // with a toast before any request is sent.
        if (productInfoBean.getState() == 0) {
            Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (productInfoBean.getVisStock(mContext) <= 0) {
            Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always adds a quantity of 1 for the current user. On success the cart count is asked to
        // reload through EventOfUpdateCartNum; on a refusal the server's errmsg is shown.
        HttpDataRequest.addProductToCart(productInfoBean.getId(), app.getUserInfo().getId(), 1, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                } else {
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops home refresh events from reaching a fragment
        // whose views are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
