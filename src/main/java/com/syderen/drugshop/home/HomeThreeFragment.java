/*
 * Shows the products of one top-level category in a two-column staggered grid and pages in more as
 * the user pulls up. startLoadData resets to page 1, clears the shared product list, posts the
 * category's second-level children over EventBus, then fetches the first page. The load-more
 * listener appends each later page to that same list, which the adapter holds directly. Loading
 * restarts whenever the fragment is shown again or an EventofUpdataHome arrives. The category list
 * comes from the hosting ShopMainActivity, so the fragment must be attached to that activity.
 */
package com.syderen.drugshop.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.Logger;
import com.syderen.drugshop.adapter.ItemProductShowViewAdapter;
import com.syderen.drugshop.adapter.StaggerDecoration;
import com.syderen.drugshop.data.CategoryBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.event.EventOfUpdateCategory;
import com.syderen.drugshop.event.EventofUpdataHome;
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

public class HomeThreeFragment extends BaseFragment{

    RecyclerView categoryProductRv;//分类下商品列表
    LinearLayout secondProductEmptyLy;//商品列表空布局


    private int categoryId;//一级分类id
    /**
     * The adapter is built on this exact instance, so it is only cleared and appended in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private List<ProductInfoBean> categoryProductList=new ArrayList<>();//分类下显示的商品列表内容
    /**
     * Page numbers are 1-based, and startLoadData sets this back to 1.
     */
    private int loadPage = 1;//分类下商品加载页数
    ShopMainActivity mainActivity;

    SmartRefreshLayout homeThree_smart;

    /**
     * Holds null until the activity's category request succeeds, so startLoadData reads it again
     * on every load.
     */
    private List<CategoryBean> mainCategotyList;//首页顶级分类列表

    @Override
    public void initView(View view) {
        // The cast assumes the host is ShopMainActivity; any other host throws ClassCastException
        // here.
        mainActivity=((ShopMainActivity)getActivity());
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        mainCategotyList=mainActivity.getHomeCategotyList();
        categoryProductRv=view.findViewById(R.id.categoryProductRv);
        // Both the grid and the empty layout stay hidden until the first response decides which
        // one to show.
        categoryProductRv.setVisibility(View.GONE);
        secondProductEmptyLy=view.findViewById(R.id.secondProductEmptyLy);
        secondProductEmptyLy.setVisibility(View.GONE);
        homeThree_smart=view.findViewById(R.id.homeThree_smart);
        // Pull-to-refresh is switched off; only load-more is active, and a full reload goes
        // through startLoadData.
        homeThree_smart.setEnableRefresh(false);
        initProductRv();
    }

