/*
 * Sends feed API calls through one Volley request queue, either as JSON POST bodies or as
 * multipart uploads of one image file. Both paths build the URL from App.QOS_API plus the API
 * name, attach the access token and call willRequest before enqueueing. Results go to
 * didFinishLoading or an error listener. One listener field is shared by every request on the
 * instance and is read when a response arrives, so replacing it redirects the results of requests
 * still in flight.
 */
package com.fenvozo.stovesdk.feed.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class QosHttpManager {

    private static final String TAG = QosHttpManager.class.getSimpleName();

    public static final String API_CREATE_FEED = "CreateFeed";
    public static final String API_FEED_INFO = "FeedInfo";
    public static final String API_URL_PREVIEW = "UrlPreview";
    public static final String API_MEDIA_PREVIEW = "MediaPreview";

    public static final String API_RECOMMEDND_TAG_LIST = "RecommendTagList";
    public static final String API_TAG_GROUP_INFO = "TagGroupInfo";
    public static final String API_TAG_GROUP_LIST = "TagGroupList";
    public static final String API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";
    public static final String API_GET_RE_ONLINE_ACCESS_TOKEN = "GetReOnlineAccessToken";
    public static final String API_GET_ONLINE_ACCESS_TOKEN = "GetOnlineAccessToken";



    public static final String API_CREATE_FEED_IMAGE = "CreateFeedImage";
    public static final String API_UPDATE_FEED = "UpdateFeed";
    public static final String API_REMOVE_FEED_MEDIA = "RemoveFeedMedia";
    public static final String API_CREATE_FEED_MEDIA = "CreateFeedMedia";

    public static final String ERROR_EMPTY_RESPONSE = "ERROR - empty response";
    public static final String ERROR_INVALID_RESPONSE = "ERROR - invalid reposne";
    public static final String ERROR_EMPTY_ACCESS_TOKEN = "ERROR - empty access token";
    public static final String ERROR_EMPTY_REFRESH_TOKEN = "ERROR - empty refresh token";
    public static final String ERROR_NEGATIVE_TIME = "ERROR - negative time";
    public static final String OLD_API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";

    /**
     * A per-attempt timeout of 15000 ms, applied only to multipart uploads, which also get zero
     * retries.
     */
    private static final int RESPONSE_TIME_OUT = 15 * 1000;

    private Context mContext;
    /**
     * Created in the constructor; requestMultipart creates it again if it is null.
     */
    private RequestQueue queue;

    /**
     * Optional; every callback site checks it for null, so a manager without a listener still
     * sends requests but reports only through logs and toasts.
     */
    private QosHttpListener qosHttpListener;

    public QosHttpManager(Context context) {
        mContext = context;
        queue = Volley.newRequestQueue(mContext);
    }

    public interface QosHttpListener {
        public void willRequest();
        public void didFinishLoading(String responseStr);
        public void onError(String errorStr);
    }

    public void setQosHttpListener(QosHttpListener listener) {
        qosHttpListener = listener;
    }

    /**
     * The default error handling for JSON calls logs the message, shows it as a short toast, then
     * forwards the localized message to the listener.
     */
    public void request(String api, JSONObject param) {
        request(api, param, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                StoveLogger.e(TAG, error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

                if (qosHttpListener != null) {
                    qosHttpListener.onError(error.getLocalizedMessage());
                }
            }
        });
    }

    public void request(String api, JSONObject param, Response.ErrorListener errorListener) {

        // Without a network the call returns before willRequest, so the listener gets no callback
        // at all and nothing is queued.
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            return;
        }

        String url = App.QOS_API + api;
        StoveLogger.d(TAG, "url: " + url);
        if (param != null) {
            // only the keys are logged, values may hold tokens
            StoveLogger.d(TAG, "param keys: " + param.names());
        }
        if (qosHttpListener != null) {
            qosHttpListener.willRequest();
        }

        // On success the listener receives the response serialized back to a string, so listeners
        // parse JSON text for both request kinds.
        JsonRequest request = new JsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (qosHttpListener != null) {
                    qosHttpListener.didFinishLoading(response.toString());
                }
            }
        }, errorListener);
        // The token is read on every call, so a refreshed token applies to the next request
        // without rebuilding the manager.
        request.setStoveAccessToken(QosFeedUtils.getStoveAccessToken(mContext));

        queue.add(request);
    }


    /**
     * The default handler reports a timeout with no server response as a toast. Every error is
     * logged, deletes the temporary image and is forwarded to qosHttpListener if one is set.
     */
    public void requestMultipart(String api, Map<String, String> params, PhotoItem photoItem) {
        requestMultipart(api, params, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "error: " + error.getLocalizedMessage());
                if (error.networkResponse == null) {
                    // The class is compared exactly, so only a plain TimeoutError with no server
                    // response shows the toast; other failures are only logged and forwarded.
                    if (error.getClass().equals(TimeoutError.class)) {
                        StoveToast.showToast(mContext, "Timeout error!");
                    }
                }
                QosFeedUtils.deleteTempImageFile();
                if (qosHttpListener != null) {
                    qosHttpListener.onError(error.getLocalizedMessage());
                }
            }
        }, photoItem);
    }

    public void requestMultipart(String api, Map<String, String> params, Response.ErrorListener errorListener, PhotoItem photoItem) {

        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            return;
        }

        String url = App.QOS_API + api;

        String path;
        // A Google Drive photo is opened from its URI string; any other photo uses the local path
        // that the caller put under the image key in params.
        if (photoItem.isGoogleDrive()) {
            path = photoItem.getUriString();
        }
        else {
            path = params.get(RequestParameter.IMAGE);
        }

        // The file is resolved before the image entry is removed, because the non-Drive path comes
        // from that entry.
        File image = QosFeedUtils.openFileFromPathOrUri(mContext, path, photoItem);

        // This changes the caller's map: the image key is gone afterwards, so the path is not sent
        // as a text part, and a second call with the same map has no path.
        params.remove(RequestParameter.IMAGE);

        if (qosHttpListener != null) {
            qosHttpListener.willRequest();
        }
        MultipartRequest request = MultipartRequest.buildMultipartEntity(Request.Method.POST, url, errorListener, image, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The temporary image is deleted on success here, and on error by the default
                // handler.
                QosFeedUtils.deleteTempImageFile();
                if (qosHttpListener != null) {
                    StoveLogger.d(TAG, response);
                    qosHttpListener.didFinishLoading(response);
                }
            }
        });
        request.setStoveAccessToken(QosFeedUtils.getStoveAccessToken(mContext));
        // With zero retries a timeout goes straight to the error listener, where the default
        // handler shows the timeout toast and deletes the temporary image.
        request.setRetryPolicy(new DefaultRetryPolicy(RESPONSE_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }
        queue.add(request);
    }

    /**
     * The filter returns true for every request, so all queued requests are cancelled; Volley
     * delivers no response or error for a cancelled request, so neither didFinishLoading nor
     * onError fires for them.
     */
    public void cancleAll() {

        queue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
