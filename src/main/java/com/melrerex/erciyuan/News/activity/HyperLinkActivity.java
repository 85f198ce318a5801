/*
 * A form screen that collects a link title and URL and hands them to a static LinkCallback set
 * beforehand by another screen. The title bar's right button checks the fields in order: title not
 * empty, URL not empty, then URL format via ToolUtil.verifyUrl, showing a toast for the first
 * failure. A listener registered with CiyuanTopicEditActivity closes this screen whenever a topic
 * changes, and onDestroy clears it.
 */
package com.melrerex.erciyuan.News.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.topic.CiyuanTopicEditActivity;
import com.melrerex.util.UIHelper;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;

/**
 * <p>
 * Description: 插入超链接。
 */
public class HyperLinkActivity extends Activity {

    private TitleBarView titleBar;
    private EditText titleEdit;
    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hyper_link);
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleEdit = (EditText) findViewById(R.id.et_title);
        urlEdit = (EditText) findViewById(R.id.et_url);

        titleBar.setMode(0);
        titleBar.setTitle("次元超链接");
        titleBar.setRightButtonText("确定");
        titleBar.setOnItemClickListener(new TitleBarView.OnTitleBarItemClickListener() {
            @Override
            public void onTitleBarItemClick(int buttonType) {
                // Button type 1 closes the screen, and type 2 validates and submits.
                switch (buttonType) {
                    case 1:
                        finish();
                        break;

                    case 2:
                        String title = titleEdit.getText().toString();
                        String url = urlEdit.getText().toString();
                        if (TextUtils.isEmpty(title)) {
                            UIHelper.ToastBadMessage("标题不能为空~");
                            return;
                        } else if (TextUtils.isEmpty(url)) {
                            UIHelper.ToastBadMessage("网址不能为空~");
                            return;
                        } else if (!ToolUtil.verifyUrl(url)) {
                            UIHelper.ToastBadMessage("网址格式不对喔~");
                            return;
                        }

                        // A successful submit does not close this screen, and the boolean returned
                        // by onLinkSubmit is ignored. With no callback set, valid input does
                        // nothing.
                        if (callback != null) {
                            callback.onLinkSubmit(title, url);
                        }
                        break;
                }
            }
        });

        CiyuanTopicEditActivity.setChangeListener(new CiyuanTopicEditActivity.TopicChangeListener() {
            @Override
            public void onTopicChanged() {
                HyperLinkActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener set in onCreate, so later topic changes no longer reach this
        // destroyed screen.
        CiyuanTopicEditActivity.setChangeListener(null);
        super.onDestroy();
    }

    public interface LinkCallback {
        public boolean onLinkSubmit(String input, String data);
    }

    /**
     * A static field shared by every instance. It stays set until setCallback replaces it.
     */
    public static LinkCallback callback;

    public static void setCallback(LinkCallback callback) {
        HyperLinkActivity.callback = callback;
    }
}
