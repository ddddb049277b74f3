// Working replacement of the mobile access core's provision answer: the provisioned user, or an error.
package com.norvevik.mobileaccesscore;

public class OpenpathProvisionResponse extends OpenpathResponse {
    private final OpenpathUser user;

    OpenpathProvisionResponse(Error error, OpenpathUser user) {
        super(error);
        this.user = user;
    }

    public OpenpathUser getUser() {
        return user;
    }
}
