/*
 * Uploads the local file behind one Uri and reports through UploadFileCallback. In the main path,
 * uploadPictureToQiniu reuses a cached Qiniu token when authToken says it has not expired,
 * otherwise fetches one through BaseManager. doUpload then puts the file with the Qiniu
 * UploadManager and builds the public picture url from the returned key. The uploading,
 * tokenRetried and isCancelled fields are shared across these calls: uploading drops a second put
 * while one runs, tokenRetried allows one fresh-token retry after a 401, and isCancelled feeds the
 * upload's cancellation signal. uploadPicture is an older multipart POST that runs on its own
 * thread.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZQiniuRespon;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.R;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileHelper {


    private final String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * Upload token read by doUpload; it is set from preferences or from the token response just
     * before each doUpload call.
     */
    private String token;
    private Uri uploadUri;
    /**
     * Set on entering doUpload and cleared in the completion handler on both success and failure;
     * a doUpload call made while it is set is logged and dropped without calling the callback.
     */
    private boolean uploading = false;
    private boolean isCancelled = false;
    /**
     * True only between a 401 failure and the retried upload's result, which limits token refresh
     * to one retry per upload; it is reset on success, on final failure and on a failed token
     * fetch.
     */
    private boolean tokenRetried = false;

    public UploadFileHelper(Context context, Uri uploadUri) {
        this.context = context;
        this.uploadUri = uploadUri;
    }

    /**
     * Valid only when a token is stored and the stored expire, in whole seconds, is strictly after
     * now: expire 5000 with now 4999 passes, but with now 5000 it fails. A missing expire defaults
     * to 0 and so fails. The token itself is not returned, so callers reload it.
     */
    public boolean authToken() {
        String token = AppSettings.loadStringPreferenceByKey("token", null);

        if (token != null) {
            long expire = AppSettings.loadLongPreferenceByKey("expire", 0);
            long currentTime = System.currentTimeMillis() / 1000;
            return expire > currentTime;
        }
        return false;
    }

    /**
     * Posts the file as the multipart field image, together with the stored access_token, to the
     * upload/image endpoint on a new thread, so the callback runs off the caller's thread. A
     * missing file returns silently without any callback. A 200 reply with a url field reports
     * that url, and a 200 reply without one is parsed as ErrorData. Any other status or exception
     * reports a synthetic 500 error.
     */
    @Deprecated
    public void uploadPicture(final UploadFileCallback callback) {

        final String url = Uri.parse(Define.REQUEST_BASEURL + "/upload/image").buildUpon().toString();
        final File file = new File(uploadUri.getPath());

        if (!file.exists()) {
            return;
        }

        new Thread() {
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    MultipartEntity mpEntity = new MultipartEntity();
                    HttpPost post = new HttpPost(url);
                    FileBody fileBody = new FileBody(file);

                    String accessToken = AppSettings.loadStringPreferenceByKey("access_token", "null");
                    StringBody access_token = new StringBody(accessToken);

                    mpEntity.addPart("image", fileBody);
                    mpEntity.addPart("access_token", access_token);

                    post.setEntity(mpEntity);
                    HttpResponse response = httpclient.execute(post);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        String res = EntityUtils.toString(response.getEntity());
                        JSONObject imgJsonObject = new JSONObject(res);
                        if (imgJsonObject.has("url")) {
                            String pictureUrl = imgJsonObject.getString("url");
                            callback.onResponse(pictureUrl);
                        } else {
                            Gson gson = new Gson();
                            ErrorData errorData = gson.fromJson(res, ErrorData.class);
                            callback.onErrorResponse(errorData);
                        }
                    } else {
                        List<LZError> errors = new ArrayList<LZError>();
                        errors.add(new LZError(500, "System error"));
                        callback.onErrorResponse(new ErrorData(errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    List<LZError> errors = new ArrayList<LZError>();
                    errors.add(new LZError(500, "System error"));
                    ErrorData errorData = new ErrorData(errors);
                    callback.onErrorResponse(errorData);
                    Log.d("tester=====网络请求失败", "url" + url);
                } finally {
                    // Runs after every outcome, so each call's client releases its connections.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * A valid cached token skips the network fetch. On a failed fetch, tokenRetried is reset so a
     * later call starts with its single retry available again, and the error goes straight to the
     * callback.
     */
    public void uploadPictureToQiniu(final UploadFileCallback callback) {


        if (authToken()) {
            token = AppSettings.loadStringPreferenceByKey("token", "");
            doUpload(callback);
        } else {
            BaseManager baseManager = new BaseManager();
            baseManager.getQiNiuToken(new BaseManager.QiNiuTokenCallback() {
                @Override
                public void onResponse(LZQiniuRespon lzQiniuRespon) {
                    token = lzQiniuRespon.getToken();
                    doUpload(callback);
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    tokenRetried = false;
                    callback.onErrorResponse(errorData);
                }
            });
        }
    }

    public void doUpload(final UploadFileCallback callback) {

        if (uploading) {
            Logger.getInstance().debug(TAG, "上传中，请稍后");
            return;
        }


        uploading = true;
        Logger.getInstance().debug(TAG, "上传中");


        // With these settings, a file over 512 KiB, say 1,048,576 bytes, is sent as four
        // 262,144-byte chunks, while a 300 KiB file goes in one request. retryMax 0 turns off the
        // library's own retries, so the only retry is the 401 token refresh below.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分块上传时，每块的大小
                .putThreshhold(512 * 1024)  // 启用分块上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .zone(Zone.zone0) // 设置区域
                .retryMax(0)
                .build();


        UploadManager uploadManager = new UploadManager(config);
        // No key is passed; the stored name is taken from the key field of the response.
        uploadManager.put(uploadUri.getPath(), null, token,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String s, ResponseInfo responseInfo,
                                         JSONObject jsonObject) {

                        if (responseInfo.isOK()) {
                            // If the key field is missing, responsePath stays empty and success is
                            // still reported.
                            String responsePath = "";
                            try {
                                responsePath = jsonObject.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            uploading = false;
                            tokenRetried = false;
                            String pictureUrl = "http://qn.example/" + responsePath;

                            if (callback != null) {
                                callback.onResponse(pictureUrl);
                            }

                            Logger.getInstance().debug(TAG, "上传成功-" + "s:" + s + "---jsonObject:" + jsonObject.toString() + "---pictureUrl:" + pictureUrl);

                        } else {


                            uploading = false;
                            Logger.getInstance().debug(TAG, "上传失败!");

                            List<LZError> errors = new ArrayList<>();
                            LZError lzError = new LZError(500, "System error");

                            // The display message is chosen in order: network broken, then server
                            // error, else the ErrorCodeTable tip with the status appended, so
                            // status 403 gives the tip for 403 followed by (403).
                            if (responseInfo.isNetworkBroken()) {
                                lzError.setDisplayMessage(ErCiYuanApp.getInstance().getResources().getString(R.string.network_broken));
                            } else if (responseInfo.isServerError()) {
                                lzError.setDisplayMessage(ErCiYuanApp.getInstance().getResources().getString(R.string.server_error));
                            } else {
                                String statusCode = String.valueOf(responseInfo.statusCode);
                                lzError.setDisplayMessage(String.format("%1$s(%2$s)", ErrorCodeTable.getQiniuErrorTipsByStatusCode(responseInfo.statusCode), statusCode));
                            }
                            errors.add(lzError);

                            ErrorData errorData = new ErrorData(errors);

                            //token授权失败
                            if (responseInfo.statusCode == 401) {
                                // The cached token is cleared, so the retried uploadPictureToQiniu
                                // fails authToken and fetches a new one. uploading was already
                                // cleared above, so that call's doUpload is not dropped. A second
                                // 401 falls through to the error callback.
                                AppSettings.clearQiNiuInfo();
                                if (!tokenRetried) {
                                    tokenRetried = true;
                                    uploadPictureToQiniu(callback);
                                    return;
                                }
                            }
                            tokenRetried = false;
                            if (callback != null) {
                                callback.onErrorResponse(errorData);
                            }


                        }

                        // Reached after success and after a final failure, but not after the 401
                        // retry branch, which returns early; it only logs the path.
                        if (uploadUri != null && !TextUtils.isEmpty(uploadUri.getPath())) {
                            Logger.getInstance().info("upload file delete", uploadUri.getPath());
                        }

                    }


                }, new UploadOptions(null, null, false, new UpProgressHandler
                        () {
                    // v is the fraction done and is reported against a total of 1.0, so 0.25 means
                    // a quarter uploaded.
                    @Override
                    public void progress(String s, double v) {
                        if (callback != null) {
                            callback.onProcess(v, 1.0);
                        }

                        Logger.getInstance().info(TAG, "onProcess---" + s + "---"
                                + String.valueOf(v));
                    }
                }, new UpCancellationSignal() {
                    // Polled by the upload; once setCancelled(true) is called, the flag stays set
                    // for later uploads from this helper until it is reset.
                    @Override
                    public boolean isCancelled() {
                        return isCancelled;
                    }
                }));

    }


    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    /**
     * doUpload passes a fraction and 1.0 to onProcess; uploadPicture never calls it.
     */
    public interface UploadFileCallback {
        void onResponse(String picUrl);

        void onProcess(double current, double total);

        void onErrorResponse(ErrorData errorData);
    }
}
