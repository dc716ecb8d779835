/*
 * A ViewPager subclass that adds no behaviour; both constructors forward to the base class.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 商品详情图片轮播用的 ViewPager。
 */
public class IdeaViewPager extends ViewPager {

    public IdeaViewPager(Context context) {
        super(context);
    }

    public IdeaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
