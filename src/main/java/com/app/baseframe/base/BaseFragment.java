package com.app.baseframe.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syderen.drugshop.MainApplication;

/**
 * Base of the app's fragments: inflates getLayoutViewResourseId(), then calls initView(view) and
 * initData(). mContext is the host activity.
 */
public abstract class BaseFragment extends Fragment {

    protected MainApplication app;
    protected Context mContext;
    /** Height of the navigation bar below the window, the offset for popups shown at the bottom. */
    protected int navigationBarHeight;
    protected boolean fragmentHidden;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutViewResourseId(), container, false);
        FragmentActivity activity = requireActivity();
        mContext = activity;
        app = (MainApplication) activity.getApplication();
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        navigationBarHeight = insets != null ? insets.getSystemWindowInsetBottom() : 0;
        initView(view);
        initData();
        return view;
    }

    protected abstract int getLayoutViewResourseId();

    public abstract void initView(View view);

    public void initData() {
    }

    /**
     * The fragment's own back: the host activity handles it as a back press.
     */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void setFragmentHidden(boolean hidden) {
        fragmentHidden = hidden;
    }
}
