package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of GetUserFromTransactionId: Status 1 with the user who paid with one of the
 * transactions sent, or Status 0.
 */
public class RestoreBundle {
    @SerializedName("Status")
    private int status;
    @SerializedName("Response")
    private Response response;

    public int getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("UserID")
        private Integer userID;

        public Integer getUserID() {
            return userID;
        }
    }
}
