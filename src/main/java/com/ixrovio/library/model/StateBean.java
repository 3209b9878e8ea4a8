package com.ixrovio.library.model;

/**
 * A state or region of a country in the global city database (greenDAO entity, table
 * STATE_BEAN): its geo-name id (the "region code" of LocationBean, as text), its country's id and
 * English name.
 */
public class StateBean {

    private Long id;
    private long countryId;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
