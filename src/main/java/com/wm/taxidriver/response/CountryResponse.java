package com.wm.taxidriver.response;

/**
 * A country's dialling code and flag image path.
 */
public class CountryResponse {
    public static class Result {
        public String countryCode;
        public String flagImage;
    }
}
