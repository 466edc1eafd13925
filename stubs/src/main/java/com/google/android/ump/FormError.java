// Stand-in for the User Messaging Platform (UMP) SDK: why a consent request or form failed.
package com.google.android.ump;

public class FormError {
    public @interface ErrorCode {
        int INTERNET_ERROR = 2;
        int INVALID_OPERATION = 3;
    }

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FormError{" + mErrorCode + ", " + mMessage + "}";
    }
}
