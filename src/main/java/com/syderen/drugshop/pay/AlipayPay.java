/*
 * Runs an Alipay payment for an order. alipayPay builds product strings from the order items and
 * asks the server, through HttpDataRequest.getAlipaySignInfo, for an order string. It then calls
 * the SDK's PayTask.payV2 on a new thread. The result map comes back as a message to mHandler,
 * which turns the result status into a paySuccess, payCancel or payFailed call on the
 * IPayChangeListener. mHandler is created during construction with no explicit looper, so it runs
 * its messages on the looper of the thread that built this object, not on the pay thread.
 */
package com.syderen.drugshop.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.app.baseframe.http.HttpRequestManage;
import com.syderen.drugshop.alipay.AuthResult;
import com.syderen.drugshop.alipay.PayResult;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AlipayPay{
    /**
     * Message what-codes that mHandler switches on: SDK_PAY_FLAG expects a payV2 result map in
     * obj, and SDK_AUTH_FLAG expects an auth result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private String appid = "YOUR_ALIPAY_APP_ID";

    private OrderPayManageActivity activity;
    private IPayChangeListener payChangeListener;

    public AlipayPay(OrderPayManageActivity activity,IPayChangeListener payChangeListener){
        this.activity = activity;
        this.payChangeListener = payChangeListener;
        // Replaces the field's initial value with the R.string.alipay_APPID resource; this value
        // is what getAlipaySignInfo receives.
        appid = activity.getResources().getString(R.string.alipay_APPID);
    }

    /**
     * The pay thread hands its result to this handler rather than calling the listener directly,
     * so listener callbacks run on the handler's looper thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status string decides the outcome. "9000" calls paySuccess with an
                    // empty string and "6001" calls payCancel. Every other value, null included,
                    // calls payFailed with the raw status; for example, "4000" reaches
                    // payFailed("4000").
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if(payChangeListener != null) payChangeListener.paySuccess("");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if(payChangeListener != null) payChangeListener.payCancel();
                        } else {
                            if(payChangeListener != null) payChangeListener.payFailed(resultStatus);
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Authorization is reported as successful only when both resultStatus is
                    // "9000" and resultCode is "200". Either toast appends authResult's string
                    // form to the message.
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity,
                                "授权成功" + authResult,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity,
                                "授权失败" + authResult,
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public void alipayPay(float payMoney, final String orderNumber,  final List<OrderItemBean> orderItemBeans){
        String productId = "";
        String productName = "";
        // Each item adds production area, product name and pack norms to productId, and the same
        // plus "x" and its number to productName, with no separator between items. For example,
        // items A/B/C with number 2 and D/E/F with number 1 give productName "ABCx2DEFx1". An
        // empty list sends two empty strings.
        for(OrderItemBean orderItemBean : orderItemBeans){
            productId += (orderItemBean.getProductionarea() + orderItemBean.getProductname()+orderItemBean.getPacknorms());
            productName += (orderItemBean.getProductionarea() +orderItemBean.getProductname()+orderItemBean.getPacknorms()+"x" + orderItemBean.getNumber());
        }
        // payMoney is sent as String.valueOf(float), so 12.5f goes out as "12.5" and 10f as
        // "10.0".
        HttpDataRequest.getAlipaySignInfo(appid, orderNumber, String.valueOf(payMoney), productId, productName, new HttpRequestManage.httpCallback() {
            @Override
            public void error(Call call, Exception e, int i) {
                // A network error reports payFailed with an empty reason and shows no toast.
                if(payChangeListener != null) payChangeListener.payFailed("");
            }

            @Override
            public void success(String data, int i) {
                JsonResultData jsonResultData = JSON.parseObject(data,JsonResultData.class);
                // Only state 1 starts the SDK; the data field is passed unchanged to payV2 as the
                // order string. Other states make no listener call.
                if(jsonResultData.getState() == 1){
                    String orderInfo = jsonResultData.getData();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // payV2 blocks until the payment flow ends, which is why it runs on
                            // payThread and returns its map through mHandler.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
    }
}
