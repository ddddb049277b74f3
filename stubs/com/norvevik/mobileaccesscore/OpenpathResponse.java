// Working replacement of the mobile access core's response base: an answer with an optional error (code, message).
package com.norvevik.mobileaccesscore;

public class OpenpathResponse {
    private final Error error;

    OpenpathResponse(Error error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    public static final class Error {
        private final String code;
        private final String message;

        Error(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return code + ": " + message;
        }
    }
}
