/*
 * Opens company pages inside one activity: actionStart stores the requested page number in the
 * "fragmentId" extra, and init reads it back to pick the fragment for the adminfragmentContainer.
 */
package com.syderen.drugshop.admin;

import android.app.Activity;
import android.content.Intent;

import com.app.baseframe.base.BaseActivity;
import com.syderen.ylyt.drugshop.R;

/**
 * Hosts the company pages; the "fragmentId" extra picks the page (0 = about the company).
 */
public class AdminManageActivity extends BaseActivity {

    public static final int FRAGMENT_ABOUTADMIN = 0;//关于商家

    public static void actionStart(Activity activity, int fragmentId) {
        Intent intent = new Intent(activity, AdminManageActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.adminmanage_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.adminfragmentContainer;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        // A missing extra defaults to 0 and shows the about page; any other number adds no
        // fragment and leaves the container empty.
        if (getIntent().getIntExtra("fragmentId", FRAGMENT_ABOUTADMIN) == FRAGMENT_ABOUTADMIN) {
            addToFragment(AboutAdminFragment.class);
        }
    }
}
