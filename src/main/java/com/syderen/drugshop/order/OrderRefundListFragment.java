/*
 * Fragment inside OrderManageActivity that lists the signed-in user's refund and after-sale
 * records. initView sets up the toolbar and a RecyclerView whose adapter holds the same refundList
 * instance, so the list is changed in place and then notified rather than replaced. Every onResume
 * calls updateRefundList, which fetches the records from the server. A tap on an item's product
 * detail opens OrderRefundManageActivity in progress mode for that order item.
 */
package com.syderen.drugshop.order;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemRefundorderAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.RefundBean;
import com.syderen.drugshop.refund.OrderRefundManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 退款/售后列表，每次显示时重新获取；点击进入该商品的退款进度
 */
public class OrderRefundListFragment extends BaseFragment {

    private EnjoyshopToolBar refundList_toolBar;
    private RecyclerView refundList_Rv;
    private TextView refundList_emptyTv;
    /**
     * The adapter made in initView holds this same list, so assigning a new list here would leave
     * the adapter showing the old rows.
     */
    private List<RefundBean> refundList = new ArrayList<>();
    private OrderManageActivity orderManageActivity;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.orderrefundlist_layout;
    }

    @Override
    public void initView(View view) {
        // The cast assumes the host is OrderManageActivity. The reference serves as the Activity
        // that starts the refund screen.
        orderManageActivity = (OrderManageActivity) getActivity();
        refundList_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.refundList_toolBar);
        refundList_toolBar.setTitle("退款/售后");
        refundList_Rv = (RecyclerView) view.findViewById(R.id.refundList_Rv);
        refundList_emptyTv = (TextView) view.findViewById(R.id.refundList_emptyTv);
        // Kept hidden until a successful load shows whether there are any records.
        refundList_emptyTv.setVisibility(View.GONE);
        refundList_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refundList_Rv.setLayoutManager(new LinearLayoutManager(mContext));
        ItemRefundorderAdapter adapter = new ItemRefundorderAdapter(mContext, refundList);
        adapter.setRefundorderClickListener(new ItemRefundorderAdapter.ItemRefundorderClickListener() {
            @Override
            public void OnStoreNameClick(ProductInfoBean productInfoBean) {

            }

            @Override
            public void OnProductDetailClick(OrderItemBean orderitem) {
                // Opens the refund screen in REFUND_PROGRESS mode with only the tapped order item;
                // no order info is passed.
                OrderRefundManageActivity.actionStart(orderManageActivity, OrderRefundManageActivity.REFUND_PROGRESS, null, orderitem);
            }
        });
        refundList_Rv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that a refund cancelled or changed in
        // OrderRefundManageActivity is already updated when the user comes back.
        updateRefundList();
    }

    private void updateRefundList() {
        // With no signed-in user no request is sent, and the list keeps whatever it last showed.
        if (app.getUserInfo() == null) {
            return;
        }
        HttpDataRequest.getRefundOrderList(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    // The list is cleared only on state 1, so a server error or a network failure
                    // leaves the previous rows on screen.
                    refundList.clear();
                    List<RefundBean> list = JSON.parseArray(jrd.getData(), RefundBean.class);
                    // A null parse result is skipped, which leaves the list empty after the clear
                    // above.
                    if (list != null) {
                        refundList.addAll(list);
                    }
                    refundList_Rv.getAdapter().notifyDataSetChanged();
                    // The empty text appears only when a successful response held no records.
                    refundList_emptyTv.setVisibility(refundList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
