/*
 * Search screen opened with a keyword, a search type and two category ids. For the order type it
 * only collects text and forwards it to SearchViewManageActivity; for any other type it builds a
 * product list and queries the server page by page. startSearch stores the trimmed text in keyword
 * and fetches page 1. The load-more footer asks for loadPage + 1, and searchProduct moves loadPage
 * only after a page arrives, so a failed page is requested again on the next pull. Add-to-cart is
 * refused for guests and for products that are off the shelf or out of stock.
 */
package com.syderen.drugshop.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.syderen.drugshop.adapter.ItemCategoryProductAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Search bar screen. "search_product" and "search_category" list the matching products of the
 * category ids given (0 = any), page by page; "search_order" hands the text to the order search.
 */
public class SearchTitleActivity extends BaseActivity {

    /**
     * Values of the "searchType" extra. Only SEARCH_ORDER is ever tested, so SEARCH_PRODUCT,
     * SEARCH_CATEGORY and a null type all take the product path.
     */
    public static final String SEARCH_PRODUCT = "search_product";
    public static final String SEARCH_CATEGORY = "search_category";
    public static final String SEARCH_ORDER = "search_order";

    private EditText searchTitle_keyword;
    private SmartRefreshLayout searchTitle_smart;
    private RecyclerView searchTitle_rv;
    private TextView searchTitle_empty;
    private InputMethodManager imm;

    private String searchType;
    /**
     * Text of the last search actually run, not what is in the box now; load-more pages this
     * value, so editing the box without searching keeps paging the old query.
     */
    private String keyword;
    private int categoryId, secondCategoryId;
    /**
     * Last page shown, counted from 1.
     */
    private int loadPage = 1;
    private List<ProductInfoBean> productList = new ArrayList<>();
    private ItemCategoryProductAdapter productAdapter;

    public static void actionStart(Activity activity, String keyword, String type) {
        // Passes 0 for both category ids.
        actionStart(activity, keyword, type, 0, 0);
    }

