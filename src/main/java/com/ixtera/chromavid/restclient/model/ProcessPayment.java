package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of ProcessPayment: Status 1 when the payment was recorded.
 */
public class ProcessPayment {
    @SerializedName("Status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
