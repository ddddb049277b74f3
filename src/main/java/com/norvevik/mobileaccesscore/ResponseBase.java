package com.norvevik.mobileaccesscore;

/**
 * Common base for API responses, built from the status and the body text.
 */
class ResponseBase {
    ResponseBase(int status, String responseText) {
    }
}
