/*
 * Holds the trip-history answer: an error flag, a message and a list of trips, each with its
 * status code, rider, payments, taxi name and number, booking date and time, and destination, all
 * as public fields.
 */
package com.wm.taxidriver.response;

import java.util.List;

/**
 * The driver's past trips.
 */
public class TripHistoryResponse {
    public boolean error;
    public String message;
    public List<Result> result;

    public static class Result {
        public int id;
        // 2 is cancelled; 5, 6 and 7 are finished.
        public int status;
        public Users users;
        public List<Payments> payments;
        public String taxi_name;
        public String taxi_number;
        // "yyyy-MM-dd".
        public String dateOfBooking;
        public String timeOfBooking;
        public String destination;
    }

    public static class Users {
        public String userImage;
        public String firstName;
    }

    public static class Payments {
        public String amount;
    }
}
