/*
 * A dialog showing rows of text, each with its own click listener, inside the ll_group layout of
 * long_click_dialog_view. Rows are added by setOperationTextAndClickListener, and show() does
 * nothing until that method has accepted its input at least once.
 */
package com.melrerex.base.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class LongClickDialog extends Dialog{

    private LinearLayout groupLinearLayout;
    private String [] operationText;
    private View.OnClickListener[] onClickListeners;
    private Context context;

    /**
     * Becomes true only once valid arrays have been supplied, and it gates show().
     */
    private boolean isSetDialog = false;

    public LongClickDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.long_click_dialog_view);
        groupLinearLayout = (LinearLayout)findViewById(R.id.ll_group);
    }

    public LongClickDialog(Context context)
    {
        this(context, R.style.ProgressDialogTheme);
    }

    /**
     * Both arrays must be non-null and of equal length, pairing text[i] with listeners[i];
     * otherwise the call is ignored. Rows are appended, so a second call adds another set below
     * the first.
     */
    public void setOperationTextAndClickListener(String[] text,View.OnClickListener[] listeners){
        if (text == null || listeners == null){
            return;
        }
        if (text.length != listeners.length){
            return;
        }
        isSetDialog = true;
        // Each row is 6/10 of the screen width, divided first in integers: 1080 px gives 1080/10*6
        // = 648.
        int cellWidth = UIHelper.getScreenWidthPix(context)/10*6;
        for (int i = 0; i < text.length; i++){
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            // Padding on every side is 9 multiplied by Define.DENSITY, truncated to an int.
            textView.setPadding((int)(9* Define.DENSITY),(int)(9* Define.DENSITY),(int)(9* Define.DENSITY),(int)(9* Define.DENSITY));
            textView.setText(text[i]);
            textView.setOnClickListener(listeners[i]);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cellWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            groupLinearLayout.addView(textView,param);
        }
    }

    @Override
    public void show() {
        if (!isSetDialog){
            return;
        }
        super.show();
    }
}
