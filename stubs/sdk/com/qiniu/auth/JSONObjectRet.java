// Stand-in for the old (6.x) qiniu Android SDK's JSONObjectRet (com.qiniu.auth), written for this
// build: the callback of an upload.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Exception ex);

    public void onProcess(long current, long total) {
    }

    public void onPause(Object tag) {
    }
}
