/*
 * Screen for a product that can't be bought, based on the host activity's "product" extra, which
 * initData reads. With no product it hides the name and shows a general message. Otherwise it
 * loads the image and name and says whether the product is off the shelf (state 0) or out of stock
 * (any other state).
 */
package com.syderen.drugshop.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

/**
 * 商品已下架或暂时缺货：显示宿主传来的商品（"product"，可为空）和它的状态
 */
public class ProductNoneFragment extends BaseFragment {

    private EnjoyshopToolBar productNone_toolBar;
    private ImageView productNone_img;
    private TextView productNone_name;
    private TextView productNone_state;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.productnone_layout;
    }

    @Override
    public void initView(View view) {
        productNone_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.productNone_toolBar);
        productNone_toolBar.setTitle("商品详情");
        productNone_img = (ImageView) view.findViewById(R.id.productNone_img);
        productNone_name = (TextView) view.findViewById(R.id.productNone_name);
        productNone_state = (TextView) view.findViewById(R.id.productNone_state);
        productNone_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Read from the host activity's intent, not from the fragment's arguments, so the activity
        // must carry the extra.
        ProductInfoBean product = (ProductInfoBean) requireActivity().getIntent().getSerializableExtra("product");
        if (product == null) {
            // Without a product, only the general message remains; the image view is left empty.
            productNone_name.setVisibility(View.GONE);
            productNone_state.setText("该商品已下架或暂时缺货，去看看其他商品吧！");
            return;
        }
        ProductInfoBean.glideProductImage(mContext, product.getFirstProductImageName(), productNone_img);
        productNone_name.setText(product.getSyntheticalName(mContext));
        // Only state 0 counts as taken off the shelf. Every other value, such as 1 or 2, is shown
        // as out of stock.
        if (product.getState() == 0) {
            productNone_state.setText("商品已下架");
        } else {
            productNone_state.setText("商品暂时缺货");
        }
    }
}
