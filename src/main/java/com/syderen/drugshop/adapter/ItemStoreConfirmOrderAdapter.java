/*
 * Binds one confirm-order row per store. Each row shows the store name, a nested list of that
 * store's items drawn by ItemConfirmProductAdapter, the delivery notice, the item count, the store
 * total and an editable buyer remark. Remarks are kept in orderUserMessage, keyed by row position,
 * so typed text survives row reuse, and callers read it back through getOrderUserMessage. Taps on
 * the store header go to storeOrderClickListener with the store bean.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.LogisticsBean;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.ylyt.drugshop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemStoreConfirmOrderAdapter extends BaseRecyclerViewAdapter<TbAdminBean> {
    /**
     * Maps row position to remark text. Only the text watcher fills it, so a store whose field was
     * never edited has no entry. A field typed into and then cleared holds "".
     */
    private Map<Integer,String> orderUserMessage = new HashMap<>();
    private storeOrderClickListener storeClickListener;


    public ItemStoreConfirmOrderAdapter(Context context, List<TbAdminBean> objects) {
        super(context, objects);
    }

    public storeOrderClickListener getStoreClickListener() {
        return storeClickListener;
    }

    public void setStoreClickListener(storeOrderClickListener storeClickListener) {
        this.storeClickListener = storeClickListener;
    }

    /**
     * Returns the map itself, so later typing shows up in what the caller holds.
     */
    public Map<Integer, String> getOrderUserMessage() {
        return orderUserMessage;
    }

    @Override
    public void itemViewClickListener(TbAdminBean data, int position) {

    }

    @Override
    public void convert(BaseRecyclerViewHolder hodler, final TbAdminBean storeBean, final int position) {
        LinearLayout st = hodler.getView(R.id.confirmOrder_storeLy);
        TextView storeName = hodler.getView(R.id.confirmOrder_storeName);

        RecyclerView mRecyclerView = hodler.getView(R.id.confirmOrder_productsRV);
        LinearLayout logInfoLayout = hodler.getView(R.id.storeLogisticsLy);
        EditText beizhu = hodler.getView(R.id.beizhuContent);
        TextView yunfei = hodler.getView(R.id.yunfei);
        TextView productNum = hodler.getView(R.id.productSum);
        PriceTextView orderPrice = hodler.getView(R.id.store_orderPrice);


        storeName.setText(storeBean.getFullname());

        List<OrderItemBean> orderItems = storeBean.getOrderItemList();
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        ItemConfirmProductAdapter adapter = new ItemConfirmProductAdapter(mContext,orderItems);
        // The show type comes from an integer resource, and every store's nested list uses the
        // same one.
        int showType = mContext.getResources().getInteger(R.integer.orderListShowType);
        adapter.setShowType(showType);
        mRecyclerView.setAdapter(adapter);
        float totalamout = storeBean.getTotalAmount();
        /**显示配送费信息*/
        LogisticsBean logisticsBean = storeBean.getLogisticsData();
        // The amount compared with the store total starts as defaultamount and becomes
        // intervalamount when isActionDate is true. A total below it shows the logistics remarks;
        // otherwise a fixed remote-area notice shows. For example, a total of 80 against 99 shows
        // the remarks.
        float amount = 0;
        if(logisticsBean!= null){
            amount = logisticsBean.getDefaultamount();
            logInfoLayout.setVisibility(View.VISIBLE);
            boolean isDateInterval = logisticsBean.isActionDate();
            if(isDateInterval){
                amount = logisticsBean.getIntervalamount();
            }
            if (totalamout < amount){
                yunfei.setText(logisticsBean.getRemarks());
            }else{
                yunfei.setText("西藏，新疆，内蒙古等偏远地区不包邮");
            }
        }else{
            logInfoLayout.setVisibility(View.GONE);
        }


        // Holders are reused: the earlier binding's watcher goes, and the field shows the remark
        // stored for this store, or nothing.
        if (beizhu.getTag() instanceof TextWatcher){
            beizhu.removeTextChangedListener((TextWatcher) beizhu.getTag());
        }
        // A missing entry gives null, which TextView shows as empty text. The old watcher is
        // removed first, so this setText writes nothing back into the map.
        beizhu.setText(orderUserMessage.get(position));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites the entry for the position captured at this bind.
                orderUserMessage.put(position,s.toString());
            }
        };
        beizhu.addTextChangedListener(watcher);
        // The watcher is stored in the tag so the next bind of this view can remove it. Without
        // that, an old watcher would keep writing text under another store's position.
        beizhu.setTag(watcher);

        // The count sums quantities, not rows. Items with numbers 2 and 3 show "共5件".
        int proNum = 0;
        for (OrderItemBean orderItem:orderItems){
            proNum += orderItem.getNumber();
        }
        productNum.setText("共"+proNum+"件");
        // The price shown is the store bean's total amount, not a sum over the items.
        orderPrice.setPriceText(totalamout);
        st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeClickListener != null){
                    storeClickListener.onStoreNameClick(storeBean);
                }
            }
        });
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_confirmorder_store;
    }
    public interface storeOrderClickListener{
        void onStoreNameClick(TbAdminBean data);
    }
}
