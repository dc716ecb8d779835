/*
 * A NestedScrollView that reports its vertical scroll offset to one optional listener after every
 * scroll change.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 滑动时把当前的 scrollY 通知给监听者。
 */
public class AnimationNestedScrollView extends NestedScrollView {

    private OnAnimationScrollChangeListener listener;

    public interface OnAnimationScrollChangeListener {
        void onScrollChanged(float scrollY);
    }

    public AnimationNestedScrollView(Context context) {
        super(context);
    }

    public AnimationNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAnimationScrollListener(OnAnimationScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The value sent is getScrollY(), which equals t here, widened to float. Nothing is sent
        // while no listener is set.
        if (listener != null) {
            listener.onScrollChanged(getScrollY());
        }
    }
}
