/*
 * Dialog holding one text view that, when tapped, copies the stored text to the system clipboard,
 * shows a toast and closes itself. The text view is sized to six tenths of the screen width. The
 * text to copy is read only at tap time, so setCopyText may be called at any point before the tap.
 */
package com.melrerex.base.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * The type Lz copy text view dialog.
 */
public class LZCopyTextViewDialog extends Dialog {
    private TextView copyTextView;
    private String copyText = "";
    private Context context;


    public LZCopyTextViewDialog(Context context) {
        this(context, R.style.ProgressDialogTheme);
        this.context=context;
    }

    /**
     * Instantiates a new Lz copy text view dialog.
     *
     * @param context    the context
     * @param themeResId the theme res id
     */
    public LZCopyTextViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
        setContentView(R.layout.copy_text_view);
        copyTextView = (TextView) findViewById(R.id.tv_copy_text);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // This divides before it multiplies: a 1080-pixel screen gives 1080/10 = 108, then 108*6 =
        // 648 pixels.
        float width=UIHelper.getScreenWidthPix(context)/10*6;
        // The cast requires the text view's parent in copy_text_view to be a LinearLayout; any
        // other parent would throw ClassCastException here.
        LinearLayout.LayoutParams linearLayoutParams= (LinearLayout.LayoutParams) copyTextView.getLayoutParams();
        linearLayoutParams.width=(int)width;
        copyTextView.setLayoutParams(linearLayoutParams);
        copyTextView.setOnClickListener(new View.OnClickListener() {
            // 当下面按钮被点击时拷贝内容到粘贴板，并隐藏整个选择框
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) LZCopyTextViewDialog.this.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The stored text passes through StringUtil.removeStickMarkText before it reaches
                // the clipboard, so the copied text may differ from copyText.
                clipboard
                        .setText(StringUtil.removeStickMarkText(copyText));
                UIHelper.ToastBadMessage(R.string.toast_copy_success);
                // cancel closes the dialog as a user cancel would, so any cancel listener also
                // fires.
                LZCopyTextViewDialog.this.cancel();
            }
        });
    }


    /**
     * Gets copy text.
     *
     * @return the copy text
     */
    public String getCopyText() {
        return copyText;
    }

    /**
     * Sets copy text.
     *
     * @param copyText the copy text
     */
    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }
}
