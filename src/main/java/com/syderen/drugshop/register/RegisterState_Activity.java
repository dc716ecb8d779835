/*
 * Shows the audit state of the signed-in account and a button back to login. init takes the user
 * from the app object and falls back to the copy in shared preferences; with neither, it logs out
 * at once. The user's audit type picks the headline and description, and any value without a case
 * is shown as not yet submitted. Logging out clears both copies of the user and opens login in a
 * fresh task.
 */
package com.syderen.drugshop.register;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;

/**
 * 账号资质审核状态：审核中、审核未通过、证照已过期、资料未提交
 */
public class RegisterState_Activity extends BaseActivity {
    /**
     * Audit types with their own text in init's switch; any other value, such as 1 or a negative,
     * falls to the default text.
     */
    public static final int AUDIT_PENDING = 0;
    public static final int AUDIT_REFUSED = 2;
    public static final int AUDIT_EXPIRED = 3;

    private EnjoyshopToolBar toolBar;
    private TextView registerstate_state, registerstate_des, registerstate_acount;
    private TextView registerstate_loginBtn;

    @Override
    protected int getContentViewResourseId() {
        return R.layout.registerstate_layout;
    }

    @Override
    protected void init() {
        toolBar = (EnjoyshopToolBar) findViewById(R.id.registerstate_toolBar);
        toolBar.setTitleTextColor(Color.BLACK);
        toolBar.setTitle("资质审核");
        registerstate_state = (TextView) findViewById(R.id.registerstate_state);
        registerstate_des = (TextView) findViewById(R.id.registerstate_des);
        registerstate_acount = (TextView) findViewById(R.id.registerstate_acount);
        registerstate_loginBtn = (TextView) findViewById(R.id.registerstate_loginBtn);

        // The stored copy is read only when the app object holds no user.
        UserBean user = app.getUserInfo();
        if (user == null) {
            user = SharedPreferencesData.getInstance(mContext).getUserInfo();
        }
        if (user == null) {
            // return stops init before any text or listener is set, since the screen is already
            // being replaced by login.
            logout();
            return;
        }
        registerstate_acount.setText("账号：" + user.getUsername());
        switch (user.getAudittype()) {
            case AUDIT_PENDING:
                registerstate_state.setText("资质审核中");
                registerstate_des.setText("您的资料已提交，请耐心等待商家审核，审核通过后即可登录采购");
                break;
            case AUDIT_REFUSED:
                registerstate_state.setText("资质审核未通过");
                registerstate_des.setText("您提交的资料未通过审核，请联系商家");
                break;
            case AUDIT_EXPIRED:
                registerstate_state.setText("证照已过期");
                registerstate_des.setText("您的证照已过期，请联系商家更新证照");
                break;
            default:
                registerstate_state.setText("资料未提交");
                registerstate_des.setText("请联系商家完成审核");
                break;
        }

        toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The login button goes through logout, so the stored user is cleared before the login
        // screen opens.
        registerstate_loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void logout() {
        app.setUserInfo(null);
        SharedPreferencesData.getInstance(mContext).saveUserInfo(null);
        Intent intent = new Intent(RegisterState_Activity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, which is
        // why there is no finish call and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero enter and exit animations make the switch to login immediate.
        overridePendingTransition(0, 0);
    }
}
