/*
 * Carries one product-list filter as four separate fields, each set on its own; nothing ties them
 * together, so a sender has to set every field it means to change.
 */
package com.syderen.drugshop.event;

/**
 * The filter of the simple product list: categories (0 = all), production area and name keyword
 * ("" = all).
 */
public class EventOfUpdateJijianProduct {
    /**
     * This field is null until it is set, which is not the same as the "" that means all areas;
     * the int ids already default to 0, which means all.
     */
    private String areaStr;
    private int firstCid;
    private int secondCid;
    private String searchNameKeyword;

    public String getAreaStr() {
        return areaStr;
    }

    public void setAreaStr(String areaStr) {
        this.areaStr = areaStr;
    }

    public int getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(int firstCid) {
        this.firstCid = firstCid;
    }

    public int getSecondCid() {
        return secondCid;
    }

    public void setSecondCid(int secondCid) {
        this.secondCid = secondCid;
    }

    public String getSearchNameKeyword() {
        return searchNameKeyword;
    }

    public void setSearchNameKeyword(String searchNameKeyword) {
        this.searchNameKeyword = searchNameKeyword;
    }
}
