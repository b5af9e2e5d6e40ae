package com.cyroria.lovejar.net;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("email")
    private String email;

    @SerializedName("token")
    private String token;

    @SerializedName("is_linked")
    private String isLinked;

    @SerializedName("partner_nickname")
    private String partnerNickname;

    @SerializedName("fcm_registeration_token")
    private String fcmRegisterationToken;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getIs_linked() {
        return isLinked;
    }

    public String getPartner_nickname() {
        return partnerNickname;
    }

    public String getFcmRegisterationToken() {
        return fcmRegisterationToken;
    }
}
