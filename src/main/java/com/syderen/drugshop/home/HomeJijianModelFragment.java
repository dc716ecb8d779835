/*
 * Shows a paged product list filtered by two category ids, an area and a keyword, with an
 * empty-state view when the first page has no results. Loading the first page, loading more from
 * the list footer, an EventofUpdataHome reload and an EventOfUpdateJijianProduct filter change all
 * go through getJijianProductList. The loadPage counter and the isSearching flag are shared
 * between these callers and the network callbacks. The fragment registers with EventBus in
 * initView and unregisters in onDestroy. Adding to the cart opens ProductConfirmPopup so the user
 * can choose a quantity before the request is sent.
 */
package com.syderen.drugshop.home;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.syderen.drugshop.adapter.ItemHomeProductListAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.event.EventOfUpdateJijianProduct;
import com.syderen.drugshop.event.EventofUpdataHome;
import com.syderen.drugshop.popup.ProductConfirmPopup;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeJijianModelFragment extends BaseFragment {
    SmartRefreshLayout homeJijian_smart;
    RecyclerView jijianProductRv;
    LinearLayout jijianProductEmptyLy;
    ShopMainActivity mainActivity;

    /**
     * Shared by reference with the adapter and only changed in place, so the adapter's notify
     * calls describe the real changes.
     */
    List<ProductInfoBean> productDataList = new ArrayList<>();
    /**
     * The page most recently asked for. Load-more raises it before the request, page-1 loads reset
     * it, and a failed later page lowers it again. So if page 3 fails, it goes back to 2 and the
     * next load-more asks for 3 again.
     */
    int loadPage = 1;

    /**
     * These filters go with every request. They start as 0 and empty strings and are replaced only
     * by searchUpdate, so reloads and load-more keep the latest search.
     */
    int firstCategoryId, secondCategoryId;
    String selectArea = "";
    String searchKeyword = "";

    /**
     * Set when a filter event starts a search and cleared by any finished request, including a
     * load-more reply.
     */
    boolean isSearching;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.homejijian_layout;
    }

    @Override
    public void initView(View parentView) {
        mainActivity = (ShopMainActivity) getActivity();
        // The check prevents registering twice if initView runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        homeJijian_smart = parentView.findViewById(R.id.homeJijian_smart);
        // Pull-down refresh is off; new data comes only from load-more and the two events.
        homeJijian_smart.setEnableRefresh(false);

        jijianProductRv = parentView.findViewById(R.id.jijianProductRv);
        jijianProductEmptyLy = parentView.findViewById(R.id.jijianProductEmptyLy);
        // Stays hidden until a first page returns no products.
        jijianProductEmptyLy.setVisibility(View.GONE);

        initProductListRv();
        initListener();

    }

    private void initProductListRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        jijianProductRv.setLayoutManager(layoutManager);
        ItemHomeProductListAdapter adapter = new ItemHomeProductListAdapter(mContext, productDataList);
        jijianProductRv.setAdapter(adapter);
        adapter.setItemProductClickListener(new ItemHomeProductListAdapter.ItemProductClickListener() {
            @Override
            public void OnAddcart(ProductInfoBean productInfo) {
                // As in the other list, state 0 is rejected before stock is checked, and both
                // checks return before the popup opens.
                int visStock = productInfo.getVisStock(mContext);
                if (productInfo.getState() == 0) {
                    Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (visStock <= 0) {
                    Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
                ProductConfirmPopup buyPopup = new ProductConfirmPopup(mainActivity, productInfo);
                // The popup is anchored to the bottom edge and lifted by navigationBarHeight so it
                // sits above the system navigation bar.
                buyPopup.showAtLocation(jijianProductRv, Gravity.BOTTOM, 0, navigationBarHeight);

                buyPopup.setPopupClickListener(new ProductConfirmPopup.ProductPopupClickListener() {
                    @Override
                    public void OnClickConfirmListener(ProductInfoBean productInfo, int buyNumber) {
                        HttpDataRequest.addProductToCart(productInfo.getId(), app.getUserInfo().getId(), buyNumber, new HttpRequestManage.httpCallback() {
                            @Override
                            public void success(String jsonData, int requestCode) {
                                JsonResultData resutlJson = JSON.parseObject(jsonData, JsonResultData.class);

                                if (resutlJson.getState() == 1) {
                                    Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                                } else {
                                    Toast.makeText(mContext, resutlJson.getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                                // Dismissed after any server reply, success or not. On a network
                                // error it stays open, so the user can confirm again.
                                buyPopup.dismiss();
                            }

                            @Override
                            public void error(Call call, Exception e, int requestCode) {
                                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void OnItemClick(ProductInfoBean productInfo) {
                ProductManageActivity.actionStart(mainActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfo, null);
            }
        });
    }

    private void initListener() {
        homeJijian_smart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request; the failure paths in getJijianProductList
                // lower it again.
                loadPage++;
                getJijianProductList(loadPage);
            }
        });
    }

    @Override
    public void initData() {
        // First load with the initial empty filters.
        getJijianProductList(1);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(EventofUpdataHome event) {
        // Reloads from page 1 and keeps the current filters.
        getJijianProductList(1);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchUpdate(EventOfUpdateJijianProduct event) {
        // While a search is in flight, further filter events are dropped, not queued.
        if (!isSearching) {
            firstCategoryId = event.getFirstCid();
            secondCategoryId = event.getSecondCid();
            selectArea = event.getAreaStr();
            searchKeyword = event.getSearchNameKeyword();
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);

            isSearching = true;
            productDataList.clear();
            jijianProductRv.getAdapter().notifyDataSetChanged();
            getJijianProductList(1);
        }


    }


    private void getJijianProductList(final int refreshPage) {
        // Page 1 resets the counter and the no-more-data flag and clears the list, telling the
        // adapter, before the request is sent.
        if (refreshPage == 1) {
            loadPage = 1;
            homeJijian_smart.resetNoMoreData();
            productDataList.clear();
            jijianProductRv.getAdapter().notifyDataSetChanged();
        }

        // Every page request carries the same user, company and filter values; only refreshPage
        // changes.
        HttpDataRequest.getConditionProductList(refreshPage, app.getUserInfo().getId(), app.getUserInfo().getCompanyid(), firstCategoryId, secondCategoryId, selectArea,searchKeyword, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String jsonData, int requestCode) {
                // A later page that a page-1 reload has overtaken is dropped.
                if (refreshPage != loadPage) {
                    // For example, a load-more sends page 3, then a reload resets loadPage to 1.
                    // The page 3 reply gives 3 != 1, so it only stops the footer spinner and
                    // changes no data.
                    homeJijian_smart.finishLoadMore(false);
                    return;
                }
                JsonResultData resutlJson = JSON.parseObject(jsonData, JsonResultData.class);
                if (resutlJson.getState() == 1) {
                    // Every row in the reply's data array is parsed as one product.
                    List<ProductInfoBean> dataList = JSON.parseArray(resutlJson.getData(), ProductInfoBean.class);

                    // Page 1 chooses between the list and the empty view, and redraws everything
                    // because the list was cleared before the request.
                    if (refreshPage == 1) {
                        if (dataList.size() > 0) {
                            productDataList.addAll(dataList);
                            jijianProductEmptyLy.setVisibility(View.GONE);
                            jijianProductRv.setVisibility(View.VISIBLE);

                        } else {
                            jijianProductEmptyLy.setVisibility(View.VISIBLE);
                            jijianProductRv.setVisibility(View.GONE);
                        }
                        jijianProductRv.getAdapter().notifyDataSetChanged();
                    } else {
                        if (dataList.size() > 0) {
                            // Appends without redrawing old rows. For example, 20 rows plus 10 new
                            // ones notify an insertion of 10 at position 20.
                            int positionStart = productDataList.size();
                            productDataList.addAll(dataList);
                            jijianProductRv.getAdapter().notifyItemRangeInserted(positionStart, dataList.size());
                            homeJijian_smart.finishLoadMore(true);
                        } else {
                            // An empty later page marks the end of the data; the next page-1 load
                            // clears this through resetNoMoreData.
                            homeJijian_smart.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    // A server-side failure on a later page rolls the counter back without a
                    // message; on page 1 the server's error text is shown.
                    if (loadPage > 1) {
                        loadPage--;
                        homeJijian_smart.finishLoadMore(false);
                    } else {
                        Toast.makeText(mContext, resutlJson.getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared on every reply that gets past the stale-page check, so the next filter
                // event is accepted.
                isSearching = false;
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int requestCode) {
                // A network failure on a later page rolls the counter back; on page 1 no message
                // is shown and the list stays cleared.
                if (loadPage > 1) {
                    loadPage--;
                    homeJijian_smart.finishLoadMore(false);
                }
                isSearching = false;
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters so that events posted after destruction no longer reach this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
