/*
 * Uploads the file at one Uri in one of three ways. The first is a multipart POST on a background
 * thread. The second is a single Qiniu IO upload whose token is read from preferences or fetched
 * through BaseManager. The third is a resumable Qiniu upload that can be stopped and restarted.
 * The first two report a URL or an ErrorData to an UploadFileCallback, while the resumable path
 * only logs. Both Qiniu paths send the token field, which uploadPictureToQiniu or setUpload_token
 * must set first.
 */
package com.melrerex.helper;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZQiniuRespon;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.resumableio.PutExtra;
import com.qiniu.resumableio.ResumableIO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @warning 同一时间，只能同时存在一个上传 Task
 * 
 */
public class UploadFileHelper {

	private final String TAG = getClass().getSimpleName();

	private Context context;
	private Uri uploadUri;

	/**
	 * Static, so it is shared by every instance; each uploadPictureToQiniu call overwrites it
	 * before doUpload builds its result URL.
	 */
	private static String domain;
	private String token;

	/**
	 * Step in percentage points: persist runs once progress has grown by more than 5 since the
	 * last run.
	 */
	private final int PERSIST_PACE = 5;

	private float lastPersistPercent;

	/**
	 * Holds the PutExtra of a paused resumable upload so the next doResumableUpload passes it back
	 * to ResumableIO instead of making a new one; it is cleared on success.
	 */
	private PutExtra mExtra;

	/**
	 * Id returned by ResumableIO.putFile while a resumable task runs, and -1 when none does.
	 */
	private int taskId = -1;
	
	/**
	 * True from the start of doUpload until its onSuccess or onFailure; a doUpload call in between
	 * only logs, and its callback is never called.
	 */
	boolean uploading = false;

	/**
	 * Set by setCancelled: the upload in flight then reports to no callback (the old IO API cannot stop
	 * a running request).
	 */
	private boolean cancelled = false;

	public UploadFileHelper(Context context, Uri uploadUri) {
		this.context = context;
		this.uploadUri = uploadUri;
	}

	/**
	 * 判断token是否过期
	 * 
	 * @return
	 */
	public boolean authToken() {
		// The token counts as valid only when it is stored and the stored expire value, in
		// seconds, is later than now. A missing expire reads as 0. For example, expire 1000 gives
		// true at 999 s and false at 1000 s.
		String token = AppSettings.loadStringPreferenceByKey("token", null);
		if (token != null) {
			long expire = AppSettings.loadLongPreferenceByKey("expire", 0L);
			long curTime = System.currentTimeMillis() / 1000;
			if (expire > curTime) {
				return true;
			}
		}
		return false;
	}
	
	public void uploadPicture(final UploadFileCallback callback) {
		Uri.Builder builder = Uri.parse("https://api.app.example/upload/image").buildUpon();
		// sent to the configured base URL, as the Volley stack sends the other API requests
		final String url = new com.melrerex.base.net.VolleyProxy.ApiHostRewriter().rewriteUrl(builder.toString());
		
		 // The request starts only when the Uri path names an existing file; otherwise the method
		 // returns without calling the callback.
		 final File file = new File(uploadUri.getPath());  
		 if(file.exists()) {
			 Thread thread = new Thread() {
				 public void run() {
					 DefaultHttpClient httpClient = new DefaultHttpClient();
					 try {
						 MultipartEntity mpEntity = new MultipartEntity();   
						 HttpPost post = new HttpPost(url);
						 FileBody cbFile = new FileBody(file);
						 // A missing access token is sent as the literal text "null".
						 String accessToken = AppSettings.loadStringPreferenceByKey("access_token", "null");
						 StringBody mytoken = new StringBody(accessToken);
				 
				         mpEntity.addPart("image", cbFile); 
				         mpEntity.addPart("access_token", mytoken); 
				         post.setEntity(mpEntity);
				         
				         HttpResponse response = httpClient.execute(post);
				         
				         // For a status other than 200, a 500 "System error" is reported.
				         if (response.getStatusLine().getStatusCode() == 200) {
				        	String receiverString = EntityUtils.toString( response.getEntity()); 
				     		JSONObject jsonObject = new JSONObject(receiverString);
				     		
				     		// A 200 body with a url field means success; any other 200 body is
				     		// parsed by Gson into ErrorData for the callback.
				     		if(jsonObject.has("url")) {
								String url = jsonObject.getString("url"); 
								// Both callback methods run on this worker thread, not the UI
								// thread.
								callback.onResponse(url);
				     		} else {
				     			ErrorData info = new Gson().fromJson(receiverString, ErrorData.class);
				     			callback.onErrorResponse(info);
				     		}
				         } else {
							 List<LZError> errors = new ArrayList<LZError>();
							 errors.add(new LZError(500, "System error"));
							 callback.onErrorResponse(new ErrorData(errors));
				         }
					 } catch (Exception e) {   
				    	// Any exception, such as a network error or unparsable JSON, reaches the
				    	// callback as a single 500 "System error".
				    	e.printStackTrace();   

				   	    List<LZError> errors = new ArrayList<LZError>();
						LZError lzError = new LZError(500, "System error");
						errors.add(lzError);
						ErrorData info = new ErrorData(errors);
						callback.onErrorResponse(info);
					 } finally {
						 // Runs on every outcome; each call creates its own client.
						 httpClient.getConnectionManager().shutdown();
					 }
				}
			};  
			thread.start();
		 }
	}

	public interface UploadFileCallback {
		void onResponse(String url);
		void onErrorResponse(ErrorData errorData);

		/** Upload progress; callers that show none ignore it. */
		default void onProcess(double current, double total) {
		}
	}
	
