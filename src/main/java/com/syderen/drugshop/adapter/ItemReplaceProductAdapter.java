/*
 * Fills replacement-product rows in item_replaceproductview. Each row shows the image, an
 * out-of-stock marker, the name, the pack norms, the discount price and one activity badge.
 * Add-to-cart clicks and whole-row clicks go to an ItemProductClickListener, which must be set
 * before rows can be clicked.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemReplaceProductAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {
    /**
     * Callbacks for a row click, with the product and position, and for the add-to-cart icon, with
     * the product.
     */
    public interface ItemProductClickListener{
        void OnClickItemViewListener(ProductInfoBean productInfoBean,int positon);
        void OnClickCartListener(ProductInfoBean productInfoBean);
    }
    private ItemProductClickListener itemClickListener;

    public void setEditList(boolean editList) {
        isEditList = editList;
    }

    private boolean isEditList;
    private boolean isChose;

    public void setItemClickListener(ItemProductClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_replaceproductview;
    }

    public ItemReplaceProductAdapter(Context context, List<ProductInfoBean> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean productInfoBean, int positon) {
        ImageView productImg=(ImageView)holder.getView(R.id.itembrowse_productImg);
        ImageView productNostockImg=(ImageView)holder.getView(R.id.itembrowse_productNoStock);
        // The out-of-stock marker and both badges are hidden first, so recycled rows start clean
        // before this product's state is applied.
        productNostockImg.setVisibility(View.GONE);
        TextView productNameTv=(TextView)holder.getView(R.id.itembrowse_productName);
        TextView productNormsTv=(TextView)holder.getView(R.id.itembrowse_productNorm);
        PriceTextView productPriceTv=(PriceTextView)holder.getView(R.id.itembrowse_productPrice);

        TextView discountLabelTv=(TextView)holder.getView(R.id.discountLabel);
        discountLabelTv.setVisibility(View.GONE);
        TextView activityTitleTv=(TextView)holder.getView(R.id.itembrowse_activityTitle);
        activityTitleTv.setVisibility(View.GONE);
        ImageView addCart=(ImageView)holder.getView(R.id.itembrowse_Addcart);
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),productImg);
        // A visible stock of zero or less shows the out-of-stock marker.
        if(productInfoBean.getVisStock(mContext)<=0){
            productNostockImg.setVisibility(View.VISIBLE);
        }
        productNameTv.setText(productInfoBean.getSyntheticalName(mContext));
        // The pack norms are shown after a fixed prefix text.
        productNormsTv.setText("规格："+productInfoBean.getPacknorms());
        productPriceTv.setPriceText(productInfoBean.getDiscountPrice());


        // At most one badge appears. A discount activity shows the discount label, a full
        // reduction with an activity object shows its description text, and every other case hides
        // both. Both need a non-null type and a non-zero activity id.
        if(productInfoBean.getActivitytype()!=null&&productInfoBean.getActivityid()!=0){
            if(productInfoBean.getActivitytype().equals(ActivityData.DISCOUNT)){
                discountLabelTv.setVisibility(View.VISIBLE);
                activityTitleTv.setVisibility(View.GONE);
            }else if(productInfoBean.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
                if(productInfoBean.getActivityFullreduction()!=null){
                    activityTitleTv.setText(productInfoBean.getActivityFullreduction().getFullDesContent());
                    activityTitleTv.setVisibility(View.VISIBLE);
                    discountLabelTv.setVisibility(View.GONE);
                }else {
                    activityTitleTv.setVisibility(View.GONE);
                    discountLabelTv.setVisibility(View.GONE);

                }

            }
        }else {
            activityTitleTv.setVisibility(View.GONE);
            discountLabelTv.setVisibility(View.GONE);
        }

        // The add-to-cart click is dropped when no listener is set.
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.OnClickCartListener(productInfoBean);
                }
            }
        });
    }

    /**
     * Unlike the cart click, this calls the listener directly, so setItemClickListener must have
     * been called before any row is clicked.
     */
    @Override
    public void itemViewClickListener(ProductInfoBean productInfoBean, int positon) {
        itemClickListener.OnClickItemViewListener(productInfoBean,positon);
    }
}
