/*
 * Binds product detail image names to one ImageView per row, loaded through
 * ProductInfoBean.glideProductImage. The tapped image's name, not its view, is passed to
 * IItemProductDetailImageClickListener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 商品详情介绍图，一行一张，点击交给监听者显示大图
 */
public class ItemProductDetailImgAdapter extends BaseRecyclerViewAdapter<String> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private IItemProductDetailImageClickListener productDetailImageClickListener;

    public ItemProductDetailImgAdapter(Context context, List<String> imageNames) {
        super(context, imageNames);
    }

    public void setProductDetailImageClickListener(IItemProductDetailImageClickListener listener) {
        this.productDetailImageClickListener = listener;
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_productdetailimg;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, String imageName, int position) {
        ImageView detailImg = holder.getView(R.id.item_productDetailImg);
        // Goes through the same product-image helper the order adapters use, so the URL rule
        // matches other product pictures.
        ProductInfoBean.glideProductImage(mContext, imageName, detailImg);
    }

    @Override
    public void itemViewClickListener(String imageName, int position) {
        if (productDetailImageClickListener != null) {
            productDetailImageClickListener.onClick(imageName);
        }
    }

    public interface IItemProductDetailImageClickListener {
        void onClick(String imageName);
    }
}
