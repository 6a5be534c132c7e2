package com.wm.taxidriver.response;

/**
 * Answer to a licence upload: an error flag and a message.
 */
public class DocumentResponse {
    public boolean error;
    public String message;
}
