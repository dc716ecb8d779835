/*
 * Pages over a caller-owned list of existing views. instantiateItem adds the page's view to the
 * pager and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * removes the view again. The context argument is not kept.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One ready-made view per page.
 */
public class ViewPaperAdapter extends PagerAdapter {
    private List<? extends View> viewList;

    public ViewPaperAdapter(List<? extends View> viewList, Context context) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view can have only one parent, so it is detached from any previous one; addView would
        // otherwise throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
