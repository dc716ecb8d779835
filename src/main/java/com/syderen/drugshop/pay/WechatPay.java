/*
 * Starts an in-app WeChat Pay payment for an order. The constructor binds an IWXAPI to the app id
 * read from resources, so it must run before wechatsubmitOrder. wechatsubmitOrder sends the order
 * to the server, then builds a PayReq from the returned prepay fields and hands it to the WeChat
 * SDK. When the server rejects the order or the request fails, it posts an EventOfWechatPay with
 * resultCode -3 on the default EventBus, shows a toast and closes the loading dialog.
 */
package com.syderen.drugshop.pay;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.event.EventOfWechatPay;
import com.syderen.ylyt.drugshop.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WechatPay {
    private String WXAPPID = "WECHAT_APP_ID";
    private IWXAPI api;
    private OrderPayManageActivity activity;

    public WechatPay(OrderPayManageActivity context) {
        activity = context;
        // The resource value replaces the field's initial value, so both the SDK instance and the
        // server request use the app id from resources.
        WXAPPID=context.getResources().getString(R.string.wechat_APPID);
        // 创建微信API实例
        api = WXAPIFactory.createWXAPI(context, WXAPPID);
    }

    //判断是否安装微信APP
    public boolean isWXAppInstalled(){
        // Returns false instead of failing when no API instance exists.
        if(api!=null) {
            return api.isWXAppInstalled();
        }
        return false;
    }

    //提交订单，获取微信支付参数
    public void wechatsubmitOrder(float price,String orderNumber,List<OrderItemBean> list){

        // Converts yuan to fen, rounded to the nearest fen: 12.5 gives 1250.
        int priceInFen = Math.round(price * 100);//元转换为分
        String APPProductName="";

        // Every item's origin area, product name and pack spec are appended in that order, with no
        // separator between items; an empty list sends an empty string.
        for(OrderItemBean item:list){
            String productName = item.getProductionarea() + item.getProductname() + item.getPacknorms();
            APPProductName=APPProductName+productName;

        }

        LoadingDialogUtil.getInstance().showLoadingDialog(activity, R.drawable.loading);
        HttpDataRequest.wechatPaySubmit(WXAPPID, orderNumber, String.valueOf(priceInFen), APPProductName, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int code) {
                JsonResultData result= JSON.parseObject(response,JsonResultData.class);
                // Only state 1 counts as success. The data field is itself a JSON string, so it is
                // parsed a second time to read the payment parameters.
                if(result.getState()==1){
                    JSONObject products= JSON.parseObject(result.getData());

                    PayReq req =new PayReq();

                    req.appId =products.getString("appid");
                    req.partnerId =products.getString("mch_id");
                    req.prepayId =products.getString("prepay_id");
                    // The package value is a fixed literal rather than a field of the response;
                    // the signature is taken from the server's secondsign field.
                    req.packageValue ="Sign=WXPay";
                    req.nonceStr=products.getString("nonce_str");
                    req.timeStamp=products.getString("timestamp");
                    req.sign=products.getString("secondsign");
                    api.sendReq(req);
                }else{
                    // On rejection, listeners are told through the event before the toast is shown
                    // and the loading dialog is closed.
                    EventOfWechatPay event=new EventOfWechatPay();
                    event.resultCode =-3;
                    EventBus.getDefault().post(event);

                    Toast.makeText(activity, result.getErrmsg(), Toast.LENGTH_LONG).show();
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            }
            @Override
            public void error(Call call,Exception e, int code){
                EventOfWechatPay event=new EventOfWechatPay();
                event.resultCode =-3;
                EventBus.getDefault().post(event);


                Toast.makeText(activity, "网络连接失败，请检查网络配置", Toast.LENGTH_LONG).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }
}
