/*
 * Registers a new merchant account and then signs it in. The register button reads the phone
 * number, the captcha, the password twice and the company name, and checks them in a fixed order.
 * Only if every check passes does it send the registration request. A successful reply is followed
 * at once by a login with the credentials the server returned, and that login opens certification
 * at its message step and closes this screen. The toolbar back button, the login link and the
 * hardware back key all return to LoginActivity instead of the previous screen.
 */
package com.syderen.drugshop.register;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CodeUtils;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EditTextInputView;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.SharedPreferencesData;
import com.blankj.utilcode.util.RegexUtils;
import com.syderen.drugshop.callback.LoginCallback;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Register_Activity extends BaseActivity {

    private EnjoyshopToolBar toolBar;
    private TextView register_welTitle;
    private TextView registerBtn;//注册
    private TextView register_login;//用户登陆
    //手机号、验证码、密码输入控件
    private EditTextInputView register_phonetext, register_verCodeText, register_passcode1, register_passcode2;
    private ImageView verCodeImg;//验证码图片
    /**
     * Draws the captcha image through createBitmap; getCode supplies the text the user's entry is
     * compared against at registration.
     */
    private CodeUtils verifiCode;//验证码控件初始化类

    /**
     * Filled in by init and made non-focusable there, so the user normally cannot edit it.
     */
    private EditText register_companyName;


    /**
     * Inclusive bounds on password length: 5 characters is rejected, 6 and 20 are accepted, 21 is
     * rejected.
     */
    private final int PASSWORDMIN = 6;
    private final int PASSWORDMAX = 20;

    //登陆的用户名数据缓存标识
    private final String USERNAMEDATA = "UserName";

    /**
     * Overwritten from the input views on every register tap, so a request always uses what was on
     * screen at that tap.
     */
    private String phoneNum, verCode, passcode1, passcode2, companyName;

    /**
     * Taken from the application in init; when present, its full name becomes the company name.
     */
    private TbAdminBean adminBean;

    @Override
    protected void init() {
        adminBean = app.getAdminBean();
        verifiCode = new CodeUtils(this);
        toolBar = (EnjoyshopToolBar) findViewById(R.id.register_toolBar);
        toolBar.setTitleTextColor(Color.WHITE);
        toolBar.setTitle("用户注册");

        register_welTitle = (TextView) findViewById(R.id.register_welTitle);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        register_login = (TextView) findViewById(R.id.register_login);
        register_phonetext = (EditTextInputView) findViewById(R.id.register_phonetext);
        register_verCodeText = (EditTextInputView) findViewById(R.id.register_verCodeText);
        register_passcode1 = (EditTextInputView) findViewById(R.id.register_passcode1);
        register_passcode2 = (EditTextInputView) findViewById(R.id.register_passcode2);
        verCodeImg = (ImageView) findViewById(R.id.verCodeImg);
        // The first captcha is drawn during init, so an image is showing before any tap.
        verCodeImg.setImageBitmap(verifiCode.createBitmap());
        register_companyName = (EditText) findViewById(R.id.register_companyName);
        // Both branches set the same welcome title; they differ only in where the company name
        // comes from, either the admin's full name or the companyName string resource.
        if (adminBean != null) {
            register_welTitle.setText("欢迎来到" + getResources().getString(R.string.app_name) + "商户平台");
            register_companyName.setText(adminBean.getFullname());
            register_companyName.setFocusable(false);
        } else {
            register_welTitle.setText("欢迎来到" + getResources().getString(R.string.app_name) + "商户平台");
            register_companyName.setText(getResources().getString(R.string.companyName));
            register_companyName.setFocusable(false);
        }
        // Listeners are attached only after every view above has been looked up, because they
        // refer to those fields.
        initListener();
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.registermain_layout;
    }


    /**
     * 设置监听事件
     */
    private void initListener() {
        // Tapping the image draws a new captcha for users who cannot read the current one.
        verCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verCodeImg.setImageBitmap(verifiCode.createBitmap());
            }
        });
        toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRegister();
            }
        });
        // Same route as cancelRegister: LoginActivity opens with no animation and this screen
        // finishes, so it does not stay on the back stack.
        register_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register_Activity.this, LoginActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five values are read together before any check, and each check then works on
                // these copies.
                phoneNum = register_phonetext.getText().toString();
                verCode = register_verCodeText.getText().toString();
                passcode1 = register_passcode1.getText().toString();
                passcode2 = register_passcode2.getText().toString();
                companyName = register_companyName.getText().toString();

                // Checks stop at the first failure and mark only that field; for example, an empty
                // phone number together with a wrong captcha shows just the phone error.
                if (TextUtils.isEmpty(phoneNum)) {
                    register_phonetext.setError("请输入注册用的手机号");
                    return;
                }
                if (!RegexUtils.isMobileExact(register_phonetext.getText())) {
                    register_phonetext.setError("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(verCode)) {
                    register_verCodeText.setError("请输入图形验证码");
                    return;
                }
                // The comparison ignores case, and a mismatch draws a new captcha, so the user has
                // to read a new image before retrying.
                if (!verCode.equalsIgnoreCase(verifiCode.getCode())) {
                    register_verCodeText.setError("验证码输入不正确");
                    verCodeImg.setImageBitmap(verifiCode.createBitmap());
                    return;
                }
                if (TextUtils.isEmpty(passcode1)) {
                    register_passcode1.setError("请输入密码");
                    return;
                } else {
                    // A blank password is caught first; only then is its length checked against
                    // the 6 to 20 range.
                    if (passcode1.length() < PASSWORDMIN || passcode1.length() > PASSWORDMAX) {
                        register_passcode1.setError("请输入" + PASSWORDMIN + "至" + PASSWORDMAX + "位的密码");
                        return;
                    }
                }
                if (TextUtils.isEmpty(passcode2)) {
                    register_passcode2.setError("请再次输入密码");
                    return;
                } else {
                    // The two passwords must match exactly, case included.
                    if (!passcode1.equals(passcode2)) {
                        register_passcode2.setError("请输入相同的密码");
                        return;
                    }
                }
                // The field is prefilled in init, so this check only fires if the prefilled value
                // is itself empty.
                if (TextUtils.isEmpty(companyName)) {
                    register_companyName.setError("请输入供应商公司名称");
                    return;
                }

                // The loading dialog opens before the request, and every callback branch below
                // closes it.
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);

                // Only the phone number, the first password and the company name are sent; the
                // captcha and the repeated password are checked here and never leave the device.
                HttpDataRequest.userRegister(phoneNum, passcode1, companyName, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String result, int requestCode) {

                        JsonResultData resultData = JSON.parseObject(result, JsonResultData.class);
                        // A state of 1 means the account was created, and data then holds the new
                        // user as JSON.
                        if (resultData.getState() == 1) {
                            UserBean userBean = JSON.parseObject(resultData.getData(), UserBean.class);
                            String userName = userBean.getUsername();
                            // Login uses the username from the response rather than the typed
                            // phone number, and the returned password is passed through
                            // CommonUtil.convertMD5 first.
                            String password = CommonUtil.convertMD5(userBean.getPassword());
                            app.userLogin(mContext, userName, password, new LoginCallback() {
                                @Override
                                public void success(UserBean userBean, String result) {

                                    // Certification opens at its details step before this screen
                                    // finishes. The dialog is closed first so it does not outlive
                                    // the activity.
                                    RegisterCertification_Activity.actionStart(Register_Activity.this, RegisterCertification_Activity.FRAGMENT_MESSAGE);
                                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                                    overridePendingTransition(0, 0);
                                    finish();
                                }

                                @Override
                                public void failed(String message) {
                                    // If login fails, the user stays on this screen and sees the
                                    // server's message.
                                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void error(String message) {
                                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                                    Toast.makeText(mContext, "网络连接出问题了", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // Any other state shows the server's errmsg, and the form keeps its
                            // contents for another try.
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            Toast.makeText(Register_Activity.this, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int requestCode) {
                        // Transport failures show a generic network message rather than the
                        // exception text.
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        Toast.makeText(mContext, "网络连接出问题了", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * Stores remembered usernames as a JSON array under the USERNAMEDATA key, with the new name
     * first. With stored ["a","b"], "c" gives ["c","a","b"], while "a" leaves ["a","b"] unchanged.
     * An empty or absent history gives just [userName].
     */
    private void saveAcountUserName(String userName) {
        List<String> localUserName = new ArrayList<>();
        List<String> historyUserName = JSON.parseArray(SharedPreferencesData.getInstance(mContext).getData(USERNAMEDATA), String.class);
        if (historyUserName != null && historyUserName.size() > 0) {
            if (!historyUserName.contains(userName)) {
                localUserName.add(userName);
            }
            localUserName.addAll(historyUserName);
        } else {
            localUserName.add(userName);
        }
        String userNameJsonStr = JSON.toJSONString(localUserName);
        SharedPreferencesData.getInstance(mContext).saveData(USERNAMEDATA, userNameJsonStr);
    }


    /**
     * Shared by the toolbar back button and the back key: it opens the login screen with no
     * animation and closes this one.
     */
    private void cancelRegister() {
        startActivity(new Intent(Register_Activity.this, LoginActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it leads to the login screen rather than the
        // previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRegister();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Overriding finish removes the closing animation for every caller, including the finish
        // after a successful login.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
