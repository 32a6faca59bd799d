/*
 * Builds the writer screen in code: an EditTextTag, an optional image preview below it, and a
 * Close/Post row. It sends the card in one or two requests. post() gets an access token, either
 * from preferences or through QosFeedAccessTokenManager. send() then picks the path: an update
 * goes straight to API_UPDATE_FEED, a new card with an image uploads the image first, and a new
 * card without one goes straight to createFeed. mRequestedApi holds the pending step, so
 * didFinishLoading knows whether to chain on to CreateFeed or to finish; onDestroy then reports
 * the outcome.
 */
package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.data.ExtensionTag;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.EditTextTag;
import com.fenvozo.stovesdkcore.StoveCode;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Writes a feed card: its text, the #tags in it and the tags it was opened with, and an image
 * (a screenshot from the game). The "data" extra is the launch JSON (requestId, ui_num, image,
 * tagGroupKey, extensionTag) or a QosFeedParameter from a feed page, which may hold a card to
 * update. An image is uploaded first with CreateFeedImage; its temp_card_no goes with CreateFeed.
 * CreateFeedWatcher tells the feed page whether a card was made, and a launch from the game gets
 * its launch-UI result.
 */
public class QosFeedWriterActivity extends Activity implements QosHttpManager.QosHttpListener {
    private static final String TAG = QosFeedWriterActivity.class.getSimpleName();

    /**
     * Never null after onCreate: a failed parse falls back to an empty parameter, which is not an
     * update.
     */
    private QosFeedParameter mParameter;
    /**
     * Null unless the launch JSON carries requestId; only then does onDestroy send a launch-UI
     * result.
     */
    private String mRequestId;
    /**
     * ui_num, or 0 when absent; it is echoed back in the launch-UI result.
     */
    private int mUiId;
    /**
     * Path of a local image; it is shown and uploaded only when the file exists and the card is
     * new.
     */
    private String mImagePath;
    /**
     * tagGroupKey, sent as the board key with CreateFeed only when it is non-empty.
     */
    private String mBoardKey;

