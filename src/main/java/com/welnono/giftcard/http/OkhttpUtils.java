/*
 * Sends HTTP requests through one OkHttpClient and hands each outcome to an HttpCallBack. The
 * three get overloads and postJson each build a Request and pass it to call. call invokes
 * onLoadingBefore on the caller's thread, then enqueues the request. The answer arrives on an
 * OkHttp thread and is posted through mainHandler, so onSuccess or onError runs on the main
 * looper. The test helper Support reads the client field by reflection to wait until its
 * dispatcher has no running or queued calls.
 */
package com.welnono.giftcard.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared OkHttp client. Every answer reaches its callback on the main thread.
 */
public class OkhttpUtils {

    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares one client and one dispatcher.
     */
    private static OkhttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so whatever is posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkhttpUtils getInstance() {
        if (instance == null) {
            instance = new OkhttpUtils();
        }
        return instance;
    }

    public void get(String url, HttpCallBack callBack) {
        call(new Request.Builder().url(url).build(), callBack);
    }

    /**
     * The params go URL-encoded into the query.
     */
    public void get(String url, Map<String, Object> params, HttpCallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException for a string that is not a valid http or
        // https URL, before any callback is called.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns a null value into the text "null", and the builder
            // percent-encodes each key and value.
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        call(new Request.Builder().url(builder.build()).build(), callBack);
    }

    /**
     * The member id goes as the request header memberId.
     */
    public void get(String url, String memberId, HttpCallBack callBack) {
        call(new Request.Builder().url(url).header("memberId", memberId).build(), callBack);
    }

    public void postJson(String url, String json, HttpCallBack callBack) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        call(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private void call(Request request, HttpCallBack callBack) {
        // Runs synchronously before enqueue, so callers can show loading state before any answer
        // can arrive.
        callBack.onLoadingBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null; String.valueOf then passes the text "null" instead of a
                // null string.
                mainHandler.post(() -> callBack.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the OkHttp thread, because the main-thread
                // lambdas below only capture the finished string.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.onSuccess(body));
                } else {
                    // A non-2xx answer becomes code plus message, for example "404 Not Found", and
                    // the body read above is dropped.
                    mainHandler.post(() -> callBack.onError(response.code() + " " + response.message()));
                }
            }
        });
    }

    public interface HttpCallBack {
        void onLoadingBefore(Request request);

        void onSuccess(String data);

        void onError(String errMsg);
    }
}
