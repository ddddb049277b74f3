// Working replacement of the mobile access core's OpenpathRequestResponse: an OpenpathResponse of its own type.
package com.norvevik.mobileaccesscore;

public class OpenpathRequestResponse extends OpenpathResponse {
    OpenpathRequestResponse(Error error) {
        super(error);
    }
}
