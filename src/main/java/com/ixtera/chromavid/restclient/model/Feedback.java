/*
 * Gson fills Response from the answer's Response key; the nested ID has no getter, so only whether
 * Response exists can be read.
 */
package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of addFeedback: the stored feedback's id.
 */
public class Feedback {
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("ID")
        private Integer iD;
    }
}
