// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls:
// the settings of a LocationClient.
package com.baidu.location;

/**
 * Takes the app's settings; with no location service behind the stand-in client there is
 * nothing for them to change.
 */
public class LocationClientOption {

    /** Coordinate system of the readings, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    /** Milliseconds between readings. */
    public void setScanSpan(int scanSpan) {
    }
}
