/*
 * Holds one eagerly created, process-wide map of provinces to CityItem; set replaces the map
 * reference and get returns it, null until set.
 */
package com.ixmeria.tiaotiaotong.model;

import java.util.Map;

public class CityManager {

    private static CityManager sInstance = new CityManager();
    private Map<String, CityItem> mProvinces;

    private CityManager() {}

    public static CityManager getInstance() {
        return sInstance;
    }

    public void set(Map<String, CityItem> mapProvinces) {
        mProvinces = mapProvinces;
    }

    public Map<String, CityItem> get() {
        return mProvinces;
    }

}
