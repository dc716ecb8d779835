/*
 * Holds one delivery address as a Serializable bean, so an instance can be written out with Java
 * serialization together with its fields. There is no logic here; every member reads or writes a
 * single field.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;

/**
 * A delivery address; defaul 1 marks the default one, selected is set on the client.
 */
public class AddressBean implements Serializable {
    private int id;
    /**
     * An int, not a boolean, so any value can be stored; the class does not check it against the
     * default mark.
     */
    private int defaul;
    /**
     * Not part of the address data; it is false on each new instance until a setter changes it.
     */
    private boolean selected;
    private String addressee;
    private String telephone;
    /**
     * This field and detailedAddress are kept apart, and nothing in this class joins them into one
     * line.
     */
    private String fuzzyAddress;
    private String detailedAddress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDefaul() {
        return defaul;
    }

    public void setDefaul(int defaul) {
        this.defaul = defaul;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFuzzyAddress() {
        return fuzzyAddress;
    }

    public void setFuzzyAddress(String fuzzyAddress) {
        this.fuzzyAddress = fuzzyAddress;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }
}
