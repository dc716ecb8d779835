/*
 * Shows an about screen with a toolbar, the app name, the installed version and a company name.
 * actionStart puts the page index into the intent, and init reads it back to pick the title. init
 * also wires the back button to finish the screen. The company line uses the merchant record the
 * app holds if one is loaded, and the bundled companyName string if not.
 */
package com.syderen.drugshop.dsyl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.ylyt.drugshop.R;

/**
 * 关于页面
 */
public class DsylManageActivity extends BaseActivity {
    /**
     * This is the only page index handled, and it is also the default when the extra is missing,
     * so a start without the extra still shows the about title.
     */
    public static final int PAGE_ABOUT = 2;//关于我们

    private EnjoyshopToolBar dsyl_toolBar;
    private TextView dsyl_appName, dsyl_version, dsyl_company;

    public static void actionStart(Activity activity, int pageIndex) {
        Intent intent = new Intent(activity, DsylManageActivity.class);
        intent.putExtra("pageIndex", pageIndex);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.dsylmanage_layout;
    }

    @Override
    protected void init() {
        dsyl_toolBar = (EnjoyshopToolBar) findViewById(R.id.dsyl_toolBar);
        dsyl_appName = (TextView) findViewById(R.id.dsyl_appName);
        dsyl_version = (TextView) findViewById(R.id.dsyl_version);
        dsyl_company = (TextView) findViewById(R.id.dsyl_company);
        dsyl_toolBar.setTitleTextColor(Color.BLACK);
        // Any other index leaves the toolbar title unset, but the rest of the screen fills in the
        // same way.
        if (getIntent().getIntExtra("pageIndex", PAGE_ABOUT) == PAGE_ABOUT) {
            dsyl_toolBar.setTitle("关于我们");
        }
        dsyl_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dsyl_appName.setText(getResources().getString(R.string.app_name));
        // If reading the version name fails, the exception is swallowed and the version label
        // keeps whatever text it already had.
        try {
            dsyl_version.setText("版本 v" + CommonUtil.getVersionName(mContext));
        } catch (Exception e) {
        }
        // app.getAdminBean() is filled once the merchant info has been fetched, for example by
        // LoginActivity.withAdminInfo; until then the resource name is shown.
        if (app.getAdminBean() != null) {
            dsyl_company.setText(app.getAdminBean().getFullname());
        } else {
            dsyl_company.setText(getResources().getString(R.string.companyName));
        }
    }
}
