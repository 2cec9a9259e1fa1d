/*
 * Maps one table row of visitor details for a one-tap confirm through the common db annotations;
 * each column is named after its field. Its seven detail fields have the same names as Booking's.
 * mobile is stored unencoded here, and Booking's setMobileConvertBase64 turns it into the Base64
 * form Booking holds.
 */
package cn.mm.hkstp.hkstp.entity;

import android.common.db.annotation.Column;
import android.common.db.annotation.Table;

/**
 * The details a one-tap confirm sends with an access code, one row. mobile is plain text.
 */
@Table(name = "local_confirm_booking")
public class LocalConfirmBooking {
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
     * Plain phone number as typed, not the Base64 text Booking keeps.
     */
    @Column(name = "mobile")
    private String mobile;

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
}
