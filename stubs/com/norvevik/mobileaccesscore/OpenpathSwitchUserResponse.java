// Working replacement of the mobile access core's switch-user answer: the opal of the user now current.
package com.norvevik.mobileaccesscore;

public class OpenpathSwitchUserResponse extends OpenpathResponse {
    private final String userOpal;

    OpenpathSwitchUserResponse(Error error, String userOpal) {
        super(error);
        this.userOpal = userOpal;
    }

    public String getUserOpal() {
        return userOpal;
    }
}