	public void uploadPictureToQiniu(final UploadFileCallback callback) {
		// 判断过期
		if (authToken()) {
			// The upload host is the bucket name followed by .qiniudn.com.
			token = AppSettings.loadStringPreferenceByKey("token", "");
			domain = AppSettings.loadStringPreferenceByKey("bucket", "") + ".qiniudn.com";

			doUpload(callback);
		} else {
			// request token from server
			BaseManager baseManager = new BaseManager();
			baseManager.getQiNiuToken(new BaseManager.QiNiuTokenCallback() {
				@Override
				public void onResponse(LZQiniuRespon qiniuRespon) {
					// The server's token and bucket replace the fields but are not written to
					// preferences here, so the next call checks the stored values again.
					token = qiniuRespon.getToken();
					domain = qiniuRespon.getBucket() + ".qiniudn.com";
					doUpload(callback);
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					callback.onErrorResponse(errorData);
				}
			});
		}
	}

	public void download(String url) {

	}

	/**
	 * 上传文件到七牛
	 */
	public void doUpload(final UploadFileCallback callback) {
		if (uploading) {
			Logger.getInstance().debug(TAG, "上传中，请稍后");
		} else {
			uploading = true;
			// A random UUID is the object key; the success URL joins domain and this key.
			final String key = UUID.randomUUID().toString();
			com.qiniu.io.PutExtra extra = new com.qiniu.io.PutExtra();
			extra.params = new HashMap<String, String>();
			extra.params.put("x:a", "测试中文信息");

			Logger.getInstance().debug(TAG, "上传中");
			IO.putFile(context, token, key, uploadUri, extra, new JSONObjectRet() {
				@Override
				public void onProcess(long current, long total) {
					// 已经上传的数据量
					Logger.getInstance().debug(TAG, "" + current + "/" + total);
				}

				@Override
				public void onSuccess(JSONObject resp) {
					// Cleared before the cancel check, so a cancelled helper can still start a new
					// upload.
					uploading = false;
					if (cancelled) {
						return;
					}

					// Reads the static domain at completion time, so another helper that changed
					// domain in the meantime changes this URL too.
					String url = "http://" + domain + "/" + key;
					callback.onResponse(url);
					Logger.getInstance().debug(TAG, "上传成功!");
				}

				@Override
				public void onFailure(Exception ex) {
					uploading = false;
					if (cancelled) {
						return;
					}
					Logger.getInstance().debug(TAG, "上传失败!");
					Logger.getInstance().error(ex);

					List<LZError> errors = new ArrayList<LZError>();
					// The exception message becomes the error text, and "System error" is used
					// when the message is null.
					LZError lzError = new LZError(500, ex.getMessage() == null ? "System error" : ex.getMessage());
					errors.add(lzError);
					ErrorData info = new ErrorData(errors);
					callback.onErrorResponse(info);
				}
			});
		}
	}

	// 可续传
	public void doResumableUpload() {
		Logger.getInstance().debug(TAG, "连接中");
		final String key = null;
		// A PutExtra kept by onPause resumes the stopped upload.
		if (mExtra == null) {
			mExtra = new PutExtra();
			mExtra.notify = new PutExtra.INotify() {

				@Override
				public void onSuccessUpload(PutExtra obj) {
					if (obj.isFinishAll()) {
					}
				}

			};

			mExtra.params = new HashMap<String, String>();
			mExtra.params.put("x:a", "bb");
		}

		taskId = ResumableIO.putFile(context, token, key, uploadUri, mExtra, new JSONObjectRet() {

			@Override
			public void onSuccess(JSONObject obj) {
				taskId = -1;
				mExtra = null;
				Logger.getInstance().debug(TAG, "上传成功: " + obj.optString("key", ""));
			}

			@Override
			public void onProcess(long current, long total) {
				// Percentage with two decimals: the long product is divided as integers, then
				// divided by 100. For example, current 1 and total 3 give 10000/3 = 3333, which
				// becomes 33.33.
				float percent = 10000L * current / total / 100.0F;
				// With a step of 5 and a last value of 0, a report of 5.5 calls persist; the next
				// call needs more than 10.5.
				if (percent - lastPersistPercent > PERSIST_PACE) {
					persist();
					lastPersistPercent = percent;
				}
				Logger.getInstance().debug(TAG, "上传中: " + percent + "%");
			}

			@Override
			public void onPause(Object tag) {
				// ResumableIO hands the PutExtra back on pause; keeping it lets the next
				// doResumableUpload continue this upload.
				mExtra = (PutExtra) tag;
			}

			@Override
			public void onFailure(Exception ex) {
				// Resets the id so startResumableUpload can start again; mExtra is kept.
				taskId = -1;
				Logger.getInstance().error(TAG, ex.getMessage());
			}

		});
	}

	private void persist() {

	}

	/**
	 * true cancels the upload of this helper: its callback hears nothing more.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void stopResumableUpload() {
		// A null uploadUri only logs; otherwise a running task is stopped through ResumableIO and
		// its id cleared.
		if (uploadUri == null)
			Logger.getInstance().debug(TAG, "还没开始任务");
		else {
			if (taskId >= 0) {
				ResumableIO.stop(taskId);
				Logger.getInstance().debug(TAG, "暂停");
				taskId = -1;
			}
		}
	}

	public void startResumableUpload() {
		// Does nothing while a task id is held, so a second start does not open a second task.
		if (taskId < 0) {
			Logger.getInstance().debug(TAG, "连接中");
			doResumableUpload();
		}
	}

	/**
	 * Sets the token that doUpload and doResumableUpload send; neither method checks it.
	 */
	public void setUpload_token(String upload_token) {
		this.token = upload_token;
	}

}
