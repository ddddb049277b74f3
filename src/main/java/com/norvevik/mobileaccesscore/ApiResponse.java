/*
 * Concrete HTTP response holding a status and body, adding nothing to ResponseBase.
 */
package com.norvevik.mobileaccesscore;

class ApiResponse extends ResponseBase {
    public ApiResponse(int status, String responseText) {
        super(status, responseText);
    }
}
