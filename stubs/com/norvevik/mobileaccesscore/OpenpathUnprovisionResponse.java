// Working replacement of the mobile access core's OpenpathUnprovisionResponse: an OpenpathResponse of its own type.
package com.norvevik.mobileaccesscore;

public class OpenpathUnprovisionResponse extends OpenpathResponse {
    OpenpathUnprovisionResponse(Error error) {
        super(error);
    }
}
