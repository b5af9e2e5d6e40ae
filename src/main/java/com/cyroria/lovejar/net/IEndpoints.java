/*
 * Declares the backend API as a Retrofit interface, with each method mapped to one POST script
 * relative to the base URL. Most calls send form-encoded fields, while mediauploader sends a
 * multipart body. The return type decides parsing: Result, User and MediaList are built by the
 * client's converter, and ResponseBody leaves the raw reply for the caller to read.
 */
package com.cyroria.lovejar.net;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface IEndpoints {

    @Multipart
    @POST("mediauploader.php")
    Call<Result> mediauploader(@Part("token") RequestBody token,
                               @Part("note") RequestBody file_note,
                               @Part MultipartBody.Part file_part,
                               @Part MultipartBody.Part thumbnail_part);

    @FormUrlEncoded
    @POST("register.php")
    Call<Result> register(@Field("email") String email,
                          @Field("username") String username,
                          @Field("password") String password,
                          @Field("nickname") String nickname);

    /**
     * Returns a raw ResponseBody, so Endpoints.sendLoginReuqest parses the User itself.
     */
    @FormUrlEncoded
    @POST("login_validation.php")
    Call<ResponseBody> login(@Field("username") String username,
                             @Field("password") String password);

    @FormUrlEncoded
    @POST("token_validation.php")
    Call<User> checkToken(@Field("token") String token);


    @FormUrlEncoded
    @POST("linking.php")
    Call<Result> linking(@Query("p") String token, @Field("partner_email") String partner_email);

    @FormUrlEncoded
    @POST("linker_validation.php")
    Call<Result> checkLinker(@Field("linker") String linker);

    /**
     * The raw body is parsed by Endpoints.getLinker, which reads its "linker" key.
     */
    @FormUrlEncoded
    @POST("get_linker.php")
    Call<ResponseBody> getLinker(@Field("token") String token);


    /**
     * color is sent as the decimal text of the int.
     */
    @FormUrlEncoded
    @POST("notesaver.php")
    Call<Result> saveNote(@Field("token") String token,
                          @Field("note") String note,
                          @Field("color") int color);

    @FormUrlEncoded
    @POST("getmysharedmemos.php")
    Call<MediaList> getMySharedMemos(@Field("token") String token);

    @FormUrlEncoded
    @POST("getsharedwithme.php")
    Call<MediaList> getSharedWirhMe(@Field("token") String token);


    @FormUrlEncoded
    @POST("linksaver.php")
    Call<Result> saveLink(@Field("token") String token,
                          @Field("link") String link,
                          @Field("note") String note);

    @FormUrlEncoded
    @POST("requestnewpassword.php")
    Call<ResponseBody> resetPassword(@Field("email") String email);

    @FormUrlEncoded
    @POST("updatefcmregisterationtoken.php")
    Call<ResponseBody> updateFCMRegisterationToken(@Field("fcm_registeration_token") String FCMRegisterationToken,
                                                   @Field("email") String email);
}
