/*
 * Shows a paged list of products for one category, taken from the "category" argument, and lets
 * the user add a product to the cart, open its detail or search within the category. initData
 * loads page 1 and replaces categoryProductList. The load-more listener set in initView fetches
 * the following pages and appends them. Both share loadPage to track the last page requested. The
 * requests, the right toolbar button and initData all read category and the current user, so both
 * the argument and a logged-in user must be present. An empty first page swaps the list for an
 * empty-state layout.
 */
package com.syderen.drugshop.product;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemCategoryProductAdapter;
import com.syderen.drugshop.data.CategoryBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 分类商品列表
 */
public class ProductCategoryListFragment extends BaseFragment {

    private EnjoyshopToolBar category_toolBar;
    SmartRefreshLayout catrgory_smartRefresh;
    private RecyclerView productListView;
    private ItemCategoryProductAdapter categoryProductAdapter;
    /**
     * Backing list handed to the adapter by reference; both loaders change it and then notify the
     * adapter.
     */
    private List<ProductInfoBean> categoryProductList=new ArrayList<>();
    private ProductCategoryListFragment listFragment;
    private String proTypeName;
    private int proTypeId;
    /**
     * Number of the last page requested. It starts at 1, is raised before each load-more request
     * and is lowered again when that request fails or returns a state other than 1.
     */
    private int loadPage=1;
    private RelativeLayout catgory_empty_ly;
    private CategoryBean category;
    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.categoryproducts;
    }

    @Override
    public void initView(View view) {
        listFragment=this;
        category_toolBar=view.findViewById(R.id.category_toolBar);
        catrgory_smartRefresh=view.findViewById(R.id.catrgory_smartRefresh);
        // This footer shows the load-more progress that finishLoadMore and
        // finishLoadMoreWithNoMoreData end.
        catrgory_smartRefresh.setRefreshFooter(new ClassicsFooter(mContext));
        productListView=view.findViewById(R.id.productsList);
        catgory_empty_ly=view.findViewById(R.id.catgory_empty_ly);
        catgory_empty_ly.setVisibility(View.GONE);

        // Without this argument, category stays null and the title is null, while the later
        // requests and the search button call methods on category.
        Bundle bundle=getArguments();
        if(bundle!=null){
            category=(CategoryBean)bundle.getSerializable("category");
            this.proTypeId=category.getId();
            proTypeName=category.getName();
        }
        category_toolBar.setTitle(proTypeName);
        category_toolBar.setTitleTextColor(Color.BLACK);

        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        productListView.setLayoutManager(layoutManager);
        categoryProductAdapter=new ItemCategoryProductAdapter(mContext,categoryProductList);

        // Prices are hidden only when a user is present and their audit type equals -5; otherwise
        // setIsshowPrice is not called.
        if(app.getUserInfo()!=null){
            if(app.getUserInfo().getAudittype()==-5){
                categoryProductAdapter.setIsshowPrice(false);
            }
        }

        categoryProductAdapter.setiItemProductClickListener(new ItemCategoryProductAdapter.IItemProductClickListener() {
            @Override
            public void OnClickAddCart(ProductInfoBean infoBean) {
                // Each add tap from the list adds a quantity of 1.
                addProductCart(infoBean,1);
            }

            @Override
            public void OnItemClick(ProductInfoBean infoBean) {
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,infoBean,null);
            }
        });
        productListView.setAdapter(categoryProductAdapter);

        catrgory_smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Increments first so the request asks for the next page; for example, after page
                // 1 has loaded, this asks for page 2.
                loadPage+=1;
                HttpDataRequest.getCategoryProductListByLevel(loadPage,app.getUserInfo().getId(), proTypeId,
                        category.getCategotyLevel(), new HttpRequestManage.httpCallback() {
                            @Override
                            public void success(String response, int key) {
                                JsonResultData resultData= JSON.parseObject(response,JsonResultData.class);
                                if(resultData.getState()==1){
                                    List<ProductInfoBean> list= JSON.parseArray(resultData.getData(), ProductInfoBean.class);
                                    // An empty page ends paging with the no-more-data state and
                                    // leaves loadPage raised. A non-empty page is appended after
                                    // the current rows.
                                    if(list.size()>0) {
                                        categoryProductList.addAll(list);
                                        catrgory_smartRefresh.finishLoadMore(true);
                                        categoryProductAdapter.notifyDataSetChanged();
                                    }else{
                                        catrgory_smartRefresh.finishLoadMoreWithNoMoreData();
                                    }
                                }else{
                                        // Any state other than 1 ends the load-more as failed, so
                                        // the footer does not keep spinning, and the page is asked
                                        // for again next time.
                                        loadPage-=1;
                                        catrgory_smartRefresh.finishLoadMore(false);
                                }
                            }

                            @Override
                            public void error(Call call, Exception e, int key) {
                                Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
                                // Rolls back the page number so the next pull asks for the same
                                // page again, and marks this load-more as failed.
                                loadPage-=1;
                                catrgory_smartRefresh.finishLoadMore(false);
                            }
                        });
            }
        });
        setBtnListener();
    }

    private void setBtnListener(){
        category_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        category_toolBar.setmRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level 1 passes the id as the fourth argument together with SEARCH_CATEGORY.
                // Level 2 passes it as the fifth argument together with the literal
                // "search_category". Any other level does nothing.
                if(category.getCategotyLevel()==1) {
                    SearchTitleActivity.actionStart(getActivity(),"",SearchTitleActivity.SEARCH_CATEGORY,proTypeId,0);
                }else if(category.getCategotyLevel()==2){
                    SearchTitleActivity.actionStart(getActivity(),"","search_category",0,proTypeId);
                }
            }
        });
    }

    private void addProductCart(final ProductInfoBean productInfoBean,int productCount) {
        // Adds the product to the current user's cart. On success it posts EventOfUpdateCartNum on
        // the default EventBus so subscribers can refresh the cart count; any other state shows
        // the server's errmsg.
        HttpDataRequest.addProductToCart(productInfoBean.getId(), app.getUserInfo().getId(),productCount,
                new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int key) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new EventOfUpdateCartNum());
                        } else {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int key) {
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void initData() {
        // Resets paging so a reload starts again from page 1, and load-more then continues from
        // page 2.
        loadPage=1;
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);

        HttpDataRequest.getCategoryProductListByLevel(loadPage,app.getUserInfo().getId(), proTypeId,
                category.getCategotyLevel(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int key) {
                JsonResultData resultData= JSON.parseObject(response,JsonResultData.class);
                if(resultData.getState()==1){
                    List<ProductInfoBean> listData= JSON.parseArray(resultData.getData(), ProductInfoBean.class);
                    // Old rows are cleared only on state 1; on any other state or on an error, the
                    // current list stays as it is.
                    categoryProductList.clear();
                    // An empty first page shows the empty layout and hides the refresh layout
                    // along with its footer. This early return closes the dialog itself.
                    if(listData.size()<1) {
                        categoryProductAdapter.notifyDataSetChanged();
                        catgory_empty_ly.setVisibility(View.VISIBLE);
                        catrgory_smartRefresh.setVisibility(View.GONE);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        return;
                    }
                    // Restores the list in case an earlier load had shown the empty layout.
                    catrgory_smartRefresh.setVisibility(View.VISIBLE);
                    catgory_empty_ly.setVisibility(View.GONE);
                    categoryProductList.addAll(listData);
                    categoryProductAdapter.notifyDataSetChanged();
                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int key) {
                Toast.makeText(mContext,"网络连接出错，请检查网络配置",Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }
}
