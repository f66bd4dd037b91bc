package com.ixmeria.tiaotiaotong.model;

import java.util.Map;

/**
 * One region (province, city or district). children holds its sub-regions by region code and
 * stays null until they are fetched.
 */
public class CityItem {
    private String regionCode;
    private String parentCode;
    private String regionName;
    private int type;
    private String abbName;
    private String zipCode;
    private Map<String, CityItem> children;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAbbName() {
        return abbName;
    }

    public void setAbbName(String abbName) {
        this.abbName = abbName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Map<String, CityItem> getChildren() {
        return children;
    }

    public void setChildren(Map<String, CityItem> children) {
        this.children = children;
    }
}
