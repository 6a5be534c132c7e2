package com.wm.taxidriver.response;

/**
 * The driver's licence images, as paths under the site root.
 */
public class GetDocumentResponse {
    public boolean error;
    public String message;
    public Result result;

    public static class Result {
        public String dlImage;
        public String taxiLicence;
    }
}
