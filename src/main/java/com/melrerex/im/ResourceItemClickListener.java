package com.melrerex.im;

import android.content.Context;
import android.view.View;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;

/**
 * Handles a tap on a resource link according to its form.
 */
public class ResourceItemClickListener implements View.OnClickListener{

    private String url;
    private Context context;

    public ResourceItemClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL, or a missing context, makes the tap do nothing.
        if (url == null || url.length() == 0 || context == null) {
            return;
        }

        if (url.startsWith("erciyuan://?")) {
            StringUtil.operationWebviewErciyuanUrl(getContext(), url);
        } else if (url.endsWith(".apk")) {
            ToolUtil.downloadFile(getContext(), url, "", false);
        } else  {
            if(!url.equals("erciyuan://load_finish")){
                ActionRouter.openUrl(getContext(), url, false, false);
            }
        }
    }

}
