/*
 * Holds one cart row or order line as a Serializable bean: the product it points at, a quantity,
 * three separate prices and copies of the product's name, area and pack size. A line can carry its
 * own exchange add-ons in exchangeItemList, and each add-on is an OrderItemBean of the same shape,
 * so lines nest. All members are getters and setters; nothing here computes totals or checks that
 * the prices agree.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

/**
 * A cart row or an order line; exchange add-ons are lines of their own in exchangeItemList.
 */
public class OrderItemBean implements Serializable {
    private int id;
    private int oid;
    private int pid;
    /**
     * The count of pieces on the line; the bean stores any int without checks.
     */
    private int number;
    /**
     * An int state; no values are defined in this class.
     */
    private int exchangestate;
    /**
     * Stored beside number; this class does not compare the two.
     */
    private int exchangeMaxNum;
    /**
     * The getter is named getChosed rather than isChosed, so bean-style mappers see the property
     * through a get accessor.
     */
    private boolean chosed;
    /**
     * The prices are floats, so an amount like 0.1 is held only approximately; format or round
     * before showing a total.
     */
    private float bargainPrice;
    private float originalprice;
    private float promoteprice;
    private String status;
    /**
     * Kept on the line as well as inside product; the bean does not keep the two in step.
     */
    private String productname;
    private String productionarea;
    private String packnorms;
    /**
     * Free text attached to the line; null until set.
     */
    private String userMessage;
    private ProductInfoBean product;
    /**
     * Nested lines of the same type; null until set, and each entry may carry a list of its own.
     */
    private List<OrderItemBean> exchangeItemList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getExchangestate() {
        return exchangestate;
    }

    public void setExchangestate(int exchangestate) {
        this.exchangestate = exchangestate;
    }

    public int getExchangeMaxNum() {
        return exchangeMaxNum;
    }

    public void setExchangeMaxNum(int exchangeMaxNum) {
        this.exchangeMaxNum = exchangeMaxNum;
    }

    public boolean getChosed() {
        return chosed;
    }

    public void setChosed(boolean chosed) {
        this.chosed = chosed;
    }

    public float getBargainPrice() {
        return bargainPrice;
    }

    public void setBargainPrice(float bargainPrice) {
        this.bargainPrice = bargainPrice;
    }

    public float getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(float originalprice) {
        this.originalprice = originalprice;
    }

    public float getPromoteprice() {
        return promoteprice;
    }

    public void setPromoteprice(float promoteprice) {
        this.promoteprice = promoteprice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductionarea() {
        return productionarea;
    }

    public void setProductionarea(String productionarea) {
        this.productionarea = productionarea;
    }

    public String getPacknorms() {
        return packnorms;
    }

    public void setPacknorms(String packnorms) {
        this.packnorms = packnorms;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public ProductInfoBean getProduct() {
        return product;
    }

    public void setProduct(ProductInfoBean product) {
        this.product = product;
    }

    public List<OrderItemBean> getExchangeItemList() {
        return exchangeItemList;
    }

    public void setExchangeItemList(List<OrderItemBean> exchangeItemList) {
        this.exchangeItemList = exchangeItemList;
    }
}