    private EditTextTag editText;
    private Button btnPost;
    private QosHttpManager qosHttpManager;
    /**
     * Token of the current send, kept so cardParams can still use it when the chained CreateFeed
     * is built after the image upload.
     */
    private String mAccessToken;
    /**
     * Which API the pending request went to; didFinishLoading branches on it.
     */
    private String mRequestedApi;
    /**
     * Set only once a create or update succeeds; onDestroy reports success or cancel from it.
     */
    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra("data");
        // Both parses read the same string: Gson fills the parameter from matching keys, and the
        // JSONObject gives the launch-only fields. A missing or malformed extra is logged and
        // leaves all of them unset.
        try {
            JSONObject json = new JSONObject(data);
            mParameter = new Gson().fromJson(data, QosFeedParameter.class);
            // A null default keeps absent keys null rather than empty, which onDestroy relies on.
            mRequestId = json.optString("requestId", null);
            mUiId = json.optInt("ui_num");
            mImagePath = json.optString(RequestParameter.IMAGE, null);
            mBoardKey = json.optString("tagGroupKey", null);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }
        if (mParameter == null) {
            mParameter = new QosFeedParameter();
        }

        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);

        editText = new EditTextTag(this);
        editText.setHint(S.getString(this, "feed_write_hint"));
        editText.setGravity(Gravity.TOP);
        editText.setMinLines(5);
        editText.setEditListener(new EditTextTag.EditTextTagListener() {
            @Override
            public void onEditing(boolean bEdit) {
                // Post follows the editor's flag, so it can only be pressed while there is editing
                // to send.
                btnPost.setEnabled(bEdit);
            }

            @Override
            public void done() {
            }
        });
        layoutRoot.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The preview appears only for a new card, matching send, which never uploads for an
        // update. Height 0 with weight 1 lets the image take the space left between the text and
        // the buttons.
        if (!mParameter.isUpdate() && QosFeedUtils.getFile(mImagePath) != null) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
            layoutRoot.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }

        LinearLayout layoutButtons = new LinearLayout(this);
        Button btnCancel = new Button(this);
        btnCancel.setText(S.getString(this, "feed_close"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutButtons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btnPost = new Button(this);
        btnPost.setText(S.getString(this, "feed_post"));
        // Starts disabled until the editor first reports edits.
        btnPost.setEnabled(false);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        layoutButtons.addView(btnPost, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layoutRoot.addView(layoutButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layoutRoot);

        // An update starts from the card's stored content; otherwise the opening tags are
        // prefilled, and the cursor is put at the end either way.
        if (mParameter.isUpdate() && mParameter.getFeedInfo() != null) {
            editText.setText(mParameter.getFeedInfo().getContent());
        } else {
            editText.setText(initialTags());
        }
        editText.setSelection(editText.getText().length());

        qosHttpManager = new QosHttpManager(this);
        qosHttpManager.setQosHttpListener(this);
    }

    /**
     * The tags the writer was opened with, as "#tag " words.
     */
    private String initialTags() {
        // Example: tagList "a #b" and write tags [c] give "#a", "#b", "#c", each followed by
        // EditTextTag.SEPARATOR; a tag that already starts with # keeps a single #.
        ArrayList<String> tags = QosFeedUtils.streamArrayList(mParameter.getTagList(), " ");
        ExtensionTag extensionTag = mParameter.getExtensionTag();
        if (extensionTag != null && QosFeedUtils.isNotEmptyOrNullList(extensionTag.getWrite())) {
            tags.addAll(extensionTag.getWrite());
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag.startsWith("#") ? tag : "#" + tag).append(EditTextTag.SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * The #words of the text, without the #.
     */
    private String tagsOf(String content) {
        ArrayList<String> tags = new ArrayList<String>();
        // Example: "hi #a #a #b #" gives "a b": repeats are dropped, a lone # is not a tag, and
        // first-appearance order is kept.
        for (String word : content.split("\\s+")) {
            if (word.startsWith("#") && word.length() > 1 && !tags.contains(word.substring(1))) {
                tags.add(word.substring(1));
            }
        }
        return QosFeedUtils.streamString(tags);
    }

    private void post() {
        // Disabled first so a second tap cannot send twice; onError turns it back on.
        btnPost.setEnabled(false);
        // A stored non-empty token is used as is; otherwise the manager fetches one and the same
        // send follows, or its error is shown.
        String accessToken = QosFeedPreference.getFeedAccessToken(this);
        if (QosFeedUtils.isNotEmptyOrNullString(accessToken)) {
            send(accessToken);
            return;
        }
        new QosFeedAccessTokenManager(this, new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
            @Override
            public void validAccessToken(String token) {
                send(token);
            }

            @Override
            public void onError(String error) {
                QosFeedWriterActivity.this.onError(error);
            }
        }).request();
    }

    private void send(String accessToken) {
        mAccessToken = accessToken;
        File image = QosFeedUtils.getFile(mImagePath);
        // An update wins even when an image path is set; the card number names the card to change,
        // and no board key or temp card number goes with it.
        if (mParameter.isUpdate() && mParameter.getFeedInfo() != null) {
            HashMap<String, String> params = cardParams();
            params.put(RequestParameter.CARD_NO, mParameter.getFeedInfo().getCard_no());
            mRequestedApi = QosHttpManager.API_UPDATE_FEED;
            qosHttpManager.request(mRequestedApi, new JSONObject(params));
        } else if (image != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(RequestParameter.ACCESS_TOKEN, accessToken);
            params.put(RequestParameter.GAME_NO, QosFeedUtils.getGameNo());
            params.put(RequestParameter.MEDIA_TYPE, "IMAGE");
            // Size in bytes of the file as it is on disk.
            params.put(RequestParameter.MEDIA_FILE_SIZE, String.valueOf(image.length()));
            params.put(RequestParameter.IMAGE, mImagePath);
            mRequestedApi = QosHttpManager.API_CREATE_FEED_IMAGE;
            // The reply to this upload carries context.temp_card_no, which didFinishLoading passes
            // to createFeed.
            qosHttpManager.requestMultipart(mRequestedApi, params, new PhotoItem(mImagePath, false));
        } else {
            // No image: the card is created directly, without a temp card number.
            createFeed(null);
        }
    }

    private HashMap<String, String> cardParams() {
        // Read at call time, so after an image upload this is the text as it stands when the
        // upload returns.
        String content = editText.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParameter.ACCESS_TOKEN, mAccessToken);
        params.put(RequestParameter.GAME_NO, QosFeedUtils.getGameNo());
        params.put(RequestParameter.CONTENT, content);
        // The read tags are the #words of the final text, not the list the writer opened with.
        params.put(RequestParameter.READ_TAG, tagsOf(content));
        return params;
    }

    private void createFeed(String tempCardNo) {
        HashMap<String, String> params = cardParams();
        if (QosFeedUtils.isNotEmptyOrNullString(tempCardNo)) {
            params.put(RequestParameter.TEMP_CARD_NO, tempCardNo);
        }
        if (QosFeedUtils.isNotEmptyOrNullString(mBoardKey)) {
            params.put(RequestParameter.BOARD_KEY, mBoardKey);
        }
        // Recorded so that the reply is read as the final step.
        mRequestedApi = QosHttpManager.API_CREATE_FEED;
        qosHttpManager.request(mRequestedApi, new JSONObject(params));
    }

    @Override
    public void willRequest() {
    }

    @Override
    public void didFinishLoading(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            // A missing return_code counts as -1, so only an explicit 0 is success.
            if (response.optInt("return_code", -1) != 0) {
                onError(response.optString("return_message"));
            } else if (QosHttpManager.API_CREATE_FEED_IMAGE.equals(mRequestedApi)) {
                // The first of two steps is done: chain the card creation with the uploaded
                // image's temp card number.
                createFeed(response.getJSONObject("context").optString(RequestParameter.TEMP_CARD_NO));
            } else {
                // The final step (create or update) is done: mark success for onDestroy and the
                // watcher, then close.
                created = true;
                CreateFeedWatcher.getInstance().setCreateFeed(true);
                finish();
            }
        } catch (Exception e) {
            // An unparseable reply, or an upload reply without a context object, ends here.
            StoveLogger.e(TAG, "", e);
            onError(QosHttpManager.ERROR_INVALID_RESPONSE);
        }
    }

    @Override
    public void onError(String errorStr) {
        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        // Re-enabled so the user can try again with the same text.
        btnPost.setEnabled(true);
    }

    /**
     * Leaving without a card stops the feed page's watcher; a launch from the game hears either
     * way.
     */
    @Override
    protected void onDestroy() {
        // Outstanding requests are cancelled before the result is reported.
        qosHttpManager.cancleAll();
        if (!created) {
            CreateFeedWatcher.getInstance().setForceStop(true);
        }
        if (mRequestId != null) {
            // created picks SUCCESS or TASK_CANCELED; Close, back, or a failed post all report as
            // canceled.
            StoveNotifier.notifyLaunchUI(created ? new LaunchUIModel(mRequestId, StoveCode.Common.SUCCESS, StoveCode.Common.MSG_SUCCESS, mUiId)
                    : new LaunchUIModel(mRequestId, StoveCode.Common.TASK_CANCELED, StoveCode.Common.MSG_TASK_CANCELED, mUiId));
        }
        super.onDestroy();
    }
}
