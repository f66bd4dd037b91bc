package com.ixmeria.tiaotiaotong.model;

/**
 * One account transaction. createDate is "date time", e.g. "2026-12-01 09:30:00".
 */
public class MoneyRecordItem {
    private String id;
    private String createDate;
    private String remark;
    private String amount;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The part of createDate before the space.
     */
    public String getDateLabel() {
        return createDate.split(" ")[0];
    }

    /**
     * The part of createDate after the space, or "" when it has none.
     */
    public String getTimeLabel() {
        int nSpace = createDate.indexOf(' ');
        return nSpace < 0 ? "" : createDate.substring(nSpace + 1);
    }
}
