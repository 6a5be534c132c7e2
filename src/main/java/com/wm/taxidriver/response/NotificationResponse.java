package com.wm.taxidriver.response;

import java.util.List;

/**
 * A booking, as a push message carries it; the title names the event.
 */
public class NotificationResponse {
    public Result result;

    public static class Result {
        public String title;
        public int id;
        public String rating;
        public Users users;
        public String timeOfBooking;
        // Pickup (s) and drop (d) coordinates, as decimal text.
        public String sLat;
        public String sLng;
        public String dLat;
        public String dLng;
        public String source;
        public String destination;
        public List<Payments> payments;
    }

    public static class Users {
        public int id;
        public String name;
        public String userImage;
    }

    public static class Payments {
        public String amount;
    }
}
