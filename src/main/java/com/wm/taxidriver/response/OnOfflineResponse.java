package com.wm.taxidriver.response;

/**
 * The driver's new availability: result 0 is offline, anything else online.
 */
public class OnOfflineResponse {
    public boolean error;
    public String message;
    public int result;
}
