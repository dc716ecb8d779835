/*
 * Holds one order as plain fields, each with a getter and a setter. The fields are the money
 * amounts, status and payment type, order code and creation time, courier details, the recipient's
 * name, phone, address and post, the linked TbAdminBean, and the OrderItemBean lines. No method
 * checks or derives anything, so each value reads back exactly as it was set. Because the class
 * implements Serializable, Java serialization of an instance also needs the TbAdminBean, the list
 * object and every item in it to be serializable.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

/**
 * An order of one store. createdate is "yyyy-MM-dd HH:mm:ss".
 */
public class UserOrderInfoBean implements Serializable {
    /**
     * The int fields id, uid and bargainType are primitives, so before they are set they read as
     * 0, never as null.
     */
    private int id;
    private int uid;
    private int bargainType;
    /**
     * Amounts are floats, so a price such as 19.9 is held as the nearest binary float rather than
     * exactly.
     */
    private float total;
    private float activitytotal;
    private String status;
    private String paytype;
    private String ordercode;
    /**
     * Kept as text and not checked by the setter, so sorting orders by time or doing date
     * arithmetic means parsing this string first.
     */
    private String createdate;
    private String expresscompany;
    private String expressordercode;
    private String receiver;
    private String mobile;
    private String address;
    private String post;
    /**
     * Null until setTbAdmin is called; for Java serialization of the order, this object must be
     * serializable as well.
     */
    private TbAdminBean tbAdmin;
    private List<OrderItemBean> orderItems;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getBargainType() {
        return bargainType;
    }

    public void setBargainType(int bargainType) {
        this.bargainType = bargainType;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getActivitytotal() {
        return activitytotal;
    }

    public void setActivitytotal(float activitytotal) {
        this.activitytotal = activitytotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getExpresscompany() {
        return expresscompany;
    }

    public void setExpresscompany(String expresscompany) {
        this.expresscompany = expresscompany;
    }

    public String getExpressordercode() {
        return expressordercode;
    }

    public void setExpressordercode(String expressordercode) {
        this.expressordercode = expressordercode;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public TbAdminBean getTbAdmin() {
        return tbAdmin;
    }

    public void setTbAdmin(TbAdminBean tbAdmin) {
        this.tbAdmin = tbAdmin;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this order; it
     * is null until setOrderItems is called.
     */
    public List<OrderItemBean> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public void setOrderItems(List<OrderItemBean> orderItems) {
        this.orderItems = orderItems;
    }
}
