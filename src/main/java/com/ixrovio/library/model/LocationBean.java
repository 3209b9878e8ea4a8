package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * A place: country, state (region) and city, each by geo-name id and name as in
 * GlobalCityRepository (country and region codes are the ids as text), plus the coordinates when
 * it came from the device's location. A cityId of -1 or 0 means no city. Passed as the Intent
 * extra "extra_location_bean" and in OnRegionPickedEvent.
 */
public class LocationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public LocationBean() {
        cityId = -1;
    }

    private String countryCode;
    private String countryName;
    private String regionCode;
    private String stateName;
    private long cityId;
    private String cityName;
    private String latitude;
    private String longitude;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
