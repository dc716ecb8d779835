/*
 * Wraps one shared OkHttpClient for the shop server. initClient must run first, because it sets
 * the static client and context that every request uses. getRequest and multipartRequest build a
 * request and pass it to enqueue, which posts the callback to the main looper. requestNoThread
 * executes the same GET synchronously. Every request takes the next id from a shared counter, and
 * that id is passed to success or error.
 */
package com.app.baseframe.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.syderen.drugshop.data.DataUtil;
import com.syderen.ylyt.drugshop.R;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests to the shop server at R.string.serverurl + DataUtil.PROJECTURL + action.
 * getRequest: GET, the params as query string. multipartRequest: POST multipart/form-data, File
 * values as file parts. Both answer on the main thread. requestNoThread: the GET of getRequest, run
 * on the calling thread, which also gets the answer. A null value is not sent; a non-2xx answer is
 * an error.
 */
public class HttpRequestManage {

    /**
     * Null until initClient runs, so any request made before then throws a NullPointerException.
     */
    private static OkHttpClient client;
    private static Context context;
    private static final AtomicInteger requestId = new AtomicInteger();

    /**
     * Keeps the application context rather than the one passed in, so the static field never holds
     * an activity. Each call replaces the shared client.
     */
    public void initClient(Context ctx) {
        context = ctx.getApplicationContext();
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static void getRequest(String action, Map<String, Object> params, httpCallback callback) {
        enqueue(buildGet(action, params), callback);
    }

    public static void multipartRequest(String action, Map<String, Object> params, httpCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params must not be null. Entries with null values are skipped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                // The MIME type is guessed from the file extension, for example photo.jpg gives
                // image/jpeg. Unknown extensions fall back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            } else if (value != null) {
                // Other values are sent as their String.valueOf text, so the Integer 3 is sent as
                // "3".
                body.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        enqueue(new Request.Builder().url(actionUrl(action)).post(body.build()).build(), callback);
    }

    public static void requestNoThread(String action, Map<String, Object> params, httpCallback callback) {
        // The id is taken before the call is made, so ids follow the order requests start, not the
        // order answers arrive.
        int id = requestId.incrementAndGet();
        Call call = client.newCall(buildGet(action, params));
        // Saves the thread's StrictMode policy and permits network for this call, so running on
        // the main thread does not throw NetworkOnMainThreadException. The finally block restores
        // the saved policy.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitNetwork().build());
        String text;
        try (Response response = call.execute()) {
            text = answer(response);
        } catch (IOException e) {
            // Both network failures and non-2xx answers land here, because answer() throws
            // IOException for the latter.
            callback.error(call, e, id);
            return;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // success runs outside the try, so an exception thrown by the callback is not reported as
        // an error.
        callback.success(text, id);
    }

    private static String actionUrl(String action) {
        // Plain concatenation of the server URL resource, the project path and the action, with no
        // slash added between them.
        return context.getString(R.string.serverurl) + DataUtil.PROJECTURL + action;
    }

    private static Request buildGet(String action, Map<String, Object> params) {
        // HttpUrl.get throws IllegalArgumentException when the joined string is not a valid http
        // or https URL. addQueryParameter percent-encodes keys and values.
        HttpUrl.Builder url = HttpUrl.get(actionUrl(action)).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url.build()).get().build();
    }

    private static String answer(Response response) throws IOException {
        ResponseBody body = response.body();
        // Reads the whole body into memory. A null body counts as an empty string.
        String text = body != null ? body.string() : "";
        // isSuccessful covers statuses 200 to 299. Any other status becomes an IOException such as
        // "HTTP 404 /path", which carries the path but not the query.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url().encodedPath());
        }
        return text;
    }

    private static void enqueue(Request request, final httpCallback callback) {
        final int id = requestId.incrementAndGet();
        // Carries results from OkHttp's worker thread to the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.error(call, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // Closes the response once its body has been read, on every path.
                try (Response r = response) {
                    final String text = answer(r);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(text, id);
                        }
                    });
                } catch (IOException e) {
                    // Sends a non-2xx answer through onFailure, so the caller gets error on the
                    // main thread just as for a network failure.
                    onFailure(call, e);
                }
            }
        });
    }

    public interface httpCallback {
        void success(String response, int id);

        void error(Call call, Exception e, int id);
    }
}
