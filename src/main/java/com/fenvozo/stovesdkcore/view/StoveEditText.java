/*
 * Extends EditText with input rules and a check or cross icon for e-mail, password, safe-password
 * and password-confirm fields. setTypeAndCallback or setCallbackAndPassword picks the input
 * filters and attaches one of four text watchers. Each watcher re-validates on every change, sets
 * the right-hand icon, stores the verdict in isChecked and calls the StoveEditTextCallback. A
 * field can be linked to a partner through mEtPasswd; the password watchers then also mark the
 * partner, and the confirm watcher compares against it. Every watcher strips spaces after each
 * edit.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoveEditText extends EditText {
    private static final int PASSWD_MAX_LEN = 64;
    private static final int PASSWD_MIN_LEN = 6;
    private static final int PASSWD_SAFE_MIN_LEN = 8;
    /**
     * E-mail input is cut at 49 characters by mFilterEmailLength.
     */
    private static final int EMAIL_MAX_LEN = 49;

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PASSWORD_CONFIRM = 2;
    public static final int TYPE_SAFE_PASSWORD = 3;

    /**
     * The e-mail watcher needs this to be set, because it calls the callback without a null check;
     * the other watchers skip it when it is null and swallow its exceptions.
     */
    private StoveEditTextCallback editTextCallback;
    /**
     * Partner field. The password watchers mark it as matching or not, and the confirm watcher
     * reads its text, so it must be set before a confirm field gets input.
     */
    private StoveEditText mEtPasswd;
    /**
     * Result of the latest validation; read through isChecked() and also written by a partner
     * field through setChecked.
     */
    private boolean isChecked;
    private final InputFilter mFilterEmailLength = new InputFilter.LengthFilter(EMAIL_MAX_LEN);
    private final InputFilter mFilterMaxLength = new InputFilter.LengthFilter(PASSWD_MAX_LEN);

    public StoveEditText(Context context) {
        super(context);
    }

    public StoveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoveEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 한글이 포함되지 않았는지
     *
     * @param pwStr
     * @return 비어있지 않고 한글이 없으면 true, 그 외 false
     */
    public boolean validateHangle(CharSequence pwStr) {
        boolean bool = false;

        // Empty input returns false, so callers treat an empty string like one that contains
        // Hangul.
        if (pwStr.length() != 0) {
            // The pattern matches runs of non-Hangul characters, and removing them leaves only
            // Hangul: "abc1" leaves "" and returns true, while "a가" leaves "가" and returns false.
            Pattern pw = Pattern.compile("[^ㄱ-ㅣ가-힣]*");
            Matcher matcher = pw.matcher(pwStr.toString());
            bool = matcher.replaceAll("").length() < 1;
        }
        return bool;
    }

    private InputFilter passwdFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions pass an empty source with end 0 and are always accepted.
            if (end != 0) {
                CharSequence pwStr = null;
                if (end == 1) {
                    pwStr = source.subSequence(0, end);
                } else {
                    pwStr = source.subSequence(start, end);
                }

                // Returning "" drops the whole inserted chunk when any character in it is Hangul;
                // returning null keeps the input unchanged.
                if (!validateHangle(pwStr)) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * 비밀번호입력 수에 따라서 DrawBox 표시
     */
    private TextWatcher mTwSafePasswd = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isCheck = true;
            int length = s.length();
            // Empty text clears the icon; 1 to 7 characters show the cross.
            if (length == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;

            } else if (length < PASSWD_SAFE_MIN_LEN) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
            } else {
                //숫자입력
                String num = s.toString().replaceAll("[\\D]", "");
                if (num.length() < 1)
                    isCheck = false;

                //문자입력
                String str = s.toString().replaceAll("[^a-zA-Z]", "");
                if (str.length() < 1)
                    isCheck = false;

                //영문,특수문자만입력가능
                String symbol = s.toString().replaceAll("[a-zA-Z0-9!,@,#,$,%,^,&,*,?,_,~,(,),+,-,/,=,:,;]", "");
                if (symbol.length() > 0)
                    isCheck = false;

                isChecked = isCheck;
                if (isChecked)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                else
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
            }

            // The partner gets the check only when this field is valid, the partner is non-empty
            // and both texts are equal; in any other case it gets the cross and is unchecked.
            if (null != mEtPasswd) {
                String passwd = mEtPasswd.getText().toString();
                if (isChecked && !TextUtils.isEmpty(passwd) && s.toString().equals(passwd)) {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                    mEtPasswd.setChecked(true);
                } else {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                    mEtPasswd.setChecked(false);
                }
            }

            // Called on every change, not only when the verdict flips; any exception it throws is
            // ignored.
            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing spaces with setText runs the watchers again. The equals guard ends that
            // second pass because the new text has no spaces, and the cursor is then moved to the
            // end.
            if (s.toString().contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }
    };
    /**
     * 비밀번호입력 수에 따라서 DrawBox 표시
     */
    private TextWatcher twPassword = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // Only length is checked here: empty clears the icon, fewer than 6 characters shows
            // the cross, and 6 or more shows the check.
            if (length == 0) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (length < PASSWD_MIN_LEN) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);

            } else {
                isChecked = true;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
            }

            // Same partner marking as in the safe-password watcher, using this field's 6-character
            // verdict.
            if (null != mEtPasswd) {
                String passwd = mEtPasswd.getText().toString();
                if (isChecked && !TextUtils.isEmpty(passwd) && s.toString().equals(passwd)) {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                    mEtPasswd.setChecked(true);
                } else {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                    mEtPasswd.setChecked(false);
                }
            }

            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }
    };

    private TextWatcher twEmail = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validity comes from StoveUtils.checkEmail; the callback fires only when the verdict
            // changes between checked and unchecked.
            if (StoveUtils.checkEmail(s.toString())) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        S.getDrawableId(getContext(), "edit_check"), 0);

                if (!isChecked) {
                    isChecked = true;
                    editTextCallback.onChecked();
                }
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        S.getDrawableId(getContext(), "edit_x"), 0);

                if (isChecked) {
                    isChecked = false;
                    editTextCallback.onChecked();
                }
            }

            // Empty text overrides the result above: the icon is cleared, the field is unchecked
            // and the callback fires again.
            if (s.length() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
                editTextCallback.onChecked();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }
    };

    private TextWatcher twPasswordConfirm = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // Empty confirm text clears the icon and unchecks the field.
            if (length == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;

            } else if (mEtPasswd.getText().toString().equals(s.toString()) && s.toString().length() > 0) {
                // Reached when the text exactly equals the partner's current text; the partner's
                // own validity is not looked at here.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                if (!isChecked)
                    isChecked = true;

            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                if (isChecked)
                    isChecked = false;
            }

            // The callback runs on every change, as in the password watchers.
            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }
    };

    /**
     * setFilters replaces earlier filters but addTextChangedListener adds, so calling this again
     * registers a second watcher next to the first.
     */
    public void setTypeAndCallback(int type, StoveEditTextCallback callback) {
        editTextCallback = callback;
        setSingleLine();
        // E-mail fields get only the 49-character limit and an e-mail keyboard; every other type
        // gets the 64-character limit, the Hangul filter and masked input.
        if (type == TYPE_EMAIL) {
            setFilters(new InputFilter[]{mFilterEmailLength});
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            addTextChangedListener(twEmail);

        } else if (type == TYPE_SAFE_PASSWORD) {
            // Safe-password fields use mTwSafePasswd; any other type that is not e-mail falls
            // through to twPassword below.
            setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract
            // editor, for example in landscape.
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            addTextChangedListener(mTwSafePasswd);

        } else {
            setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            addTextChangedListener(twPassword);
        }
    }

    /**
     * The partner is linked first so the watcher attached below can compare against it. A type
     * other than the three password types attaches no watcher but still gets the password input
     * settings.
     */
    public void setCallbackAndPassword(int type, StoveEditTextCallback callback, StoveEditText editTextPasswd) {
        editTextCallback = callback;
        mEtPasswd = editTextPasswd;

        if (type == TYPE_PASSWORD) {
            addTextChangedListener(twPassword);
        } else if (type == TYPE_SAFE_PASSWORD) {
            addTextChangedListener(mTwSafePasswd);
        } else if (type == TYPE_PASSWORD_CONFIRM) {
            addTextChangedListener(twPasswordConfirm);
        }

        setSingleLine();
        setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Private IME option asking keyboards that support it to start in English mode; keyboards
        // that do not read it ignore it.
        setPrivateImeOptions("defaultInputmode=english;");
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Lets a partner field's watcher store its verdict here without running this field's own
     * watcher.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Called after validation so the host can re-read isChecked() on its fields.
     */
    public interface StoveEditTextCallback {
        void onChecked();
    }
}
