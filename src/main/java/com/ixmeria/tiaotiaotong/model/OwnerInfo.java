/*
 * Keeps a single, eagerly created record of the signed-in owner's profile that any code reaches
 * through getInstance. Each field starts null and changes only through its setter, so readers see
 * whatever was last stored; isCertificatePassed is the only member that derives a value rather
 * than returning a field.
 */
package com.ixmeria.tiaotiaotong.model;

public class OwnerInfo {

    /**
     * Built once when the class loads; the private constructor stops any second instance from
     * being made.
     */
    private static OwnerInfo sOwnerInfo = new OwnerInfo();
    private String mszUserId;
    private String mszUserName;
    private String mszPhoneNo;
    /**
     * Boxed, so it is null until set, and unboxing that null into a primitive boolean throws.
     */
    private Boolean mbIsCorp;
    private String mszStatus;
    private String mszCertificateNo;
    private String mszContact;
    private String mszPhotoType;
    private String mszPhotoUrl;
    private String mszAvailableFunds;

    private OwnerInfo() {}

    public static OwnerInfo getInstance() {
        return sOwnerInfo;
    }

    public String getUserId() {
        return mszUserId;
    }

    public void setUserId(String szUserId) {
        mszUserId = szUserId;
    }

    public String getUserName() {
        return mszUserName;
    }

    public void setUserName(String szUserName) {
        mszUserName = szUserName;
    }

    public String getPhoneNo() {
        return mszPhoneNo;
    }

    public void setPhoneNo(String szPhoneNo) {
        mszPhoneNo = szPhoneNo;
    }

    public Boolean getIsCorp() {
        return mbIsCorp;
    }

    public void setIsCorp(Boolean bIsCorp) {
        mbIsCorp = bIsCorp;
    }

    public String getStatus() {
        return mszStatus;
    }

    public void setStatus(String szStatus) {
        mszStatus = szStatus;
    }

    public String getCertificateNo() {
        return mszCertificateNo;
    }

    public void setCertificateNo(String szCertificateNo) {
        mszCertificateNo = szCertificateNo;
    }

    public String getContact() {
        return mszContact;
    }

    public void setContact(String szContact) {
        mszContact = szContact;
    }

    public String getPhotoType() {
        return mszPhotoType;
    }

    public void setPhotoType(String szPhotoType) {
        mszPhotoType = szPhotoType;
    }

    public String getPhotoUrl() {
        return mszPhotoUrl;
    }

    public void setPhotoUrl(String szPhotoUrl) {
        mszPhotoUrl = szPhotoUrl;
    }

    public boolean isCertificatePassed() {
        // An unset status counts as not passed; only the exact, case-sensitive text "through"
        // yields true, so "Through" gives false.
        return mszStatus != null ? mszStatus.equals("through") : false;
    }

    public void setAvailableFunds(String szFunds) {
        mszAvailableFunds = szFunds;
    }

    public String getAvailableFunds() {
        return mszAvailableFunds;
    }
}
