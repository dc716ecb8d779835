/*
 * Shows the stored account's user name, phone and full name, and routes the back button and the
 * password row to other screens through `UserManageActivity`. Both listeners cast the host
 * activity, so this fragment only works inside that activity.
 */
package com.syderen.drugshop.userset;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.data.UserBean;
import com.syderen.ylyt.drugshop.R;

/**
 * 账号信息：账号、手机号、企业名称，修改登录密码入口
 */
public class UserAcountFragment extends BaseFragment {
    private EnjoyshopToolBar acount_toolBar;
    private TextView acount_userName, acount_phone, acount_company;
    private LinearLayout acount_fixPasswordLy;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.useracount_layout;
    }

    @Override
    public void initView(View view) {
        acount_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.acount_toolBar);
        acount_toolBar.setTitleTextColor(Color.BLACK);
        acount_toolBar.setTitle("账号信息");
        acount_userName = (TextView) view.findViewById(R.id.acount_userName);
        acount_phone = (TextView) view.findViewById(R.id.acount_phone);
        acount_company = (TextView) view.findViewById(R.id.acount_company);
        acount_fixPasswordLy = (LinearLayout) view.findViewById(R.id.acount_fixPasswordLy);

        // Back returns to the user settings fragment rather than popping a back stack.
        acount_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserManageActivity) getActivity()).showUserSetFragment();
            }
        });
        // Switches the host to the change-password fragment.
        acount_fixPasswordLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserManageActivity) getActivity()).showFixPasswordFragment();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        UserBean userInfo = app.getUserInfo();
        // With no stored user the text views keep whatever the layout gives them.
        if (userInfo != null) {
            acount_userName.setText(userInfo.getUsername());
            acount_phone.setText(userInfo.getPhone());
            acount_company.setText(userInfo.getFullname());
        }
    }
}
