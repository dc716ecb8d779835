/*
 * Changes the login password after checking the three input fields in order and stopping at the
 * first one that fails. The old password goes to the server through `CommonUtil.convertMD5`, and
 * the new one is sent as typed. On success the stored user info gets the new password and is saved
 * to preferences, then `goBack` returns to the account screen and removes this fragment. Failures
 * leave the inputs in place so they can be corrected.
 */
package com.syderen.drugshop.userset;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.ylyt.drugshop.R;

import okhttp3.Call;

/**
 * 修改登录密码：原密码按登录的方式转换后提交，新密码提交原文
 */
public class UserFixPasswordFragment extends BaseFragment {
    /**
     * Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 are rejected.
     */
    private final int PASSWORDMIN = 6;
    private final int PASSWORDMAX = 20;

    private EnjoyshopToolBar fixpw_toolBar;
    private EditText fixpw_oldPw, fixpw_newPw, fixpw_repeatPw;
    private TextView fixpw_sureBtn;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.userfixpassword_layout;
    }

    @Override
    public void initView(View view) {
        fixpw_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.fixpw_toolBar);
        fixpw_toolBar.setTitleTextColor(Color.BLACK);
        fixpw_toolBar.setTitle("修改登录密码");
        fixpw_oldPw = (EditText) view.findViewById(R.id.fixpw_oldPw);
        fixpw_newPw = (EditText) view.findViewById(R.id.fixpw_newPw);
        fixpw_repeatPw = (EditText) view.findViewById(R.id.fixpw_repeatPw);
        fixpw_sureBtn = (TextView) view.findViewById(R.id.fixpw_sureBtn);

        fixpw_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        fixpw_sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Only the first failing check sets an error, so at most one field is marked per tap.
     */
    private void submit() {
        String oldPw = fixpw_oldPw.getText().toString();
        final String newPw = fixpw_newPw.getText().toString();
        String repeatPw = fixpw_repeatPw.getText().toString();
        if (TextUtils.isEmpty(oldPw)) {
            fixpw_oldPw.setError("请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(newPw)) {
            fixpw_newPw.setError("请输入新密码");
            return;
        }
        // Only the new password is length-checked; the repeat must equal it, so it meets the same
        // bounds. For example, "abc12" has 5 characters and shows the error for 6 to 20
        // characters.
        if (newPw.length() < PASSWORDMIN || newPw.length() > PASSWORDMAX) {
            fixpw_newPw.setError("请输入" + PASSWORDMIN + "至" + PASSWORDMAX + "位的密码");
            return;
        }
        if (TextUtils.isEmpty(repeatPw)) {
            fixpw_repeatPw.setError("请再次输入新密码");
            return;
        }
        if (!newPw.equals(repeatPw)) {
            fixpw_repeatPw.setError("请输入相同的密码");
            return;
        }
        // Captured as final so that the success callback updates the same object whose id was
        // sent.
        final UserBean userInfo = app.getUserInfo();
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.fixPassword(userInfo.getId(), CommonUtil.convertMD5(oldPw), newPw, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    // The saved JSON is rebuilt from the whole user object, so later reads of the
                    // stored user info see the new password.
                    userInfo.setPassword(newPw);
                    SharedPreferencesData.getInstance(mContext).saveUserInfo(JSON.toJSONString(userInfo));
                    Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
                    goBack();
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
     * 回到账号信息时移除本页，再次进入时输入框为空
     */
    private void goBack() {
        ((UserManageActivity) getActivity()).showAcountInfoFragment();
        // `commitAllowingStateLoss` lets the removal go through even when the answer arrives after
        // the activity has saved its state, where a plain `commit()` throws
        // `IllegalStateException`.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
