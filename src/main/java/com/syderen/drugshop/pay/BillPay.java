/*
 * Pays an order by bill through HttpDataRequest.billPay and reports the outcome to an
 * IPayChangeListener. requestPay shows the shared loading dialog before the request, and both the
 * error and success callbacks close it. Only the order number and the amount go to the server.
 */
package com.syderen.drugshop.pay;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

import okhttp3.Call;

public class BillPay {
    private Activity activity;
    private IPayChangeListener payChangeListener;

    public BillPay(Activity activity, IPayChangeListener payChangeListener){
        this.activity = activity;
        this.payChangeListener = payChangeListener;
    }

    public void requestPay(float payMoney, final String orderNumber,  final List<OrderItemBean> orderItemBeans){
        LoadingDialogUtil.getInstance().showLoadingDialog(activity,R.drawable.loading);
        // The amount is sent as String.valueOf(float); for example, 25f becomes "25.0".
        HttpDataRequest.billPay(orderNumber,String.valueOf(payMoney),new HttpRequestManage.httpCallback() {
            @Override
            public void error(Call call, Exception e, int i) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // A network error reports payFailed with an empty reason and also shows a
                // connection-failure toast.
                if(payChangeListener != null) payChangeListener.payFailed("");
                Toast.makeText(activity,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String data, int i) {
                JsonResultData jsonResultData = JSON.parseObject(data,JsonResultData.class);
                // Only state 1 counts as paid. Any other state reports payFailed and shows the
                // server's reason.
                if(jsonResultData.getState() == 1){
                    if(payChangeListener != null) payChangeListener.paySuccess("");
                }else{
                    if(payChangeListener != null) payChangeListener.payFailed("");
                    Toast.makeText(activity,jsonResultData.getErrmsg(),Toast.LENGTH_SHORT).show();
                }
                // Closed only after the listener has been told, on both the paid and the failed
                // branch.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

}
