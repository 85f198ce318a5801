// Stand-in for the types of the Tencent UGC short-video publish module (its TXUGCPublish types, kept
// in the app under com.evnora.videoupload), written for this build from their caller: the publish
// parameters, the progress/completion listener and the result.
package com.evnora.videoupload;

public class TXUGCPublishTypeDef {

    /** What to publish: the upload signature from the app's server, the video and its cover. */
    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    /** retCode 0 is success; otherwise descMsg says why. */
    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String coverURL;
        public String videoURL;
        public String hlsURL;
    }
}
