package com.wm.taxidriver.response;

/**
 * Answer to the trip calls (reached, start, end). The end-trip result is kept in AppData.
 */
public class EndTripResponse {
    public boolean error;
    public String message;
    public Result result;

    public static class Result {
    }
}
