package com.syderen.drugshop.data;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A full-reduction rule. BYAMOUNT: an order of at least fullvalue yuan gets reducevalue yuan off.
 * BYNUMBER: at least fullvalue pieces get a reducevalue-tenths price (9 = 90%).
 */
public class ActivityFullreduction extends ActivityData {
    public static final String BYAMOUNT = "byAmount";
    public static final String BYNUMBER = "byNumber";

    private String aftype;
    private float fullvalue;
    private float reducevalue;
    private List<ProductInfoBean> productList;

    public String getAftype() {
        return aftype;
    }

    public void setAftype(String aftype) {
        this.aftype = aftype;
    }

    public float getFullvalue() {
        return fullvalue;
    }

    public void setFullvalue(float fullvalue) {
        this.fullvalue = fullvalue;
    }

    public float getReducevalue() {
        return reducevalue;
    }

    public void setReducevalue(float reducevalue) {
        this.reducevalue = reducevalue;
    }

    public List<ProductInfoBean> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfoBean> productList) {
        this.productList = productList;
    }

    /**
     * The rule as text, e.g. "满100元减10元" or "满10件打9折"; the activity name for another type.
     */
    @Override
    public String getFullDesContent() {
        DecimalFormat format = new DecimalFormat("0.##");
        if (BYAMOUNT.equals(aftype)) {
            return "满" + format.format(fullvalue) + "元减" + format.format(reducevalue) + "元";
        } else if (BYNUMBER.equals(aftype)) {
            return "满" + format.format(fullvalue) + "件打" + format.format(reducevalue) + "折";
        }
        return getActivityname();
    }
}
