/*
 * Binds each full-reduction rule to a row with its description and a GridView of its products. The
 * grid's ItemManjianActionBaseAdapter forwards add-to-cart and product taps through this adapter's
 * single listener. Because the grid is nested in a scrolling page, convert measures every cell
 * itself and sets the grid height to the sum of its rows.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.drugshop.data.ActivityFullreduction;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * One row per full-reduction rule: the rule text above a 3-column grid of its products.
 */
public class ItemActionGridViewAdapter extends BaseRecyclerViewAdapter<ActivityFullreduction> {
    private static final int COLUMNS = 3;
    /**
     * Optional; taps are dropped while it is null.
     */
    private onManjianProductClickListener manjianProductClickListener;

    public ItemActionGridViewAdapter(Context context, List<ActivityFullreduction> data) {
        super(context, data);
    }

    public void setManjianProductClickListener(onManjianProductClickListener manjianProductClickListener) {
        this.manjianProductClickListener = manjianProductClickListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ActivityFullreduction data, int position) {
        TextView ruleTv = holder.getView(R.id.actionGrid_rule);
        GridView gridView = holder.getView(R.id.actionGrid_products);
        ruleTv.setText(data.getFullDesContent());
        // A new inner adapter is built on every bind, so a recycled row shows the current rule's
        // products.
        ItemManjianActionBaseAdapter adapter = new ItemManjianActionBaseAdapter(mContext, data.getProductList());
        adapter.setManjianAdapterClickListener(new ItemManjianActionBaseAdapter.OnManjianAdapterClickListener() {
            @Override
            public void addCart(ProductInfoBean productInfo, int position) {
                if (manjianProductClickListener != null) {
                    manjianProductClickListener.onAddCartListener(productInfo, position);
                }
            }

            @Override
            public void onProductClick(ProductInfoBean productInfo, int position) {
                if (manjianProductClickListener != null) {
                    manjianProductClickListener.onProductItemClick(productInfo, position);
                }
            }
        });
        gridView.setAdapter(adapter);
        // The grid sits in a scrolling page, so it gets the full height of its rows: each row is
        // as tall as its tallest cell.
        int cellWidth = mContext.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int count = adapter.getCount();
        int height = 0;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            // These cells are inflated only for measuring; the grid obtains its own through
            // getView when it lays out.
            View cell = adapter.getView(i, null, gridView);
            cell.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, cell.getMeasuredHeight());
            // A row closes at every third cell or at the last cell: with 7 cells, rows close at i
            // = 2, 5 and 6.
            if (i % COLUMNS == COLUMNS - 1 || i == count - 1) {
                // Vertical spacing is added before every row but the first. With rows of 100, 120
                // and 90 and spacing 10, the height is 100 + 130 + 100 = 330.
                height += rowHeight + (i >= COLUMNS ? gridView.getVerticalSpacing() : 0);
                rowHeight = 0;
            }
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // An empty product list gives height 0.
        params.height = height;
        gridView.setLayoutParams(params);
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_actiongridview;
    }

    @Override
    public void itemViewClickListener(ActivityFullreduction data, int position) {

    }

    public interface onManjianProductClickListener {
        void onProductItemClick(ProductInfoBean productInfoBean, int position);

        void onAddCartListener(ProductInfoBean productInfoBean, int position);
    }
}
