/*
 * Extends the cargo record with waybill dates and vehicle details, and widens the status label to
 * cover the signed, closed and revoked statuses. Most new getters return "" for null, while the
 * car length and car type labels add a unit or map a code to display text.
 */
package com.ixmeria.tiaotiaotong.model;

public class WaybillItem extends TraceItem {
    private String earliestDate;
    private String latestDate;
    private String orderDate;
    private String goDate;
    private String signedDate;
    private String carLength;
    private String carType;
    private String carLicenseNo;

    public String getEarliestDate() {
        return earliestDate == null ? "" : earliestDate;
    }

    public void setEarliestDate(String earliestDate) {
        this.earliestDate = earliestDate;
    }

    public String getLatestDate() {
        return latestDate == null ? "" : latestDate;
    }

    public void setLatestDate(String latestDate) {
        this.latestDate = latestDate;
    }

    public String getOrderDate() {
        return orderDate == null ? "" : orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getGoDate() {
        return goDate == null ? "" : goDate;
    }

    public void setGoDate(String goDate) {
        this.goDate = goDate;
    }

    public String getSignedDate() {
        return signedDate == null ? "" : signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getCarLength() {
        // A unit is always appended, so "9.6" gives "9.6米" and a null length gives just "米".
        return (carLength == null ? "" : carLength) + "米";
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarLicenseNo() {
        return carLicenseNo == null ? "" : carLicenseNo;
    }

    public void setCarLicenseNo(String carLicenseNo) {
        this.carLicenseNo = carLicenseNo;
    }

    @Override
    public String getStatusLabel() {
        // The base mapping runs first and its label is kept unless a status below overrides it;
        // "completed" gets "" from the base and then "已签收". Because the base switch reads the raw
        // field, a null status throws before getCargoStatus is reached.
        String szLabel = super.getStatusLabel();
        String szCargoStatus = getCargoStatus();
        switch (szCargoStatus) {
            case "signed":
            case "completed":
                szLabel = "已签收";
                break;
            case "closed":
                szLabel = "已关闭";
                break;
            case "revoked":
                szLabel = "已撤销";
                break;
        }
        return szLabel;
    }

    public String getCarTypeLabel() {
        String szType = "";
        // Switching on a null carType throws; an unrecognised code yields "".
        switch (carType) {
        case "semicar": szType="半挂车"; break;
        case "flatcar": szType="平板车"; break;
        case "highcar": szType="高拦车"; break;
        case "vancar": szType="厢式车"; break;
        }

        return szType;
    }
}
