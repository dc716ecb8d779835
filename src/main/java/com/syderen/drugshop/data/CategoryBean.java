/*
 * Models one node of a category tree: a level-one category lists its level-two children in
 * secondCategorys, and each child is a CategoryBean too, so one type serves both levels. It is
 * Serializable, so the nested list is written along with the parent when the list implementation
 * is itself serializable.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

/**
 * A product category (level 1 or 2); picture is a file name under DataUtil.CATEGORYPATH.
 */
public class CategoryBean implements Serializable {
    private int id;
    /**
     * The spelling carries into getCategotyLevel and setCategotyLevel, so renaming the field alone
     * leaves the accessors mismatched.
     */
    private int categotyLevel;
    private String name;
    private String picture;
    /**
     * Area names as plain strings; null until set.
     */
    private List<String> productArea;
    /**
     * Nested children; null rather than empty until set, so callers check before iterating.
     */
    private List<CategoryBean> secondCategorys;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategotyLevel() {
        return categotyLevel;
    }

    public void setCategotyLevel(int categotyLevel) {
        this.categotyLevel = categotyLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<String> getProductArea() {
        return productArea;
    }

    public void setProductArea(List<String> productArea) {
        this.productArea = productArea;
    }

    public List<CategoryBean> getSecondCategorys() {
        return secondCategorys;
    }

    public void setSecondCategorys(List<CategoryBean> secondCategorys) {
        this.secondCategorys = secondCategorys;
    }
}
