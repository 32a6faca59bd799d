/*
 * Editable text field that reports to listeners as the user types. Every text change runs
 * mTextWatcher. onTextChanged tells the EditTextTagListener whether any non-whitespace text
 * remains. afterTextChanged, once the text ends in a space, newline or tab, takes the first entry
 * QosFeedUtils.isMatchedUrl returns for the whole text and hands it to the DetecteUrlListener.
 * Both listeners are optional and are set after construction, and getCurrentCursorLine maps the
 * selection start to a layout line.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

@SuppressWarnings("all")
public class EditTextTag extends EditText {
	protected static final String TAG = EditTextTag.class.getSimpleName();

	public static final String SEPARATOR = " ";
	public static final String NEWLINE   = "\n";

	private Context            mContext;
	private int                hashColor;
	private DetecteUrlListener detectListener;
	private EditTextTagListener editListener;

	public EditTextTag(Context context) {
		super(context);
		// mContext is assigned before init() in every constructor because init reads it.
		mContext = context;
		init();
	}

	public EditTextTag(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		init();
	}

	public EditTextTag(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		mContext = context;
		init();
	}

    /**
     * mTextWatcher is already non-null here because field initializers run after super returns and
     * before the rest of the constructor body.
     */
    public void init() {
        hashColor = ContextCompat.getColor(mContext, S.getColorId(mContext, "green_00897B"));
        addTextChangedListener(mTextWatcher);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

	protected void setEditing(boolean bEdit) {
		editListener.onEditing(bEdit);
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Spaces, newlines and tabs are stripped before the length test, so "  \n\t" reports
			// false and " a " reports true.
			if (editListener != null) {
				String str = s.toString();
				str = str.replace(SEPARATOR, "").replace(NEWLINE, "").replace("\t", "");
				if (str.length() == 0) {
					setEditing(false);
				} else {
					setEditing(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            if (text.endsWith(SEPARATOR) || text.endsWith(NEWLINE) || text.endsWith("\t")) {
                // While isDetectingUrl() returns true, no scan is made and detectUrl is not
                // called.
                if (detectListener != null && !detectListener.isDetectingUrl()) {
                    ArrayList<String> arrUrls = QosFeedUtils.isMatchedUrl(text);
                    if (QosFeedUtils.isNotEmptyOrNullList(arrUrls)) {
                        // The trailing separator is appended to the first match and then removed
                        // along with any other whitespace, so a match of "abc" followed by a space
                        // yields "abc".
                        text = arrUrls.get(0) + text.charAt(text.length() - 1);
                        text = text.replace(SEPARATOR, "").replace(NEWLINE, "").replace("\t", "");
                        StoveLogger.d(TAG, "detect: " + text);
                        detectListener.detectUrl(text);
                    }
                }
            }
        }
    };

    // 현재 커서가 위치한 줄 값을 가져온다
    public int getCurrentCursorLine() {
        // Selection start is -1 when the text has no selection, and the method then returns -1
        // without asking the layout; otherwise it returns the zero-based layout line holding that
        // offset.
        int selectionStartPos = Selection.getSelectionStart(getText());

        Layout layout = getLayout();
        int line = -1;
        if(selectionStartPos != -1) {
            line = layout.getLineForOffset(selectionStartPos);
        }
        return line;
    }

    public void setHashColor(int color) {
        hashColor = color;
    }

    public void setDetectListener(DetecteUrlListener listener) {
        detectListener = listener;
    }

    public void setEditListener(EditTextTagListener listener) {
        editListener = listener;
    }

    public interface DetecteUrlListener {
        public boolean isDetectingUrl();
        public void detectUrl(String word);
    }

    public interface EditTextTagListener {
        public void onEditing(boolean bEdit);
        public void done();
    }
}
