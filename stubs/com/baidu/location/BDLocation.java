// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix with its address.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    /**
     * The fix named by system property "stub.location" = "lat,lng,address". Without it (or when it is
     * not of that form) there is no fix: both coordinates are Double.MIN_VALUE, as the SDK reports a failure.
     */
    static BDLocation fromSetting() {
        String setting = System.getProperty("stub.location");
        if (setting != null) {
            String[] parts = setting.trim().split(",", 3);
            if (parts.length == 3) {
                try {
                    return new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2]);
                } catch (NumberFormatException e) {
                    // not a fix: reported as a failed one below
                }
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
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

    @Override
    public String toString() {
        return "BDLocation[" + latitude + "," + longitude + " " + addrStr + "]";
    }
}
