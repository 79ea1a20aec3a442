// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls:
// one location reading.
package com.baidu.location;

/**
 * A reading of the stand-in LocationClient. There is no location service behind it, so every
 * reading is one without a fix: no province, city or district.
 */
public class BDLocation {

    BDLocation() {
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }
}
