/*
 * One home banner: an image path, a type string that picks what a tap opens, and either a product
 * or an activity id as its target.
 */
package com.syderen.drugshop.data;

/**
 * A home banner: imgtype "product" opens product, "activity" opens the activity imgid.
 */
public class Lunbotu {
    private int imgid;
    /**
     * Stored as given; this class builds no URL from it.
     */
    private String imgpath;
    private String imgtype;
    /**
     * Read for the "product" type; for "activity" the target is imgid instead.
     */
    private ProductInfoBean product;

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getImgtype() {
        return imgtype;
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    public ProductInfoBean getProduct() {
        return product;
    }

    public void setProduct(ProductInfoBean product) {
        this.product = product;
    }
}
