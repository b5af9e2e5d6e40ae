/*
 * Wraps backend calls in static methods that enqueue a Retrofit request and turn the reply into
 * IResponse callbacks. Each method gets a service from APIUtils and sends the request
 * asynchronously. Each reply is routed one of three ways: a 2xx reply goes to an onSuccess
 * overload, an HTTP 400 has its error body parsed into a Result for onServerFailure, and any other
 * status or transport failure goes to onConnectionFailer. One shared Gson instance parses error
 * bodies and raw replies. With Retrofit's Android defaults, these callbacks run on the main
 * thread.
 */
package com.cyroria.lovejar.net;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Endpoints {

    public final static String TAG = "Endpoints";
    /**
     * Gson instances are thread-safe, so one instance serves every callback.
     */
    private final static Gson gson = new Gson();

    /**
     * The call is typed Call<User>, so Retrofit's converter has already built the User, and the
     * body goes straight to onSuccess(User).
     */
    public static void checkToken(final IResponse mviewOperations, String token) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.checkToken(token).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    mviewOperations.onSuccess(response.body());
                } else {
                    // Only a 400 is read as a server rejection with a Result in the error body. A
                    // 404 or 500, for example, goes to onConnectionFailer, the same as a network
                    // error.
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }

    /**
     * Asks the server to link the token's owner with the given partner email. The token travels as
     * the "p" query parameter and the email as a form field, as IEndpoints.linking declares.
     */
    public static void sendLinkingRequest(final IResponse mviewOperations, String token, String partnerEmail) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.linking(token, partnerEmail).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    mviewOperations.onSuccess(response.body());
                } else {
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }

    /**
     * Login is typed as a raw ResponseBody, so the JSON is read here as a string and parsed by
     * Gson into a User before onSuccess(User). A ResponseBody can be read only once, so its text
     * is kept in userAsString.
     */
    public static void sendLoginReuqest(final IResponse mviewOperations, String username, String password) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.login(username, password).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String userAsString = response.body().string();
                        User user = gson.fromJson(userAsString, User.class);
                        mviewOperations.onSuccess(user);
                    } catch (IOException ignored) {}
                } else {
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }

    /**
     * followedByLinker is never sent to the server. The callback captures it and passes it back
     * unchanged with the Result through onSuccess(Result, boolean).
     */
    public static void sendRegisterRequest(final IResponse mviewOperations, String email, String username, String password, String nickname, final boolean followedByLinker) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.register(email, username, password, nickname).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    mviewOperations.onSuccess(response.body(), followedByLinker);
                } else {
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }
    
    /**
     * Pulls the "linker" string out of the JSON reply. A body of {"linker":"abc"}, for example,
     * yields "abc".
     */
    public static void getLinker(final IResponse mviewOperations, String token) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.getLinker(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // linker starts as null. If the body cannot be read or lacks the key,
                    // onSuccess(String) is still called, with null, so listeners must accept a
                    // null linker.
                    String linker = null;
                    try {
                        JSONObject jObject = new JSONObject(response.body().string());
                        linker = jObject.getString("linker");
                    } catch (Exception ignored) {}
                    mviewOperations.onSuccess(linker);
                }else{
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }

    /**
     * shouldWait is not sent to the server. It only travels through to onSuccess(Result, boolean),
     * in the same way as followedByLinker in sendRegisterRequest.
     */
    public static void checkLinker(final IResponse mviewOperations, String linker, final boolean shouldWait) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.checkLinker(linker).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    mviewOperations.onSuccess(response.body(), shouldWait);
                } else {
                    if (response.code() == 400) {
                        try {
                            Result result = gson.fromJson(response.errorBody().string(), Result.class);
                            mviewOperations.onServerFailure(result);
                        } catch (Exception ignored) {}
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }

    /**
     * The success body is ignored, and the no-argument onSuccess is called.
     */
    public static void resetPassword(final IResponse mviewOperations, String email) {
        IEndpoints mAPIService = APIUtils.getAPIService();
        mAPIService.resetPassword(email).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    mviewOperations.onSuccess();
                } else {
                    if (response.code() == 400) {
                        // On a 400 the error body is not parsed here, so onServerFailure receives
                        // null, and listeners must handle a null Result.
                        mviewOperations.onServerFailure(null);
                    } else {
                        mviewOperations.onConnectionFailer();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mviewOperations.onConnectionFailer();
            }
        });
    }
}
