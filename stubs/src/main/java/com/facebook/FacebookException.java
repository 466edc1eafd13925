// Stand-in for the Facebook SDK: a failed Facebook call, e.g. a login that could not start or
// returned no user.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
