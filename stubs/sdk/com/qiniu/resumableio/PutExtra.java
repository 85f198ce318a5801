// Stand-in for the old (6.x) qiniu Android SDK's resumableio.PutExtra (com.qiniu.resumableio),
// written for this build: parameters and progress of a resumable upload.
package com.qiniu.resumableio;

import java.util.HashMap;

public class PutExtra {
    public interface INotify {
        void onSuccessUpload(PutExtra extra);
    }

    public HashMap<String, String> params = new HashMap<String, String>();
    public INotify notify;
    int totalBlocks = -1;
    int finishedBlocks;

    public boolean isFinishAll() {
        return totalBlocks >= 0 && finishedBlocks >= totalBlocks;
    }
}
