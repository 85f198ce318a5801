/*
 * A numeric EditText capped at six characters whose text watcher reports every edit to a single
 * listener: the field is empty, the field has text, or the full code is in.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field where the SMS code is typed: digits only, six at most. It tells its listener when the
 * first character comes or the last one goes, and gives the code once all six are in.
 */
public class VerificationCodeView extends EditText {

    public static final int CODE_LENGTH = 6;

    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context) {
        super(context);
        init();
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts typed or pasted input at six characters, so the length can reach
        // CODE_LENGTH but never pass it.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(CODE_LENGTH) });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are still accepted but nothing is reported.
                if (onCodeFinishListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    onCodeFinishListener.onNoCharacter();
                } else {
                    onCodeFinishListener.onCharacter();
                }
                // Fires again each time the field comes back to six characters; deleting the last
                // digit and typing it again sends onComplete a second time.
                if (s.length() == CODE_LENGTH) {
                    onCodeFinishListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }

    public interface OnCodeFinishListener {
        void onComplete(String content);

        void onCharacter();

        void onNoCharacter();
    }
}
