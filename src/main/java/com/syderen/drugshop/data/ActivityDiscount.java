package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

/**
 * A limited-time price section of a promotion; it ends at enddate ("yyyy-MM-dd HH:mm:ss").
 */
public class ActivityDiscount implements Serializable {
    private String enddate;
    private List<ProductInfoBean> productList;

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public List<ProductInfoBean> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfoBean> productList) {
        this.productList = productList;
    }
}
