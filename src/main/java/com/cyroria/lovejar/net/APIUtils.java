/*
 * Builds the Retrofit service for the backend from the base URL and the IEndpoints interface.
 */
package com.cyroria.lovejar.net;

public class APIUtils {

    public static final String BASE_URL = "https://app-backend.example/";

    private APIUtils() {}

    public static IEndpoints getAPIService() {
        return RetrofitClient.getClient(BASE_URL).create(IEndpoints.class);
    }
}
