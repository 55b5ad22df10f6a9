package com.ixtera.chromavid.googleutil;

/** The outcome of a billing operation: its response code and a message (IabException carries it). */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
