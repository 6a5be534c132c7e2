package com.wm.taxidriver.response;

/**
 * One booking, in the same shape as a booking push.
 */
public class BookingDetailResponse {
    public boolean error;
    public String message;
    public NotificationResponse.Result result;
}
