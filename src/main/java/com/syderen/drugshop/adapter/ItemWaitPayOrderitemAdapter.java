/*
 * Feeds a banner of unpaid orders. onCreateHolder inflates item_waitpayorder, and WaitPayHolder
 * caches its five views. onBindView fills the store name, a one-line summary of the items and the
 * total, then wires the pay and cancel buttons to waitPayOrderListener with the bound order.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.ylyt.drugshop.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * “我的”页面待付款订单轮播：店铺、首个商品、合计，付款与取消
 */
public class ItemWaitPayOrderitemAdapter extends BannerAdapter<UserOrderInfoBean, ItemWaitPayOrderitemAdapter.WaitPayHolder> {
    private Context mContext;
    private waitPayOrderListener orderListener;

    public ItemWaitPayOrderitemAdapter(Context context, List<UserOrderInfoBean> datas) {
        super(datas);
        this.mContext = context;
    }

    public void setOrderListener(waitPayOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public WaitPayHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_waitpayorder, parent, false);
        return new WaitPayHolder(view);
    }

    @Override
    public void onBindView(WaitPayHolder holder, final UserOrderInfoBean data, int position, int size) {
        // A missing admin record shows an empty store name.
        holder.waitPay_storeName.setText(data.getTbAdmin() != null ? data.getTbAdmin().getFullname() : "");
        List<OrderItemBean> items = data.getOrderItems();
        if (items != null && items.size() > 0) {
            // Summarises from the first item: name A, number 2 and 3 items in total give "A x2
            // 等3件商品"; a single item omits the suffix.
            String des = items.get(0).getProductname() + " x" + items.get(0).getNumber();
            if (items.size() > 1) {
                des += " 等" + items.size() + "件商品";
            }
            holder.waitPay_productDes.setText(des);
        } else {
            // Clears text a reused holder may still show from an earlier order.
            holder.waitPay_productDes.setText("");
        }
        holder.waitPay_total.setPriceText(data.getTotal());
        // Click listeners are replaced on each bind and capture this order, so a recycled page
        // acts on the order it shows; orderListener is read at click time.
        holder.waitPay_payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListener != null) orderListener.toPay(data);
            }
        });
        holder.waitPay_cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListener != null) orderListener.orderCannel(data);
            }
        });
    }

    /**
     * Looks views up once per inflated page, so binding skips findViewById.
     */
    static class WaitPayHolder extends RecyclerView.ViewHolder {
        TextView waitPay_storeName, waitPay_productDes, waitPay_payBtn, waitPay_cancelBtn;
        PriceTextView waitPay_total;

        WaitPayHolder(View view) {
            super(view);
            waitPay_storeName = view.findViewById(R.id.waitPay_storeName);
            waitPay_productDes = view.findViewById(R.id.waitPay_productDes);
            waitPay_total = view.findViewById(R.id.waitPay_total);
            waitPay_payBtn = view.findViewById(R.id.waitPay_payBtn);
            waitPay_cancelBtn = view.findViewById(R.id.waitPay_cancelBtn);
        }
    }

    public interface waitPayOrderListener {
        void toPay(UserOrderInfoBean order);

        void orderCannel(UserOrderInfoBean order);
    }
}
