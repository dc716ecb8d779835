/*
 * Hosts the assisted-ordering steps (pick a customer, pick products, the customer's cart) as
 * fragments in one container. actionStart passes the starting step as the "fragmentId" extra, plus
 * an optional bundle. init reads both and posts the step to a handler, which adds the matching
 * fragment. From the customer step, showSelectProductFragment moves on with the chosen customer.
 */
package com.syderen.drugshop.repalceorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.baseframe.base.BaseActivity;
import com.syderen.drugshop.data.UserBean;
import com.syderen.ylyt.drugshop.R;

/**
 * 代客下单界面
 */
public class RepalceOrderActivity extends BaseActivity {


    public static final int FRAGMENT_SELECTCUSTOMER = 0;
    public static final int FRAGMENT_SELECTPRODUCT = 1;
    public static final int FRAGMENT_CUSTOMERCART = 2;
    /**
     * Stays at FRAGMENT_SELECTCUSTOMER when the intent has no "fragmentId" extra.
     */
    private int fragmentIndex = 0;
    private Bundle bundle;

    public static void actionStart(Activity activity, int fragmentId, Bundle bundle) {
        Intent intent = new Intent(activity, RepalceOrderActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        activity.startActivity(intent);
    }

    public void showSelectCustomerFragment() {
        addToFragment(SelectCustomerFragment.class);
    }

    /**
     * Packs the chosen customer under the "customerUser" key, and that bundle replaces the one
     * that came from the intent.
     */
    public void showSelectProductFragment(UserBean userBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerUser", userBean);
        addToFragment(SelectProductFragment.class, bundle);
    }

    @Override
    protected void init() {
        app.addActivity(this);
        //获取传递的数据
        Intent intent = getIntent();
        if (intent.hasExtra("fragmentId")) {
            fragmentIndex = intent.getIntExtra("fragmentId", FRAGMENT_SELECTCUSTOMER);
        }
        if (intent.hasExtra("bundle")) {
            bundle = intent.getBundleExtra("bundle");
        } else {
            bundle = null;
        }
        // The step is posted instead of shown directly, so the fragment is added on a later pass
        // of the main loop, after init has returned.
        handler.sendEmptyMessage(fragmentIndex);


    }


    @Override
    protected int getContentViewResourseId() {
        return R.layout.replaceorder_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.replaceorderContainer;
    }


    /**
     * Created together with the activity, so it handles messages on the main thread. A step number
     * outside the three constants adds no fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAGMENT_SELECTCUSTOMER:
                    showSelectCustomerFragment();
                    break;
                case FRAGMENT_SELECTPRODUCT:
                    // When the activity is started directly at this step, the fragment gets the
                    // caller's bundle, which is null if none was passed.
                    addToFragment(SelectProductFragment.class, bundle);
                    break;
                case FRAGMENT_CUSTOMERCART:
                    addToFragment(ReplaceShopcartFragment.class, bundle);
                    break;
            }
        }
    };

}
