/*
 * Extends the one-view-per-page pager adapter for product images, forcing FIT_CENTER on each page
 * as it is added.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 商品图片轮播：每页一张已加载的图片。列表整体重建后 notifyDataSetChanged 会重新生成所有页。
 */
public class ImageViewPaperAdapter extends ViewPaperAdapter {

    public ImageViewPaperAdapter(List<ImageView> imageViews, Context context) {
        super(imageViews, context);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = (ImageView) super.instantiateItem(container, position);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged instead
        // of keeping the pages it already shows.
        return POSITION_NONE;
    }
}
