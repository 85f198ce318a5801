/*
 * Alert content view with a title, a message and up to two buttons, meant to sit inside a dialog.
 * The constructor inflates the layout and wires both buttons to forward clicks to a callback.
 * setMode chooses which buttons and divider are shown and their backgrounds; the other setters
 * only change texts and colour. Callers set the callback, mode and texts after construction, in
 * any order.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提示 dialog view
 */
public class LZAlertDialogView extends LinearLayout{

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Read on each click, so it can be set or replaced at any time; while null, clicks do nothing.
     */
    private DialogButtonClickCallback callback;

    /**
     * Source retention means the annotation only marks intent in source; setMode still accepts any
     * int, and values other than 0, 1 and 2 fall through the switch and leave the layout
     * unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogMode{
        // 两个按钮
        int MODE_BOTH = 0;
        // positive 按钮
        int MODE_POSITIVE = 1;
        // negative 按钮
        int MODE_NEGATIVE = 2;
    };

    public LZAlertDialogView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Width is the screen width in pixels minus 150, for example 1080 gives 930, which leaves
        // a margin at both sides.
        this.addView(inflater.inflate(R.layout.alertdialog_view, null), new LinearLayout.LayoutParams(UIHelper.getScreenWidthPix(context) - 150, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        messageTextView = (TextView) findViewById(R.id.tv_message);

        // positive 按钮
        positiveButton = (Button) findViewById(R.id.btn_positive);
        // The listener looks up callback at click time rather than capturing it now, so a callback
        // set later still receives clicks.
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onPositiveClick();
                }
            }
        });
        negativeButton = (Button) findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onNegativeClick();
                }
            }
        });
    }

    /**
     * 设置 dialog 模式
     * @param dialogMode
     */
    public void setMode(@DialogMode int dialogMode){
        switch (dialogMode) {
            // With both buttons, they take the left and right backgrounds and the divider between
            // them is shown. Each case sets both buttons' visibility, so switching modes back and
            // forth restores a consistent layout.
            case DialogMode.MODE_BOTH:
                positiveButton.setVisibility(VISIBLE);
                negativeButton.setVisibility(VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.selector_dialog_click_left);
                negativeButton.setBackgroundResource(R.drawable.selector_dialog_click_right);
                findViewById(R.id.line).setVisibility(VISIBLE);
                break;
            // A single button uses the single-button background and hides the divider.
            case DialogMode.MODE_POSITIVE:
                positiveButton.setVisibility(VISIBLE);
                negativeButton.setVisibility(GONE);
                positiveButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
                findViewById(R.id.line).setVisibility(GONE);
                break;
            case DialogMode.MODE_NEGATIVE:
                positiveButton.setVisibility(GONE);
                negativeButton.setVisibility(VISIBLE);
                negativeButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
                findViewById(R.id.line).setVisibility(GONE);
                break;
        }
    }

    /**
     * Replaces any earlier callback; passing null turns both buttons into no-ops.
     */
    public void setCallback(DialogButtonClickCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * 设置 message
     * @param message
     */
    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    /**
     * 设置 positive button text
     * @param text
     */
    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    /**
     * 设置 positive button text color
     * @param textColor
     */
    public void setPositiveTextColor(int textColor){
        positiveButton.setTextColor(textColor);
    }

    /**
     * 设置 negative button text
     * @param text
     */
    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    /**
     * 按钮点击事件
     */
    public interface DialogButtonClickCallback{
        /**
         * Called on the UI thread from the button click listeners.
         */
        public void onPositiveClick();
        public void onNegativeClick();
    }
}
