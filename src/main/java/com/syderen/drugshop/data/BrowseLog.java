/*
 * One browsing-history entry: a record id plus the viewed product, with getters and setters only.
 */
package com.syderen.drugshop.data;

public class BrowseLog {
    private int id;
    /**
     * A per-entry flag, false until set.
     */
    private boolean chose;
    private ProductInfoBean product;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChose() {
        return chose;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }

    public ProductInfoBean getProduct() {
        return product;
    }

    public void setProduct(ProductInfoBean product) {
        this.product = product;
    }
}
