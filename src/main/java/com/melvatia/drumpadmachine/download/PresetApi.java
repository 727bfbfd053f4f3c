/*
 * Retrofit interface with two calls: requestPreset posts five form-encoded fields to the api.php
 * path and parses the reply into FlagModel, while downloadFile fetches a given URL with the body
 * streamed rather than buffered in memory.
 */
package com.melvatia.drumpadmachine.download;

import okhttp3.ResponseBody;

import com.melvatia.drumpadmachine.download.response.FlagModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PresetApi {

    final String REQUEST_PRESET = "/api.php";

    @FormUrlEncoded
    @POST(REQUEST_PRESET)
    Call<FlagModel> requestPreset(
        @Field("action") String action,
        @Field("google_ad_id") String googleAdId,
        @Field("instance_id") String iid,
        @Field("json") String json,
        @Field("signature") String signature);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
