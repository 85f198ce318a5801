// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written for this build.
// The stand-in LocationClient only ever hands out a location without a fix: no coordinates, no
// address and the "no fix" type.
package com.baidu.location;

public class BDLocation {

    /** Type of a request that got no fix (no location service here). */
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude;
    private double longitude;
    private String addrStr;
    private String city;
    private String province;
    private String poi;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getPoi() {
        return poi;
    }
}
