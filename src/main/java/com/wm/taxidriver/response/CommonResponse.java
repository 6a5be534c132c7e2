package com.wm.taxidriver.response;

/**
 * The server's plain answer: an error flag and a message.
 */
public class CommonResponse {
    public boolean error;
    public String message;
}
