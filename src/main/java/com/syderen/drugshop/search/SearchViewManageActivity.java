package com.syderen.drugshop.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.baseframe.base.BaseActivity;
import com.syderen.ylyt.drugshop.R;

/**
 * Shows the order search results for the "searchContent" extra.
 */
public class SearchViewManageActivity extends BaseActivity {

    /**
     * CLEAR_TOP replaces an earlier result page still in the task, so a new search from it does
     * not stack a second one.
     */
    public static void actionStart(Activity activity, String searchContent) {
        Intent intent = new Intent(activity, SearchViewManageActivity.class);
        intent.putExtra("searchContent", searchContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.searchviewmanage_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.searchfragmentContainer;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        Bundle bundle = new Bundle();
        bundle.putString("searchContent", getIntent().getStringExtra("searchContent"));
        addToFragment(SearchOrderListFragment.class, bundle);
    }
}
