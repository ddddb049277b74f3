// Working replacement of the mobile access core's OpenpathSyncUserResponse: an OpenpathResponse of its own type.
package com.norvevik.mobileaccesscore;

public class OpenpathSyncUserResponse extends OpenpathResponse {
    OpenpathSyncUserResponse(Error error) {
        super(error);
    }
}
