/*
 * Signs a user in with an account and password, or as a guest. Both paths go through withAdminInfo
 * first: it runs the next step at once when the app already holds the merchant record, and
 * otherwise fetches it for COMPANYID and continues only if that fetch succeeds. A password login
 * goes through the app's userLogin and routes by audit state. A guest login stores the returned
 * user directly. Each path ends in openScreen, which starts the target screen in a fresh task so
 * this screen is gone from the back stack.
 */
package com.syderen.drugshop.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.syderen.drugshop.callback.LoginCallback;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.register.RegisterState_Activity;
import com.syderen.drugshop.register.Register_Activity;
import com.syderen.ylyt.drugshop.R;

import okhttp3.Call;

/**
 * 登录：账号密码登录、注册入口、游客浏览
 */
public class LoginActivity extends BaseActivity {
    /**
     * This one constant is used for both the merchant-info request and the guest login, so the
     * guest session and the merchant record always refer to the same company.
     */
    private final int COMPANYID = 14;

    private TextView login_welTitle;
    private EditText login_phone, login_password;
    private TextView loginBtn, login_register, login_tourist;

    @Override
    protected int getContentViewResourseId() {
        return R.layout.login_layout;
    }

    @Override
    protected void init() {
        login_welTitle = (TextView) findViewById(R.id.login_welTitle);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        loginBtn = (TextView) findViewById(R.id.loginBtn);
        login_register = (TextView) findViewById(R.id.login_register);
        login_tourist = (TextView) findViewById(R.id.login_tourist);
        login_welTitle.setText("欢迎来到" + getResources().getString(R.string.app_name));
        initListener();
    }

    private void initListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so leading or trailing spaces in
                // a password count as part of it.
                final String phone = login_phone.getText().toString().trim();
                final String password = login_password.getText().toString();
                // An empty field gets an inline error, and nothing is sent to the server.
                if (TextUtils.isEmpty(phone)) {
                    login_phone.setError("请输入账号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    login_password.setError("请输入密码");
                    return;
                }
                // The login request waits until the merchant record is in place; if fetching it
                // fails, the click is dropped and the user has to tap again.
                withAdminInfo(new Runnable() {
                    @Override
                    public void run() {
                        userLogin(phone, password);
                    }
                });
            }
        });
        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register screen replaces this one: the transition animation is turned off
                // and this activity finishes.
                startActivity(new Intent(LoginActivity.this, Register_Activity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        login_tourist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withAdminInfo(new Runnable() {
                    @Override
                    public void run() {
                        touristLogin();
                    }
                });
            }
        });
    }

    private void userLogin(String phone, String password) {
        // The password is passed through CommonUtil.convertMD5 rather than sent as typed.
        app.userLogin(mContext, phone, CommonUtil.convertMD5(password), new LoginCallback() {
            @Override
            public void success(UserBean userBean, String message) {
                // Only audittype 1 opens the shop; any other value, such as 0, goes to the
                // registration-state screen.
                if (userBean.getAudittype() == 1) {
                    openScreen(ShopMainActivity.class);
                } else {
                    openScreen(RegisterState_Activity.class);
                }
            }

            @Override
            public void failed(String message) {
                // failed shows the server's message, while error shows a fixed network message.
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String message) {
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void touristLogin() {
        // Every callback closes the dialog first, so it does not stay on screen after a refusal or
        // a network failure.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.touristLogin(COMPANYID, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    // The guest user from the reply becomes the app's current user before the main
                    // screen opens, so that screen finds it when it starts.
                    app.setUserInfo(JSON.parseObject(resultData.getData(), UserBean.class));
                    openScreen(ShopMainActivity.class);
                } else {
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 首页需要商户信息，启动页未取到时先获取
     */
    private void withAdminInfo(final Runnable next) {
        // With a cached record, the next step runs at once on the calling thread, with no request.
        if (app.getAdminBean() != null) {
            next.run();
            return;
        }
        HttpDataRequest.getCompanyInfo(COMPANYID, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // Only state 1 stores the record and runs the next step; any other state shows a
                // toast and the pending login is dropped.
                if (resultData.getState() == 1) {
                    app.setAdminBean(JSON.parseObject(resultData.getData(), TbAdminBean.class));
                    next.run();
                } else {
                    Toast.makeText(mContext, "服务器数据升级中，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openScreen(Class<?> screen) {
        Intent intent = new Intent(LoginActivity.this, screen);
        // NEW_TASK together with CLEAR_TASK empties the task before the target starts, so Back
        // from the shop does not return to login, and no separate finish call is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Passing 0 and 0 turns off the transition animation.
        overridePendingTransition(0, 0);
    }
}
