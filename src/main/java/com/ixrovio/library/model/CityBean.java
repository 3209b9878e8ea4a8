package com.ixrovio.library.model;

/**
 * A city in the global city database (greenDAO entity, table CITY_BEAN): its geo-name id (the
 * cityId of LocationBean), the ids of its state and country, and English name.
 */
public class CityBean {

    private Long id;
    private long stateId;
    private long countryId;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
