/*
 * Lists the items of an order in item_bargainorderitem rows, where the user types a bargain price
 * for each item. Binding shows the name, packing, norms and count, plus a price chosen by the
 * item's exchange state. It then attaches a fresh TextWatcher to the price field and keeps it in
 * the field's tag, so the next binding of the same holder can detach it. Each edit writes the
 * parsed price back into the OrderItemBean and, if an OrderItemListener is set, reports it.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemBargainOrderitemAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {
    /**
     * Optional; when null, edits still update the bean but nothing else is told.
     */
    private OrderItemListener orderItemListener;

    public void setOrderItemListener(OrderItemListener orderItemListener) {
        this.orderItemListener = orderItemListener;
    }

    public ItemBargainOrderitemAdapter(Context context, List<OrderItemBean> beans) {
        super(context, beans);

    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, OrderItemBean data, int position) {
        TextView exchangeLabel=(TextView)holder.getView(R.id.exchangeLabel);
        TextView itemName=(TextView)holder.getView(R.id.bargain_itemName);
        TextView itemPackage=(TextView)holder.getView(R.id.bargain_itemPackage);
        TextView itemNorm=(TextView)holder.getView(R.id.bargain_itemNorm);
        PriceTextView itemPrice=(PriceTextView)holder.getView(R.id.bargain_itemPrice);
        EditText bargainPrice=(EditText) holder.getView(R.id.bargain_price);

        TextView itemNumber=(TextView)holder.getView(R.id.bargain_itemNumber);
        //换购购买处理
        if (data.getExchangestate()==0){
            exchangeLabel.setVisibility(View.GONE);
            bargainPrice.setVisibility(View.VISIBLE);
        }else{
            exchangeLabel.setVisibility(View.VISIBLE);
            bargainPrice.setVisibility(View.GONE);
        }
        itemName.setText(data.getProductname());
        ProductInfoBean productInfoBean=data.getProduct();
        itemPackage.setText(productInfoBean.getPacknorms());
        itemNorm.setText(productInfoBean.getNorms());
        // Only a positive state uses the promote price, so a negative state shows the exchange
        // label next to the original price.
        if (data.getExchangestate()>0){
            itemPrice.setPriceText(data.getPromoteprice());
        }else{
            itemPrice.setPriceText(data.getOriginalprice());
        }

        itemNumber.setText(data.getNumber()+"");
        // Holders are reused: the watcher of the earlier binding goes before the text is set.
        if (bargainPrice.getTag() instanceof TextWatcher){
            bargainPrice.removeTextChangedListener((TextWatcher) bargainPrice.getTag());
        }
        // A bargain price of zero or less shows an empty field.
        if (data.getBargainPrice()>0){
            bargainPrice.setText(data.getBargainPrice()+"");
        }else{
            bargainPrice.setText("");
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0, matching the empty field shown for a zero price.
                // Text that fails to parse, such as ".", throws inside the try, so the bean keeps
                // its previous price and no callback fires.
                String bargainPriceStr=s.toString();
                try {
                    float price = 0;
                    if (!TextUtils.isEmpty(bargainPriceStr)) {
                        price = Float.valueOf(bargainPriceStr);
                    }
                    data.setBargainPrice(price);
                    if (orderItemListener != null) {
                        orderItemListener.orderItemBargainPriceChange(data, price);
                    }
                }catch (Exception e){
                }
            }
        };
        bargainPrice.addTextChangedListener(watcher);
        // Tagging the watcher is what lets the check near the top of convert remove it when this
        // holder is bound to another item.
        bargainPrice.setTag(watcher);
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_bargainorderitem;
    }

    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {

    }


    /**
     * Called after every edit that parses, with the new price already stored in the bean.
     */
    public interface OrderItemListener{
        void orderItemBargainPriceChange(OrderItemBean orderItemBean, float bargainPrice);
    }

}
