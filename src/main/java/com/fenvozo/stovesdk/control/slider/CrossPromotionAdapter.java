/*
 * Binds cross-promotion cards for the slider. For each item, it copies the game name, thumbnail
 * and optional link from the item's JSON into the shared extras map, prefixing each key with the
 * item's load key. It then sizes the card from dimension resources and loads the item's target URL
 * into the card image with Glide. Finally it shows the stored game name. The base adapter's
 * getView calls viewImpl for each visible position, and getTargetView later returns the image view
 * recorded on the item.
 */
package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.List;

@SuppressWarnings({ "rawtypes" })
public class CrossPromotionAdapter<T extends LoaderInfo> extends ImageSliderAdapter<T> {

	private final Context mContext;

	public CrossPromotionAdapter(Context context, int layoutResId, List<T> items) {
		super(context, layoutResId, items);
		mContext = context;
	}

	@Override
	protected void viewImpl(T info, View itemView) {
		ImageView cardImage = (ImageView) itemView.findViewById(S.getIdsId(mContext, "cardImage"));
		TextView gameName = (TextView) itemView.findViewById(S.getIdsId(mContext, "gameName"));
		// Records the card image on the item so getTargetView(position) can hand it back without
		// another view lookup.
		info.setTargetView(cardImage);
		JsonObject jObj = info.getTargetInfo();

		// If game_name or thumbnail_img is absent, get returns null and the exception skips the
		// remaining puts for this item; an absent or JSON-null link is skipped without error.
		try {
			extras.put(info.getLoadKey() + "#displayGameName", jObj.get("game_name").getAsString());
			extras.put(info.getLoadKey() + "#displayImageUrl", jObj.get("thumbnail_img").getAsString());
			if (jObj.get("link") != null && !jObj.get("link").isJsonNull())
				extras.put(info.getLoadKey() + "#gotoUrl", jObj.get("link").getAsString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				mContext.getResources().getDimensionPixelSize(S.getDimenId(mContext, "dimen_cross_promotion_item_width")),
				mContext.getResources().getDimensionPixelSize(S.getDimenId(mContext, "dimen_cross_promotion_item_height")));

		itemView.setLayoutParams(itemParams);

		Glide.with(mContext).load(info.getTargetUrl()).into(cardImage);

		// Read back from extras rather than the JSON, so if the put above failed this is null.
		String gameNameStr = getExtra(info.getLoadKey() + "#displayGameName");
		gameName.setText(gameNameStr);
	}

	@Override
	public ImageView getTargetView(int position) {
		return getItem(position).getTargetView();
	}
}
