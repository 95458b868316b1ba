/*
 * Static helpers that send the app's HTTP traffic: analytics events, prediction lookups, community
 * artwork and artist pages, reco counts, OAuth token requests and video uploads. Most calls
 * compute a signature with SignatureUtils from the same path and query the URL carries and set it
 * as a header. They then enqueue the request asynchronously on the shared OkHttp client through
 * FirebasePerfOkHttpClient, so results arrive on OkHttp's callback threads, not the main thread.
 * Analytics goes both to the backend, as a Gson-serialized AnalyticsEntity, and to Firebase
 * Analytics through sendCustomFirebaseEvent. postRequest is the one blocking path, using the
 * Apache-style client and reporting through JsonRequestListener.
 */
package com.solvovex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.solvovex.application.SolvovexApplication;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.AnalyticsEntity;
import com.solvovex.data.Headers;
import com.solvovex.data.RecoCountEntity;
import com.solvovex.data.artistprofiledata.ArtistProfileResponse;
import com.solvovex.data.predictiondata.PredictionItem;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.interfaces.ArtistProfileCallback;
import com.solvovex.interfaces.SharedArtworkCallback;
import com.solvovex.utils.fileutils.DownloadHelper;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * One client shared by the analytics, prediction, community and reco-count calls, so they
     * reuse one OkHttp connection pool; the token and upload methods build their own clients
     * instead.
     */
    private static OkHttpClient mHttpClient = new OkHttpClient.Builder().build();

    /**
     * Outcome contract for postRequest: onSuccess for HTTP 200 with a JSON body, onError for any
     * other status whose body still parses as JSON, onFailure when executing, parsing or a
     * listener call throws.
     */
    public interface JsonRequestListener {
        void onSuccess(JSONObject jsonObject);

        void onError(JSONObject jsonObject, StatusLine line);

        void onFailure(Exception exception);
    }

    /**
     * Reports whether the active network is connected or connecting. A null context yields true,
     * so a caller without a context is never stopped by this check.
     */
    public static boolean hasNetworkConnection(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when there is no default network, which falls to the
            // false branch.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Serializes one analytics event to JSON with device and app fields added: the ANDROID_ID,
     * Build.MODEL, the SDK level as a string (for example "29"), the versionCode prefixed with
     * "android ", the current wall-clock time in milliseconds and the given country.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String createAnalyticsEntity(String country, Context context,
                                               String eventType,
                                               String eventTypeData,
                                               String details) {
        AnalyticsEntity entity;
        Gson gson = new Gson();

        entity = new AnalyticsEntity();
        entity.setEventType(eventType);
        entity.setEventTypeData(eventTypeData);
        entity.setDetails(details);
        entity.setOsType("Android");
        entity.setUniqueDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        entity.setDeviceName(Build.MODEL);
        entity.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        try {
            // If the package lookup fails, a fixed version string is used so the field is still
            // set.
            entity.setAppVersion("android " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException nfe) {
            entity.setAppVersion("android 2.5.14");
        }
        entity.setDeviceTimeStamp(System.currentTimeMillis());
        entity.setCountryCode(country);

        return gson.toJson(entity);
    }

    /**
     * Builds the reco-count body; recos is the string "1" on every call, so each post counts a
     * single reco for targetId.
     */
    private static String createRecoCountEntity(String targetId) {
        Gson gson = new Gson();
        RecoCountEntity recoCountEntity = new RecoCountEntity();
        recoCountEntity.setRecos("1");
        recoCountEntity.setTargetId(targetId);
        return gson.toJson(recoCountEntity);
    }

    /**
     * The convenience overloads below all go through the Context overload. They take the country
     * from the application, so the activity overloads rely on getApplication() being an
     * SolvovexApplication.
     */
    public static boolean postAnalyticsData(SolvovexApplication solvovexApplication,
                                            String eventType,
                                            String eventTypeData) {
        // Details are null here; the country is read from the application at call time.
        return postAnalyticsData(solvovexApplication, eventType, eventTypeData, null, solvovexApplication.getDetectedCountry());
    }

    public static boolean postAnalyticsData(SolvovexApplication solvovexApplication,
                                            String eventType,
                                            String eventTypeData,
                                            String details) {
        return postAnalyticsData(solvovexApplication, eventType, eventTypeData, details, solvovexApplication.getDetectedCountry());
    }

    public static boolean postAnalyticsData(Activity activity,
                                            String eventType,
                                            String eventTypeData) {
        // The application context, not the activity, is what reaches Crashlytics, Firebase and the
        // entity builder.
        return postAnalyticsData(activity.getApplicationContext(), eventType, eventTypeData, null,
                ((SolvovexApplication) activity.getApplication()).getDetectedCountry());
    }

    public static boolean postAnalyticsData(Activity activity,
                                            String eventType,
                                            String eventTypeData,
                                            String details) {
        return postAnalyticsData(activity.getApplicationContext(), eventType, eventTypeData, details,
                ((SolvovexApplication) activity.getApplication()).getDetectedCountry());
    }

    /**
     * Sends one event three ways: a Crashlytics log line, a Firebase Analytics event and a signed
     * JSON POST to the backend. Returns true once the POST is enqueued, not when it succeeds.
     * Returns false only if building or enqueuing the request throws, and by then the Firebase
     * event has already been sent.
     */
    public static boolean postAnalyticsData(final Context context,
                                            String eventType,
                                            String eventTypeData,
                                            String details,
                                            final String country) {
        // Fabric is set up here on demand, before Crashlytics.log is used, in case nothing earlier
        // did.
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
        Crashlytics.log("eventType: " + eventType + ",  eventData: " + eventTypeData);
        sendCustomFirebaseEvent(context, eventType, eventTypeData, details, country);

        String analyticsUrl = APIConstants.BASE_API_URL + "/v2/analytics";

        String sign = "";
        try {
            // The signature covers the fixed string "/api/v2/analytics" plus the public key. If
            // signing throws, the request still goes out, with an empty signature header.
            sign = SignatureUtils.calculateSignature("/api/v2/analytics",
                    APIConstants.SIGNATURE_PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MediaType postAnalyticsMediaType = MediaType.parse("application/json; charset=utf-8");

            Request.Builder postAnalyticsRequestBuilder = new Request.Builder();

            // Final because the response callback logs it.
            final String entity = createAnalyticsEntity(country, context,
                    eventType,
                    eventTypeData,
                    details);

            RequestBody body = RequestBody.create(postAnalyticsMediaType,
                    entity);

            Request request = postAnalyticsRequestBuilder
                    .url(analyticsUrl)
                    .header("X-Solvovex-Signature", sign)
                    .post(body)
                    .build();

            // Both callbacks only log. The response is closed on success so its connection goes
            // back to the shared client's pool.
            FirebasePerfOkHttpClient.enqueue(mHttpClient.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    LogService.log("analytics", "ERROR: can't post analytics data: error = " + error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogService.log("analytics", "SUCCESS: call.body = "
                            + call.request().body()
                            + "  response = " + response
                            + "  entity = " + entity);
                    response.close();
                }
            });
            return true;
        } catch (Exception e) {
            LogService.log("analytics", "ERROR: can't post analytics data: error = " + e);
            return false;
        }
    }

    /**
     * Fetches predictions for one artwork in the device country's language code and hands the
     * parsed result to DownloadHelper. The query string is repeated verbatim in the signed path,
     * so the URL and the signature string must be changed together.
     */
    public static void callPredictionApi(final Activity ctx, final String artworkId) {
        String langCode = Utils.getDeviceCountry();
        String getPredictionUrl = APIConstants.BASE_API_URL + "/v2/analytics/predict"
                + "?artworkId=" + artworkId + "&language=" + langCode;

        String sign = "";
        try {
            sign = SignatureUtils.calculateSignature("/api/v2/analytics/predict"
                    + "?artworkId=" + artworkId + "&language=" + langCode,
                    APIConstants.SIGNATURE_PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Request request = new Request.Builder()
                    .url(getPredictionUrl)
                    .header("X-Solvovex-Signature", sign)
                    .get()
                    .build();

            FirebasePerfOkHttpClient.enqueue(mHttpClient.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    LogService.log("prediction", "can't call prediction API: error = " + error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Gson gson = new Gson();

                    // body().string() reads and closes the body, so it can be called only once per
                    // response.
                    final String responseString = response.body().string();
                    LogService.log("prediction", "SUCCESS: call = " + call.request()
                            + "  responseString = " + responseString + "  artworkid = " + artworkId);

                    try {
                        // The response must be a JSON array of arrays. A different shape raises
                        // JsonSyntaxException, which is only logged, so no download starts; ctx is
                        // used here from the OkHttp thread.
                        PredictionItem[][] responseList = gson.fromJson(responseString, PredictionItem[][].class);
                        DownloadHelper.getInstance(ctx).downloadPredictionList(ctx, responseList);
                    } catch (JsonSyntaxException e) {
                        LogService.log("ERROR", "wrong prediction response, error = " + e);
                    }
                }
            });
        } catch (Exception e) {
            LogService.log("ERROR", "can't call prediction api: error = " + e);
        }
    }

    /**
     * Requests one page of shared community artworks and delivers the parsed SharedArtworkResponse
     * to callback on the OkHttp thread; a null callback drops the result. Example: offset 20 and
     * limit 10 give "?offset=20&limit=10" in the URL and
     * "/api/public/community/shared-artworks?offset=20&limit=10" as the signed string.
     */
    public static void callSharedArtworksApi(final int offset, final int limit,
                                             final SharedArtworkCallback callback) {
        String getSharedArtworksUrl = APIConstants.BASE_API_URL +
                "/public/community/shared-artworks" + "?offset=" + offset +
                "&limit=" + limit;
        LogService.log("sharedartworkurl", " = " + getSharedArtworksUrl);
        String sign = "";
        try {
            sign = SignatureUtils.calculateSignature("/api/public/community/shared-artworks" +
                            "?offset=" + offset + "&limit=" + limit,
                    APIConstants.SIGNATURE_PUBLIC_KEY);
            LogService.log("signature", "sharedartworksignature=" + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Request request = new Request.Builder()
                    .url(getSharedArtworksUrl)
                    .header("X-Solvovex-Signature", sign)
                    .get()
                    .build();

            // Network failures and parse errors are only logged, so callback is never told about
            // them.
            FirebasePerfOkHttpClient.enqueue(mHttpClient.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    LogService.log("sharedartwork", "can't call sharedartwork API: error = " + error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Gson gson = new Gson();

                    final String responseString = response.body().string();
                    LogService.log("sharedartwork", "responsestring=" + responseString);

                    // The catch also covers the callback call, so an exception thrown inside
                    // onResponseReceived is logged as a parse error.
                    try {
                        SharedArtworkResponse sharedArtworkResponse = gson.fromJson(responseString, SharedArtworkResponse.class);

                        if (callback != null) {
                            callback.onResponseReceived(sharedArtworkResponse);
                        }
                    } catch (Exception e) {
                        LogService.log("ERROR", "Can not parse response!");
                    }
                }
            });
        } catch (Exception e) {
            LogService.log("ERROR", "can't call sharedartwork api: error = " + e);
        }
    }

    /**
     * Same flow for one artist's artwork page, with details appended as "true" or "false".
     * Example: artistId "a1", offset 0, limit 12 and details true give
     * "/artist/a1/artworks?offset=0&limit=12&details=true" in the URL; the signed string is the
     * same path with the "/api/public/community" prefix.
     */
    public static void callArtistProfileApi(final String artistId, final int offset,
                                            final int limit, final boolean details,
                                            final ArtistProfileCallback callback) {
        String getArtistProfileUrl = APIConstants.BASE_API_URL + "/public/community/artist/"
                + artistId + "/artworks?offset=" + offset
                + "&limit=" + limit + "&details=" + details;
        String sign = "";
        try {
            sign = SignatureUtils.calculateSignature("/api/public/community/artist/" + artistId +
                            "/artworks?offset=" + offset + "&limit=" + limit + "&details=" + details,
                    APIConstants.SIGNATURE_PUBLIC_KEY);
            LogService.log("signature--", "artistprofilesignature=" + sign);
            LogService.log("signature--", "url=" + getArtistProfileUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Request request = new Request.Builder()
                    .url(getArtistProfileUrl)
                    .header("X-Solvovex-Signature", sign)
                    .get()
                    .build();

            FirebasePerfOkHttpClient.enqueue(mHttpClient.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    LogService.log("sharedartwork", "can't call sharedartwork API: error = " + error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Gson gson = new Gson();

                    final String responseString = response.body().string();
                    LogService.log("sharedartwork", "responsestring=" + responseString);

                    // As in callSharedArtworksApi, exceptions from the callback land in the same
                    // catch and are logged as parse failures.
                    try {
                        ArtistProfileResponse artistProfileResponse = gson.fromJson(responseString, ArtistProfileResponse.class);

                        if (callback != null) {
                            callback.onResponseReceived(artistProfileResponse);
                        }
                    } catch (Exception e) {
                        LogService.log("ERROR", "Can not parse response!");
                    }
                }
            });
        } catch (Exception e) {
            LogService.log("ERROR", "can't call sharedartwork api: error = " + e);
        }
    }

    /**
     * Posts a reco count for targetId to the URL the caller passes in. Unlike the other signed
     * calls, the signature is computed over targetId itself rather than a path. The caller's
     * Callback gets the raw response and has to close it. Returns true once enqueued, false if
     * building the request throws.
     */
    public static boolean postRecoCount(String postRecoCountUrl, String targetId, Callback callback) {
        String sign = "";
        try {
            sign = SignatureUtils.calculateSignature(targetId,
                    APIConstants.SIGNATURE_PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MediaType postRecoCountMediaType = MediaType.parse("application/json; charset=utf-8");

            Request.Builder postRecoCountRequestBuilder = new Request.Builder();

            RequestBody body = RequestBody.create(postRecoCountMediaType, NetworkUtils.createRecoCountEntity(targetId));

            Request request = postRecoCountRequestBuilder
                    .url(postRecoCountUrl)
                    .header("x-solvovex-signature", sign)
                    .post(body)
                    .build();

            FirebasePerfOkHttpClient.enqueue(mHttpClient.newCall(request), callback);
            return true;
        } catch (Exception error) {
            LogService.log("ERROR", "can't post reco count: error = " + error);
            return false;
        }
    }

    /**
     * Blocking POST that runs on the calling thread, so on Android it must be called off the main
     * thread. A new DefaultHttpClient is made per call, and typeProxy becomes the Content-type
     * header. The body must be JSON even for error statuses: a non-JSON body throws in the
     * JSONObject constructor and ends in onFailure instead of onError.
     */
    public static void postRequest(String url, String signature, String typeProxy, HttpEntity entity, final JsonRequestListener listener) {
        // http client
        HttpClient httpClient = new DefaultHttpClient();

        // post header
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("x-solvovex-signature", signature);
        httpPost.addHeader("Content-type", typeProxy);
        httpPost.setEntity(entity);

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine status = httpResponse.getStatusLine();
            String responseStr = EntityUtils.toString(httpResponse.getEntity());
            JSONObject responseObject = new JSONObject(responseStr);

            // Only exactly 200 counts as success; a 201 or 204 goes to onError.
            if (status.getStatusCode() == 200) {
                listener.onSuccess(responseObject);
            } else listener.onError(responseObject, status);

        } catch (Exception e) {
            // Any exception, including JSON parse errors and exceptions thrown by onSuccess or
            // onError themselves, is wrapped in a new Exception and reported through onFailure.
            listener.onFailure(new Exception(e));
        }
    }

    /**
     * Requests an OAuth access token from a third-party endpoint as a GET, with the app id, secret
     * and authorization code in the query string. No signature header is added, and a fresh
     * OkHttpClient is built per call instead of the shared one. The raw response goes to callback,
     * which must close it.
     */
    public static void postAccessTokenRequest(String appId,
                                             String secret,
                                             String code,
                                             String grantType,
                                             Callback callback) {
        String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token"
                + "?appid=" + appId
                + "&secret=" + secret
                + "&code=" + code
                + "&grant_type=authorization_code";

        Request request = new Request.Builder()
                .url(accessTokenUrl)
                .build();

        OkHttpClient client = new OkHttpClient();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Refreshes an OAuth token the same way: a GET carrying appid, grant_type=refresh_token and
     * the refresh token, with the raw response handed to callback.
     */
    public static void postRefreshTokenRequest(String appId,
                                               String refreshToken,
                                               Callback callback) {
        String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="
                + appId
                + "&grant_type=refresh_token"
                + "&refresh_token=" + refreshToken;

        Request request = new Request.Builder()
                .url(accessTokenUrl)
                .build();

        OkHttpClient client = new OkHttpClient();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Uploads a video file as a raw video/mp4 body: PUT by default, POST when typeRequest equals
     * "POST" ignoring case. Every entry in headers becomes a request header. A dedicated client
     * uses a 50 s read timeout and a 100 s write timeout. Returns true once enqueued, false if
     * building the request throws.
     */
    public static boolean uploadVideoFile(Activity activity,
                                          String natureUrl, String typeRequest, Headers headers, File videoFile,
                                          Callback callback) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(50000, TimeUnit.MILLISECONDS);
        okHttpClient.writeTimeout(100000, TimeUnit.MILLISECONDS);
        OkHttpClient client = okHttpClient.build();

        try {
            MediaType fileType = MediaType.parse("video/mp4");
            RequestBody fileBody = RequestBody.create(fileType, videoFile);
            Request.Builder requestBuilder = new Request.Builder();
            // Names and values are paired by index from keySet() and values(), so both views must
            // iterate in the same order.
            for (int i = 0; i < headers.keySet().toArray().length; i++) {
                requestBuilder.addHeader(headers.keySet().toArray()[i].toString(), headers.values().toArray()[i].toString());
            }
            // The PUT is built first and replaced when POST is asked for. The builder keeps its
            // headers and URL, so the POST carries the same ones.
            Request request = requestBuilder
                    .url(natureUrl)
                    .put(fileBody)
                    .build();
            if (typeRequest.equalsIgnoreCase("POST"))
                request = requestBuilder
                        .url(natureUrl)
                        .post(fileBody)
                        .build();

            FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Uploads a video as multipart form data: an "artwork" field holding artworkId and a "video"
     * file part whose file name is the file's absolute path. The request is signed over
     * "/api/public/community/share" and sent as PUT by default, POST when typeRequest is "POST".
     * Signing happens inside the try, so a signing failure here means nothing is enqueued and
     * false is returned.
     */
    public static boolean uploadMultipart(Activity activity,
                                          String natureUrl, String typeRequest, Headers headers, String artworkId, File videoFile,
                                          Callback callback) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(50000, TimeUnit.MILLISECONDS);
        okHttpClient.writeTimeout(100000, TimeUnit.MILLISECONDS);
        OkHttpClient client = okHttpClient.build();

        try {
            MediaType fileType = MediaType.parse("video/mp4");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("artwork", artworkId)
                    .addFormDataPart("video", videoFile.getAbsolutePath(),
                            RequestBody.create(fileType, videoFile))
                    .build();

            Request.Builder requestBuilder = new Request.Builder();

            String signature = SignatureUtils.calculateSignature("/api/public/community/share",
                    APIConstants.SIGNATURE_PUBLIC_KEY);
            LogService.log("addToSolvovex", "signature = " + signature);

            requestBuilder.addHeader("Content-type",
                    "application/x-www-form-urlencoded");
            requestBuilder.addHeader("X-Solvovex-signature", signature);

            // As in uploadVideoFile, the POST rebuild reuses the builder's headers.
            Request request = requestBuilder
                    .url(natureUrl)
                    .put(requestBody)
                    .build();
            if (typeRequest.equalsIgnoreCase("POST"))
                request = requestBuilder
                        .url(natureUrl)
                        .post(requestBody)
                        .build();

            FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
            return true;
        } catch (Exception error) {
            LogService.log("addToSolvovex", "uploadMultipart , error = " + error);
            return false;
        }
    }

    /**
     * Sends a Firebase-only event with null details and country; nothing goes to the backend or
     * Crashlytics.
     */
    public static void sendFirebaseEvent(Context con, String eventType, String eventTypeData) {
        sendCustomFirebaseEvent(con, eventType, eventTypeData, null, null);
    }

    /**
     * Logs eventType to Firebase Analytics with the keys data, details and country in the bundle.
     * All three keys are put even when their values are null, then the whole call is echoed to
     * logcat.
     */
    public static void sendCustomFirebaseEvent(Context con, String eventType, String eventTypeData,
                                               String details, String country) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(con);

        Bundle bundle = new Bundle();
        bundle.putString("data", eventTypeData);
        bundle.putString("details", details);
        bundle.putString("country", country);
        firebaseAnalytics.logEvent(eventType, bundle);

        Log.d("sendCustomFirebaseEvent", "context=" + con + "  eventType=" + eventType +
                "  eventData=" + eventTypeData + "  details=" + details + "  country=" + country +
                "  bundle=" + bundle);
    }
}
