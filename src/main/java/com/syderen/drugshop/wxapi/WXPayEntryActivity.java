/*
 * Receives the result intent that the WeChat SDK sends to this app. `handleIntent` dispatches it
 * to `onReq` or `onResp`, and an intent it cannot handle finishes the activity at once. `onResp`
 * posts an `EventOfWechatPay` only for pay responses, and every path ends in `finish()`, so the
 * activity never stays on screen.
 */
package com.syderen.drugshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syderen.drugshop.event.EventOfWechatPay;
import com.syderen.ylyt.drugshop.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：把 errCode（0 成功，-1 失败，-2 取消）以 EventOfWechatPay 发给支付界面后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the app id from the `wechat_APPID` string resource; `onNewIntent` reuses
        // this instance.
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_APPID));
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps `getIntent()` returning the newest intent when the running activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled, only closed.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored apart from finishing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventOfWechatPay event = new EventOfWechatPay();
            event.resultCode = resp.errCode;
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
