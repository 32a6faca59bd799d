/*
 * Sends blocking HTTP POST, GET and PUT requests through HttpURLConnection and turns JSON replies
 * into BaseResult subclasses with the shared StoveGson instance. The requestPost, requestGet and
 * requestPut methods serialize a model to JSON and call the matching send method. They catch
 * exceptions raised while building or sending the request and return null when no usable body came
 * back. The send methods open the connection, add headers, write any body, read the reply as UTF-8
 * and disconnect in a finally block. Overloads without language and country take them from the
 * default Locale. No fields are kept, so one instance can serve many calls, but each call blocks
 * its thread until the server answers or a timeout fires.
 */
package com.fenvozo.stovesdkcore.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class StoveUrlRequest {

    private static final String TAG = "StoveUrlRequest";

    public StoveUrlRequest() {

    }

    /**
     * The default locale fills in both values, so a device set to Korean in Korea sends "ko" and
     * "KR", which sendPost joins into the Accept-Language value "ko-KR".
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object node, Class<T> classOfT) {
        Locale locale = Locale.getDefault();
        return requestPost(context, url, node, classOfT, locale.getLanguage(), locale.getCountry());
    }

    /**
     * Returns null when building or sending throws, when the server reply is not valid HTTP, or
     * when StoveUtils.isNull rejects the body, as with an error status whose stream could not be
     * read.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object node, Class<T> classOfT, String language, String country) {
        StoveLogger.i(TAG, "requestPost url : " + url);

        T result = null;

        StoveHttpResponse httpResponse = null;
        try {
            // Gson writes node as JSON text, which is parsed into a JSONObject and then turned
            // back into text by sendJsonPost. If node serializes to an array or a primitive, the
            // JSONObject constructor throws, and the catch below turns that into a null result.
            httpResponse = sendJsonPost(context, url, new JSONObject(StoveGson.gson.toJson(node)), language, country);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (httpResponse != null && !StoveUtils.isNull(httpResponse.getReturnMessage()))
            result = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), classOfT);
        return result;
    }

    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject jData) throws IOException {
        Locale locale = Locale.getDefault();
        return sendPost(context, url, jData.toString(), "application/json", locale.getLanguage(), locale.getCountry());
    }

    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject jData, String language, String country) throws IOException {
        return sendPost(context, url, jData.toString(), "application/json", language, country);
    }

    /**
     * The body is written as UTF-8 bytes, and a null requestForm falls back to form encoding. The
     * result is null when the reply is not valid HTTP. It holds only the code when the body stream
     * throws FileNotFoundException. Otherwise it holds the code and the whole body.
     */
    public StoveHttpResponse sendPost(Context context, String url, String data, String requestForm, String language, String country) throws IOException {

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("POST");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setReadTimeout(5000); // 밀리세컨드
        huc.setConnectTimeout(5000); // 밀리세컨드
        huc.setRequestProperty("User-Agent", TAG);
        huc.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

        // This is an exact string match, so only that one URL goes out without the stored token.
        // Any other URL carries the token whenever one is stored.
        if (!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            if (!TextUtils.isEmpty(Stove.getAccessToken(context))) {
                huc.addRequestProperty("Authorization", Stove.getAccessToken(context));
            }
        }

        // Country is added without a check, so language "en" with an empty country gives the
        // header "en-".
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + country);
        }

        huc.addRequestProperty("OS-Type", "A");
        huc.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.8.2.3");
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            huc.addRequestProperty("GDS-Info", gdsInfo);
        }

        if (requestForm != null) {
            huc.setRequestProperty("Content-Type", requestForm);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        try {
            // The body has to be written and the stream closed before getResponseCode, because the
            // response can only be read once the request body is complete.
            OutputStream os = huc.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.flush();
            os.close();


            // HttpURLConnection reports -1 when the reply cannot be read as valid HTTP, and the
            // method then returns null.
            int responseCode = huc.getResponseCode();

            StoveHttpResponse ret = new StoveHttpResponse();
            if (responseCode == -1) {
                ret = null;
            } else {

                StoveLogger.d(TAG, "post responseCode : " + responseCode);
                try {
                    ret.setReturnCode(responseCode);

                    // For error statuses getInputStream throws. A FileNotFoundException is caught
                    // below and yields a response carrying only the code. Any other IOException
                    // leaves the method and reaches the caller.
                    BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String buf = null;
                    // readLine drops line endings, so a body of "a\nb" is stored as "ab". JSON
                    // parsing is unaffected by this.
                    while ((buf = br.readLine()) != null) {
                        response.append(buf);
                    }
                    br.close();

                    ret.setReturnMessage(response.toString());
                } catch (FileNotFoundException e) {
                    ret.setReturnCode(responseCode);
                    // The early return still passes through the finally block, so the connection
                    // is disconnected on this path too.
                    return ret;
                }

                StoveLogger.d(TAG, url);
            }
            return ret;
        } finally {
            // This runs on every exit, including exceptions thrown while writing or reading.
            huc.disconnect();
        }

    }


    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> classOfT) {
        Locale locale = Locale.getDefault();
        return requestGet(context, url, classOfT, locale.getLanguage(), locale.getCountry());
    }

    /**
     * The flow matches requestPost without a request body: any exception from sendGet gives null,
     * while a Gson parse failure still propagates to the caller.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> classOfT, String language, String country) {
        StoveLogger.i(TAG, "requestGet url : " + url);

        T result = null;

        StoveHttpResponse httpResponse = null;
        try {
            httpResponse = sendGet(context, url, language, country);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (httpResponse != null && !StoveUtils.isNull(httpResponse.getReturnMessage()))
            result = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), classOfT);
        return result;
    }

    public StoveHttpResponse sendGet(Context context, String url) throws IOException {
        Locale locale = Locale.getDefault();
        return sendGet(context, url, locale.getLanguage(), locale.getCountry());
    }

    /**
     * Unlike sendPost, this sets no User-Agent, Accept or Content-Type header. It also attaches
     * the stored token for every URL, with no exception for the auth-initialize address.
     */
    public StoveHttpResponse sendGet(Context context, String url, String language, String country) throws IOException {

        StoveLogger.d(TAG, "sendGet url : " + url);

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("GET");
        huc.setDoInput(true);
        // The token is read once and reused for both the emptiness check and the header.
        String accessToken = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(accessToken)) {
            huc.addRequestProperty("Authorization", accessToken);
        }

        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + country);
        }

        huc.setReadTimeout(5000); // 밀리세컨드
        huc.setConnectTimeout(5000);

        huc.addRequestProperty("OS-Type", "A");
        huc.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.8.2.3");
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            huc.addRequestProperty("GDS-Info", gdsInfo);
        }


        try {
            // With no body to send, getResponseCode is what actually makes the connection and
            // sends the request.
            int responseCode = huc.getResponseCode();

            StoveHttpResponse ret = new StoveHttpResponse();
            if (responseCode == -1) {
                ret = null;
            } else {

                StoveLogger.d(TAG, "responseCode : " + responseCode);
                try {
                    ret.setReturnCode(responseCode);

                    // Reading works as in sendPost, including the FileNotFoundException path that
                    // returns only the status code.
                    BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String buf = null;
                    while ((buf = br.readLine()) != null) {
                        response.append(buf);
                    }
                    br.close();

                    ret.setReturnMessage(response.toString());
                } catch (FileNotFoundException e) {
                    ret.setReturnCode(responseCode);
                    return ret;
                }
            }
            return ret;
        } finally {
            huc.disconnect();
        }

    }

    /**
     * Turns the JSONObject into text and sends it as application/json. Whether the token header is
     * added is left to sendAuthorization.
     */
    public StoveHttpResponse sendJsonPut(Context context, String url, JSONObject jData, boolean sendAuthorization) throws IOException {
        return sendPut(context, url, jData.toString(), "application/json", sendAuthorization);

    }

    /**
     * Differs from the POST and GET variants in two ways: a failure while converting or sending
     * returns null at once, and a Gson parse failure is also caught, leaving the result null.
     */
    public <T extends BaseResult> T requestPut(Context context, String url, Object node, Class<T> classOfT, boolean sendAuthorization) {
        StoveLogger.i(TAG, "requestPut url : " + url);

        T result = null;

        StoveHttpResponse httpResponse = null;
        try {
            httpResponse = sendJsonPut(context, url, new JSONObject(StoveGson.gson.toJson(node)), sendAuthorization);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (httpResponse != null && !StoveUtils.isNull(httpResponse.getReturnMessage()))
            try {
                // An exception here is discarded, so the caller gets null for both a missing body
                // and a body that cannot be parsed.
                result = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), classOfT);
            } catch (Exception e) {

            }
        return result;
    }

    /**
     * Unlike POST and GET, this sends no locale, OS or SDK headers. The sendAuthorization flag
     * alone decides whether the stored access token is attached.
     */
    public StoveHttpResponse sendPut(Context context, String url, String data, String requestForm, boolean sendAuthorization) throws IOException {

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("PUT");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setReadTimeout(5000); // 밀리세컨드
        huc.setConnectTimeout(5000); // 밀리세컨드
        huc.setRequestProperty("User-Agent", TAG);
        huc.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        // No emptiness check is made on the token and the URL is not compared with the
        // auth-initialize address. The flag alone controls the header.
        if (sendAuthorization) {
            huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
            StoveLogger.d(TAG, "AccessToken in Header");
        }


        if (requestForm != null) {
            huc.setRequestProperty("Content-Type", requestForm);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        try {
            OutputStream os = huc.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.flush();
            os.close();


            // The status is read only after the body stream is closed, in the same order sendPost
            // uses.
            int responseCode = huc.getResponseCode();

            StoveHttpResponse ret = new StoveHttpResponse();
            if (responseCode == -1) {
                ret = null;
            } else {

                StoveLogger.d(TAG, "responseCode : " + responseCode);
                try {
                    ret.setReturnCode(responseCode);

                    // Error statuses follow the same rules as sendPost: a FileNotFoundException
                    // gives a code-only response, and other IOExceptions reach the caller.
                    BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String buf = null;
                    while ((buf = br.readLine()) != null) {
                        response.append(buf);
                    }
                    br.close();

                    ret.setReturnMessage(response.toString());
                } catch (FileNotFoundException e) {
                    ret.setReturnCode(responseCode);
                    return ret;
                }

                StoveLogger.d(TAG, url);
            }
            return ret;
        } finally {
            huc.disconnect();
        }

    }


}
