/*
 * Holds a located point as double latitude and longitude, plus address parts as Strings, and can
 * copy itself through clone.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 定位结果VO</p>
 */
public class LocationVO implements Serializable, Cloneable {
    /**
     * Both coordinates start at 0.0, so an unset location reads as 0,0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly. Because every field here is a primitive or an
            // immutable String, the copy is fully independent; a field of a mutable type would be
            // shared between the copies.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, so an AssertionError here marks a
            // broken invariant.
            throw new AssertionError(e);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }
}
