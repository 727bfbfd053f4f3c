/*
 * Fetches a consent string from the terms URL given by ApiUrls: metadata is posted as a multipart
 * form, and the JSON reply's "iab_consent_string" value is emitted from an RxJava Single.
 * requestConsentString defers the blocking OkHttp call until subscription and runs it on the io
 * scheduler, and performRequest turns the response into a success or an error.
 */
package com.lorrafen.consent.e;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.lorrafen.web.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentRequester {
    private final OkHttpClient httpClient;
    private final String consentUrl;

    public ConsentRequester(Context context, OkHttpClient client) {
        this.httpClient = client;
        this.consentUrl = ApiUrls.getTermsUrl(context);
    }

    public Single<String> requestConsentString(final HashMap<String, String> metadata) {
        // Nothing is sent until a subscriber arrives, and each subscription repeats the request;
        // exceptions thrown by performRequest, such as an IOException from execute, reach the
        // subscriber as errors through Single.create.
        return Single.<String>create(emitter -> performRequest(metadata, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void performRequest(HashMap metadata, SingleEmitter<? super String> emitter) throws Exception {
        Request request = new Request.Builder()
                .url(consentUrl)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .post(buildFormBody(metadata))
                .build();
        Response okResponse = httpClient.newCall(request).execute();
        if (okResponse.isSuccessful()) {
            String responseBody;
            // body().string() reads the whole body and can be called only once, so the text is
            // captured in responseBody during the check.
            if (okResponse.body() != null && !TextUtils.isEmpty(responseBody = okResponse.body().string())) {
                // A 2xx reply with malformed JSON or without the key still succeeds, with "".
                emitter.onSuccess(parseConsentString(responseBody));
            } else {
                emitter.onError(new Throwable("Empty response body"));
            }
        } else {
            // A non-2xx status becomes an error whose message is the response's toString, which
            // includes the status code and URL.
            emitter.onError(new Throwable(okResponse.toString()));
        }
        if (okResponse.body() != null) {
            okResponse.close();
        }
    }

    private RequestBody buildFormBody(HashMap<String, String> metadata) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Null metadata adds no form parts.
        if (metadata != null) {
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Returns "" for malformed JSON or a missing key; when the key is present, optString turns
     * non-string values into text.
     */
    private String parseConsentString(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.has("iab_consent_string")
                    ? json.optString("iab_consent_string", "")
                    : "";
        } catch (JSONException ex) {
            return "";
        }
    }

}
