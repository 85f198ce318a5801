/*
 * Keeps one chat connection and routes chat messages through it. initSocket asks a login endpoint
 * for a node URI using the stored access token, then opens a socket.io websocket and registers its
 * listeners. Each "receive" batch is parsed into LZMessage objects, stored through DatabaseControl
 * with a matching LZUser from the local database or from UserManager, and then passed to the
 * single ReceiveCallback. Text is emitted as "send" with an ack. Images are first compressed into
 * a temporary file and uploaded, and the local path in the body is replaced by the returned URL
 * before the emit. The shared socket field is created once and reused until disConnectIm sets it
 * to null, which lets makeSureConnect build a new one.
 */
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

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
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
import com.melrerex.logger.Logger;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.CheckNetUtils;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.erciyuan.IM.insertmessage.InserMessageRunnable;
import com.melrerex.erciyuan.R;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMManager {

	/**
	 * Volatile so the unlocked null check in getInstance sees a fully built instance.
	 */
	private static volatile IMManager instance;
	/**
	 * Created at most once by initSocket and reused until disConnectIm; the send methods check it
	 * for null and for a live connection before emitting.
	 */
	private Socket socket;
	/**
	 * Only one listener at a time; setReceiveCallback replaces it and disConnectIm clears it.
	 */
	private ReceiveCallback receiveCallback;
	/**
	 * Set before the single retry after a login error and reset only by a successful login
	 * response, so a failed retry stops further automatic retries until some login succeeds.
	 */
	private boolean loginRetried;

	/**
	 * Connection events post codes here: 0 connect, 1 connect error, 2 and 4 disconnect, 3 connect
	 * timeout, 5 after each receive. With only a default case, every code goes to the base
	 * Handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};


	/**
	 * Does nothing when no access token is stored. Otherwise the login request is queued and the
	 * socket is set up later, in the response listener.
	 */
	public void initSocket() {
		Context appContext = ErCiYuanApp.getAppContext();
		PackageManager packageManager = appContext.getPackageManager();
		String packageName = appContext.getPackageName();
		// Stays empty if the package lookup fails, and the request is still sent with that empty
		// version.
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
			final String url = "https://im.example/login/node";
			// The URL is rebuilt unchanged; the token, platform and version go in the params map
			// that GsonRequest sends.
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
							// A successful login makes the next login error eligible for one retry
							// again.
							loginRetried = false;
							// A response without "uri" ends here silently: no socket is made and
							// no error is reported.
							if (jsonObject.has("uri")) {
								String uri = jsonObject.get("uri").getAsString().replaceFirst("ws", "http");
								Log.i("getChatConnectUrl", uri);
								IO.Options options = new IO.Options();
								options.timeout = 200000;
								options.rememberUpgrade = true;
								options.forceNew = true;
								options.transports = new String[] { "websocket" };
								
								try {
									// Uses the same lock as getInstance. If a socket already
									// exists it is kept, and the URI from this response is not
									// used.
									synchronized (IMManager.class) {
										if (null == socket) {
											socket = IO.socket(uri, options);
										}
									}
									// a kept socket drops the listeners of the last call, so each event is handled once
									socket.off();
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

													// An empty or null argument list skips parsing and
													// storing, but code 5 is still posted below.
													if (args != null
															&& args.length > 0) {
														// The ack, when present, is the last argument. It is
														// called before parsing, so the server gets its
														// acknowledgement even if the batch later fails to
														// parse.
														int lastIndexInArgs = args.length - 1;
														if (args[lastIndexInArgs] instanceof Ack) {
															Log.i("Ack", "Ack");
															((Ack) args[lastIndexInArgs])
																	.call();
														}
														List<LZMessage> messageList = new ArrayList<LZMessage>();
														// Expects the first argument to be the array of
														// message objects.
														JSONArray jsonArrayData = (JSONArray) args[0];
														// A JSONException stops the loop at the bad element,
														// but the messages parsed before it are still stored
														// and delivered. For example, if the third of five
														// lacks "time", only the first two go on.
														try {
															for (int i = 0; i < jsonArrayData
																	.length(); i++) {
																JSONObject jsonObject = jsonArrayData
																		.getJSONObject(i);
																String contentBody = jsonObject
																		.getString("contentBody");
																long time = jsonObject
																		.getLong("time");
																// Both default to 0 when the field is absent.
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

																// Picks the chat partner. With from=0 and to=42 the
																// partner is 42; with from=7 and to=42 it is 7.
																if (from == 0) {
																	message.setChatUserId(to);

																} else {
																	message.setChatUserId(from);
																}
																message.setContentType(contentType);
																// optLong yields 0 when there is no group, which
																// matches the sending side: it omits "group" when
																// the value is 0.
																message.setGroup(jsonObject.optLong("group"));
																messageList.add(message);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														// Storing starts before the callback runs. For users
														// that must be fetched, the database write finishes
														// later, so the callback can see messages that are
														// not yet stored.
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

									// A socket that is already connected keeps its connection and
									// only gets the fresh listeners registered above.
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
							// one immediate retry; later attempts come from makeSureConnect
							if (!loginRetried) {
								loginRetried = true;
								initSocket();
							}
						}
					}, true);
			// 将Request添加到RequestQuery
			RequestManager.addToRequestQueue(getUserInfoRequest, requestUrl);

		}
	}

	/**
	 * False when no socket exists, so this is safe to call before initSocket or after
	 * disConnectIm.
	 */
	public boolean getIMIsConnect() {
		if (socket == null) {
			return false;
		} else {
			return socket.connected();
		}

	}

	/**
	 * Both branches start a new login request. A socket that exists but is down is reused by
	 * initSocket rather than recreated.
	 */
	public void makeSureConnect() {
		if (socket == null) {
			initSocket();
		} else if (!socket.connected()) {
			initSocket();
		}

	}

	/**
	 * Handles each message on its own. A local user with a nickname is used right away; otherwise
	 * the user is fetched from the server, and if that fails a bare LZUser with only the id is
	 * used. Fetched messages are written asynchronously, so they can land out of arrival order.
	 */
	protected void insertMessageData(final List<LZMessage> messageList) {
		for (int i = 0; i < messageList.size(); i++) {
			final LZMessage message = messageList.get(i);
			ArrayList<LZUser> users = (ArrayList<LZUser>) DatabaseControl.getUserByServiceId(message.getChatUserId());
			// A local user with an empty nickname counts as unknown, so the server copy is fetched
			// instead.
			if (users != null && users.size() > 0 && !TextUtils.isEmpty(users.get(0).getNickName())) {
				Log.i("insertMessage", "本地插入数据:" + users.get(0).getId());
				DatabaseControl.handleIncomingMessage(message, users.get(0), false);
			} else {
				UserManager.getInstance().loadUserInfo(message.getChatUserId(), new UserManager.GetUserInfoCallback() {
					@Override
					public void onResponse(LZUser lzUser) {
						Log.i("insertMessage", "服务器插入数据:" + lzUser.getId());
						DatabaseControl.handleIncomingMessage(message, lzUser, false);
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						// The message is still stored, under a user known only by its id.
						LZUser user = new LZUser();
						user.setId(message.getChatUserId());
						DatabaseControl.handleIncomingMessage(message, user, false);
					}
				});
			}

		}

	}



	/**
	 * Double-checked locking: the lock is taken only while the instance is still null.
	 */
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

	/**
	 * Setting socket to null makes the next makeSureConnect or initSocket build a new socket
	 * instead of reusing this one.
	 */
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

	/** New messages as the chat screen takes them. */
	public static interface NewMessageReceive extends ReceiveCallback {
		void onNewMessageReceive(List<LZMessage> messages);

		/**
		 * Implementers write only onNewMessageReceive and can still be passed to
		 * setReceiveCallback.
		 */
		@Override
		default void onReceive(List<LZMessage> messageList) {
			onNewMessageReceive(messageList);
		}
	}

	public void disconnect() {
		disConnectIm();
	}

	/** Starts the connection anew (after the same user signed in again). */
	public void reset() {
		// The old socket must be dropped first. Otherwise makeSureConnect could find it still
		// connected and skip the new login.
		disConnectIm();
		makeSureConnect();
	}

	/** Makes sure the connection is up before a failed message is sent again. */
	public void prepareResend() {
		// If the socket is down this only queues a login; the connection is not guaranteed by the
		// time it returns.
		makeSureConnect();
	}


	public void sendMessage(final LZMessage message, final CommentBoxView.ChatCallBack chatCallBack) {
		// With no chat connection the message fails, and its row offers to send it again.
		if (socket == null || !socket.connected()) {
			if (chatCallBack != null) {
				chatCallBack.onChatCallback(false, message);
			}
			return;
		}

		try {

			// The server takes an array even for one message. "group" is left out when it is 0.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("contentBody", message.getContentBody());
			jsonObject.put("time", message.getTime());
			jsonObject.put("to", message.getTo());
			jsonObject.put("contentType", message.getContentType());
			if (message.getGroup() != 0) {
				jsonObject.put("group", message.getGroup());
			}
			jsonArray.put(jsonObject);
			// Success is reported only when the server acks. Nothing in this method reports a
			// failure if no ack arrives.
			socket.emit("send", jsonArray, new Ack() {
				@Override
				public void call(Object... args) {
					if(chatCallBack!=null) {
						chatCallBack.onChatCallback(true, message);
					}
					Intent intent = new Intent();
					intent.setAction("receiverMessage");
					// Other screens listening for "receiverMessage" refresh after a confirmed
					// send.
					ErCiYuanApp.getInstance().sendBroadcast(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls onSendCallback first so the message appears at once, then checks the body. A body
	 * without exactly three comma-separated parts fails through onChatCallback.
	 */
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
		// Each send compresses into its own file, deleted once its upload is done.
		final String newImagePath = ErCiYuanApp.getInstance().getPicPath()+"chat_tmp_"+java.util.UUID.randomUUID().toString()+".jpg";
		try {
			// Decodes at most half the screen width in each direction before compressing.
			Bitmap bmp = ImageUtil.loadBitmap(mContext, imagePath,
					Define.widthPx / 2, Define.widthPx / 2);
			if (bmp == null) {
				if(chatCallBack!=null){
					chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
				}
				return;
			}
			ImageUtil.compressBmpToFile(bmp, new File(newImagePath), 300);
			bmp.recycle();
		} catch (OutOfMemoryError e) {
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			mContext.sendBroadcast(intent);
			System.gc();
			if(chatCallBack!=null){
				chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
			}
			return;
		}

		// The connection is not checked before uploading. The socket is checked only after the
		// upload, in onResponse.
		Uri mPhotoUri = Uri.fromFile(new File(newImagePath));
		UploadFileHelper uploadHelper = new UploadFileHelper( mContext,mPhotoUri);
		uploadHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {
			@Override
			public void onResponse(String url) {
				// The temporary file is deleted whatever the outcome of the send that follows.
				new File(newImagePath).delete();
				String[] splitContents = message.getContentBody().split(",");
				// Fails if the body no longer has three parts or if the socket was dropped during
				// the upload.
				if(splitContents.length ==3 && socket != null) {
				// replace swaps every occurrence of the local path, so a path that also appears in
				// the other parts is changed there too.
				String newContentBody = message.getContentBody().replace(splitContents[0],url);
					message.setContentBody(newContentBody);
					try {

						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("contentBody", message.getContentBody());
						jsonObject.put("time", message.getTime());
						jsonObject.put("to", message.getTo());
						jsonObject.put("contentType", message.getContentType());
						if (message.getGroup() != 0) {
							jsonObject.put("group", message.getGroup());
						}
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
				// The temporary file is also removed when the upload fails.
				new File(newImagePath).delete();
				if(chatCallBack!=null){
					chatCallBack.onChatCallbackForSendImage(false,message,imagePath);
				}
			}
		});
	}


	public ReceiveCallback getReceiveCallback() {
		return receiveCallback;
	}

	/**
	 * Passing null stops delivery of received batches without closing the socket.
	 */
	public void setReceiveCallback(ReceiveCallback callback) {
		this.receiveCallback = callback;
	}


    // ---- from erciyuan/IM/manager/IMManager.java ----

    private static long lastReceiverAndSendMessageTime;

    /**
     * Created once in the constructor and never replaced.
     */
    private ExecutorService executorService;

    /**
     * Private, so instances come only from getInstance.
     */
    private IMManager() {
        // A single thread runs the insert tasks one after another, so batches are stored in the
        // order they arrive.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * The body must have exactly three comma-separated parts. The first is the local image path,
     * which is replaced by the uploaded URL before sending.
     */
    public void sendImage(final LZMessage message, boolean isResend,
                          final CommentBoxView.ChatCallBack chatCallBack, final Context context) {
        // onSendCallback is skipped on a resend, so the message is announced only once.
        if (chatCallBack != null && !isResend) {
            chatCallBack.onSendCallback(message);
        }

        String[] imageStrings = message.getContentBody().split(",");
        if (imageStrings.length != 3) {
            if (chatCallBack != null) {
                chatCallBack.onChatCallback(false, message);
            }
            return;
        }

        final String filePath = imageStrings[0];
        // Every send compresses into its own file, so pending uploads keep their picture; the file
        // is deleted once its upload is done.
        final String fileCompressPath = SdcardUtils.getInstance().getPicPath()
                + "chat_tmp_" + java.util.UUID.randomUUID().toString() + ".jpg";

        try {
            // The decode size is whatever BitmapUtils.getImageWH returns for the file, not a fixed
            // screen fraction.
            int[] bounds = BitmapUtils.getImageWH(filePath);
            Bitmap bitmap = ImageUtil.loadBitmap(context, filePath, bounds[0],
                    bounds[1]);
            // An unreadable bitmap shows a toast and reports the send as failed.
            if (bitmap == null) {
                UIHelper.ToastBadMessage(context.getResources().getString(
                        R.string.get_picture_fail)
                        + filePath);
                if (chatCallBack != null) {
                    chatCallBack.onChatCallbackForSendImage(false, message, filePath);
                }
                return;
            }

            ImageUtil.compressBmpToFile(bitmap, new File(fileCompressPath),
                    5 * 1024);
            bitmap.recycle();

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a "clearFragment" broadcast is sent and GC is requested. The
            // send is reported as failed.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
            System.gc();
            if (chatCallBack != null) {
                chatCallBack.onChatCallbackForSendImage(false, message, filePath);
            }
            return;
        }

        // Uploads only when the network check passes and the socket is connected. Otherwise the
        // compressed file is deleted and the send fails without any upload.
        if (CheckNetUtils.getInstance().checkNetworkState() && socket != null
                && socket.connected()) {
            Uri fileUri = Uri.fromFile(new File(fileCompressPath));
            UploadFileHelper uploadFileHelper = new UploadFileHelper(context,
                    fileUri);
            uploadFileHelper
                    .uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
                        @Override
                        public void onResponse(String urlPath) {
                            new File(fileCompressPath).delete();
                            // The body is read again here because the message may have changed
                            // during the upload.
                            String[] imageStrings = message.getContentBody().split(",");
                            // On this failure the upload has already finished, but nothing is
                            // emitted.
                            if (imageStrings.length != 3) {
                                if (chatCallBack != null) {
                                    chatCallBack.onChatCallbackForSendImage(false, message, filePath);
                                }
                                return;
                            }

                            // replace swaps every occurrence of the local path, not only the first
                            // part.
                            String body = message.getContentBody().replace(imageStrings[0],
                                    urlPath);
                            message.setContentBody(body);

                            try {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("contentBody", message.getContentBody());
                                jsonObject.put("time", message.getTime());
                                jsonObject.put("to", message.getTo());
                                jsonObject.put("contentType", message.getContentType());
                                if (message.getGroup() != 0) {
                                    jsonObject.put("group", message.getGroup());
                                }

                                jsonArray.put(jsonObject);
                                // Recorded when the emit is made, before any ack; within this
                                // class only this line and the setter write the field.
                                lastReceiverAndSendMessageTime = System.currentTimeMillis();
                                socket.emit("send", jsonArray, new Ack() {
                                    @Override
                                    public void call(Object... args) {
                                        // Any ack is reported as success; the id stays 0 when the
                                        // ack has no "id".
                                        long messageId = 0;
                                        try {
                                            if (args != null && args.length > 0
                                                    && args[0] instanceof JSONObject) {
                                                JSONObject obj = (JSONObject) args[0];
                                                if (obj.has("id")) {
                                                    messageId = obj.getLong("id");
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        if (message != null) {
                                            // The server id from the ack is stored on the message,
                                            // or 0 when the ack has no id.
                                            message.setServiceId(messageId);
                                        }

                                        if (chatCallBack != null) {
                                            chatCallBack.onChatCallbackForSendImage(true,
                                                    message, filePath);

                                        }

                                        // Sent after the callback, so the conversation list
                                        // refresh sees the message with its new service id.
                                        BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                                    }

                                });
                            } catch (JSONException e) {
                                if (chatCallBack != null) {
                                    chatCallBack.onChatCallbackForSendImage(false,
                                            message, filePath);
                                }
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(ErrorData error) {
                            // A failed upload deletes the compressed file, as a successful one
                            // does.
                            new File(fileCompressPath).delete();
                            if (chatCallBack != null) {
                                chatCallBack.onChatCallbackForSendImage(false, message,
                                        filePath);
                            }
                        }

                        @Override
                        public void onProcess(double current, double max) {
                            // Only the current progress is forwarded; max is dropped.
                            if (chatCallBack != null) {
                                chatCallBack.onUploadImageProcess(message, current);
                            }
                        }
                    });

        } else {
            // The compressed file was already written, so it is removed here because no upload
            // will use it.
            new File(fileCompressPath).delete();
            if (chatCallBack != null) {
                chatCallBack.onChatCallbackForSendImage(false, message, filePath);
            }
        }
    }


    /**
     * 获取最后消息接受时间
     */
    public static long getLastReceiverAndSendMessageTime() {
        // Static, so the value is shared by every caller and is updated on each send and receive.
        return lastReceiverAndSendMessageTime;
    }

    // 更新最后消息接受时间
    public static void setLastReceiverAndSendMessageTime(long currentMessageTime) {
        // Overwrites the single static value shared by every caller.
        IMManager.lastReceiverAndSendMessageTime = currentMessageTime;
    }
}
