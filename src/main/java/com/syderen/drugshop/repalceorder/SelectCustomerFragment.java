/*
 * Lists the customers of the signed-in user's company so one can be picked for assisted ordering.
 * initView builds the list around customerList and hands a tapped customer to the host activity's
 * product step. initData fetches the customers and refills that same list in place. If no user is
 * signed in, nothing is fetched and the list stays empty.
 */
package com.syderen.drugshop.repalceorder;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemCustomerAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *代客下单第一步，我们先选择需要代下单的客户
 */
public class SelectCustomerFragment extends BaseFragment {

    EnjoyshopToolBar customer_toolBar;
    RecyclerView customerRecycleView;
    /**
     * The adapter is built on this list object itself, so initData changes its contents and never
     * replaces the list.
     */
    List<UserBean> customerList = new ArrayList<>();
    RepalceOrderActivity repalceOrderActivity;
    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.selectcustomer_layout;
    }

    @Override
    public void initView(View convertView) {
        // Assumes the host is RepalceOrderActivity; in any other activity this cast throws.
        repalceOrderActivity = (RepalceOrderActivity)getActivity();
        customer_toolBar = (EnjoyshopToolBar)convertView.findViewById(R.id.customer_toolBar);
        customerRecycleView = (RecyclerView)convertView.findViewById(R.id.customerRecycleView);
        customer_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customerRecycleView.setLayoutManager(layoutManager);
        ItemCustomerAdapter itemCustomerAdapter = new ItemCustomerAdapter(mContext,customerList);
        // A tapped customer is sent to the activity, which opens the product step with that
        // customer in its bundle.
        itemCustomerAdapter.setCustomerClickListener(new ItemCustomerAdapter.ICustomerClickListener() {
            @Override
            public void replaceBuyItemClick(UserBean userBean) {
              repalceOrderActivity.showSelectProductFragment(userBean);
            }
        });
        customerRecycleView.setAdapter(itemCustomerAdapter);

    }

    @Override
    public void initData() {
        super.initData();
        UserBean userBean = app.getUserInfo();
        // The loading dialog is only shown when there is a user to look up, so no dialog is left
        // open when nobody is signed in.
        if(userBean!=null) {

            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
            HttpDataRequest.getCustomerDataList(userBean.getCompanyid(), userBean.getFullname(), new HttpRequestManage.httpCallback() {
                @Override
                public void success(String result, int requestCode) {
                    JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                    // Any state other than 1 leaves the list as it was and shows no message,
                    // though the dialog is still closed below.
                    if (resultData.getState() == 1) {
                        List<UserBean> list = JSON.parseArray(resultData.getData(), UserBean.class);
                        // Clearing before adding means a repeat load replaces the entries instead
                        // of appending duplicates.
                        customerList.clear();
                        customerList.addAll(list);
                        customerRecycleView.getAdapter().notifyDataSetChanged();
                    }
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }

                @Override
                public void error(Call call, Exception e, int requestCode) {
                    // Network errors show a server-updating message and leave the current list
                    // untouched.
                    Toast.makeText(mContext,"服务器更新中，请稍后再试",Toast.LENGTH_SHORT).show();
                    LoadingDialogUtil.getInstance().closeLoadingDialog();

                }
            });
        }
    }
}
