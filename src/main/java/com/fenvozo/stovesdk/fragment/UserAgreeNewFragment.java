/*
 * Shows the terms a user must accept before play, then carries out the step the fragment was
 * opened for. onCreateView builds an orientation-specific card with layoutInit, and requestTerms
 * fetches the terms once into mTermList. One term gets an inline checkbox and WebView, several go
 * into a ListView through mAdapter, and none skips the screen. The start button stays disabled
 * until every required term is agreed. Pressing it runs btnClickStartGame, which branches on mUIID
 * and reports the result through notifyLogin, notifyRegister or a dialog. On rotation the views
 * are rebuilt from the cached list without a new fetch.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fenvozo.stovesdk.adapter.TermsAdapter;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are built in code, not inflated, and rebuilt by hand on configuration
 * changes, so every view field is reassigned on each rebuild.
 */
public class UserAgreeNewFragment extends StoveCoreFragment implements View.OnClickListener {

    /**
     * Runs the register, join and transfer requests and saves login data; created in onCreate and
     * released in onDestroy.
     */
    private SocialLoginPresenter mPresenter;

    /**
     * Scalable card holding the title, body and start button. It is replaced on each layout
     * rebuild, and hidden while terms load or when no active term exists.
     */
    private ScalableLayout mSlParent;
    /**
     * Container that the term views go into. layoutInit replaces it, so requestTerms must run
     * after layoutInit or the term views land in a detached container.
     */
    private RelativeLayout layoutBody;
    /**
     * Created disabled in both layouts and enabled only by checkTermsAgree or by the adapter's
     * onAllAgreement callback.
     */
    private Button btGameStart;
    /**
     * Null until the first requestTerms call. That call sets it to an empty list before fetching
     * and to the filtered, sorted list on success. Its null state alone decides whether
     * requestTerms fetches.
     */
    private ArrayList<TermModel> mTermList = null;
    private TermsAdapter mAdapter;
    /**
     * Chooses the branch in btnClickStartGame; 20 unless the arguments carry uiID.
     */
    private int mUIID = 20;
    /**
     * Selects the term set in the request path: 1 sends path flag 1, any other value sends 2. It
     * is also passed unchanged to requestRegister.
     */
    private int termFlag = 1;
    /**
     * Number of active terms from the last successful parse. A value of 0 lets the start logic
     * report success without saving anything for mUIID 20, 21 and 1.
     */
    private int mTermCount = 0;
    /**
     * Read from the stove_transfer argument. In the join branch it selects saveTransferInfo and
     * requestTransfer instead of the normal login save and notifyLogin.
     */
    private boolean isTransfer = false;
    /**
     * Formats the current time that is inserted into push-consent banner messages.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Top banner for push-consent messages; GONE except while showTermAgreeAnimation is running.
     */
    private TextView tvTermAgreeAlert;
    /**
     * Request id reported to notifyLogin, read from the host activity's intent in onCreateView.
     */
    private String mRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SocialLoginPresenter(getActivity());
        mDateFormat = new SimpleDateFormat(getString(S.getStringId(getContext(), "useragree_date_format")));
         // Each argument is optional. A missing key keeps the field default, so a fragment with no
         // arguments runs mUIID 20, termFlag 1 and no transfer.
         if(getArguments() != null) {
            if (getArguments().containsKey("uiID")) {
                mUIID = getArguments().getInt("uiID");
            }
            if (getArguments().containsKey("stove_term_type")) {
                termFlag = getArguments().getInt("stove_term_type");
            }
            if (getArguments().containsKey("stove_transfer")) {
                isTransfer = getArguments().getBoolean("stove_transfer");
            }

        }
        // Made once per instance and kept across view rebuilds, so createTermsLayoutOther and the
        // checks in onResume and onConfigurationChanged all use the same adapter and its state.
        if(mAdapter == null)
            mAdapter = new TermsAdapter(getActivity(), getContext());

        }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRequestId comes from the activity intent, not from the fragment arguments. The register
        // and join branches read stove_request_id from the arguments instead.
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        FrameLayout flBaseLayout = new FrameLayout(getActivity());

        // The views must exist before requestTerms, because its callbacks touch mSlParent,
        // layoutBody and btGameStart.
        layoutInit(flBaseLayout);
        requestTerms();

        // This root FrameLayout is what getView later returns, which onConfigurationChanged casts
        // back to FrameLayout.
        return flBaseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the whole tree for the new orientation. requestTerms then fills the new
        // layoutBody from mTermList without fetching again, and each term keeps its agree flag
        // because the same model objects are reused.
        populateViewForOrientation((FrameLayout)getView());
        requestTerms();
        // mAdapter exists from onCreate, so this call is made even when the one-term layout is on
        // screen.
        mAdapter.checkTermsAgree();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the adapter recheck agreement every time the fragment resumes.
        mAdapter.checkTermsAgree();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the superclass teardown.
        mPresenter.destroy();
        super.onDestroy();
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Drops the old children without requesting a layout pass. layoutInit then assigns new
        // mSlParent, layoutBody, btGameStart and tvTermAgreeAlert, so any reference to the old
        // views goes stale.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    private void layoutInit(FrameLayout v) {
        // The orientation is taken from the current display metrics, not from a Configuration.
        if(isNowLandscape()) {
            drawLandscapeLayout(v);
        } else {
            drawPortraitLayout(v);
        }
    }

    /**
     * Landscape uses a 640x360 design grid. The card spans x 55..585 and y 20..340, the title is
     * 45 high, the separator sits at y 65, the body covers y 67..281 and the button y 291..334, so
     * everything stays inside the card.
     */
    private void drawLandscapeLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);

        // ARGB color with alpha 0x33, about 20 percent black, which dims the screen behind the
        // card.
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        mSlParent = new ScalableLayout(getContext(), 640, 360);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(), "bg_card"));

        mSlParent.addView(bodyLayout, 55, 20, 530, 320);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getString(getContext(), "useragree_ui_text_agree"));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        mSlParent.addView(tvTitle, 55, 20, 530, 45);
        mSlParent.setScale_TextSize(tvTitle, 17);

        View vSeperator1 = new View(getContext());
        vSeperator1.setBackgroundColor(Color.parseColor("#ECECEC"));
        mSlParent.addView(vSeperator1, 55, 65, 530, 2);

        layoutBody = new RelativeLayout(getContext());
        mSlParent.addView(layoutBody, 55, 67, 530, 214);
        
        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(S.getDrawableId(getContext(), "selector_btn_game_start"));
        btGameStart.setOnClickListener(this);
        // Disabled until checkTermsAgree or the adapter finds every required term agreed.
        btGameStart.setEnabled(false);
        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
        mSlParent.addView(btGameStart, 200, 291, 240, 43);
        mSlParent.setScale_TextSize(btGameStart, 16);

        // The banner gets its own full-width scalable layer, 50 units high at the top, so the
        // card's bounds do not clip it.
        ScalableLayout alertView = new ScalableLayout(getContext(), 640, 360);
        tvTermAgreeAlert = new TextView(getContext());
        tvTermAgreeAlert.setGravity(Gravity.CENTER);
        tvTermAgreeAlert.setTextColor(Color.WHITE);
        tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
        tvTermAgreeAlert.setAlpha(0.9f);
        tvTermAgreeAlert.setVisibility(View.GONE);
        alertView.addView(tvTermAgreeAlert, 0, 0, 640, 50);
        alertView.setScale_TextSize(tvTermAgreeAlert, 13);

        rlBackground.addView(mSlParent);

        // Added after rlBackground, so in landscape the banner is drawn on top of the dimmed card.
        root.addView(rlBackground);
        root.addView(alertView);
    }

    /**
     * Portrait uses a 400x640 grid. The card spans x 20..380 and y 80..560, the title ends at 125,
     * the separator covers 125..127, the body 127..501 and the button 511..554.
     */
    private void drawPortraitLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        mSlParent = new ScalableLayout(getContext(), 400, 640);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(), "bg_card"));

        mSlParent.addView(bodyLayout, 20, 80, 360, 480);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getString(getContext(), "useragree_ui_text_agree"));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        mSlParent.addView(tvTitle, 20, 80, 360, 45);
        mSlParent.setScale_TextSize(tvTitle, 17);

        View vSeperator1 = new View(getContext());
        vSeperator1.setBackgroundColor(Color.parseColor("#ECECEC"));
        mSlParent.addView(vSeperator1, 20, 125, 360, 2);

        layoutBody = new RelativeLayout(getContext());
        mSlParent.addView(layoutBody, 20, 127, 360, 374);

        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(S.getDrawableId(getContext(), "selector_btn_game_start"));
        btGameStart.setOnClickListener(this);
        btGameStart.setEnabled(false);
        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
        mSlParent.addView(btGameStart, 48, 511, 304, 43);
        mSlParent.setScale_TextSize(btGameStart, 16);


        // The portrait banner is 80 units high over the 400-wide grid, with slightly smaller text
        // than in landscape.
        ScalableLayout alertView = new ScalableLayout(getContext(), 400, 640);
        tvTermAgreeAlert = new TextView(getContext());
        tvTermAgreeAlert.setGravity(Gravity.CENTER);
        tvTermAgreeAlert.setTextColor(Color.WHITE);
        tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
        tvTermAgreeAlert.setAlpha(0.9f);
        tvTermAgreeAlert.setVisibility(View.GONE);
        alertView.addView(tvTermAgreeAlert, 0, 0, 400, 80);
        alertView.setScale_TextSize(tvTermAgreeAlert, 12);

        // The banner layer is wrapped in a transparent, centring RelativeLayout.
        RelativeLayout rlTemp = new RelativeLayout(getActivity());
        rlTemp.setBackgroundColor(Color.TRANSPARENT);
        rlTemp.setGravity(Gravity.CENTER);
        rlTemp.addView(alertView);

        rlBackground.addView(mSlParent);

        // rlTemp is added before rlBackground. In portrait the dimmed background and card are
        // therefore drawn above the banner layer, the reverse of landscape.
        root.addView(rlTemp);
        root.addView(rlBackground);
    }

    /**
     * Sizes the view to the display's full pixel width and height. Both branches read the same
     * metrics, so a 1080x2340 display gives 1080 by 2340 whatever isLandscape is.
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int viewHeight;
        int viewWidth;

        if(isLandscape) {
            viewHeight = metrics.heightPixels;
            viewWidth = metrics.widthPixels;
        } else {
            viewHeight = metrics.heightPixels;
            viewWidth = metrics.widthPixels;
        }

        // Gravity.CENTER centres the view inside the root FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    @Override
    protected boolean isNowLandscape() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only a strictly wider display counts as landscape; a square display is treated as
        // portrait.
        if(metrics.widthPixels > metrics.heightPixels) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the start button registers this listener. mTermList is read at click time, so it is
        // the latest fetched list.
        if(v.equals(btGameStart)){
            btnClickStartGame(mTermList);
        }
    }

    /**
     * Shared callback for fetching and saving terms. termList holds the fetched list on a
     * successful fetch, and is null after a parse failure and after a save.
     */
    private interface OnAgreementListener {
        void onAgreement(boolean isSuccess, ArrayList<TermModel> termList);
    }

    /**
     * Fetches the term list unless the adapter reports it already loaded. In that case the
     * listener receives mTermList at once, marked as success.
     */
    private void requestMemberGetTerms(final OnAgreementListener listener) {
        int flag;
        // Collapses termFlag to the path value: 1 stays 1, and 0, 2 or any other value becomes 2.
        if (termFlag == 1) {
            flag = 1;
        } else {
            flag = 2;
        }
        String URL = StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS;
        String gameVersion = StoveUtils.getAppVersion(getContext());
        String language = Locale.getDefault().getLanguage();
        String market_game_id = OnlineSetting.getInstance().getMarketGameId();
        int term_type = 0;

        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale. With flag 1, app
        // version 1.2.0 and language en, the path ends /1/1.2.0/en and the query is
        // market_game_id=<id>&term_type=0.
        final String requestGetTermsUrl = String.format(Locale.ENGLISH, "%s/%d/%s/%s?market_game_id=%s&term_type=%d", URL, flag, gameVersion, language, market_game_id, term_type);
        if (mAdapter != null && mAdapter.isLoad()) {
            listener.onAgreement(true, mTermList);
        } else {
            // The card is hidden and a progress bar is shown until a response or error arrives.
            mSlParent.setVisibility(View.INVISIBLE);
            StoveProgress.createProgressBar(getActivity(), true);
            StringRequest request = StoveUtils.newStoveRequest(getContext(), requestGetTermsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    StoveProgress.destroyProgressBar();
                    if (listener != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // getInt throws JSONException when return_code is missing, which falls
                            // into the catch and is reported as failure. A present but non-zero
                            // code still parses the list but reports failure.
                            int resultCode = responseJson.getInt("return_code");
                            ArrayList<TermModel> termList = new ArrayList<>();

                            JSONArray termsInfoList = responseJson.getJSONArray("terms_info_list");
                            for (int i = 0; i < termsInfoList.length(); i++) {
                                // Each entry is parsed with Gson, reset to not agreed, and kept
                                // only when use_yn is exactly "Y".
                                TermModel termModel = StoveGson.gson.fromJson(termsInfoList.get(i).toString(), TermModel.class);
                                termModel.setAgree(false);
                                if ("Y".equals(termModel.getUse_yn())) {
                                    termList.add(termModel);
                                }
                            }
                            // Sorts by ascending term_type. Collections.sort is stable, so terms
                            // of equal type keep the server order. Types 7, 1, 4 come out as 1, 4,
                            // 7.
                            Collections.sort(termList, new Comparator<TermModel>() {
                                @Override
                                public int compare(TermModel lhs, TermModel rhs) {
                                    long lTermType = lhs.getTerm_type();
                                    long rTermType = rhs.getTerm_type();
                                    return lTermType > rTermType ? 1 : (lTermType < rTermType) ? -1 : 0;
                                }
                            });
                            // mTermCount is set only here, so a parse failure leaves the previous
                            // count in place.
                            mTermCount = termList.size();
                            listener.onAgreement(resultCode == 0, termList);
                        } catch (JSONException je) {
                            je.printStackTrace();
                            listener.onAgreement(false, null);
                        }
                        // Runs after the listener, so this visibility overrides the one the
                        // listener set: the card is hidden whenever mTermCount is 0.
                        mSlParent.setVisibility(mTermCount == 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    StoveProgress.destroyProgressBar();
                    error.printStackTrace();
                    // A network error shows a non-cancelable dialog. Its OK button re-sends the
                    // same request with the same listener, so the screen keeps retrying until a
                    // response arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(S.getStringId(getContext(), "common_ui_label_pagetitle"));
                    builder.setMessage(S.getStringId(getContext(), "profilesetting_ui_alert_error_networkerror"));
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestMemberGetTerms(listener);
                        }
                    });
                    builder.show();
                }
            });

            RequestManager.getInstance(getContext())
                    .addToRequestQueue(request);
        }
    }

    /**
     * Builds the single-term view on a 530x212 grid inside layoutBody: a checkbox at the top left,
     * a title row to its right, and the term page in a WebView below.
     */
    private void createTermsLandscapeOne(RelativeLayout bodyLayout, ArrayList<TermModel> termList) {
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ScalableLayout slBody = new ScalableLayout(getContext(), 530, 212);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);

        final TermModel termModel = termList.get(0);
        ToggleButton tbCheckbox1 = new ToggleButton(getContext());
        tbCheckbox1.setTextOff("");
        tbCheckbox1.setTextOn("");
        // The checked state is restored before the listener is attached. Restoring an earlier
        // agreement after rotation therefore shows no banner and triggers no recheck from the
        // listener.
        tbCheckbox1.setChecked(termModel.isAgree());

        if(termModel.isAgree()) {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
        } else {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
        }

        // Each toggle swaps the on/off drawable, stores the choice in the shared model, may show
        // the consent banner, and rechecks the button.
        tbCheckbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
                } else {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
                }

                termModel.setAgree(isChecked);
                // The consent banner appears for term_type 4 when it includes push or night push,
                // and for types 6 and 7. Type 7 uses the night-push wording.
                if((termModel.getTerm_type() == 4 && ("Y".equals(termModel.getInclude_push_term_yn()) || "Y".equals(termModel.getInclude_night_push_term_yn()))) || termModel.getTerm_type() == 6 || termModel.getTerm_type() == 7) {
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7);
                }
                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox1, 20, 15, 24, 24);

        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 51, 15, 490, 24);

        // A scale of 1.8 gives a 27 px title and a 21.6 px subtitle; text sizes follow the scale
        // exactly.
        float scale = slBody.getScale(getActivity());

        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView tvTermTitle = new TextView(getContext());
        // The fixed id lets the subtitle's RIGHT_OF rule refer to the title view.
        tvTermTitle.setId(android.R.id.text1);
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 15);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        // This margin is in raw pixels and is not multiplied by the scale, unlike the text sizes.
        termsSubParam.leftMargin = 10;
        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 12);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        // The term page loads term_url as given, whereas showTermDetail first formats that URL
        // with the game id.
        final WebView termWebview1 = new WebView(getContext());
        setWebviewSetting(termWebview1);
        termWebview1.loadUrl(termModel.getTerm_url());
        slBody.addView(termWebview1, 20, 49, 490, 159);

        // Sets the button state for the restored agreement as soon as the view is built.
        checkTermsAgree();
    }

    /**
     * Portrait single-term view on a 320x376 grid placed in the 360x374 body. It follows the
     * landscape layout with a narrower title row and a taller WebView.
     */
    private void createTermsPortraitOne(RelativeLayout bodyLayout, ArrayList<TermModel> termList) {
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ScalableLayout slBody = new ScalableLayout(getContext(), 320, 376);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);

        final TermModel termModel = termList.get(0);

        ToggleButton tbCheckbox1 = new ToggleButton(getContext());
        tbCheckbox1.setTextOff("");
        tbCheckbox1.setTextOn("");
        // The same model is read through termList.get(0), so the checkbox reflects any agreement
        // kept from before a rebuild.
        tbCheckbox1.setChecked(termList.get(0).isAgree());
        if(termModel.isAgree()) {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
        } else {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
        }

        tbCheckbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(),  "btn_check_on"));
                } else {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(),  "btn_check_off"));
                }
                termModel.setAgree(isChecked);
                // Same banner rule as in landscape: type 4 with a push flag, or type 6 or 7.
                if((termModel.getTerm_type() == 4 && ("Y".equals(termModel.getInclude_push_term_yn()) || "Y".equals(termModel.getInclude_night_push_term_yn()))) || termModel.getTerm_type() == 6 || termModel.getTerm_type() == 7) {
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7);
                }
                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox1, 15, 12, 24, 24);

        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 46, 12, 250, 24);

        float scale = slBody.getScale(getActivity());


        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        final TextView tvTermTitle = new TextView(getContext());
        tvTermTitle.setId(android.R.id.text1);
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 15);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        termsSubParam.leftMargin = 10;
        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 12);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        final WebView termWebview1 = new WebView(getContext());
        setWebviewSetting(termWebview1);
        termWebview1.loadUrl(termModel.getTerm_url());
        slBody.addView(termWebview1, 15, 46, 290, 329);

        checkTermsAgree();
    }

    /**
     * Enables the start button only when each term with require_yn "Y" is agreed; optional terms
     * are ignored and an empty list enables it. For example, required A agreed, required B not and
     * optional C not gives disabled; agreeing B enables it.
     */
    private void checkTermsAgree() {
        boolean isAllAgree = true;

        for(TermModel model : mTermList) {
            if("Y".equals(model.getRequire_yn())) {
                if(!model.isAgree()) {
                    isAllAgree = false;
                    break;
                }
            }
        }

        if(isAllAgree) {
            btGameStart.setEnabled(true);
        } else {
            btGameStart.setEnabled(false);
        }
    }

    /**
     * Used for two or more terms. The list goes to mAdapter inside a ListView, and the adapter's
     * callbacks drive the banner, the detail screen and the start button.
     */
    private void createTermsLayoutOther(RelativeLayout bodyLayout, ArrayList<TermModel> termList) {
        if(mAdapter == null) {
            mAdapter = new TermsAdapter(getActivity(), getContext());
        }
        // The adapter gets the same list instance as mTermList, so agreement changes made in rows
        // are what btnClickStartGame later sends.
        mAdapter.setTermList(termList);
        mAdapter.setLandscape(isNowLandscape());
        mAdapter.setOnServiceTermAgreeListener(new TermsAdapter.OnServiceTermAgreeListener() {
            @Override
            public void onPushAgree(boolean isAgree, boolean isShowAnim, boolean isNightPush) {
                if(isShowAnim) {
                    showTermAgreeAlert(isAgree, isNightPush);
                }
                // Redraws the rows after a push choice so their check state matches the models.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTermDetail(TermModel termModel) {
                if(termModel != null) {
                    showTermDetail(termModel);
                }
            }

            @Override
            public void onAllAgreement(boolean isAllAgree) {
                // This callback takes the place of checkTermsAgree for the list layout.
                if(isAllAgree) {
                    btGameStart.setEnabled(true);
                } else {
                    btGameStart.setEnabled(false);
                }
            }
        });

        RelativeLayout.LayoutParams listviewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(listviewParam);
        listView.setAdapter(mAdapter);
        // The divider height is in pixels.
        listView.setDividerHeight(2);
        bodyLayout.addView(listView);
    }

    /**
     * Picks one of four messages from the isAgree and isNightPush pair, each filled with the
     * current time as formatted by mDateFormat.
     */
    private void showTermAgreeAlert(boolean isAgree, boolean isNightPush) {
        String nowDatetime = mDateFormat.format(new Date());
        String pushAgreeMessage;
        if(isAgree && !isNightPush) {
            pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);

        } else if (!isAgree && !isNightPush) {
            pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_off", nowDatetime);

        } else if (isAgree && isNightPush) {
            pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_nightpushagree_on", nowDatetime);

        } else if(!isAgree && isNightPush) {
            pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_nightpushagree_off", nowDatetime);

        } else {
            pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);
        }

        showTermAgreeAnimation(pushAgreeMessage);
    }

    /**
     * The banner slides down. The end of that animation starts the slide-up, and the end of the
     * slide-up hides the banner again.
     */
    private void showTermAgreeAnimation(String message) {
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), S.getAnimId(getContext(), "slide_down"));
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), S.getAnimId(getContext(), "slide_up"));
        if(tvTermAgreeAlert != null) {
            tvTermAgreeAlert.setText("");
        }
        // The text is cleared first and then appended, so only the latest message shows.
        tvTermAgreeAlert.append(message);
        tvTermAgreeAlert.startAnimation(slideDownAnimation);
        tvTermAgreeAlert.setVisibility(View.VISIBLE);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the second animation, so the banner stays only as long as the slide-down
                // lasts.
                tvTermAgreeAlert.startAnimation(slideUpAnimation);
            }
        });

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the banner and clearing its animation leaves it ready for the next
                // message.
                tvTermAgreeAlert.setVisibility(View.GONE);
                tvTermAgreeAlert.clearAnimation();
            }
        });
    }

    /**
     * Opens the term in TermsDetailFragment. term_url is used as a format pattern with the game
     * id, so a %s in the URL receives the id. replaceFragment gets the container id and this class
     * name.
     */
    private void showTermDetail(TermModel termModel){
        if(termModel != null) {
            String termsUrl = termModel.getTerm_url();
            TermsDetailFragment fragment = new TermsDetailFragment();
            fragment.setTitleWithUrl(termModel.getTitle(), String.format(termsUrl, OnlineSetting.getInstance().getGameId()), false);
            replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, UserAgreeNewFragment.class.getName());
        }
    }

    /**
     * WebView setup shared by both single-term layouts: JavaScript on, wide viewport, no cache, no
     * zoom controls, and a vertical scrollbar only.
     */
    private void setWebviewSetting(WebView webView) {
        webView.setPadding(15,12,15,12);
        webView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setWebContentsDebuggingEnabled exists from API 19; it is turned on only when one of the
        // two log flags is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * Sends each term's agreement to the member set-terms endpoint and reports the outcome through
     * listener.
     */
    private void requestSetMemberAgreement(final ArrayList<TermModel> termList, final OnAgreementListener listener) {
        // With a single term, that term is marked agreed before the body is built.
        if (termList.size() == 1) {
            termList.get(0).setAgree(true);
        }

        // re_agreement_yn is always "N" in this request.
        String re_agreement_yn = "N";
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray termListJson = new JSONArray();


            requestBody.put("re_agreement_yn", re_agreement_yn);

            if (termList != null) {
                for (int i = 0; i < termList.size(); i++) {
                    TermModel termModel = termList.get(i);
                    JSONObject termJson = new JSONObject();

                    // Each entry carries term_type, term_seq and agreement_yn as "Y" or "N".
                    termJson.put("term_type", termModel.getTerm_type());
                    termJson.put("term_seq", termModel.getTerm_seq());
                    if (termModel.isAgree()) {
                        termJson.put("agreement_yn", "Y");
                    } else {
                        termJson.put("agreement_yn", "N");
                    }

                    termListJson.put(termJson);
                }

            }
            requestBody.put("terms_list", termListJson);

            // The progress bar is created only after the body is complete. A JSONException before
            // this point skips the request, and the listener is never called.
            StoveProgress.createProgressBar(getActivity(), true);

            JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(),
                    StoveURL.STOVE_SERVER_URL_MEMBER_SET_TERMS,
                    requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            StoveProgress.destroyProgressBar();
                            if (listener != null) {
                                // optInt returns 0 when return_code is missing, and 0 counts as
                                // success.
                                listener.onAgreement(response.optInt("return_code") == 0, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StoveProgress.destroyProgressBar();
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onAgreement(false, null);
                            }
                        }
                    });

            RequestManager.getInstance(getContext())
                    .addToRequestQueue(request);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void btnClickStartGame(final ArrayList<TermModel> termList) {
        // mUIID 20, 21 and 1 save the agreement, 22 registers an account and 25 joins; both 22 and
        // 25 send the chosen terms along.
        if(mUIID == 20 || mUIID == 21 || mUIID == 1){
            // With no active terms, success is reported without any server call.
            if(mTermCount == 0) {
                StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success"); //콜백
                finish();
            } else {
                // After saving, a return code of 0 reports login code 0 "Success" and any other
                // outcome reports -1 "Fail"; finish is called in both cases.
                requestSetMemberAgreement(termList, new OnAgreementListener() {
                    @Override
                    public void onAgreement(boolean isSuccess, ArrayList<TermModel> termList) {
                        if (isSuccess) {
                            StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success"); //콜백
                        } else {
                            StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                        }
                        finish();
                    }
                });
            }
        } else if(mUIID == 22){
            // The register branch reads credentials from the arguments. isTransfer is re-read here
            // with a default of false, which shadows the field.
            String requestId = getArguments().getString("stove_request_id");
            String memberId = getArguments().getString("stove_member_id");
            String passwd = getArguments().getString("stove_password");
            int joinType = getArguments().getInt("stove_join_type");
            boolean isTransfer = getArguments().getBoolean("stove_transfer", false);

            // Each term becomes a Bundle with term_type, term_seq and agreement_yn, in mTermList
            // order.
            final ArrayList<Bundle> list = new ArrayList<>();
            ArrayList<TermModel> termsList = mTermList;
            for (int i = 0; i < termsList.size(); i++) {
                TermModel termModel = termsList.get(i);
                Bundle term = new Bundle();
                term.putLong("term_type", termModel.getTerm_type());
                term.putLong("term_seq", termModel.getTerm_seq());
                term.putString("agreement_yn" ,termModel.isAgree() ? "Y" : "N");
                list.add(term);
            }

            // After the credentials, requestRegister gets 1, termFlag and the transfer flag as 1
            // or 0, then the term bundles.
            mPresenter.requestRegister(memberId, passwd, joinType, 1, termFlag, isTransfer ? 1 : 0, list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    StoveProgress.destroyProgressBar();
                    int returnCode = response.optInt("return_code");
                    String returnMessage = response.optString("return_message");
                    if(returnCode == 0) {
                        LoginInfo loginInfo = null;
                        JSONObject jsonAccInfo = response.optJSONObject("account_info");
                        if (jsonAccInfo != null) {
                            AccountInfo accountInfo =
                                    StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                            // expires_in must parse as a long. When it is absent, optString gives
                            // an empty string and parseLong throws NumberFormatException.
                            loginInfo = mPresenter.saveLoginInfo(accountInfo,
                                    Long.parseLong(response.optString("expires_in")),
                                    response.optString("access_token"),
                                    response.optString("refresh_token"));
                        }

                        // The guest refresh token and the online token are removed once
                        // registration succeeds.
                        StoveFile.removeGuestRefreshToken();
                        FeedBridge.getInstance().removeOnlineToken(getContext());

                        // The message is the link notice, then a newline and the game names joined
                        // by ", ". A game_list with names A and B gives the notice followed by
                        // "\nA, B".
                        StringBuffer sbMsg = new StringBuffer();
                        sbMsg.append(S.getString(getContext(), "stovelink_alert_notice_all_game_link"));
                        JSONArray games = response.optJSONArray("game_list");
                        if (games != null) {
                            sbMsg.append("\n");
                            for (int i = 0; i < games.length(); i++) {
                                JSONObject gameInfo = games.optJSONObject(i);
                                if (i != 0) {
                                    sbMsg.append(", ");
                                }
                                sbMsg.append(gameInfo.optString("game_nm"));
                            }

                            final LoginInfo floginInfo = loginInfo;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // notifyRegister runs only after OK in this non-cancelable dialog, and
                            // the fragment is then finished.
                            builder.setMessage(sbMsg.toString());
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //콜백
                                    StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, floginInfo));
                                    StoveToast.showToast(getActivity(), "Success!");
                                    finish();

                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else if(!checkNotice(requestId, response)){
                            //콜백
                            StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, loginInfo));
                            StoveToast.showToast(getActivity(), "Success!");
                            finish();
                        }
                    } else if (returnCode == 10124) {
                        // Return code 10124 shows an email-exists dialog that only closes, leaving
                        // the user on this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(),"settingswitchregular_alert_error_emailexist"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else if (returnCode == 10122){

                        // Return code 10122 passes notice_info to listener with the ban action
                        // string and the request id.
                        JSONObject jsonNotice = response.optJSONObject("notice_info");
                        listener.onReceive(requestId, "com.palmple.action.BAN", jsonNotice);

                    } else {
                        // Any other code shows the server's return_message in a dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });

        } else if (mUIID == 25) {
            // The join branch reads credentials and, if present, the user's email and account id.
            final String requestId = getArguments().getString("stove_request_id");
            String memberId = getArguments().getString("stove_member_id");
            String passwd = getArguments().getString("stove_password");
            int joinType = getArguments().getInt("stove_join_type");

            String email = "";
            String accountId = "";
            // stove_user_info may hold a Bundle or a UserInfo. Any other value, or no key, leaves
            // email and accountId as empty strings.
            if(getArguments().containsKey("stove_user_info")){
                Object objUserInfo = getArguments().get("stove_user_info");
                if(objUserInfo instanceof Bundle) {
                    Bundle userInfo = (Bundle) objUserInfo;
                    email = userInfo.getString("email");
                    accountId = userInfo.getString("account_id");
                } else if( objUserInfo instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo)objUserInfo;
                    email = userInfo.getEmail();
                    accountId = userInfo.getAccount_id();
                }
            }

            final ArrayList<Bundle> list = new ArrayList<>();
            ArrayList<TermModel> termsList = mTermList;
            for (int i = 0; i < termsList.size(); i++) {
                TermModel termModel = termsList.get(i);
                Bundle term = new Bundle();
                term.putLong("term_type", termModel.getTerm_type());
                term.putLong("term_seq", termModel.getTerm_seq());
                term.putString("agreement_yn" ,termModel.isAgree() ? "Y" : "N");
                list.add(term);
            }

            // getParcelableArrayList returns null when the key is absent, and that null is passed
            // on to requestJoin.
            ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
            mPresenter.requestJoin(memberId, passwd, joinType, email, accountId, isTransfer ? 1 : 0, list, fbAccountList, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String returnMessage = response.optString("return_message");
                    int returnCode = response.optInt("return_code");
                    if (returnCode == 0) {
                        AccountInfo accountInfo = null;
                        JSONObject jsonAccInfo = response.optJSONObject("account_info");
                        if (jsonAccInfo != null) {
                            accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                            // A transfer saves the whole response through saveTransferInfo;
                            // otherwise the tokens are saved as a normal login.
                            if (isTransfer) {
                                mPresenter.saveTransferInfo(response);
                            } else {
                                mPresenter.saveLoginInfo(accountInfo,
                                        Long.parseLong(response.optString("expires_in")),
                                        response.optString("access_token"),
                                        response.optString("refresh_token"));
                            }

                        }
                        // checkNotice is consulted first. When it returns false, a transfer
                        // continues in requestTransfer, otherwise notifyLogin runs with
                        // accountInfo, which is null when account_info is absent.
                        if (!checkNotice(requestId, response)) {
                            if (isTransfer) {
                                requestTransfer();
                            } else {
                                notifyLogin(getActivity(), requestId, returnCode, returnMessage, accountInfo);
                            }
                        }

                    } else if (returnCode == 10124) {
                        // email already in use
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), "register_alert_error_emailexist"));
                        builder.setCancelable(false);
                        // The login button retries as a login with the same credentials and a
                        // freshly read Facebook account list.
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_login"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
                                requestLogin(getActivity(), requestId, joinType, memberId, passwd, fbAccountList);
                                dialog.dismiss();
                            }
                        })
                                .setNegativeButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_anotheremail"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        // Other codes show the server message in a dialog that only closes.
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * The first call fetches the terms; later calls, such as after rotation, rebuild the term
     * views from mTermList.
     */
    private void requestTerms() {
        if(mTermList == null) {
            // Assigned before fetching. A second call while the fetch is pending takes the else
            // branch with an empty list and hides the card.
            mTermList = new ArrayList<>();
            requestMemberGetTerms(new OnAgreementListener() {
                @Override
                public void onAgreement(boolean isSuccess, ArrayList<TermModel> termList) {
                    // A failed fetch or a null list reports login code -1 "Fail" and finishes the
                    // fragment.
                    if (isSuccess && termList != null) {
                        mTermList = termList;
                        // The button is reset to disabled with the agree label, because the list
                        // has just been replaced with unagreed terms.
                        btGameStart.setEnabled(false);
                        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
                        mSlParent.setVisibility(View.VISIBLE);
                        // With no active terms nothing is shown and the start logic runs at once.
                        // For mUIID 20, 21 or 1 that reports login success without a server call.
                        if (termList.size() == 0) {
                            mTermCount = 0;
                            mSlParent.setVisibility(View.INVISIBLE);
                            btnClickStartGame(mTermList);
                        } else if (termList.size() == 1) {
                            if (isNowLandscape()) {
                                createTermsLandscapeOne(layoutBody, termList);
                            } else {
                                createTermsPortraitOne(layoutBody, termList);
                            }
                        } else {
                            createTermsLayoutOther(layoutBody, termList);
                        }
                    } else {
                        //콜백
                        StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                        finish();
                    }
                }
            });
        } else {
            // Same size dispatch as after a fetch, but an empty list only hides the card and does
            // not run the start logic again.
            if (mTermList.size() == 0) {
                mTermCount = 0;
                mSlParent.setVisibility(View.INVISIBLE);
            } else if (mTermList.size() == 1) {
                if (isNowLandscape()) {
                    createTermsLandscapeOne(layoutBody, mTermList);
                } else {
                    createTermsPortraitOne(layoutBody, mTermList);
                }
            } else {
                createTermsLayoutOther(layoutBody, mTermList);
            }
        }
    }

    /**
     * Completes a transfer after a successful join: it saves the merged account, lists the linked
     * games, then either routes to the terms action or reports registration.
     */
    private void requestTransfer() {
        StoveProgress.createProgressBar(getActivity(), false);
        mPresenter.requestTransfer(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                int returnCode = response.optInt("return_code");
                if(returnCode == 0) {
                    AccountInfo accountInfo = Stove.getAccountInfo();
                    AccountInfo transAccountInfo = StoveTransfer.getInstance().getAccountInfo();
                    String gameAccessToken = response.optString("game_access_token");
                    String accessToken = response.optString("access_token");
                    String refreshToken = response.optString("refresh_token");

                    // The current account takes the member id and account type from the transfer
                    // account, and the game access token and refresh token from the response.
                    accountInfo.setMember_id(StoveTransfer.getInstance().getAccountInfo().getMember_id());
                    accountInfo.setGame_access_token(gameAccessToken);
                    accountInfo.setRefresh_token(refreshToken);
                    accountInfo.setAccount_type(transAccountInfo.getAccount_type());

                    // Saved with the response's access_token and expires_in; expires_in must parse
                    // as a long here too.
                    LoginInfo loginInfo = mPresenter.saveLoginInfo(accountInfo,
                            Long.parseLong(response.optString("expires_in")),
                            accessToken,
                            refreshToken);
                    StoveFile.removeGuestRefreshToken();
                    FeedBridge.getInstance().removeOnlineToken(getContext());

                    StringBuffer sbMsg = new StringBuffer();
                    sbMsg.append(S.getString(getContext(), "stovelink_alert_notice_all_game_link"));
                    JSONArray games = response.optJSONArray("game_list");
                    // The game names are added only when game_list is present; otherwise the
                    // message is the notice alone.
                    if (games != null) {
                        sbMsg.append("\n");
                        for (int i = 0; i < games.length(); i++) {
                            JSONObject gameInfo = games.optJSONObject(i);
                            if (i != 0) {
                                sbMsg.append(", ");
                            }
                            sbMsg.append(gameInfo.optString("game_nm"));
                        }
                    }

                    // Read before the dialog, so the OK handler can choose between the terms
                    // action and the registration report.
                    final String gameFirstPlayYn = response.optString("game_first_play_yn");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(sbMsg.toString());
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // When game_first_play_yn is "Y", OK fires the terms action with an
                            // empty request id. Otherwise it reports registration code 0 with the
                            // stove_request_id argument.
                            if("Y".equals(gameFirstPlayYn)) {
                                listener.onReceive("", "com.palmple.action.TERMS", null);
                            } else {
                                StoveNotifier.notifyRegister(new RegisterModel(getArguments().getString("stove_request_id"), 0, "Success", loginInfo));
                                StoveToast.showToast(getActivity(), "Success!");
                                // Finishes only while the activity exists and is not already
                                // finishing.
                                if(getActivity() != null && !getActivity().isFinishing()) {
                                    finish();
                                }
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // A non-zero return code shows return_message in an alert with an empty title.
                    StoveUtils.showAlert(getActivity(), "",  response.optString("return_message"));
                }
            }
        });

    }

}
