/*
 * Holds one shop account as a Serializable bean: login name and password, company and contact
 * details, licence data, three due dates and the audit and payment type codes. All members are
 * getters and setters. The codes and dates are kept exactly as set; nothing here parses a date or
 * checks a code. Because password is one of the serialized fields, any serialized copy of an
 * instance contains it.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;

/**
 * A shop account. audittype: 1 approved, -5 guest, 3 licence expired, other values pending audit;
 * usertype 0 cash, 1 account period; due dates are "yyyy-MM-dd".
 */
public class UserBean implements Serializable {
    private int id;
    private int companyid;
    /**
     * A raw int code. No method here maps it to a named state, so readers compare the number
     * itself, for example -5 for a guest.
     */
    private int audittype;
    /**
     * The class stores any int here without checking it.
     */
    private int usertype;
    /**
     * A count held on the account; nothing in this class updates it when cart rows change.
     */
    private int shopcartnumber;
    private String username;
    /**
     * A plain String field that is serialized with the rest of the object.
     */
    private String password;
    private String fullname;
    private String avatarname;
    private String phone;
    private String mailbox;
    private String address;
    private String region;
    private String ourcompanytype;
    /**
     * Licence and representative details are free strings; no format is checked.
     */
    private String businesslicensecode;
    private String legalperson;
    private String legalpersonid;
    private String businessmen;
    private String businessmenid;
    /**
     * Held as text, not parsed. For zero-padded "yyyy-MM-dd" values, String.compareTo orders them
     * the same way as the dates they spell.
     */
    private String cardduedate;
    private String manageduedate;
    private String buyduedate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public int getAudittype() {
        return audittype;
    }

    public void setAudittype(int audittype) {
        this.audittype = audittype;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getShopcartnumber() {
        return shopcartnumber;
    }

    public void setShopcartnumber(int shopcartnumber) {
        this.shopcartnumber = shopcartnumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatarname() {
        return avatarname;
    }

    public void setAvatarname(String avatarname) {
        this.avatarname = avatarname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getOurcompanytype() {
        return ourcompanytype;
    }

    public void setOurcompanytype(String ourcompanytype) {
        this.ourcompanytype = ourcompanytype;
    }

    public String getBusinesslicensecode() {
        return businesslicensecode;
    }

    public void setBusinesslicensecode(String businesslicensecode) {
        this.businesslicensecode = businesslicensecode;
    }

    public String getLegalperson() {
        return legalperson;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public String getLegalpersonid() {
        return legalpersonid;
    }

    public void setLegalpersonid(String legalpersonid) {
        this.legalpersonid = legalpersonid;
    }

    public String getBusinessmen() {
        return businessmen;
    }

    public void setBusinessmen(String businessmen) {
        this.businessmen = businessmen;
    }

    public String getBusinessmenid() {
        return businessmenid;
    }

    public void setBusinessmenid(String businessmenid) {
        this.businessmenid = businessmenid;
    }

    public String getCardduedate() {
        return cardduedate;
    }

    public void setCardduedate(String cardduedate) {
        this.cardduedate = cardduedate;
    }

    public String getManageduedate() {
        return manageduedate;
    }

    public void setManageduedate(String manageduedate) {
        this.manageduedate = manageduedate;
    }

    public String getBuyduedate() {
        return buyduedate;
    }

    public void setBuyduedate(String buyduedate) {
        this.buyduedate = buyduedate;
    }
}
