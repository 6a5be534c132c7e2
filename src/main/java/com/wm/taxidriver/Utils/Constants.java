/*
 * Holds app-wide constants in one place: display strings for notification types and menu entries,
 * action and filter strings, realtime messaging keys and a channel name, a time span in
 * milliseconds, and request codes for image picking.
 */
package com.wm.taxidriver.Utils;

public class Constants {
    public static final String DEVICE_TYPE = "1";
    public static final String NEW_BOOKING = "New Booking Request";
    public static final String CANCEl_BOOKING = "Booking Cancelled";
    public static final String RATE_BOOKING = "RATE_BOOKING";
    public static final String DESTINATION_CHANGED = "Destination Changed";
    public static final String BOOKING_ACCEPT = "BOOKING_ACCEPT";
    public static final String CONFIRM = "Confirm Sign In";
    public static final String BOOKING_FINISH = "BOOKING_FINISH";
    public static final String NOTIFICATION = "Notification";
    public static final String HISTORY = "History";
    public static final String EARNING_DETAILS = "Earning Details";
    public static final String SUPPORT = "Support";
    public static final String FEEDBACK = "Feedback";
    public static final String REPORT_BUG = "Report Bug";
    public static final String T_C = "Terms & Conditions";
    public static final String SETTINGS = "Settings";

    /**
     * SETTING and SETTINGS hold the same text, so code comparing against either one matches the
     * same value.
     */
    public static final String SETTING = "Settings";

    public static final String LOCATION_RECEIVER = "LOCATION RECEIVER";
    public static final String REACHED_LOCATION = "REACHED_LOCATION";
    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static final String PUBNUB_CHANNEL_NAME = "GetTaxiNewAugust";
    /**
     * Milliseconds, so 15000 is 15 seconds.
     */
    public static final long NOTIFICATION_CANCEL_TIME = 15000;
    public static final String LOCATION_STATUS_FILTER = "com.wm.taxidriver";


    public final static String START_TRIP = "START_TRIP";
    public final static String END_TRIP = "END_TRIP";

    public static final String Type = "Type";

    /**
     * Request codes for picking an image and for taking a photo; they differ so one result handler
     * can tell the two apart.
     */
    public static final int PICK_IMAGE = 1;
    public static final int CAMERA_REQUEST = 0;
}
