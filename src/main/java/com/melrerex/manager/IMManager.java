package com.melrerex.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.Emitter;
import com.github.nkzawa.socketio.Ack;
import com.github.nkzawa.socketio.IO;
import com.github.nkzawa.socketio.Socket;
import com.google.gson.JsonObject;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.RequestManager;
import com.melrerex.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.define.AppSettings;
import com.melrerex.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZUser;
import com.melrerex.news.CommentBoxView;
import com.melrerex.util.ImageUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManager {

	private static IMManager instance;
	private Socket socket;
	private ReceiveCallback receiveCallback;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};


	public void initSocket() {
		Context appContext = ErCiYuanApp.getAppContext();
		PackageManager packageManager = appContext.getPackageManager();
		String packageName = appContext.getPackageName();
		String version = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 16384);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String accessToken = AppSettings.loadStringPreferenceByKey("access_token", "");
		if (!TextUtils.isEmpty(accessToken)) {
			// 获取聊天连接地址的登录接口
			final String url = "http://im.example/login/node";
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			final String requestUrl = uriBuilder.toString();
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("client_platform", "android");
			params.put("access_token", accessToken);
			params.put("client_version", version);

			Log.i("initSocket", "initSocket");
			GsonRequest<JsonObject> getUserInfoRequest = new GsonRequest<JsonObject>(
					0, // 请求的方式：GET
					requestUrl, // 请求的完整url
					params, // 请求的参数（Map集合）
					JsonObject.class, // 返回值的类类型
					new GsonRequest.LZSuccessListener<JsonObject>() {
						@Override
						public void onResponse(JsonObject jsonObject) {
							if (jsonObject.has("uri")) {
								String uri = jsonObject.get("uri").getAsString().replaceFirst("ws", "http");
								Log.i("getChatConnectUrl", uri);
								IO.Options options = new IO.Options();
								options.timeout = 200000;
								options.rememberUpgrade = true;
								options.forceNew = true;
								options.transports = new String[] { "websocket" };
								
								try {
									synchronized (IMManager.class) {
										if (null == socket) {
											socket = IO.socket(uri, options);
										}
									}
									socket.on(Socket.EVENT_CONNECT,
											new Emitter.Listener() {
												@Override
												public void call(Object... args) {
													handler.sendEmptyMessage(0);
												}
											});
									socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {
													handler.sendEmptyMessage(2);
												}
											});
									socket.on("receive",
											new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {

													if (args != null
															&& args.length > 0) {
														int lastIndexInArgs = args.length - 1;
														if (args[lastIndexInArgs] instanceof Ack) {
															Log.i("Ack", "Ack");
															((Ack) args[lastIndexInArgs])
																	.call();
														}
														List<LZMessage> messageList = new ArrayList<LZMessage>();
														JSONArray jsonArrayData = (JSONArray) args[0];
														try {
															for (int i = 0; i < jsonArrayData
																	.length(); i++) {
																JSONObject jsonObject = jsonArrayData
																		.getJSONObject(i);
																String contentBody = jsonObject
																		.getString("contentBody");
																long time = jsonObject
																		.getLong("time");
																long from = 0;
																long to = 0;
																if (jsonObject
																		.has("from")) {
																	from = jsonObject
																			.getLong("from");
																}
																if (jsonObject
																		.has("to")) {
																	to = jsonObject
																			.getLong("to");
																}
																int contentType = jsonObject
																		.getInt("contentType");

																LZMessage message = new LZMessage();
																message.setContentBody(contentBody);
																message.setTime(time);
																message.setFrom(from);

																if (from == 0) {
																	message.setChatUserId(to);

																} else {
																	message.setChatUserId(from);
																}
																message.setContentType(contentType);
																messageList.add(message);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														insertMessageData(messageList);
														if (receiveCallback != null) {
															receiveCallback.onReceive(messageList);
														}

													}

													handler.sendEmptyMessage(5);

												}
											});

									socket.on(Socket.EVENT_ERROR,
											new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {
													Log.i("getChatConnectUrl",
															"EVENT_ERROR");
												}
											});
									socket.on(Socket.EVENT_CONNECT_ERROR,
											new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {
													handler.sendEmptyMessage(1);
												}
											});

									socket.on(Socket.EVENT_DISCONNECT,
											new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {
													handler.sendEmptyMessage(4);
												}
											});

									socket.on(Socket.EVENT_CONNECT_TIMEOUT,
											new Emitter.Listener() {
												@Override
												public void call(
														Object... args) {
													handler.sendEmptyMessage(3);
												}
											});

									if (!socket.connected()) {
										Log.i("socket", "socket");
										socket.connect();
									}
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
							}
						}

					}, new GsonRequest.LZErrorListener() {

						@Override
						public void onErrorResponse(ErrorData errorData) {
							initSocket();
						}
					}, true);
			// 将Request添加到RequestQuery
			RequestManager.addToRequestQueue(getUserInfoRequest, requestUrl);

		}
	}

	public boolean getIMIsConnect() {
		if (socket == null) {
			return false;
		} else {
			return socket.connected();
		}

	}

	public void makeSureConnect() {
		if (socket == null) {
			initSocket();
		} else if (!socket.connected()) {
			initSocket();
		}

	}

	protected void insertMessageData(final List<LZMessage> messageList) {
		for (int i = 0; i < messageList.size(); i++) {
			final LZMessage message = messageList.get(i);
			ArrayList<LZUser> users = (ArrayList<LZUser>) DatabaseControl.getUserByServiceId(message.getChatUserId());
			if (users != null && users.size() > 0 && !TextUtils.isEmpty(users.get(0).getNickName())) {
				Log.i("insertMessage", "本地插入数据:" + users.get(0).getId());
				DatabaseControl.insertMessage(message, users.get(0));
			} else {
				UserManager.getInstance().loadUserInfo(message.getChatUserId(), new UserManager.GetUserInfoCallback() {
					@Override
					public void onResponse(LZUser lzUser) {
						Log.i("insertMessage", "服务器插入数据:" + lzUser.getId());
						DatabaseControl.insertMessage(message, lzUser);
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						LZUser user = new LZUser();
						user.setId(message.getChatUserId());
						DatabaseControl.insertMessage(message, user);
					}
				});
			}

		}

	}



	public static IMManager getInstance() {
		if (instance == null) {
			synchronized (IMManager.class) {
				if (null == instance) {
					instance = new IMManager();
				}
			}
		}

		return instance;
	}

	public void disConnectIm() {
		receiveCallback = null;
		if (socket != null) {
			socket.close();
			socket.disconnect();
			socket = null;
		}

	}

	public static interface ReceiveCallback {
		public void onReceive(List<LZMessage> messageList);
	}


	public void sendMessage(final LZMessage message, final CommentBoxView.ChatCallBack chatCallBack) {

		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("contentBody", message.getContentBody());
			jsonObject.put("time", message.getTime());
			jsonObject.put("to", message.getTo());
			jsonObject.put("contentType", message.getContentType());
			jsonArray.put(jsonObject);
			socket.emit("send", jsonArray, new Ack() {
				@Override
				public void call(Object... args) {
					if(chatCallBack!=null) {
						chatCallBack.onChatCallback(true, message);
					}
					Intent intent = new Intent();
					intent.setAction("receiverMessage");
					ErCiYuanApp.getInstance().sendBroadcast(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendImage(final LZMessage message,final CommentBoxView.ChatCallBack chatCallBack,final Context mContext){
		if(chatCallBack!=null){
			chatCallBack.onSendCallback(message);
		}
		String[] splitContents = message.getContentBody().split(",");
		if(splitContents.length !=3) {
			if(chatCallBack!=null){
				chatCallBack.onChatCallback(false, message);
			}
			return;
		}
		final String imagePath = splitContents[0];
		String newImagePath = ErCiYuanApp.getInstance().getPicPath()+"chat_tmp.jpg";
		try {
			Bitmap bmp = ImageUtil.loadBitmap(mContext, imagePath,
					Define.widthPx / 2, Define.widthPx / 2);
			ImageUtil.compressBmpToFile(bmp, new File(newImagePath), 300);
			bmp.recycle();
		} catch (OutOfMemoryError e) {
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			mContext.sendBroadcast(intent);
			System.gc();
			return;
		}

		Uri mPhotoUri = Uri.fromFile(new File(newImagePath));
		UploadFileHelper uploadHelper = new UploadFileHelper( mContext,mPhotoUri);
		uploadHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {
			@Override
			public void onResponse(String url) {
				String[] splitContents = message.getContentBody().split(",");
				if(splitContents.length ==3) {
				String newContentBody = message.getContentBody().replace(splitContents[0],url);
					message.setContentBody(newContentBody);
					try {

						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("contentBody", message.getContentBody());
						jsonObject.put("time", message.getTime());
						jsonObject.put("to", message.getTo());
						jsonObject.put("contentType", message.getContentType());
						jsonArray.put(jsonObject);
						socket.emit("send", jsonArray, new Ack() {
							@Override
							public void call(Object... args) {
								if(chatCallBack!=null) {
									chatCallBack.onChatCallbackForSendImage(true, message,imagePath);
								}
								Intent intent = new Intent();
								intent.setAction("receiverMessage");
								ErCiYuanApp.getInstance().sendBroadcast(intent);
							}
						});
					} catch (JSONException e) {
						if(chatCallBack!=null){
							chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
						}
						e.printStackTrace();
					}
				}else{
					if(chatCallBack!=null){
						chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
					}
				}


			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				if(chatCallBack!=null){
					chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
				}
			}
		});
	}


	public ReceiveCallback getReceiveCallback() {
		return receiveCallback;
	}

	public void setReceiveCallback(ReceiveCallback callback) {
		this.receiveCallback = callback;
	}

}
