/*
 * Holds a salesman's id, nickname and code as plain fields, with no logic.
 */
package com.syderen.drugshop.data;

/**
 * A salesman of the company, chosen at registration.
 */
public class TbUsers {
    /**
     * A boxed Integer, so it can be null, unlike the int ids of the other beans.
     */
    private Integer uid;
    private String nickname;
    /**
     * Its accessors are geteCode and seteCode, which keep the field's lowercase first letter.
     */
    private String eCode;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }
}
