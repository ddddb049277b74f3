// Working replacement of a Dallanex SDK model (not the vendor's code): a service error, its code and description.

package com.dallanex.kastlesdk.services.api.model;

public class KSError {
    private int code;
    private String description;

    public KSError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "KSError{code=" + code + ", description=" + description + "}";
    }
}
