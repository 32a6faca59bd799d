/*
 * Shows a progress dialog with no title whose layout is looked up by name at runtime. Its window
 * background is transparent, so only the layout's own content is visible. Because it cannot be
 * cancelled, it stays on screen until code calls dismiss().
 */
package com.fenvozo.stovesdk.feed.community;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.fenvozo.stovesdkcore.utils.S;

public class ProgressBarDialog extends Dialog {
  private static final String TAG = "ProgressBarDialog";

  private Context mContext;

  public ProgressBarDialog(Context context){
    super(context);
    mContext = context;

    // The no-title feature has to be requested before setContentView adds content, or the
    // framework rejects the request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(S.getLayoutId(mContext, "relative_layout_progressbar_dialog"));
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setCancelable(false);

    initView();
  }

  //--------------------------------------------------------------------------------------------//
  // Initialize.
  //--------------------------------------------------------------------------------------------//

  private void initView() {

  }
}
