/*
 * Gson fills Response from the answer's Response key; getID gives an Integer that stays null when
 * the key or its ID is missing.
 */
package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of createTempUser: the new user's id.
 */
public class CreateTempUser {
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("ID")
        private Integer iD;

        public Integer getID() {
            return iD;
        }
    }
}
