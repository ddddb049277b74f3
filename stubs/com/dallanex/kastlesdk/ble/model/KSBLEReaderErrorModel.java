// Working replacement of a Dallanex SDK model (not the vendor's code): a BLE reader error, its code and message.

package com.dallanex.kastlesdk.ble.model;

public class KSBLEReaderErrorModel {
    private int errorCode;
    private String errorMessage;

    public KSBLEReaderErrorModel(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
