package com.cyroria.lovejar.net;

import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("error")
    private String error;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
