/*
 * Opens a shared resource's link on click, routing by the link's form. Links starting with the
 * app's scheme and "?" go to the app's URL handler, links ending in ".apk" start a download, the
 * load-finish link does nothing, and any other link opens in a simple web view.
 */
package com.melrerex.erciyuan.IM;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.StringUtil;

public class ResourceItemClickListener implements View.OnClickListener {

    private Context context;
    private String link;

    public ResourceItemClickListener(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    private Context getActivity() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // An empty link or a missing context makes the click do nothing.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (context == null) {
            return;
        }

        if (link.startsWith("erciyuan://?")) {
            StringUtil.operationWebviewErciyuanUrl(getActivity(), link);
        } else if (link.endsWith(".apk")) {
            ToolUtil.downloadFile(getActivity(), link, "", false);
        } else if (link.equals("erciyuan://load_finish")) {
        } else {
            ActivityLauncher.startToSimpleWebviewActivity(getActivity(), link, false, false);
        }
    }
}
