/*
 * Shows one legal text under a toolbar: init reads the "viewIndex" extra, then sets the title and
 * a string resource formatted with the app's name.
 */
package com.syderen.drugshop.agreement;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.ylyt.drugshop.R;

/**
 * 协议页面：viewIndex 0 隐私政策，1 用户协议
 */
public class AgreementActivity extends BaseActivity {
    private EnjoyshopToolBar agreement_toolBar;
    private TextView agreement_content;

    @Override
    protected int getContentViewResourseId() {
        return R.layout.agreement_layout;
    }

    @Override
    protected void init() {
        agreement_toolBar = (EnjoyshopToolBar) findViewById(R.id.agreement_toolBar);
        agreement_content = (TextView) findViewById(R.id.agreement_content);
        agreement_toolBar.setTitleTextColor(Color.BLACK);
        String appName = getResources().getString(R.string.app_name);
        // Only 1 picks the user agreement; a missing extra or any other value falls through to the
        // privacy policy.
        if (getIntent().getIntExtra("viewIndex", 0) == 1) {
            agreement_toolBar.setTitle("用户协议");
            // getString with a format argument puts the app name into the resource's placeholder.
            agreement_content.setText(getResources().getString(R.string.agreement_user, appName));
        } else {
            agreement_toolBar.setTitle("隐私政策");
            agreement_content.setText(getResources().getString(R.string.agreement_privacy, appName));
        }
        agreement_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
