/*
 * Maps one table row of the visitor's details through the common db annotations; each column is
 * named after its field. The fifteen detail fields, firstName through fllowUpActions, have the
 * same names as Booking's visitor fields, so a saved row lines up field by field with a new
 * Booking. mobile and contactNum are plain here while Booking holds their Base64 text, and
 * Booking's ConvertBase64 setters turn them into that form.
 */
package cn.mm.hkstp.hkstp.entity;

import android.common.db.annotation.Column;
import android.common.db.annotation.Table;

/**
 * The visitor's own details, one row, kept to prefill the booking form. Phone numbers are plain text.
 */
@Table(name = "local_confirm_info")
public class LocalConfirmInfo {
    /**
     * Key column, marked isId and autoGen; no accessor in this class reads or sets it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "firstName")
    private String firstName;
    @Column(name = "lastName")
    private String lastName;
    @Column(name = "orgName")
    private String orgName;
    @Column(name = "orgType")
    private String orgType;
    @Column(name = "jobTitle")
    private String jobTitle;
    @Column(name = "email")
    private String email;
    /**
     * Plain phone number as typed.
     */
    @Column(name = "mobile")
    private String mobile;
    /**
     * Boxed, so an empty count can be stored as null instead of 0.
     */
    @Column(name = "totalNum")
    private Integer totalNum;
    @Column(name = "department")
    private String department;
    /**
     * Plain number; Booking keeps the Base64 form of this value.
     */
    @Column(name = "contactNum")
    private String contactNum;
    @Column(name = "delegationOrgName")
    private String delegationOrgName;
    @Column(name = "delegationOrgType")
    private String delegationOrgType;
    @Column(name = "vipNo")
    private String vipNo;
    @Column(name = "interests")
    private String interests;
    /**
     * The column name keeps the field's spelling, which Booking's field of the same name also
     * uses.
     */
    @Column(name = "fllowUpActions")
    private String fllowUpActions;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getContactNum() {
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public void setDelegationOrgName(String delegationOrgName) {
        this.delegationOrgName = delegationOrgName;
    }

    public String getDelegationOrgType() {
        return delegationOrgType;
    }

    public void setDelegationOrgType(String delegationOrgType) {
        this.delegationOrgType = delegationOrgType;
    }

    public void setVipNo(String vipNo) {
        this.vipNo = vipNo;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setFllowUpActions(String fllowUpActions) {
        this.fllowUpActions = fllowUpActions;
    }
}
