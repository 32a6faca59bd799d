/*
 * Builds an exit popup from the cross-promotion JSON cached in StoveShare. onCreateView reads the
 * arguments, parses the cache into the promotion and a list of games for the adapter, and then has
 * drawLayout place every view on a scalable grid. One click listener routes the exit, cancel and
 * promotion taps. Exit and cancel each report a LaunchUIModel through StoveNotifier before
 * finishing. A promotion tap starts a join load and opens a store page chosen by market type.
 * mContext is set in onAttach and cleared in onDestroy, so building views and starting the loader
 * both depend on the fragment being attached.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvozo.stovesdk.control.slider.CrossPromotionAdapter;
import com.fenvozo.stovesdk.control.slider.LoaderInfo;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CrossPromotionJoinLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Exit popup (launch UI 7): the promotion and the other games from the cross-promotion result
 * cached at login, with exit and cancel. StoveActivity does not report this screen's close, so the
 * result is reported here: "exit" with code 0, "cancel" with -1. Arguments: request_id,
 * hide_other_game.
 */
public class CrossPromotionFragment extends StoveCoreFragment {

    private final String TAG = "CrossPromotionFragment";

    /**
     * Set in onAttach and cleared in onDestroy; the views, the adapter, Glide and the join loader
     * all take it.
     */
    private Context mContext;
    /**
     * Copied into every LaunchUIModel this screen sends; stays null when no arguments are given.
     */
    private String requestId;
    /**
     * When true, no games reach the adapter, so drawLayout leaves out the whole "other games"
     * section, label included.
     */
    private boolean isHideOtherGame;

    /**
     * Stays null when nothing is cached, the parse fails, or the result has no promotion info;
     * drawLayout then draws neither the image nor its button, so joinPromotion can only be reached
     * with this set.
     */
    private CrossPromotionResult.PromotionInfo mPromotion;
    private CrossPromotionAdapter<LoaderInfo> mAdapter;

    /**
     * ivPromotion and btPromotion stay null when they are not drawn; clickListener tells the taps
     * apart by identity against these fields.
     */
    private ImageView ivPromotion;
    private Button btPromotion;
    private Button btCancel;
    private Button btExit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, requestId stays null and the games are shown.
        if (getArguments() != null) {
            requestId = getArguments().getString("request_id");
            isHideOtherGame = getArguments().getBoolean("hide_other_game", false);
        }

        List<LoaderInfo> games = new ArrayList<LoaderInfo>();
        // A null cache skips parsing, which leaves no promotion and an empty game list.
        String json = StoveShare.getCrossPromotionResult(mContext);
        if (json != null) {
            // Any exception, including one thrown partway through the loop, is logged only; games
            // added before the failure stay in the list, and mPromotion keeps whatever was read.
            try {
                CrossPromotionResult result = StoveGson.gson.fromJson(json, CrossPromotionResult.class);
                mPromotion = result.getPromotion_info();
                if (!isHideOtherGame && result.getGamemore_info() != null) {
                    for (CrossPromotionResult.OtherGamesInfo game : result.getGamemore_info()) {
                        // Each game is serialized back to a Gson JsonObject, so LoaderInfo gets
                        // the same fields the server sent.
                        LoaderInfo info = new LoaderInfo(StoveGson.gson.toJsonTree(game).getAsJsonObject());
                        // The card shows the original image; the adapter keeps the thumbnail.
                        info.setTargetUrl(game.getOriginal_img());
                        games.add(info);
                    }
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "CrossPromotion Parsing Error.", e);
            }
        }
        // Built even when the list is empty; drawLayout checks its count to decide whether to draw
        // the slider.
        mAdapter = new CrossPromotionAdapter<LoaderInfo>(mContext, S.getLayoutId(mContext, "item_cross_promotion"), games);

