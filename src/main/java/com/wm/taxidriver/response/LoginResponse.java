package com.wm.taxidriver.response;

/**
 * The driver's profile, returned by sign-in and by the profile update.
 */
public class LoginResponse {
    public boolean error;
    public String message;
    public Result result;

    public static class Result {
        public int id;
        public String firstName;
        public String lastName;
        public String email;
        public String userImage;
        public String mobile;
        // "0" is offline.
        public String live;
        public String auth_token;
        public Taxi taxi;
        public String country_id;
        public String rating;
        // 1 is approved.
        public int verify;
    }

    public static class Taxi {
        public String subcategoryId;
    }
}