    public static void actionStart(Activity activity, String keyword, String type, int categoryId, int secondCategoryId) {
        Intent intent = new Intent(activity, SearchTitleActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("searchType", type);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("secondCategoryId", secondCategoryId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.searchtitle_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        Intent intent = getIntent();
        searchType = intent.getStringExtra("searchType");
        categoryId = intent.getIntExtra("categoryId", 0);
        secondCategoryId = intent.getIntExtra("secondCategoryId", 0);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchTitle_keyword = findViewById(R.id.searchTitle_keyword);
        // The keyword is only placed in the box; no request runs until the button or the
        // keyboard's search key is used.
        searchTitle_keyword.setText(intent.getStringExtra("keyword"));
        searchTitle_smart = findViewById(R.id.searchTitle_smart);
        searchTitle_rv = findViewById(R.id.searchTitle_rv);
        searchTitle_empty = findViewById(R.id.searchTitle_empty);
        searchTitle_empty.setVisibility(View.GONE);

        findViewById(R.id.searchTitle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchTitle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        searchTitle_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        // The order type never calls initProductList, so productAdapter stays null and the list
        // stays hidden; startSearch returns before searchProduct for this type.
        if (SEARCH_ORDER.equals(searchType)) {
            searchTitle_keyword.setHint(R.string.search_title_order_hint);
            searchTitle_smart.setVisibility(View.GONE);
        } else {
            initProductList();
        }
    }

    private void initProductList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        searchTitle_rv.setLayoutManager(layoutManager);
        productAdapter = new ItemCategoryProductAdapter(mContext, productList);
        // Guests (audittype -5) see no prices and cannot add to the cart.
        final boolean isGuest = app.getUserInfo() != null && app.getUserInfo().getAudittype() == -5;
        // isGuest is read once when the list is built, so a user change while this screen is open
        // does not update it; a null user counts as not a guest.
        productAdapter.setIsshowPrice(!isGuest);
        productAdapter.setiItemProductClickListener(new ItemCategoryProductAdapter.IItemProductClickListener() {
            @Override
            public void OnItemClick(ProductInfoBean productInfoBean) {
                ProductManageActivity.actionStart(SearchTitleActivity.this, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfoBean, null);
            }

            @Override
            public void OnClickAddCart(ProductInfoBean productInfoBean) {
                if (isGuest) {
                    Toast.makeText(mContext, "您现在是游客身份，请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                addProductCart(productInfoBean);
            }
        });
        searchTitle_rv.setAdapter(productAdapter);

        // Pull-down refresh is off; page 1 is fetched only by startSearch.
        searchTitle_smart.setEnableRefresh(false);
        searchTitle_smart.setRefreshFooter(new ClassicsFooter(mContext));
        searchTitle_smart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Before the first search keyword is null, so the footer fails at once without a
                // request.
                if (TextUtils.isEmpty(keyword)) {
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // Example: with pages 1 and 2 shown, loadPage is 2 and this asks for 3; if that
                // fails, loadPage stays 2 and the next pull asks for 3 again.
                searchProduct(loadPage + 1);
            }
        });
    }

    private void startSearch() {
        // The keyboard is hidden even when the text turns out empty.
        imm.hideSoftInputFromWindow(searchTitle_keyword.getWindowToken(), 0);
        String text = searchTitle_keyword.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (SEARCH_ORDER.equals(searchType)) {
            // The order search is handed on with the trimmed text, and this screen closes.
            SearchViewManageActivity.actionStart(this, text);
            finish();
            return;
        }
        // keyword changes only after the empty check, so a blank submit keeps the previous query
        // for load-more.
        keyword = text;
        // Only a page-1 search shows the loading dialog; both success and error close it.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        searchProduct(1);
    }

    /**
     * Page 1 replaces the list; a later page is appended, and an empty one ends the paging.
     */
    private void searchProduct(final int page) {
        UserBean user = app.getUserInfo();
        HttpDataRequest.searchProduct(page, keyword, user.getId(), user.getCompanyid(), categoryId, secondCategoryId, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // Any state other than 1 is a failure. finishLoadMore(false) ends the footer
                // spinner whether or not a load-more was running.
                if (resultData.getState() != 1) {
                    searchTitle_smart.finishLoadMore(false);
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<ProductInfoBean> list = JSON.parseArray(resultData.getData(), ProductInfoBean.class);
                // loadPage moves only on a successful response, including an empty later page.
                loadPage = page;
                if (page == 1) {
                    productList.clear();
                    productList.addAll(list);
                    productAdapter.notifyDataSetChanged();
                    searchTitle_rv.scrollToPosition(0);
                    // resetNoMoreData re-enables the footer after an earlier query reached its
                    // end.
                    searchTitle_smart.resetNoMoreData();
                    // An empty first page hides the list and shows the empty message instead.
                    searchTitle_smart.setVisibility(productList.size() > 0 ? View.VISIBLE : View.GONE);
                    searchTitle_empty.setVisibility(productList.size() > 0 ? View.GONE : View.VISIBLE);
                } else if (list.size() > 0) {
                    // Appending from the old size redraws only the new rows; for example, 20 shown
                    // and 10 received gives an insert at position 20 with a count of 10.
                    int startIndex = productList.size();
                    productList.addAll(list);
                    productAdapter.notifyItemRangeInserted(startIndex, list.size());
                    searchTitle_smart.finishLoadMore(true);
                } else {
                    // An empty later page marks the end, and the footer stops loading until
                    // resetNoMoreData runs on a new page-1 search.
                    searchTitle_smart.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                searchTitle_smart.finishLoadMore(false);
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addProductCart(ProductInfoBean productInfoBean) {
        // These checks run before any request, so a product with state 0 or no visible stock never
        // reaches the server.
        if (productInfoBean.getState() == 0) {
            Toast.makeText(mContext, "商品已下架，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (productInfoBean.getVisStock(mContext) <= 0) {
            Toast.makeText(mContext, "商品库存不足啦，去看看其他商品吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always adds a quantity of 1.
        HttpDataRequest.addProductToCart(productInfoBean.getId(), app.getUserInfo().getId(), 1, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                    // The cart-count event is posted on the default EventBus only when the server
                    // reports state 1.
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
}
