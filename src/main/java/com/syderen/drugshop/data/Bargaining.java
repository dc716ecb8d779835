/*
 * Holds one bargaining record as a mutable bean. It carries identifiers for an order and its item,
 * product description fields, three float prices, audit fields and remarks, each read and written
 * only through a plain getter and setter. It can also carry an OrderItemBean and a list of further
 * Bargaining objects, so one instance can wrap several records, and two strings bound a
 * creation-time range. No method validates or converts anything: each setter stores its argument
 * as given, null included, and each getter returns what was stored.
 */
package com.syderen.drugshop.data;

import java.util.List;

public class Bargaining {
    /**
     * A plain int reads 0 until setId runs, so an unset id cannot be told apart from a real 0. The
     * same holds for every int and float field below.
     */
    private int id;

    private int oid;
    private String ordercode;
    private int oiid;
    private int companyid;
    private int pid;
    private String productcoding;
    private String productname;
    private String norms;
    private String packnorms;
    /**
     * Spelled nubmer here and in getNubmer and setNubmer; the three names agree, so the pair works
     * as written.
     */
    private int nubmer;
    private String productionarea;
    /**
     * The three prices are float, so decimal amounts are held approximately. For example, 0.1f
     * stores about 0.100000001, and adding many such values can drift in the last digits.
     */
    private float promoteprice;
    private float negotiatedprice;
    /**
     * Kept apart from negotiatedprice: no setter updates one from the other, so callers must keep
     * the text and the number in step themselves.
     */
    private String negotiatedString;
    private float businessprice;
    private String auditer;
    private int audittype;
    /**
     * Independent of audittype in the same way; setting either one leaves the other unchanged.
     */
    private String auditString;
    private String remarks;

    public OrderItemBean getOitem() {
        return oitem;
    }

    public void setOitem(OrderItemBean oitem) {
        this.oitem = oitem;
    }

    /**
     * Declared after its accessors, which Java allows. It stays null until setOitem is called.
     */
    private OrderItemBean oitem;

    public List<Bargaining> getBargainings() {
        return bargainings;
    }

    public void setBargainings(List<Bargaining> bargainings) {
        this.bargainings = bargainings;
    }

    /**
     * Holds further Bargaining objects by reference. The setter keeps the caller's list itself, so
     * later changes to that list show through getBargainings.
     */
    private List<Bargaining> bargainings;

    public String getCreateTimeStart() {
        return createTimeStart;
    }

    public void setCreateTimeStart(String createTimeStart) {
        this.createTimeStart = createTimeStart;
    }

    public String getCreateTimeEnd() {
        return createTimeEnd;
    }

    public void setCreateTimeEnd(String createTimeEnd) {
        this.createTimeEnd = createTimeEnd;
    }

    /**
     * Both bounds are free-form strings with no parsing and no check that the start comes before
     * the end.
     */
    private String createTimeStart;
    private String createTimeEnd;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAuditString() {
        return auditString;
    }

    public void setAuditString(String auditString) {
        this.auditString = auditString;
    }

    public int getAudittype() {
        return audittype;
    }

    public void setAudittype(int audittype) {
        this.audittype = audittype;
    }

    public String getAuditer() {
        return auditer;
    }

    public void setAuditer(String auditer) {
        this.auditer = auditer;
    }

    public float getBusinessprice() {
        return businessprice;
    }

    public void setBusinessprice(float businessprice) {
        this.businessprice = businessprice;
    }

    public String getNegotiatedString() {
        return negotiatedString;
    }

    public void setNegotiatedString(String negotiatedString) {
        this.negotiatedString = negotiatedString;
    }

    public float getNegotiatedprice() {
        return negotiatedprice;
    }

    public void setNegotiatedprice(float negotiatedprice) {
        this.negotiatedprice = negotiatedprice;
    }

    public float getPromoteprice() {
        return promoteprice;
    }

    public void setPromoteprice(float promoteprice) {
        this.promoteprice = promoteprice;
    }

    public String getProductionarea() {
        return productionarea;
    }

    public void setProductionarea(String productionarea) {
        this.productionarea = productionarea;
    }

    public int getNubmer() {
        return nubmer;
    }

    public void setNubmer(int nubmer) {
        this.nubmer = nubmer;
    }

    public String getPacknorms() {
        return packnorms;
    }

    public void setPacknorms(String packnorms) {
        this.packnorms = packnorms;
    }

    public String getNorms() {
        return norms;
    }

    public void setNorms(String norms) {
        this.norms = norms;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductcoding() {
        return productcoding;
    }

    public void setProductcoding(String productcoding) {
        this.productcoding = productcoding;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public int getOiid() {
        return oiid;
    }

    public void setOiid(int oiid) {
        this.oiid = oiid;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
