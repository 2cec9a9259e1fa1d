/*
 * Holds one visit booking as it moves between the booking server, the screens and Android's Parcel
 * system. Each field has a plain getter and setter pair. mobile and contactNum also have setters
 * that take a plain phone number and store its Base64 text. writeToParcel and the Parcel
 * constructor move all twenty-four fields in one fixed order, and CREATOR uses that order to
 * rebuild a booking. A new field must be written and read at the same position in both.
 */
package cn.mm.hkstp.hkstp.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * A visit booking as the booking server sends and receives it (fastjson bean: each getter name is a
 * JSON key). mobile and contactNum hold the Base64 text of the phone number. The parcel carries every
 * field, nulls included.
 */
public class Booking implements Parcelable {
    private String accessCode;
    /**
     * Goes through the parcel as a Serializable, so a null date survives the trip.
     */
    private Date bookingDate;
    private String bookingId;
    private String timeSlot;
    private String creatorFirstName;
    private String creatorLastName;
    private String creatorDeviceToken;
    private String deviceToken;
    private String firstName;
    private String lastName;
    private String orgName;
    private String orgType;
    private String jobTitle;
    private String email;
    /**
     * Holds Base64 text after setMobileConvertBase64; setMobile stores whatever it is given
     * unchanged.
     */
    private String mobile;
    /**
     * Boxed, so an unset count stays null instead of 0, both in JSON and in the parcel.
     */
    private Integer totalNum;
    private String department;
    private String contactNum;
    private String delegationOrgName;
    private String delegationOrgType;
    private String vipNo;
    private String interests;
    private String fllowUpActions;
    /**
     * Written as a Serializable, so reading the parcel gives back the same enum constant, or null.
     */
    private LanguageEnum language;

    public Booking() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel keeps no field names,
     * so swapping two string reads would put lastName into firstName without any error.
     */
    protected Booking(Parcel in) {
        accessCode = in.readString();
        bookingDate = (Date) in.readSerializable();
        bookingId = in.readString();
        timeSlot = in.readString();
        creatorFirstName = in.readString();
        creatorLastName = in.readString();
        creatorDeviceToken = in.readString();
        deviceToken = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        orgName = in.readString();
        orgType = in.readString();
        jobTitle = in.readString();
        email = in.readString();
        mobile = in.readString();
        // readValue pairs with writeValue, which records the value's type, so a null count comes
        // back as null.
        totalNum = (Integer) in.readValue(Integer.class.getClassLoader());
        department = in.readString();
        contactNum = in.readString();
        delegationOrgName = in.readString();
        delegationOrgType = in.readString();
        vipNo = in.readString();
        interests = in.readString();
        fllowUpActions = in.readString();
        language = (LanguageEnum) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessCode);
        dest.writeSerializable(bookingDate);
        dest.writeString(bookingId);
        dest.writeString(timeSlot);
        dest.writeString(creatorFirstName);
        dest.writeString(creatorLastName);
        dest.writeString(creatorDeviceToken);
        dest.writeString(deviceToken);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(orgName);
        dest.writeString(orgType);
        dest.writeString(jobTitle);
        dest.writeString(email);
        dest.writeString(mobile);
        // Uses writeValue rather than writeInt so that a null totalNum can be written.
        dest.writeValue(totalNum);
        dest.writeString(department);
        dest.writeString(contactNum);
        dest.writeString(delegationOrgName);
        dest.writeString(delegationOrgType);
        dest.writeString(vipNo);
        dest.writeString(interests);
        dest.writeString(fllowUpActions);
        dest.writeSerializable(language);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android requires this for Parcelable; createFromParcel rebuilds a booking through the Parcel
     * constructor.
     */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    /**
     * Stores the Base64 text (UTF-8, no line break) of the plain phone number in mobile.
     */
    public void setMobileConvertBase64(String mobile) {
        // For example, "123" has three UTF-8 bytes and encodes to MTIz. NO_WRAP keeps long numbers
        // on one line. A null argument throws NullPointerException before anything is stored.
        this.mobile = Base64.encodeToString(mobile.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Stores the Base64 text (UTF-8, no line break) of the plain contact number in contactNum.
     */
    public void setContactNumConvertBase64(String contactNum) {
        // Same encoding as setMobileConvertBase64, applied to contactNum; the plain number is not
        // kept.
        this.contactNum = Base64.encodeToString(contactNum.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public Date getBookingDate() {
        // Returns the stored Date object itself, so a caller that changes it changes this booking.
        return bookingDate;
    }

    public void setBookingDate(Date bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getCreatorFirstName() {
        return creatorFirstName;
    }

    public void setCreatorFirstName(String creatorFirstName) {
        this.creatorFirstName = creatorFirstName;
    }

    public String getCreatorLastName() {
        return creatorLastName;
    }

    public void setCreatorLastName(String creatorLastName) {
        this.creatorLastName = creatorLastName;
    }

    public String getCreatorDeviceToken() {
        return creatorDeviceToken;
    }

    public void setCreatorDeviceToken(String creatorDeviceToken) {
        this.creatorDeviceToken = creatorDeviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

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
        // Returns the stored text as is: Base64 when it was set through setMobileConvertBase64,
        // otherwise whatever setMobile received.
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getTotalNum() {
        return totalNum;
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
        // Returns Base64 text only when it was set through setContactNumConvertBase64.
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public String getDelegationOrgName() {
        return delegationOrgName;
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

    public String getVipNo() {
        return vipNo;
    }

    public void setVipNo(String vipNo) {
        this.vipNo = vipNo;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getFllowUpActions() {
        return fllowUpActions;
    }

    public void setFllowUpActions(String fllowUpActions) {
        this.fllowUpActions = fllowUpActions;
    }

    public LanguageEnum getLanguage() {
        return language;
    }

    public void setLanguage(LanguageEnum language) {
        this.language = language;
    }
}
