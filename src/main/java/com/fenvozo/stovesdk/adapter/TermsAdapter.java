/*
 * Feeds a ListView of consent rows: row 0 is an agree-to-all toggle and each later row shows one
 * TermModel's title, a toggle and an underlined detail link. setTermList must run before the list
 * asks for rows; it records which of term types 4, 6 and 7 are present, and those flags drive the
 * consent rules. All toggles share one checked listener that finds its row through a position tag,
 * updates agree flags, keeps the type-7 term tied to type 6 or type 4, and reports through
 * OnServiceTermAgreeListener. Models are changed in place, so the caller's list sees each
 * agreement.
 */
package com.fenvozo.stovesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class TermsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TermModel> mTermList;
    /**
     * Checked state of the header row; checkTermsAgree makes it true only when every model is
     * agreed, and setAllAgreeClick sets it directly.
     */
    private boolean mIsAllAgree = false;
    private Activity mActivity;
    /**
     * Set true by setTermList and never cleared, so it only tells whether a list has been given
     * once.
     */
    private boolean isLoad = false;
    /**
     * These four flags are set only to true inside setTermList and never cleared, so a later
     * setTermList call keeps flags from an earlier list.
     */
    private boolean isTermServiceUse = false;
    private boolean isTermServiceInPush = false;
    private boolean isTermPush = false;
    private boolean isTermNightPush = false;

    public TermsAdapter(Activity activity, final Context context) {
        mActivity = activity;
        mContext = context;
        mIsAllAgree = false;
        isLoad = false;
    }

    /**
     * Keeps the given list itself, not a copy; a null list throws in the loop below.
     */
    public void setTermList(ArrayList<TermModel> termList) {
        mTermList = termList;
        for (TermModel model : mTermList) {
            if (model.getTerm_type() == 4L) {
                isTermServiceUse = true;
                // With more than one type-4 term, the last one in list order decides this flag; it
                // is true when either of its push include fields is "Y".
                isTermServiceInPush = "Y".equals(model.getInclude_night_push_term_yn()) || "Y".equals(model.getInclude_push_term_yn());
            } else if (model.getTerm_type() == 6L) {
                isTermPush = true;
            } else if (model.getTerm_type() == 7L) {
                isTermNightPush = true;
            }
        }

        isLoad = true;
    }

    public boolean isLoad() {
        return isLoad;
    }

    @Deprecated
    public ArrayList<TermModel> getTermModelList() {
        return mTermList;
    }

    @Override
    public int getCount() {
        // One extra row for the agree-to-all header: three terms give four rows. Throws if
        // setTermList has not run, since mTermList is still null.
        return mTermList.size() + 1;
    }

    @Override
    public TermModel getItem(int position) {
        // Row 0 has no model and returns null; row n maps to list index n - 1.
        return position == 0 ? null : mTermList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row picks its layout from isLandscape at creation; recycled rows keep whatever
        // layout they were built with.
        if (convertView == null) {
            holder = new ViewHolder();
            if (isLandscape) {
                convertView = createLandscapeAdapterView(holder);
            } else {
                convertView = createPortraitAdapterView(holder);
            }

            // The holder is stored under an id-keyed tag so it can share the view with the
            // position and data tags used below.
            convertView.setTag(S.getIdsId(mContext, "tag_holder"), holder);
        } else {
            holder = (ViewHolder) convertView.getTag(S.getIdsId(mContext, "tag_holder"));
        }

        // The shared listener reads this tag to learn which row fired, so it must be refreshed on
        // every bind of a recycled view.
        holder.tbCheckbox.setTag(S.getIdsId(mContext, "tag_position"), Integer.valueOf(position));
        // Detaching the listener first stops the setChecked calls below from running the consent
        // logic as if the user had tapped; it is attached again at the end.
        holder.tbCheckbox.setOnCheckedChangeListener(null);

        if (position == 0) {
            holder.tbCheckbox.setChecked(mIsAllAgree);
            holder.tvTermTitle.setTextColor(Color.parseColor("#f0562d"));
            holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            holder.tvTermTitle.setText(S.getStringId(mContext, "useragree_ui_button_allagree"));

            holder.tbCheckbox.setChecked(mIsAllAgree);
            holder.btDetail.setText("");
            holder.btDetail.setVisibility(View.GONE);
        } else {
            TermModel termModel = mTermList.get(position - 1);
            holder.tbCheckbox.setChecked(termModel.isAgree());

            String subTitle = termModel.getTitle_sub();
            SpannableStringBuilder ssbTitle = new SpannableStringBuilder(termModel.getTitle());
            // Spans start where the title ends, so only the appended part is styled: title
            // "Privacy" with sub "Required" gives "Privacy(Required)" with red, smaller text over
            // indices 7 to 17.
            int startIdx = ssbTitle.length();
            if (!TextUtils.isEmpty(subTitle)) {
                ssbTitle.append("(").append(subTitle).append(")");
                ssbTitle.setSpan(new ForegroundColorSpan(0xFFFF0000), startIdx, ssbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The suffix is 3 px smaller than the title's current size, for example 27 px
                // under a 30 px title.
                ssbTitle.setSpan(new AbsoluteSizeSpan(Math.round(holder.tvTermTitle.getTextSize() - 3)), startIdx, ssbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvTermTitle.setText(ssbTitle);
            holder.tvTermTitle.setTextColor(Color.parseColor("#333333"));
            holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

            SpannableString content = new SpannableString(mContext.getString(S.getStringId(mContext, "useragree_ui_button_agreedetail")));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.btDetail.setText(content);
            // INVISIBLE rather than GONE keeps the link's space, so titles without a URL keep the
            // same width as those with one.
            holder.btDetail.setVisibility(TextUtils.isEmpty(termModel.getTerm_url()) ? View.INVISIBLE : View.VISIBLE);
            holder.btDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model comes from the view's tag, which is reset on each bind, so a
                    // recycled row reports its current term rather than the one it was first built
                    // for.
                    TermModel model = (TermModel) v.getTag(S.getIdsId(mContext, "tag_data"));
                    if (mListener != null) {
                        mListener.onTermDetail(model);
                    }
                }
            });
            holder.btDetail.setTag(S.getIdsId(mContext, "tag_data"), termModel);
        }
        holder.tbCheckbox.setOnCheckedChangeListener(mCheckedListener);

        return convertView;
    }

    /**
     * Read only when a row view is first made, so set it before the list shows rows.
     */
    private boolean isLandscape;

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    private View createLandscapeAdapterView(ViewHolder holder) {
        // Child positions are in the 530x42 base space. Text sizes are 13 and 15 px multiplied by
        // the scale.
        ScalableLayout slBody = new ScalableLayout(mContext, 530, 42);
        holder.slParent = slBody;
        float scale = slBody.getScale(mActivity);

        holder.tbCheckbox = new ToggleButton(mContext);
        holder.tbCheckbox.setId(S.getIdsId(mContext, "tb_terms"));
        holder.tbCheckbox.setTextOff("");
        holder.tbCheckbox.setTextOn("");
        holder.tbCheckbox.setBackgroundResource(S.getDrawableId(mContext, "tb_agree"));
        // The 24x24 toggle sits at y 9 in the 42-high base, leaving 9 above and below so it is
        // vertically centered.
        slBody.addView(holder.tbCheckbox, 20, 9, 24, 24);

        RelativeLayout textBody = new RelativeLayout(mContext);
        // The text area runs from x 51 to 510 of the 530 width, right of the toggle.
        slBody.addView(textBody, 51, 0, 459, 42);

        // Android uses the first state set that matches, so the pressed entry must come before the
        // empty set, which matches every state and acts as the default.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{
                                android.R.attr.state_pressed
                        }, // pressed
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#f0562d"), // pressed
                        Color.parseColor("#666666") // default
                }
        );

        RelativeLayout.LayoutParams btDetailParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btDetailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.btDetail = new TextView(mContext);
        holder.btDetail.setId(S.getIdsId(mContext, "bt_detail"));
        holder.btDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        holder.btDetail.setTextColor(stateList);
        holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
        holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * scale);
        textBody.addView(holder.btDetail, btDetailParam);

        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Placing the title left of the detail link keeps a long title from running under it, and
        // the title keeps a fixed two-line height.
        termsParam.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
        // This margin is a raw pixel value and is not multiplied by scale, unlike the text sizes.
        termsParam.leftMargin = 10;
        holder.tvTermTitle = new TextView(mContext);
        holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        holder.tvTermTitle.setLines(2);
        holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
        textBody.addView(holder.tvTermTitle, termsParam);

        return slBody;
    }

    private View createPortraitAdapterView(ViewHolder holder) {
        // Portrait uses a 320x48 base space; the toggle at y 12 with height 24 is centered (12 +
        // 24 + 12 = 48) and the text area spans x 46 to 305.
        ScalableLayout slBody = new ScalableLayout(mContext, 320, 48);
        holder.slParent = slBody;
        float scale = slBody.getScale(mActivity);

        holder.tbCheckbox = new ToggleButton(mContext);
        holder.tbCheckbox.setId(S.getIdsId(mContext, "tb_terms"));
        holder.tbCheckbox.setTextOff("");
        holder.tbCheckbox.setTextOn("");
        holder.tbCheckbox.setBackgroundResource(S.getDrawableId(mContext, "tb_agree"));
        slBody.addView(holder.tbCheckbox, 15, 12, 24, 24);

        RelativeLayout textBody = new RelativeLayout(mContext);
        slBody.addView(textBody, 46, 0, 259, 48);

        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{
                                android.R.attr.state_pressed
                        }, // pressed
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#f0562d"), // pressed
                        Color.parseColor("#666666") // default
                }
        );

        RelativeLayout.LayoutParams btDetailParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btDetailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.btDetail = new TextView(mContext);
        holder.btDetail.setId(S.getIdsId(mContext, "bt_detail"));
        holder.btDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        holder.btDetail.setTextColor(stateList);
        holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
        holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * scale);
        textBody.addView(holder.btDetail, btDetailParam);

        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        termsParam.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
        // Portrait sets a right margin of 10 raw pixels, where landscape sets a left margin.
        termsParam.rightMargin = 10;
        holder.tvTermTitle = new TextView(mContext);
        holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        holder.tvTermTitle.setLines(2);
        holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
        textBody.addView(holder.tvTermTitle, termsParam);

        return slBody;
    }

    /**
     * Sets every model to the same value and redraws, so each row's toggle follows on the next
     * bind.
     */
    private void setAllAgreeClick(boolean isAllAgree) {
        mIsAllAgree = isAllAgree;
        for (TermModel model : mTermList) {
            model.setAgree(mIsAllAgree);
        }

        notifyDataSetChanged();
    }

    /**
     * One instance serves all rows; it knows the row only through the position tag set in getView.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = ((Integer) buttonView.getTag(S.getIdsId(mContext, "tag_position"))).intValue();
            boolean isNeedAlert = false;
            if (pos == 0) {
                setAllAgreeClick(isChecked);

                // isNightPush is true only when the list has a type-7 term but neither a type-4
                // nor a type-6 term.
                boolean isNightPush = false;
                if (!isTermServiceUse && !isTermPush && isTermNightPush) {
                    isNightPush = true;
                }

                // Net effect of the two checks: an alert is wanted only when the list has a type-6
                // or type-7 term, or a type-4 term with a push include field of "Y".
                isNeedAlert = true;
                if (!isTermServiceUse && !isTermPush && !isTermNightPush) {
                    isNeedAlert = false;
                }
                if (!isTermServiceInPush && !isTermPush && !isTermNightPush) {
                    isNeedAlert = false;
                }

                if (mListener != null) {
                    mListener.onPushAgree(isChecked, isNeedAlert, isNightPush);
                }
            } else {
                TermModel termModel = mTermList.get(pos - 1);
                // isNeedAlert starts true only when the tap changes the stored state; the checks
                // further down can still clear it for type 4.
                if (termModel.isAgree() != isChecked) {
                    isNeedAlert = true;
                }

                termModel.setAgree(isChecked);
                // With both type 6 and type 7 present, unchecking type 6 also clears every type-7
                // term, and checking type 7 while type 6 is not agreed undoes the check. Without
                // type 6, type 4 takes the role of type 6.
                for (TermModel model : mTermList) {
                    // Night push consent depends on the push (or service use) consent
                    if (isTermPush && isTermNightPush) {
                        if (termModel.getTerm_type() == 6L && !isChecked &&
                                model.getTerm_type() == 7L) {
                            model.setAgree(false);
                            notifyDataSetChanged();
                        } else if (termModel.getTerm_type() == 7L && isChecked &&
                                model.getTerm_type() == 6L) {
                            if (!model.isAgree()) {
                                termModel.setAgree(false);
                                notifyDataSetChanged();
                                // This early return skips onPushAgree, the scroll and
                                // checkTermsAgree; the redraw shows the toggle unchecked again.
                                return;
                            }
                        }
                    } else if (isTermServiceUse && !isTermPush && isTermNightPush) {
                        if (termModel.getTerm_type() == 4L && !isChecked &&
                                model.getTerm_type() == 7L) {
                            model.setAgree(false);
                            notifyDataSetChanged();
                        } else if (termModel.getTerm_type() == 7L && isChecked &&
                                model.getTerm_type() == 4L) {
                            if (!model.isAgree()) {
                                termModel.setAgree(false);
                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }

                // Only toggles on types 4, 6 and 7 report onPushAgree, whose third argument is
                // true just for type 7.
                long termType = termModel.getTerm_type();

                if (termType == 4L
                        || termType == 6L
                        || termType == 7L) {

                    // Together these branches clear the alert for a type-4 toggle whenever a
                    // type-6 term also exists, whether or not type 7 does.
                    if (isTermServiceUse && isTermPush && !isTermNightPush) {
                        if (termModel.getTerm_type() == 4L) {
                            isNeedAlert = false;
                        }
                    } else if (isTermServiceUse && isTermPush && isTermNightPush
                            && termModel.getTerm_type() == 4L) {
                        isNeedAlert = false;
                    }

                    // When isTermServiceInPush is false, a type-4 toggle never asks for an alert.
                    if (!isTermServiceInPush && termModel.getTerm_type() == 4L) {
                        isNeedAlert = false;
                    }

                    if (mListener != null) {
                        mListener.onPushAgree(isChecked, isNeedAlert, termType == 7L);
                    }
                }
            }

            if (isChecked) {
                // Scrolls two rows past the checked one; the header or an overflowing target uses
                // getCount() instead. With five terms getCount() is 6, so checking row 5 gives 7,
                // which becomes 6.
                int newPos = pos + 2;
                try {
                    // Keep the scroll target within the list
                    if (newPos > getCount() || pos == 0) {
                        newPos = getCount();
                    }
                    // Expects the toggle's parent to be the row layout and its grandparent the
                    // ListView; any other nesting throws here and is caught, so only the scroll is
                    // skipped.
                    ListView lv = (ListView) buttonView.getParent().getParent();
                    lv.smoothScrollToPosition(newPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after every toggle that did not return early, so the header and onAllAgreement
            // stay current.
            checkTermsAgree();
        }
    };

    /**
     * Computes two results: isAllAgree counts only terms with require_yn "Y" and goes to
     * onAllAgreement, while tempIsAllAgree counts every term and drives the header toggle. With a
     * required term agreed and an optional term not agreed, the listener gets true but the header
     * stays unchecked. An empty list makes both true; a null list returns with no callback.
     */
    public void checkTermsAgree() {
        if (mTermList == null) {
            return;
        }

        boolean isAllAgree = true;
        boolean tempIsAllAgree = true;

        for (TermModel model : mTermList) {
            if ("Y".equals(model.getRequire_yn()) && !model.isAgree()) {
                isAllAgree = false;
            }

            if (!model.isAgree()) {
                tempIsAllAgree = false;
            }
        }

        // Redraws only when the header state actually changes.
        if (tempIsAllAgree != mIsAllAgree) {
            mIsAllAgree = tempIsAllAgree;
            notifyDataSetChanged();
        }

        if (mListener != null) {
            mListener.onAllAgreement(isAllAgree);
        }
    }

    /**
     * Views of one row, built once by the create methods and reused on recycling.
     */
    class ViewHolder {
        ScalableLayout slParent;
        ToggleButton tbCheckbox;
        TextView tvTermTitle;
        TextView btDetail;
    }

    public interface OnServiceTermAgreeListener {
        /**
         * Receives the model of the row whose detail link was tapped.
         */
        public void onTermDetail(TermModel model);

        /**
         * Gets true when every term with require_yn "Y" is agreed; called from checkTermsAgree.
         */
        public void onAllAgreement(boolean agree);

        /**
         * isAgree is the new toggle state, isShowAlert the computed alert need, and isNightPush is
         * true for a type-7 toggle or, from the header, for the night-push-only list.
         */
        public void onPushAgree(boolean isAgree, boolean isShowAlert, boolean isNightPush);
    }

    /**
     * Optional; every callback site checks it for null, so without a listener consent changes
     * still update the models but report nothing.
     */
    private OnServiceTermAgreeListener mListener;

    public void setOnServiceTermAgreeListener(OnServiceTermAgreeListener listener) {
        mListener = listener;
    }

}
