package com.ixrovio.library.model;

/**
 * A country of the global city database (greenDAO entity, table COUNTRY_BEAN): its geo-name id
 * (the "country code" of LocationBean, as text), ISO 3166 alpha-2 code and English name.
 */
public class CountryBean {

    private Long id;
    private String isoCode;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
