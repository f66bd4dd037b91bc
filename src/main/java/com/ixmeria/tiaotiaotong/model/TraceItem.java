/*
 * Models one cargo record with its shipment, driver and load details, all stored as strings. Some
 * getters return "" in place of null while the rest return the raw field; the status helpers and
 * getStatusLabel map the raw cargoStatus text to booleans or a display label, and the weight and
 * volume labels append a unit. WaybillItem extends it and adds to the label mapping.
 */
package com.ixmeria.tiaotiaotong.model;

public class TraceItem {
    private String cargoId;

    private String cargoCd;
    private String cargoName;
    private String loadPlace;
    private String dumpPlace;
    private String freightFee;
    private String cargoStatus;
    private String transportId;
    private String transportCd;
    private String driverPhoneNo;
    private String driverName;
    private String carIdNo;
    private String driverId;
    private String weight;
    private String volume;
    private String otherReq;

    public String getCargoId() {
        return cargoId;
    }

    public void setCargoId(String cargoId) {
        this.cargoId = cargoId;
    }

    public String getCargoCd() {
        return cargoCd;
    }

    public void setCargoCd(String cargoCd) {
        this.cargoCd = cargoCd;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getLoadPlace() {
        return loadPlace;
    }

    public void setLoadPlace(String loadPlace) {
        this.loadPlace = loadPlace;
    }

    public String getDumpPlace() {
        return dumpPlace;
    }

    public void setDumpPlace(String dumpPlace) {
        this.dumpPlace = dumpPlace;
    }

    public String getFreightFee() {
        // Returns "" instead of null, as do the cargo status, transport and driver getters below;
        // the cargo id, code, name and place getters above return null unchanged.
        return freightFee == null ? "" : freightFee;
    }

    public void setFreightFee(String freightFee) {
        this.freightFee = freightFee;
    }

    public String getCargoStatus() {
        return cargoStatus == null ? "" : cargoStatus;
    }

    public void setCargoStatus(String cargoStatus) {
        this.cargoStatus = cargoStatus;
    }

    public String getTransportId() {
        return transportId == null ? "" : transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public String getTransportCd() {
        return transportCd == null ? "" : transportCd;
    }

    public void setTransportCd(String transportCd) {
        this.transportCd = transportCd;
    }

    public String getDriverId() {
        return driverId == null ? "" : driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo == null ? "" : driverPhoneNo;
    }

    public void setDriverPhoneNo(String driverPhoneNo) {
        this.driverPhoneNo = driverPhoneNo;
    }

    public String getDriverName() {
        return driverName == null ? "" : driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public boolean isWaitConfirm() {
        // Compares the raw field, not getCargoStatus, so cargoStatus must be set before calling
        // this, isWaitPay or isCarAssigned; a null status throws.
        return cargoStatus.equals("waitConfirmed");
    }

    public boolean isWaitPay() {
        // Three statuses count as awaiting payment, the same three that getStatusLabel groups
        // under one label.
        return cargoStatus.equals("confirmed") || cargoStatus.equals("waitPay") || cargoStatus.equals("paying");
    }

    public String getCarIdNo() {
        return carIdNo;
    }

    public void setCarIdNo(String carIdNo) {
        this.carIdNo = carIdNo;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getOtherReq() {
        return otherReq;
    }

    public void setOtherReq(String otherReq) {
        this.otherReq = otherReq;
    }

    public boolean isCarAssigned() {
        return cargoStatus.equals("transporting");
    }

    public String getStatusLabel() {
        String szLabel = "";
        // A switch on a String calls its hashCode, so a null cargoStatus throws here; any status
        // not listed, such as "signed", leaves the label as "".
        switch (cargoStatus) {
            case "waitConfirmed":
                szLabel = "待确认";
                break;
            case "confirmed":
            case "waitPay":
            case "paying":
                szLabel = "待支付";
                break;
            // Four statuses share one label; for example "locked" and "pushed" both give "已付款".
            case "waitPushed":
            case "pushing":
            case "pushed":
            case "locked":
                szLabel = "已付款";
                break;
            case "dealed":
            case "waitStarted":
                szLabel = "待发车";
                break;
            case "transporting":
                szLabel = "已配车";
                break;
        }

        return szLabel;
    }

    public String getVolumeLabel() {
        // The literal text "null" is treated like a missing value; otherwise a unit is appended,
        // so volume "12" gives "12立方".
        return (volume == null || volume.equals("null")) ? "" : getVolume() + "立方";
    }

    public String getWeightLabel() {
        // Same rule as the volume label: weight "3.5" gives "3.5吨", and null or "null" gives "".
        return (weight == null || weight.equals("null")) ? "" : getWeight() + "吨";
    }
}