        FrameLayout fl = new FrameLayout(mContext);
        fl.addView(drawLayout());
        return fl;
    }

    /**
     * 660 x 660 grid: the title, the promotion image with its button, the game slider, and cancel
     * and exit at y 560.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundResource(S.getDrawableId(mContext, "popup_box"));

        // Later addView calls give x, y, width and height in this 660 unit grid. For example,
        // cancel spans x 40 to 320 and exit spans 340 to 620, which leaves 40 at each edge.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getStringId(mContext, "exitpopup_ui_label_title"));
        tvTitle.setTextColor(S.getColor(mContext, "C_333333"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 30, 10, 600, 90);
        slBody.setScale_TextSize(tvTitle, 32);

        if (mPromotion != null) {
            ivPromotion = new ImageView(mContext);
            ivPromotion.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivPromotion.setOnClickListener(clickListener);
            slBody.addView(ivPromotion, 40, 100, 580, 190);
            // With no image URL the view stays empty but is still clickable.
            if (!TextUtils.isEmpty(mPromotion.getImg_url())) {
                Glide.with(mContext).load(mPromotion.getImg_url()).into(ivPromotion);
            }

            // The button only exists when there is text; otherwise btPromotion stays null and only
            // the image joins.
            if (!TextUtils.isEmpty(mPromotion.getButton_txt())) {
                btPromotion = new Button(mContext);
                btPromotion.setText(mPromotion.getButton_txt());
                btPromotion.setTextColor(Color.WHITE);
                btPromotion.setBackgroundColor(S.getColor(mContext, "C_ff4e0f"));
                btPromotion.setOnClickListener(clickListener);
                slBody.addView(btPromotion, 40, 295, 580, 50);
                slBody.setScale_TextSize(btPromotion, 25);
            }
        }

        if (mAdapter.getCount() > 0) {
            TextView tvGames = new TextView(mContext);
            tvGames.setText(S.getStringId(mContext, "exitpopup_ui_label_othergames"));
            tvGames.setTextColor(S.getColor(mContext, "C_888888"));
            tvGames.setGravity(Gravity.CENTER_VERTICAL);
            slBody.addView(tvGames, 40, 350, 580, 30);
            slBody.setScale_TextSize(tvGames, 20);

            HorizontalScrollView hsvGames = new HorizontalScrollView(mContext);
            hsvGames.setHorizontalScrollBarEnabled(false);
            LinearLayout llGames = new LinearLayout(mContext);
            llGames.setOrientation(LinearLayout.HORIZONTAL);
            // Every card is built at once, with a null convertView, because a HorizontalScrollView
            // has no recycling.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View item = mAdapter.getView(i, null, llGames);
                // The target URL is read from the adapter's extras under the item's load key plus
                // "#gotoUrl". A card without one does nothing when tapped, because openUrl ignores
                // empty input.
                final String gotoUrl = mAdapter.getExtra(mAdapter.getItem(i).getLoadKey() + "#gotoUrl");
                item.setOnClickListener(new StoveSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        openUrl(gotoUrl);
                    }
                });
                llGames.addView(item);
            }
            hsvGames.addView(llGames);
            // Ends at y 550, just above the buttons at y 560.
            slBody.addView(hsvGames, 40, 380, 580, 170);
        }

        btCancel = new Button(mContext);
        btCancel.setText(S.getStringId(mContext, "exitpopup_ui_button_cancel"));
        btCancel.setTextColor(Color.WHITE);
        btCancel.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
        btCancel.setOnClickListener(clickListener);
        slBody.addView(btCancel, 40, 560, 280, 80);
        slBody.setScale_TextSize(btCancel, 27);

        btExit = new Button(mContext);
        btExit.setText(S.getStringId(mContext, "exitpopup_ui_button_exit"));
        btExit.setTextColor(Color.WHITE);
        btExit.setBackgroundColor(S.getColor(mContext, "C_ff4e0f"));
        btExit.setOnClickListener(clickListener);
        slBody.addView(btExit, 340, 560, 280, 80);
        slBody.setScale_TextSize(btExit, 27);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btExit) {
                // Exit is reported with code 0 and type 7, then the activity finishes.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "exit", 7));
                finish();
            } else if (v == btCancel) {
                close();
            } else if (v == ivPromotion || v == btPromotion) {
                joinPromotion();
            }
        }
    };

    /**
     * Cancel, also the back key: the game keeps running.
     */
    public void close() {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "cancel", 7));
        finish();
    }

    /**
     * Records the member's join of the promotion, then opens its store page for this market.
     */
    private void joinPromotion() {
        // A missing account sends nickname number 0.
        long nicknameNo = Stove.getAccountInfo() != null ? Stove.getAccountInfo().getNicknameNo() : 0;
        // The join load is fired without waiting: the store page opens straight away, and the
        // result is only logged.
        LoadManager.startLoad(new CrossPromotionJoinLoader(mContext, nicknameNo, mPromotion.getPm_master_seq(), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                if (result != null) {
                    StoveLogger.d(TAG, "CrossPromotion join : " + result.getReturn_code());
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveLogger.e(TAG, "CrossPromotion join : " + code + " " + message);
            }
        }));

        // The market type is compared case-insensitively: "SKT_T_STORE" picks the onestore URL and
        // any other value picks the Play Store URL. An empty choice falls back to link_url, and if
        // that is empty too, openUrl does nothing.
        String url = "SKT_T_STORE".equalsIgnoreCase(Stove.getMarketType()) ? mPromotion.getOnestore_url() : mPromotion.getPlaystore_url();
        if (TextUtils.isEmpty(url)) {
            url = mPromotion.getLink_url();
        }
        openUrl(url);
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK opens the page in its own task, separate from the game's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StoveLogger.e(TAG, "Invalid Url : " + url);
        }
    }

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }
}
