/*
 * Lists customers with their name, phone, and a line of region plus company type, and hands the
 * tapped customer's UserBean to ICustomerClickListener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.drugshop.data.UserBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 业务员的客户列表，点击客户去为他代客下单
 */
public class ItemCustomerAdapter extends BaseRecyclerViewAdapter<UserBean> {

    private ICustomerClickListener customerClickListener;

    public ItemCustomerAdapter(Context context, List<UserBean> customers) {
        super(context, customers);
    }

    public void setCustomerClickListener(ICustomerClickListener customerClickListener) {
        this.customerClickListener = customerClickListener;
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_customer;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, UserBean customer, int position) {
        TextView nameTv = holder.getView(R.id.item_customer_name);
        TextView phoneTv = holder.getView(R.id.item_customer_phone);
        TextView regionTv = holder.getView(R.id.item_customer_region);
        nameTv.setText(customer.getFullname());
        phoneTv.setText(customer.getPhone());
        // Spaces are removed and the region is bracketed, so "Hubei Wuhan" becomes "[HubeiWuhan]
        // "; an empty region adds nothing, and a null company type adds nothing either.
        String region = TextUtils.isEmpty(customer.getRegion()) ? "" : "[" + customer.getRegion().replaceAll(" ", "") + "] ";
        regionTv.setText(region + (customer.getOurcompanytype() == null ? "" : customer.getOurcompanytype()));
    }

    @Override
    public void itemViewClickListener(UserBean customer, int position) {
        // With no listener set, taps are ignored.
        if (customerClickListener != null) {
            customerClickListener.replaceBuyItemClick(customer);
        }
    }

    public interface ICustomerClickListener {
        void replaceBuyItemClick(UserBean userBean);
    }
}
