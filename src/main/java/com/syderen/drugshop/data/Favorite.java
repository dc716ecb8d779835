/*
 * One saved-product entry pairing a record id with the product it refers to; getters and setters
 * only.
 */
package com.syderen.drugshop.data;

public class Favorite {
    private int id;
    private ProductInfoBean product;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductInfoBean getProduct() {
        return product;
    }

    public void setProduct(ProductInfoBean product) {
        this.product = product;
    }
}
