/*
 * Settings screen that links to account details, the two agreement pages and the about page, shows
 * the app version, and logs the user out. initView binds the views, titles the toolbar and then
 * wires each row in initBtnListener. The account row swaps the fragment inside UserManageActivity,
 * while the other rows start separate activities.
 */
package com.syderen.drugshop.userset;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.agreement.AgreementActivity;
import com.syderen.drugshop.dsyl.DsylManageActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;

public class UserSetFragment extends BaseFragment {
    private EnjoyshopToolBar setToolBar;
    private LinearLayout userset_acountLy, aboutLy, agreementUserLy, agreementPrivityLy;
    private TextView set_exit, versioncode, servicephone;

    UserManageActivity userManageActivity;

    @Override
    public void initView(View contextView) {
        // Requires UserManageActivity as host, because the account row calls its
        // showAcountInfoFragment.
        userManageActivity = (UserManageActivity) getActivity();
        userset_acountLy = (LinearLayout) contextView.findViewById(R.id.userset_acountLy);
        agreementPrivityLy = (LinearLayout) contextView.findViewById(R.id.agreementPrivityLy);
        agreementUserLy = (LinearLayout) contextView.findViewById(R.id.agreementUserLy);

        aboutLy = (LinearLayout) contextView.findViewById(R.id.aboutLy);
        setToolBar = (EnjoyshopToolBar) contextView.findViewById(R.id.set_toolBar);
        setToolBar.setTitleTextColor(Color.BLACK);
        setToolBar.setTitle("设置");
        servicephone = (TextView) contextView.findViewById(R.id.servicephone);
        versioncode = (TextView) contextView.findViewById(R.id.versioncode);
        set_exit = (TextView) contextView.findViewById(R.id.set_exit);

        // A version name of 1.2.0 is shown as v1.2.0. Any exception is swallowed, so the label
        // keeps its layout text.
        try {
            versioncode.setText("v" + CommonUtil.getVersionName(mContext));
        } catch (Exception e) {
        }
        initBtnListener();
    }

    private void initBtnListener() {
        setToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        userset_acountLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment inside the same activity container rather than opening a
                // new screen.
                userManageActivity.showAcountInfoFragment();
            }
        });

        agreementUserLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(userManageActivity, AgreementActivity.class);
                // AgreementActivity picks its page from viewIndex: this row passes 1 and the
                // privacy row passes 0.
                intent.putExtra("viewIndex", 1);
                startActivity(intent);
            }
        });

        agreementPrivityLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(userManageActivity, AgreementActivity.class);
                intent.putExtra("viewIndex", 0);
                startActivity(intent);
            }
        });

        aboutLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about page through DsylManageActivity's PAGE_ABOUT entry.
                DsylManageActivity.actionStart(userManageActivity, DsylManageActivity.PAGE_ABOUT);
            }
        });

        set_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears the user held by app and passes null to saveUserInfo for the
                // stored copy before going to login.
                app.setUserInfo(null);
                SharedPreferencesData.getInstance(mContext).saveUserInfo(null);
                Intent intent = new Intent(userManageActivity, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                // LoginActivity becomes the root and Back cannot return to these screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                userManageActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.userset_layout;
    }
}
