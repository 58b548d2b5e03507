// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): the settings the app gives LocationClient; the scan span is the one it acts on.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    String addrType;
    String coorType;
    int priority;
    String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes while started; below 1000 there is one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
