/*
 * Binds each ActivityDiscount row as a title plus two nested RecyclerViews of its products. Row 0
 * shows the "限时特价" title and lists its products vertically when there are ten or fewer; with more,
 * the first five go to a vertical ItemTejiaHorAdapter list and the rest go to a three-column
 * ItemActionMiaoshaAdapter grid. Every later row hides the title and puts all of its products in a
 * three-column grid in productRv1. Each nested adapter forwards item clicks to the listener from
 * setProductClickListener. Its null check runs at click time, so the listener may be set after
 * binding.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.SpaceItemDecoration;
import com.syderen.drugshop.data.ActivityDiscount;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

public class ItemTowwayLayoutAdapter extends BaseRecyclerViewAdapter<ActivityDiscount> {
    public ItemTowwayLayoutAdapter(Context context, List<ActivityDiscount> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_towwayview_layout;
    }

    @Override
    public void itemViewClickListener(ActivityDiscount activityDiscount, int position) {

    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ActivityDiscount activityDiscount, int position) {
        TextView tv = (TextView) holder.getView(R.id.discountTitleDes);
        // Only the first row shows the title; it is hidden again elsewhere because a reused holder
        // may still show it.
        if (position>0) {
            tv.setVisibility(View.GONE);
        }else{
            tv.setText("限时特价");
            tv.setVisibility(View.VISIBLE);
        }
        RecyclerView productRv1 = (RecyclerView) holder.getView(R.id.productRv1);
        // Both nested lists are hidden first, and each branch then shows only the ones it fills,
        // so a holder reused from another branch shows no stale grid.
        productRv1.setVisibility(View.GONE);
        RecyclerView productRv2 = (RecyclerView) holder.getView(R.id.productRv2);
        productRv2.setVisibility(View.GONE);
        List<ProductInfoBean> list = activityDiscount.getProductList();
        if (position<1) {
            // The limit is inclusive: 10 products all go to the vertical list, while 11 split into
            // 5 listed and 6 in the grid.
            if (list.size()<=10) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                productRv1.setLayoutManager(linearLayoutManager);
                ItemTejiaHorAdapter adapter = new ItemTejiaHorAdapter(mContext,list);
                adapter.setRecycleViewCliclListener(new onRecycleViewCliclListener() {
                    @Override
                    public void onItemViewClick(Object o, int position) {
                        if (productClickListener!=null){
                            productClickListener.onProductItemClick((ProductInfoBean) o,position);
                        }
                    }
                });
                productRv1.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                productRv1.setVisibility(View.VISIBLE);
                productRv2.setVisibility(View.GONE);
            }else{

                // Both lists start empty and are passed to their adapters first; they are filled
                // by the loop below, and notifyDataSetChanged is then called on each adapter.
                List<ProductInfoBean> listProducts = new ArrayList<>();
                List<ProductInfoBean> gridProducts = new ArrayList<>();

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                productRv1.setLayoutManager(linearLayoutManager);
                ItemTejiaHorAdapter listAdapter = new ItemTejiaHorAdapter(mContext,listProducts);
                productRv1.setAdapter(listAdapter);
                listAdapter.setRecycleViewCliclListener(new onRecycleViewCliclListener() {
                    @Override
                    public void onItemViewClick(Object o, int position) {
                        if (productClickListener!=null){
                            productClickListener.onProductItemClick((ProductInfoBean) o,position);
                        }
                    }
                });

                // The grid part uses three columns with scrolling off, the same as the grid used
                // for later rows.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                productRv2.setLayoutManager(gridLayoutManager);

                ItemActionMiaoshaAdapter gridAdapter = new ItemActionMiaoshaAdapter(mContext,gridProducts);
                gridAdapter.setRecycleViewCliclListener(new onRecycleViewCliclListener() {
                    @Override
                    public void onItemViewClick(Object o, int position) {
                        if (productClickListener!=null){
                            productClickListener.onProductItemClick((ProductInfoBean) o,position);
                        }
                    }
                });
                // A reused holder keeps its spacing; it is added once.
                if (productRv2.getItemDecorationCount()==0) {
                    productRv2.addItemDecoration(new SpaceItemDecoration(mContext, 5, 3));
                }

                productRv2.setAdapter(gridAdapter);

                // first five products go to the vertical list, the rest to the grid
                for (int i=0;i<list.size();i++){
                    // With 12 products, indices 0 to 4 go to the list and indices 5 to 11, seven
                    // products, go to the grid.
                    if (i<5){
                        listProducts.add(list.get(i));
                    }else{
                        gridProducts.add(list.get(i));
                    }
                }

                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();

                productRv1.setVisibility(View.VISIBLE);
                productRv2.setVisibility(View.VISIBLE);
            }
        }else{
            // A new layout manager is set on every bind, so a holder that last showed row 0 as a
            // vertical list switches to a grid here.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            productRv1.setLayoutManager(gridLayoutManager);

            // The grid gets the row's whole product list, unsplit, and productRv2 stays hidden in
            // this branch.
            ItemActionMiaoshaAdapter gridAdapter = new ItemActionMiaoshaAdapter(mContext,list);
            gridAdapter.setRecycleViewCliclListener(new onRecycleViewCliclListener() {
                @Override
                public void onItemViewClick(Object o, int position) {
                    if (productClickListener!=null){
                        productClickListener.onProductItemClick((ProductInfoBean) o,position);
                    }
                }
            });
            // A reused holder keeps its spacing; it is added once.
            if (productRv1.getItemDecorationCount()==0) {
                productRv1.addItemDecoration(new SpaceItemDecoration(mContext, 5, 3));
            }
            productRv1.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();

            productRv1.setVisibility(View.VISIBLE);
            productRv2.setVisibility(View.GONE);
        }
    }

    /**
     * This listener stays null until setProductClickListener is called; clicks made before then
     * are dropped by the null checks in the nested adapters.
     */
    private onProductClickListener productClickListener;

    public void setProductClickListener(onProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public interface onProductClickListener{
        /**
         * postion is the item's index in the nested list that was clicked, not its index among the
         * row's products.
         */
        void onProductItemClick(ProductInfoBean bean, int  postion);
    }
}
