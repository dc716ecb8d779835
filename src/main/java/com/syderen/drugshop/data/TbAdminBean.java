/*
 * Describes one account record used as a Serializable bean. It holds login fields, personal and
 * company details, audit data, licence and photo strings, and application screen settings, plus
 * nested lists of order items and a LogisticsBean. Most accessors store and return values
 * unchanged. The exceptions are setUsername, setPassword, setSalt, setFullname, seteMail, setSex,
 * setAddress and setPhone, which trim surrounding whitespace and pass null through. The other
 * exception is getId, which narrows the stored Long to an Integer. Because the class implements
 * Serializable, every non-transient field is written when an instance is serialized, nested
 * objects included.
 */
package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

public class TbAdminBean implements Serializable {
    /**
     * Boxed Long, so it starts as null rather than 0. setId accepts any Long, and getId returns a
     * narrowed copy.
     */
    private Long id;
    /**
     * A plain int reading 0 until set. It is separate from the boolean chosed further down, and
     * neither accessor pair touches the other.
     */
    private int choice;


    private String picture;

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    private String slogan;

    private int auditType;

    public int getAuditType() {
        return auditType;
    }

    public void setAuditType(int auditType) {
        this.auditType = auditType;
    }

    public String getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(String auditDate) {
        this.auditDate = auditDate;
    }

    public String getAuditer() {
        return auditer;
    }

    public void setAuditer(String auditer) {
        this.auditer = auditer;
    }

    private String auditDate;
    private String auditer;

    private String avatarName;
    /**
     * A boxed Float that starts as null. Assigning getTotalAmount() to a float unboxes it and
     * throws NullPointerException while it is still unset.
     */
    private Float totalAmount;//订单金额


    private String idPhotoPositive;
    private String idPhotoNegative;
    private String legalPerson;
    private String licenceNumber;
    private String warrantyAgreement;
    private String businessLicense3;
    private String businessLicenseCode;

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public Float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getIdPhotoPositive() {
        return idPhotoPositive;
    }

    public void setIdPhotoPositive(String idPhotoPositive) {
        this.idPhotoPositive = idPhotoPositive;
    }

    public String getIdPhotoNegative() {
        return idPhotoNegative;
    }

    public void setIdPhotoNegative(String idPhotoNegative) {
        this.idPhotoNegative = idPhotoNegative;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getWarrantyAgreement() {
        return warrantyAgreement;
    }

    public void setWarrantyAgreement(String warrantyAgreement) {
        this.warrantyAgreement = warrantyAgreement;
    }

    public String getBusinessLicense3() {
        return businessLicense3;
    }

    public void setBusinessLicense3(String businessLicense3) {
        this.businessLicense3 = businessLicense3;
    }

    public String getBusinessLicenseCode() {
        return businessLicenseCode;
    }

    public void setBusinessLicenseCode(String businessLicenseCode) {
        this.businessLicenseCode = businessLicenseCode;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    private String region;
    private String businessLeader;

    public String getBusinessLeader() {
        return businessLeader;
    }

    public void setBusinessLeader(String businessLeader) {
        this.businessLeader = businessLeader;
    }

    public String getCloudBusinessLeader() {
        return cloudBusinessLeader;
    }

    public void setCloudBusinessLeader(String cloudBusinessLeader) {
        this.cloudBusinessLeader = cloudBusinessLeader;
    }

    public String getCloudAdmin() {
        return cloudAdmin;
    }

    public void setCloudAdmin(String cloudAdmin) {
        this.cloudAdmin = cloudAdmin;
    }

    private String cloudBusinessLeader;
    private String cloudAdmin;
    private int companyID;

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    private String username;

    /**
     * setPassword trims the value, and like the other non-transient fields it is included whenever
     * the object is serialized.
     */
    private String password;

    private String salt;

    private String fullname;

    private String eMail;

    private String sex;

    private String birthday;

    private String phone;

    private String roleName;

    private String address;

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
    private Long roleId;
    private String onid;
    private List<String> onids;
    /**
     * Serialization walks into this list and into logisticsData. If either is non-null and holds
     * an object whose class is not Serializable, writing the bean fails with
     * NotSerializableException.
     */
    private List<OrderItemBean> orderItemList;

    public boolean isChosed() {
        return chosed;
    }

    public void setChosed(boolean chosed) {
        this.chosed = chosed;
    }

    /**
     * Defaults to false. Its boolean getter is isChosed rather than getChosed.
     */
    private boolean chosed;//辅助字段(多级订单)


    public LogisticsBean getLogisticsData() {
        return logisticsData;
    }

    public void setLogisticsData(LogisticsBean logisticsData) {
        this.logisticsData = logisticsData;
    }

    private LogisticsBean logisticsData;

    public Integer getId() {
        // Narrowing with intValue keeps only the low 32 bits, so values outside int range wrap.
        // For example, 4294967297L (2^32 + 1) comes back as 1. A null id is returned as null, not
        // 0.
        return id == null ? null : id.intValue();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Trims leading and trailing whitespace, so " alice " is stored as "alice". Null is kept
        // as null rather than throwing.
        this.username = username == null ? null : username.trim();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? null : password.trim();
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt == null ? null : salt.trim();
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname == null ? null : fullname.trim();
    }

    /**
     * The accessor names keep the field's lower-case e, giving geteMail and seteMail instead of
     * getEMail.
     */
    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail == null ? null : eMail.trim();
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex == null ? null : sex.trim();
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Unlike the trimming setters around it, setBirthday and setRoleName store their argument
     * exactly as given, spaces included.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? null : address.trim();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? null : phone.trim();
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getOnid() {
        return onid;
    }

    public void setOnid(String onid) {
        this.onid = onid;
    }

    public List<String> getOnids() {
        return onids;
    }

    public void setOnids(List<String> onids) {
        this.onids = onids;
    }

    public List<OrderItemBean> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<OrderItemBean> orderItemList) {
        this.orderItemList = orderItemList;
    }

    /**下面都是应用字段*/
    private String openscreenpic1;
    /**
     * The two picture names stay null and openscreentype stays 0 until their setters run. Nothing
     * here ties the type value to either picture.
     */
    private String openscreenpic2;
    private int openscreentype;

    public String getOpenscreenpic1() {
        return openscreenpic1;
    }

    public void setOpenscreenpic1(String openscreenpic1) {
        this.openscreenpic1 = openscreenpic1;
    }

    public String getOpenscreenpic2() {
        return openscreenpic2;
    }

    public void setOpenscreenpic2(String openscreenpic2) {
        this.openscreenpic2 = openscreenpic2;
    }

    public int getOpenscreentype() {
        return openscreentype;
    }

    public void setOpenscreentype(int openscreentype) {
        this.openscreentype = openscreentype;
    }
}
