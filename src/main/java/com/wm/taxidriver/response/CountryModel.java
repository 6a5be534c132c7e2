/*
 * Holds seven String fields, each exposed through a plain getter and setter. No value is checked,
 * converted or derived, so every getter returns exactly what was last set, or null before that.
 */
package com.wm.taxidriver.response;

/**
 * One country of the country list, filled from the api_country JSON.
 */
public class CountryModel {
    /**
     * Every value, including id and status, is kept as text, so any numeric or flag use must parse
     * it first.
     */
    private String id, name, country_code, flag_image, status, created_at, updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getFlag_image() {
        return flag_image;
    }

    public void setFlag_image(String flag_image) {
        this.flag_image = flag_image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
