/*
 * Sends URL-encoded form posts to the face service at Config.serverUrl, parses each JSON answer
 * and hands it back on the main thread through OnResultListener. Each request runs on a new thread
 * of its own. The token request stores the token in a field that verify reads, so a verify started
 * before a token has been answered sends the empty initial token. Network, HTTP and JSON failures
 * reach onError as a FaceException carrying e.toString().
 */
package com.sydebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydebex.exception.FaceException;
import com.sydebex.model.AccessToken;
import com.sydebex.util.FileBase64Encoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the online face service (Config.serverUrl): the access token for the app's key pair, and
 * the identity check of a face photo. Requests run off the main thread; answers come on it.
 */
public class APIService {
    /**
     * The single shared instance, so the token written by one caller is the one used by every
     * later verify.
     */
    private static final APIService instance = new APIService();
    /**
     * Volatile because the token is written on the token request's thread and read on a different
     * verify thread.
     */
    private volatile String accessToken = "";

    public static APIService getInstance() {
        return instance;
    }

    /** Requests need no context of their own. */
    public void init(Context context) {
    }

    /** A refused pair answers an AccessToken with an empty token; an unreachable service, onError. */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, final String ak, final String sk) {
        // Concurrent calls are not ordered against each other; whichever token answer lands last
        // wins.
        new Thread(() -> {
            try {
                JSONObject json = post("/oauth/2.0/token", "grant_type=client_credentials&client_id=" + encode(ak)
                        + "&client_secret=" + encode(sk));
                // optString gives an empty string when the answer has no access_token, so a
                // refused pair overwrites an earlier token and still goes to onResult.
                accessToken = json.optString("access_token");
                answer(listener, new AccessToken(accessToken), null);
            } catch (Exception e) {
                // This includes an HTTP error status, since HttpURLConnection.getInputStream
                // throws an IOException for one.
                answer(listener, null, new FaceException(e.toString()));
            }
        }).start();
    }

    /** Checks the face photo against the name and id number with the token; answers the score (0 to 100). */
    public void verify(final File photo, final String name, final String idNumber, final OnResultListener<Double> listener) {
        new Thread(() -> {
            try {
                FileBase64Encoder encoder = new FileBase64Encoder();
                encoder.setInputFile(photo);
                StringBuilder image = new StringBuilder();
                // The loop calls encode until it returns null. Each chunk is base64 text, so
                // decoding it as US-ASCII and appending rebuilds the whole image string.
                for (byte[] part = encoder.encode(); part != null; part = encoder.encode()) {
                    image.append(new String(part, StandardCharsets.US_ASCII));
                }
                // URLEncoder percent-encodes base64's '+', '/' and '=' (for example, '+' becomes
                // %2B), so the server does not read a '+' as a space.
                JSONObject json = post("/face/verify?access_token=" + encode(accessToken), "image=" + encode(image.toString())
                        + "&name=" + encode(name) + "&id_card_number=" + encode(idNumber));
                // Any error_code marks a refusal, even when a score is also present. Its text
                // comes from error_msg and is empty when that is absent.
                if (json.has("error_code")) {
                    answer(listener, null, new FaceException(json.optString("error_msg")));
                } else {
                    // A missing or non-numeric score makes getDouble throw a JSONException, which
                    // reaches onError through the catch.
                    answer(listener, json.getDouble("score"), null);
                }
            } catch (Exception e) {
                answer(listener, null, new FaceException(e.toString()));
            }
        }).start();
    }

    /**
     * Writing the body with setDoOutput makes HttpURLConnection send a POST. The whole answer is
     * then read in 4096-byte chunks before parsing.
     */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.serverUrl + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) body.write(buffer, 0, n);
        }
        // An answer that is not a JSON object throws here, which the caller's catch turns into
        // onError.
        return new JSONObject(body.toString("UTF-8"));
    }

    private static String encode(String value) throws Exception {
        // A null value is sent as an empty field instead of making URLEncoder throw.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static <T> void answer(final OnResultListener<T> listener, final T result, final FaceException error) {
        // The answer is posted to the main looper, so listener callbacks run there. The listener
        // must not be null.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onResult(result);
            } else {
                listener.onError(error);
            }
        });
    }
}
