/*
 * Shows the logged-in user's favorite products in a list and lets the user remove them one at a
 * time. `initData` calls `loadFavorites`, which fetches every favorite for the user id and keeps
 * only entries that carry a product. It refills the shared `favoriteList` in place and toggles the
 * empty view from the filtered size. A row's delete button asks for confirmation and sends a
 * one-item delete request; on success the whole list is fetched again rather than the row being
 * removed locally. Tapping a row opens the product detail screen for that favorite's product.
 */
package com.syderen.drugshop.userset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.Favorite;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 收藏中心：收藏的商品列表，点击查看详情，可取消收藏
 */
public class FavoriteCenterFragment extends BaseFragment {
    private EnjoyshopToolBar favorite_toolBar;
    private RecyclerView favorite_Rv;
    private LinearLayout favorite_emptyLy;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned; pointing the field at a new list would leave the adapter drawing the old one.
     */
    private List<Favorite> favoriteList = new ArrayList<>();
    private ItemFavoriteAdapter favoriteAdapter;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.favoritecenter_layout;
    }

    @Override
    public void initView(View view) {
        favorite_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.favorite_toolBar);
        favorite_toolBar.setTitleTextColor(Color.BLACK);
        favorite_toolBar.setTitle("我的收藏");
        favorite_Rv = (RecyclerView) view.findViewById(R.id.favorite_Rv);
        favorite_emptyLy = (LinearLayout) view.findViewById(R.id.favorite_emptyLy);
        // Hidden until the first answer arrives, so the empty view does not flash while loading.
        favorite_emptyLy.setVisibility(View.GONE);

        favorite_Rv.setLayoutManager(new LinearLayoutManager(mContext));
        favoriteAdapter = new ItemFavoriteAdapter(mContext, favoriteList);
        favorite_Rv.setAdapter(favoriteAdapter);

        favorite_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        loadFavorites();
    }

    private void loadFavorites() {
        // The loading dialog is closed in both callbacks, so every request ends with it dismissed.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getAllFavoriteData(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // State 1 means success; any other state shows the server's errmsg and leaves the
                // current list untouched.
                if (resultData.getState() == 1) {
                    List<Favorite> list = JSON.parseArray(resultData.getData(), Favorite.class);
                    favoriteList.clear();
                    if (list != null) {
                        for (Favorite favorite : list) {
                            // Favorites without a product are dropped because `convert` and
                            // `itemViewClickListener` dereference `getProduct()` for every row.
                            // For example, 3 favorites with one null product give 2 rows, and the
                            // empty view stays hidden.
                            if (favorite.getProduct() != null) {
                                favoriteList.add(favorite);
                            }
                        }
                    }
                    favoriteAdapter.notifyDataSetChanged();
                    // Uses the filtered size, so a response whose entries all lack a product still
                    // shows the empty view.
                    favorite_emptyLy.setVisibility(favoriteList.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation first; the negative button has no listener and only closes the dialog.
     * The row disappears only after the server confirms, through the reload in `loadFavorites`,
     * which shows its own loading dialog.
     */
    private void deleteFavorite(final Favorite favorite) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定取消收藏该商品吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `delFavoriteData` takes a list, so the single favorite is wrapped in one.
                List<Favorite> delList = new ArrayList<>();
                delList.add(favorite);
                HttpDataRequest.delFavoriteData(delList, app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        if (resultData.getState() == 1) {
                            loadFavorites();
                        } else {
                            Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private class ItemFavoriteAdapter extends BaseRecyclerViewAdapter<Favorite> {

        ItemFavoriteAdapter(Context context, List<Favorite> data) {
            super(context, data);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, final Favorite data, int position) {
            ImageView productImg = holder.getView(R.id.itemfavorite_productImg);
            TextView productName = holder.getView(R.id.itemfavorite_productName);
            TextView productNorm = holder.getView(R.id.itemfavorite_productNorm);
            PriceTextView productPrice = holder.getView(R.id.itemfavorite_productPrice);
            TextView delBtn = holder.getView(R.id.itemfavorite_del);
            // Non-null here because `loadFavorites` only adds favorites that have a product.
            ProductInfoBean product = data.getProduct();
            ProductInfoBean.glideProductImage(mContext, product.getFirstProductImageName(), productImg);
            productName.setText(product.getSyntheticalName(mContext));
            productNorm.setText("规格：" + product.getPacknorms());
            productPrice.setPriceText(product.getDiscountPrice());
            // The listener is set again on every bind and captures this binding's favorite, so a
            // reused row deletes the favorite it currently shows.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavorite(data);
                }
            });
        }

        @Override
        protected int getLayoutResourseId() {
            return R.layout.item_favoriteproduct;
        }

        @Override
        public void itemViewClickListener(Favorite data, int position) {
            // Opens the product detail fragment with this favorite's product bean, passing null
            // for the last argument.
            ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_PRODUCTDETAIL, data.getProduct(), null);
        }
    }
}