    //初始化商品列表布局
    private void initProductRv(){
        final ItemProductShowViewAdapter productShowViewAdapter=new ItemProductShowViewAdapter(mContext,categoryProductList);
        productShowViewAdapter.setItemProductShowListener(new ItemProductShowViewAdapter.ItemProductShowListener() {
            @Override
            public void onItemViewClick(ProductInfoBean bean, int adapterPosition) {
                ProductManageActivity.actionStart(mainActivity,ProductManageActivity.FRAGMENT_PRODUCTDETAIL,bean,null);

            }
        });
        // Prices are hidden only for a user whose audittype is -5, the same check ShopMainActivity
        // uses to show its login layer. They are shown otherwise, including when there is no user
        // info.
        if(app.getUserInfo()!=null && app.getUserInfo().getAudittype()==-5){
            productShowViewAdapter.setShowPrice(false);
        }else{
            productShowViewAdapter.setShowPrice(true);
        }
        productShowViewAdapter.setShowType(1);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        categoryProductRv.setLayoutManager(layoutManager);

        //设置瀑布流间距
        StaggerDecoration decoration = new StaggerDecoration();
        categoryProductRv.addItemDecoration(decoration);
        productShowViewAdapter.notifyDataSetChanged();
        categoryProductRv.setAdapter(productShowViewAdapter);

        //分类商品数据加载更多
        homeThree_smart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more only requests the next page once the first page returned items;
                // otherwise the footer is closed at once.
                if(categoryProductList.size()>0){
                    // Incremented before the request and rolled back on an empty page, a refusal
                    // or an error, so the next attempt asks for the same page again.
                    loadPage+=1;
                    // Asks for page loadPage of categoryId, passing the current user id and the
                    // admin bean id.
                    HttpDataRequest.getCategoryAllProduct(loadPage, app.getUserInfo().getId(), app.getAdminBean().getId(), categoryId, new HttpRequestManage.httpCallback() {
                        @Override
                        public void success(String data, int taskcount) {
                            JsonResultData resultData=JSON.parseObject(data, JsonResultData.class);
                            if(resultData.getState()==1){
                                List<ProductInfoBean> productInfoBeanListr=JSON.parseArray(resultData.getData(),ProductInfoBean.class);
                                if(productInfoBeanListr.size()>0){
                                    // Only the new cells are inserted: with 20 items present and a
                                    // page of 10, positions 20 to 29 are added without rebinding
                                    // the first 20.
                                    int startIndex=categoryProductList.size();
                                    categoryProductList.addAll(productInfoBeanListr);
                                    productShowViewAdapter.notifyItemRangeInserted(startIndex,productInfoBeanListr.size());
                                    homeThree_smart.finishLoadMore(true);
                                }else{
                                    // An empty page puts the footer into its no-more-data state,
                                    // and startLoadData's resetNoMoreData clears it again.
                                    homeThree_smart.finishLoadMoreWithNoMoreData();
                                    loadPage-=1;
                                }
                            }else{
                                loadPage-=1;
                                homeThree_smart.finishLoadMore(false);
                            }
                        }
                        @Override
                        public void error(Call call, Exception e, int taskcount) {
                            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
                            loadPage-=1;
                            homeThree_smart.finishLoadMore(false);
                        }
                    });
                }else{
                    homeThree_smart.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.i("HomeSecondFragment-------onHiddenChanged:"+hidden);
        // Every time the fragment becomes visible, it reloads from page 1, dropping any pages
        // loaded before.
        if(!hidden){
            startLoadData();
        }
    }

    //更新二级分类数据
    private void updateCategory(){
        // Returns quietly when the activity has not loaded categories yet; updateCategory is then
        // skipped for this load.
        if(mainCategotyList==null){
            return;
        }

        // Posts one event for each top-level entry whose id equals categoryId, carrying its
        // second-level list with categoryType 2 and showParentName false.
        for(CategoryBean categoryBean:mainCategotyList){
            if(categoryBean.getId()==categoryId){
                List<CategoryBean> secondCategorys=categoryBean.getSecondCategorys();
                EventOfUpdateCategory eventOfUpdateCategory=new EventOfUpdateCategory();
                eventOfUpdateCategory.categoryList=secondCategorys;
                eventOfUpdateCategory.categoryType=2;
                eventOfUpdateCategory.showParentName=false;
                EventBus.getDefault().post(eventOfUpdateCategory);
            }
        }

    }

    private void startLoadData(){
        // The page and the no-more-data flag must both be reset before the request, or load-more
        // would continue from an old page or stay blocked.
        loadPage=1;
        homeThree_smart.resetNoMoreData();
        mainCategotyList=mainActivity.getHomeCategotyList();
        updateCategory();

        categoryProductList.clear();
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // The loading dialog opened just above is closed in both callbacks.
        HttpDataRequest.getCategoryAllProduct(loadPage, app.getUserInfo().getId(), app.getAdminBean().getId(), categoryId, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String data, int taskcount) {
                JsonResultData resultData=JSON.parseObject(data, JsonResultData.class);
                // If the state is anything other than 1, the list stays empty and the empty layout
                // is shown below.
                if(resultData.getState()==1){
                    List<ProductInfoBean> productInfoBeanListr=JSON.parseArray(resultData.getData(),ProductInfoBean.class);
                    categoryProductList.addAll(productInfoBeanListr);
                }
                // A full notify is used because the list was cleared and refilled, not appended
                // to.
                categoryProductRv.getAdapter().notifyDataSetChanged();
                if(categoryProductList.size()>0){
                    categoryProductRv.setVisibility(View.VISIBLE);
                    secondProductEmptyLy.setVisibility(View.GONE);
                }else{
                    categoryProductRv.setVisibility(View.GONE);
                    secondProductEmptyLy.setVisibility(View.VISIBLE);
                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();

            }
            @Override
            public void error(Call call, Exception e, int taskcount) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // A failed first load only shows the empty layout; unlike load-more, it shows no
                // toast.
                categoryProductRv.setVisibility(View.GONE);
                secondProductEmptyLy.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void initData() {
        Bundle arguments=getArguments();
        // Without arguments, categoryId stays 0 and nothing loads here; a later show or
        // home-update event then loads with id 0.
        if(arguments!=null){
            categoryId=arguments.getInt("firstCategoryId");
            startLoadData();
        }
    }


    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.homethree_layout;
    }

    //接收首页数据更新消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(EventofUpdataHome eventofUpdataHome){
        startLoadData();
    }

    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
