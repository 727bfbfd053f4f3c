/*
 * Posts a multipart form to the API URL resolved from the context and emits the response body as a
 * String. The blocking call runs inside Single.create, so it executes on whatever thread the
 * subscriber's scheduler provides. The body merges the serialized device fields with the caller's
 * params.
 */
package com.lorrafen.web.request;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.lorrafen.web.ApiUrls;
import com.lorrafen.web.log.Logger2;
import com.lorrafen.web.utils.DeviceInfoSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultipartRequest extends ApiRequest {

    private final DeviceInfoSerializer serializer;

    public MultipartRequest(Context context,
                            OkHttpClient client,
                            DeviceInfoSerializer serializer) {
        super(client, ApiUrls.getApiUrl(context));
        this.serializer = serializer;
    }

    @Override
    public Single<String> sendWithParams(HashMap<String, String> params) {
        return Single.create(emitter ->
                executeMultipart(params, emitter));
    }

    private void executeMultipart(HashMap params, SingleEmitter emitter) throws Exception {
        // Only the "action" value is logged. A null map logs null instead of throwing.
        Logger2.info("Sending request %s", params == null ? null : params.get("action"));
        deliverResponse(emitter, buildPostRequest(buildMultipartBody(params)));
    }

    private void deliverResponse(SingleEmitter<String> emitter, Request request) throws IOException {
        // execute() blocks the thread. An IOException it throws propagates out of the create
        // lambda, so RxJava delivers it to onError.
        final Response response = client.newCall(request).execute();

        if (response.isSuccessful() && response.body() != null) {
            emitter.onSuccess(response.body().string());
        } else {
            // A non-2xx status, or a missing body, becomes an error whose message is the
            // Response's string form, which describes its status.
            emitter.onError(new Throwable(response.toString()));
        }

        if (response.body() != null) {
            response.close();
        }
    }

    private RequestBody buildMultipartBody(HashMap<String, String> params) {
        MultipartBody.Builder mpBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Device fields are added first. A param whose key matches a device field is added as a
        // second part rather than replacing the first.
        serializer.addToMultipart(mpBuilder);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are left out of the body entirely.
                if (entry.getValue() == null) {
                    continue;
                }
                mpBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        return mpBuilder.build();
    }
}
