// Working replacement of a Dallanex SDK model (not the vendor's code): the result of a log export: message, error code and PDF path.

package com.dallanex.kastlesdk.logging.model;

public class KSPDFDataModel {
    private String message;
    private int errorCode;
    private String path;

    public KSPDFDataModel(String message, int errorCode, String path) {
        this.message = message;
        this.errorCode = errorCode;
        this.path = path;
    }

    public String getMessage() { return message; }
    public int getErrorCode() { return errorCode; }
    public String getPath() { return path; }
}
