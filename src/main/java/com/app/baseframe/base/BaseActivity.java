package com.app.baseframe.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syderen.drugshop.MainApplication;

/**
 * Base of the app's activities: sets the layout, then calls init(). Activities that host fragments
 * show them one at a time in getFragmentLayoutId(), each tagged with its class name.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected MainApplication app;
    protected Context mContext = this;
    private Fragment nowFragment;
    private String fragmentTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        app = (MainApplication) getApplication();
        setContentView(getContentViewResourseId());
        init();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getContentViewResourseId();

    protected abstract void init();

    protected int getFragmentLayoutId() {
        return android.R.id.content;
    }

    public void addToFragment(Class<?> fragmentClass) {
        addToFragment(fragmentClass, null);
    }

    /**
     * Shows the fragment of that class, creating it with args the first time; an existing one is
     * shown again with the arguments it was created with. The fragment shown before is hidden.
     */
    public void addToFragment(Class<?> fragmentClass, Bundle args) {
        String tag = fragmentClass.getName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null && nowFragment != null && tag.equals(fragmentTag)) {
            fragment = nowFragment;
        }
        if (nowFragment != null && nowFragment != fragment) {
            transaction.hide(nowFragment);
        }
        if (fragment == null) {
            fragment = FragmentFactory.getFragmentFactory().getFragment(fragmentClass, false);
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.add(getFragmentLayoutId(), fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        nowFragment = fragment;
        fragmentTag = tag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public Fragment getNowFragment() {
        return nowFragment;
    }
}
