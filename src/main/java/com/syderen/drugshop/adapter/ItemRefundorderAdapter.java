/*
 * Fills refund rows in item_refundorder. Each row has a store header and a refund-type label, the
 * refunded product with its pending amount and status text, and a total. When a refund carries
 * extra refunds, their order items appear in a nested vertical list, and their amounts are added
 * into the total. Store-name clicks and product or look-detail clicks go to an optional
 * ItemRefundorderClickListener. The adapter's own row click does nothing.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.RefundBean;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

public class ItemRefundorderAdapter extends BaseRecyclerViewAdapter<RefundBean> {
    private ItemRefundorderClickListener  refundorderClickListener;

    public ItemRefundorderAdapter(Context context, List<RefundBean> data) {
        super(context, data);
    }

    public void setRefundorderClickListener(ItemRefundorderClickListener refundorderClickListener) {
        this.refundorderClickListener = refundorderClickListener;
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_refundorder;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, RefundBean refundBean, int positon) {
        // The order item, its product and the product's admin record are read without checks, so
        // each must be non-null for every RefundBean bound here.
        OrderItemBean orderitem=refundBean.getOrderitem();
         ProductInfoBean productInfoBean =orderitem.getProduct();
        LinearLayout storeNameLy=(LinearLayout)holder.getView(R.id.item_refundOrder_storeLy);
        TextView storeNameTv =(TextView) holder.getView(R.id.item_refundOrder_storeName);
        TextView stateType=(TextView)holder.getView(R.id.item_refundOrder_type);
        LinearLayout productLy =(LinearLayout) holder.getView(R.id.item_refundOrder_productLy);
        ImageView productImg=(ImageView)holder.getView(R.id.item_refundOrder_ProImg);
        TextView productNameTv=(TextView)holder.getView(R.id.item_refundOrder_ProName);
        PriceTextView productPriceTv =(PriceTextView)holder.getView(R.id.item_refundOrder_price);
        TextView productstateTv=(TextView)holder.getView(R.id.item_refundOrder_state);
        TextView lookDetailTv=(TextView) holder.getView(R.id.item_refundOrder_Look);
        RecyclerView orderitemRecycler=(RecyclerView)holder.getView(R.id.exchangeRefundRv);
        PriceTextView totalRefundPrice =(PriceTextView) holder.getView(R.id.totalRefundPriceTv);

        // The nested list is hidden first, so a recycled row shows it only when this refund has
        // extra refunds.
        orderitemRecycler.setVisibility(View.GONE);
        storeNameTv.setText(productInfoBean.getTbAdmin().getFullname());
        // Type 0 gets the return-goods label; any other type value gets the refund-only label.
        if(refundBean.getType()==0){
            stateType.setText("退货");
        }else {
            stateType.setText("仅退款");
        }
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),productImg);
        // The amount is shown after a fixed prefix text.
        productPriceTv.setPriceTextWithDes("待退款：",refundBean.getRefundamount());
        productNameTv.setText(productInfoBean.getSyntheticalName(mContext));
        // The running total starts from this refund's own amount.
        float totalrefundprice=refundBean.getRefundamount();
        // The status must be non-null. A status outside these six strings leaves the status text
        // as it was on the recycled view.
        if(refundBean.getStatus().equals("waitHandle")){
            productstateTv.setText("等待商家处理");
        }else if(refundBean.getStatus().equals("waitReturnGoods")){
            productstateTv.setText("待退货");
        }else if(refundBean.getStatus().equals("waitRefund")){
            productstateTv.setText("待退款");
        }else if(refundBean.getStatus().equals("refuse")){
            productstateTv.setText("退款被拒绝");
        }else if(refundBean.getStatus().equals("finish")){
            productstateTv.setText("退款已完成");
        }else if(refundBean.getStatus().equals("cancel")){
            productstateTv.setText("已取消退款");
        }


        // Each extra refund adds its order item to the nested list and its amount to the total.
        // For example, a main refund of 50 with extras of 20 and 10 gives a total of 80.
        List<RefundBean> refundBeanList=refundBean.getExRefundList();
       if(refundBeanList!=null&&refundBeanList.size()>0){
           List<OrderItemBean> exchangeOrderItems=new ArrayList<>();
           for(RefundBean refund:refundBeanList){
               exchangeOrderItems.add(refund.getOrderitem());
               totalrefundprice+=refund.getRefundamount();
           }
           // A new layout manager and adapter are created on every bind, so the nested list always
           // shows this row's items.
           LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
           linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
           orderitemRecycler.setLayoutManager(linearLayoutManager);

           ItemOrderitemExchangeAdapter exchangeAdapter=new ItemOrderitemExchangeAdapter(mContext,exchangeOrderItems);
           // The nested list's display mode comes from the orderListShowType integer resource.
           exchangeAdapter.setShowType(mContext.getResources().getInteger(R.integer.orderListShowType));
           orderitemRecycler.setAdapter(exchangeAdapter);
           orderitemRecycler.setVisibility(View.VISIBLE);
       }

       // Without extra refunds, the total equals the row's own refund amount.
       totalRefundPrice.setPriceText(totalrefundprice);

        // The listeners are set again on each bind, so a recycled row always reports the item it
        // currently shows.
        storeNameLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refundorderClickListener!=null){
                    refundorderClickListener.OnStoreNameClick(productInfoBean);
                }
            }
        });

        // Both the product area and the look-detail text report the same order item.
        productLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refundorderClickListener!=null){
                    refundorderClickListener.OnProductDetailClick(orderitem);
                }
            }
        });
        lookDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refundorderClickListener!=null){
                    refundorderClickListener.OnProductDetailClick(orderitem);
                }
            }
        });

    }

    /**
     * Intentionally empty; refund rows react only to the store, product and detail clicks set in
     * convert.
     */
    @Override
    public void itemViewClickListener(RefundBean refundBean, int positon) {

    }

    public interface  ItemRefundorderClickListener{
        void OnStoreNameClick(ProductInfoBean productInfoBean);
        void OnProductDetailClick(OrderItemBean orderitem);
    }
}
