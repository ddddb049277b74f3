/*
 * Immutable HTTP status and response text; toString prefixes the runtime class name, e.g.
 * ApiResponse{status=200, body=ok}.
 */
package com.norvevik.mobileaccesscore;

class ResponseBase {
    final int status;
    final String responseText;

    ResponseBase(int status, String responseText) {
        this.status = status;
        this.responseText = responseText;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", body=" + responseText + "}";
    }
}
