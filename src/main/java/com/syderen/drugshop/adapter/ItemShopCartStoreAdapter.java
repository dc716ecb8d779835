/*
 * Builds one shopping-cart row per store, showing the store name, a store checkbox and a nested
 * vertical list of that store's order items drawn by ItemShopcartProductAdapter. Each product
 * event from the nested list reaches the one ItemShopcartStoreClickListener with this row's store
 * position added in front of the child position, so the listener gets (store, child) coordinates.
 * The anonymous handlers read the listener field when an event fires, not at bind time, so setting
 * or replacing the listener after binding still takes effect. While no listener is set, every
 * event is dropped.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemShopCartStoreAdapter extends BaseRecyclerViewAdapter<TbAdminBean> {
    /**
     * Single receiver for store events and forwarded product events; null means every click is
     * ignored.
     */
    private ItemShopcartStoreClickListener itemShopcartStoreClickListener;



    public ItemShopCartStoreAdapter(Context context, List<TbAdminBean> objects) {
        super(context, objects);
    }

    public void setItemShopcartStoreClickListener(ItemShopcartStoreClickListener itemShopcartStoreClickListener) {
        this.itemShopcartStoreClickListener = itemShopcartStoreClickListener;
    }

    /**
     * Each bind creates a new layout manager and a new child adapter over data.getOrderItemList().
     * The nested rows therefore always match the store bean as of this bind. The store position is
     * captured at bind time, so forwarded indexes match the outer list as it was when the row was
     * last bound.
     */
    @Override
    public void convert(BaseRecyclerViewHolder hodler, final TbAdminBean data, final int position) {
        LinearLayout st = hodler.getView(R.id.shopcart_storeLy);
        CheckBox chose = hodler.getView(R.id.cartStore_Itemchose);
        TextView storeName = hodler.getView(R.id.shopcart_storeName);

        RecyclerView mRecyclerView = hodler.getView(R.id.store_productsRV);
        // A click on the store header passes the whole store bean, not its position.
        st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnClickStoreListener(data);
                }
            }
        });
        storeName.setText(data.getFullname());
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        ItemShopcartProductAdapter adapter = new ItemShopcartProductAdapter(mContext,data.getOrderItemList());
        // Bridges child callbacks, which carry indexes within this store's item list, to the store
        // listener by adding this row's position. For example, tapping add on the third product of
        // the second store calls OnAddProductNum(1, 2).
        adapter.setItemShopcartProductClickListener(new ItemShopcartProductAdapter.ItemShopcartProductClickListener() {
            @Override
            public void OnClickItemViewListener(int childpos) {
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnClickItemViewListener(position,childpos);
                }
            }

            @Override
            public void OnCheckListener(boolean isChecked,int childpos) {
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnItemCheckListener(isChecked,position,childpos);
                }
            }

            @Override
            public void OnAddProductNum(int childpos) {
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnAddProductNum(position,childpos);
                }
            }

            @Override
            public void OnDecreaseProductNum(int childpos) {
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnDecreaseProductNum(position,childpos);
                }
            }

            @Override
            public void OnModifyProductNum(int number,int childpos) {
                if (itemShopcartStoreClickListener != null) {
                    itemShopcartStoreClickListener.OnModifyProductNum(number,position,childpos);
                }
            }

            @Override
            public void onClickToExchange(OrderItemBean orderItemBean, int childpos) {
                if (itemShopcartStoreClickListener != null) {
                    itemShopcartStoreClickListener.onClickToExchange(orderItemBean,position,childpos);
                }
            }

            // The child reports only the exchange item bean, so it is forwarded without positions.
            @Override
            public void OnClickExchangeProduct(OrderItemBean orderItemBean) {
                if (itemShopcartStoreClickListener != null) {
                    itemShopcartStoreClickListener.OnClickExchangeProduct(orderItemBean);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // The checkbox uses a click listener rather than a checked-change listener, so this
        // setChecked during binding fires no callback. Only a user tap reports, and it sends the
        // state read after the toggle.
        chose.setChecked(data.isChosed());
        chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox)v).isChecked();
                if (itemShopcartStoreClickListener!=null){
                    itemShopcartStoreClickListener.OnCheckListener(checked,position);
                }
            }
        });
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_shopcart_store;
    }

    /**
     * Whole-row clicks do nothing for store rows; interaction goes through the header, the
     * checkbox and the nested list.
     */
    @Override
    public void itemViewClickListener(TbAdminBean data, int position) {

    }

    /**
     * Callbacks raised by a store row. storepos and storpos are the outer row index, and childpos
     * is the index within that store's item list.
     */
    public interface ItemShopcartStoreClickListener{
        void OnClickItemViewListener(int storepos,int childpos);
        void OnCheckListener(boolean isChecked,int position); //商店选项框选中监听
        void OnAddProductNum(int storpos,int childpos);
        void OnDecreaseProductNum(int storpos,int childpos);
        void OnModifyProductNum(int num,int storpos,int childpos);
        void OnItemCheckListener(boolean checked,int storpos,int childpos);
        void onClickToExchange(OrderItemBean orderItemBean,int storpos,int childpos);
        void OnClickExchangeProduct(OrderItemBean orderItemBean);
        void OnClickStoreListener(TbAdminBean adminBean);
    }
}
