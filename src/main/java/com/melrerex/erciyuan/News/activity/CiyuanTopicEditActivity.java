/*
 * Android screen for a topic's settings; it edits the topic passed in the launching intent under
 * "topic". After building the views it asks TopicManager for the topic's core members, and the
 * reply decides whether the manager section appears. Marking a favourite or returning RESULT_OK
 * from a child screen sets topicModified. When the user leaves, exitEditing either sends the topic
 * to the server or hands it back to the caller through setResult. Submitting a hyperlink saves at
 * once, and the static listeners are notified only after a save succeeds.
 */
package com.melrerex.erciyuan.News.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.UploadFileHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.utils.BitmapUtils;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.List;

/**
 * Settings page of a topic.
 */
public class CiyuanTopicEditActivity extends BaseActivity {
	/**
	 * Static, so every instance shares them and they persist until replaced through the setters;
	 * only editCallback invokes them, after a successful save.
	 */
	public static TopicChangeListener changeListener;
	public static TopicRefreshListener refreshListener;

	/**
	 * loadTopicStatus reads topic.getId() during onCreate, so this screen expects the "topic"
	 * extra to be present.
	 */
	private LZTopic topic;
	/**
	 * Stays null until getCoreMembers answers with non-null UserData; it is passed to
	 * isTopicManagerOrCoreMember in refreshViews.
	 */
	private List<LZUser> members;
	/**
	 * The apply-to-follow value last requested from the server; applyFollowCallback applies it on
	 * success or resets the toggle to its negation on failure.
	 */
	private boolean applyFollowPending = false;
	/**
	 * When false, exitEditing just finishes and sends nothing to the server.
	 */
	private boolean topicModified = false;
	/**
	 * Set by refreshViews; exitEditing uses it to choose between saving to the server and
	 * returning the topic locally.
	 */
	private boolean isManager = false;

	/** Activity view objects **/
	private LinearLayout colorIndexLayout, managerRuleLayout, memberLayout, managerLayout, quitLayout, addToDestLayout,
			coverLayout, descriptionLayout, hyperlinkLayout;
	private ToggleButton favouriteToggle, applyFollowToggle;
	private RoundedImageView coverImage;
	private TextView descriptionText;
	private LZProgressDialog progressDialog;

	/**
	 * When non-null, exitEditing uploads this image before saving, and the upload result is used
	 * only while coverUri still equals the uploaded Uri.
	 */
	private Uri coverUri;
	private String coverUrl;
	/**
	 * Filled by the HyperLinkActivity callback and sent only by saveTopicWithLink.
	 */
	private String hyperlinkUrl;
	private String hyperlinkTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_info_edit_view);
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		init2();
	}

	/**
	 * initViews must run before loadTopicStatus because the member callback calls refreshViews,
	 * which writes to the views. A submitted link is saved straight away through saveTopicWithLink
	 * without going through exitEditing.
	 */
	private void init2() {
		initViews();
		loadTopicStatus();

		HyperLinkActivity.setCallback(new HyperLinkActivity.LinkCallback() {
			@Override
			public boolean onLinkSubmit(String link, String title) {
				hyperlinkUrl = link;
				hyperlinkTitle = title;
				saveTopicWithLink();

				return false;
			}

		});
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void initViews() {
		// exitEditing replaces this dialog with a new instance that carries a submit message.
		progressDialog = new LZProgressDialog(this, R.string.app_name);
		colorIndexLayout = (LinearLayout) findViewById(R.id.ll_topic_color_index);
		managerRuleLayout = (LinearLayout) findViewById(R.id.ll_topic_manager_rule);
		memberLayout = (LinearLayout) findViewById(R.id.ll_member);
		managerLayout = (LinearLayout) findViewById(R.id.ll_manager_part);
		quitLayout = (LinearLayout) findViewById(R.id.ll_quit_topic);

		favouriteToggle = (ToggleButton) findViewById(R.id.tb_favourite);
		applyFollowToggle = (ToggleButton) findViewById(R.id.tb_apply_follow);
		addToDestLayout = (LinearLayout) findViewById(R.id.ll_add_to_dest);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
		descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
		hyperlinkLayout = (LinearLayout) findViewById(R.id.ll_hyperlink);
		coverImage = (RoundedImageView) findViewById(R.id.riv_topic_cover);

		setTitle("次元设置");

		// The checked state is set before the listener is attached below, so this initial
		// setChecked does not add or remove a favourite or mark the topic modified.
		if (topic != null && topic.isMyFavorite())
			favouriteToggle.setChecked(true);
		else
			favouriteToggle.setChecked(false);

		colorIndexLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses request code 1; onActivityResult reads data only for 10001, but any
				// RESULT_OK still sets topicModified.
				ActivityLauncher.startToCreateTopicActivity(CiyuanTopicEditActivity.this, topic, 1);
			}
		});

		managerRuleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = Define.REQUEST_BASEURL + "/topic/manager_privilege/web";
				ActivityLauncher.startToSimpleWebviewActivityWithoutClose(CiyuanTopicEditActivity.this, url, false, false);
			}
		});

		memberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (topic == null) {
					UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
					return;
				}
				
				ActivityLauncher.startToMemberManagementActivity(CiyuanTopicEditActivity.this, topic, null, -1);
			}
		});

		quitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialogHelper dialog = new AlertDialogHelper(CiyuanTopicEditActivity.this, getResources()
						.getString(R.string.app_name), "退出次元同时将会退出该次元的群聊哦~", 0, new AlertDialogHelper.DialogCallback() {
					@Override
					public void onPositiveClick() {
						// A true flag is treated as a completed unfollow: the topic is marked not
						// followed, a broadcast closes the screens for this topic, and this screen
						// finishes.
						TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
							@Override
							public void onResponse(boolean isFollowed) {
								if (topic == null) {
									return;
								}

								BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
								BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicEditActivity.this);
								topic.setFollowed(!isFollowed);

								if (isFollowed) {
									BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(CiyuanTopicEditActivity.this,
											topic.getId());
									finish();
								}
							}

							@Override
							public void onErrorResponse(ErrorData errorData) {
								if (topic == null) {
									return;
								}
								UIHelper.ToastBadMessage(R.string.operation_fail);
							}
						});
					}

					@Override
					public void onNegativeClick() {

					}
				});
				dialog.setPositiveText("退出");
				dialog.setNegativeText("取消");
				dialog.show();
			}
		});

		favouriteToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any change marks the topic modified, including for non-managers, whose exit then
				// only returns the topic with RESULT_OK. The favourite calls take no callback, so
				// the local model is updated immediately.
				topicModified = true;
				if (isChecked) {
					TopicManager.getInstance().addFavoriteTopic(String.valueOf(topic.getId()));
					topic.setMyFavorite(true);
				} else {
					TopicManager.getInstance().removeFavoriteTopic(String.valueOf(topic.getId()));
					topic.setMyFavorite(false);
				}

				BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
			}

		});

		addToDestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (topic == null) {
					UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
					return;
				}

				// Builds a 125x125 icon. Qiniu-hosted images are fetched as a 125x125 thumbnail,
				// other images by their full URL, and the bitmap gets rounded corners of radius
				// 15.
				if (!TextUtils.isEmpty(topic.getIndexUrl())) {
					String imgUrl;

					if (ImageUtil.isFromQiniu(topic.getIndexUrl()))
						imgUrl = ThumbnailUtil.getThumbnailUrl(topic.getIndexUrl(), 125, 125);
					else
						imgUrl = topic.getIndexUrl();
					ImageCacheManager.getInstance().getImage(imgUrl, new RequestListener<String, Bitmap>() {
						@Override
						public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
							UIHelper.ToastBadMessage(R.string.toast_load_img_failed);
							return false;
						}

						@Override
						public boolean onResourceReady(final Bitmap bitmap, String model, Target<Bitmap> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							BitmapUtils.createShortcut(ImageUtil.getRoundedCornerBitmap(bitmap, 15, 125, 125),
									topic, CiyuanTopicEditActivity.this);
							UIHelper.ToastGoodMessage(R.string.toast_add_to_desktop_success);

							return false;
						}
					});
				} else {
					// A topic with no cover gets a shortcut built from a null bitmap, and this
					// path shows no success toast.
					BitmapUtils.createShortcut(null, topic, CiyuanTopicEditActivity.this);
				}
			}
		});

		// 屏蔽更换次元封面功能
		coverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		descriptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 10001 matches the branch in onActivityResult that copies the
				// returned "content" into the description.
				ActivityLauncher.startToEditMyInfoActivityWithResult(CiyuanTopicEditActivity.this, 7,
						topic.getDescription(), 10001);
			}
		});

		hyperlinkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityLauncher.startToHyperLinkActivity(CiyuanTopicEditActivity.this);
			}
		});
	}

	/**
	 * Load the topic's core members, which decide whether the manager settings are shown
	 */
	private void loadTopicStatus() {
		// The dialog stays visible until userListCallback answers, whether it succeeds or fails.
		showOrDimissDialogInBase(progressDialog, true);
		TopicManager.getInstance().getCoreMembers(String.valueOf(topic.getId()), "0", userListCallback);
	}

	private void refreshViews() {
		if (topic != null) {
			if (!TextUtils.isEmpty(topic.getDescription()))
				descriptionText.setText(topic.getDescription());

			// The size is 115x70 scaled by screen density; for example, a density of 2 requests
			// 230x140 pixels.
			ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(topic.getIndexUrl(),
					(int) (Define.DENSITY * 115), (int) (Define.DENSITY * 70), coverImage, R.drawable.topic_loading,
					R.drawable.topic_no_cover, R.drawable.topic_no_cover);

			// The listener is attached only after setChecked, so restoring the saved value does
			// not send an update request.
			if (NewsOperateUtil.isTopicManagerOrCoreMember(topic.getManager(), members)) {
				managerLayout.setVisibility(View.VISIBLE);
				applyFollowToggle.setChecked(topic.isApplyToFollow());
				applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);
				isManager = true;
			} else {
				managerLayout.setVisibility(View.GONE);
				isManager = false;
			}

			// The quit option appears only while the topic is followed.
			if (topic.isFollowed()) {
				quitLayout.setVisibility(View.VISIBLE);
			} else {
				quitLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK marks the topic modified regardless of request code; only request 10001
		// also copies the returned "content".
		if (resultCode == Activity.RESULT_OK) {
			topicModified = true;
			if (requestCode == 10001) {
				if (data != null && data.hasExtra("content")) {
					String content = data.getStringExtra("content");
					topic.setDescription(content);
					descriptionText.setText(content);
				}
			}
		}
	}

	/**
	 * Upload an image to remote server.
	 * 
	 * @param uri the image to upload
	 */
	private void uploadCover(Uri uri) {
		// Captured so the asynchronous response can check whether coverUri has changed since the
		// upload began.
		final Uri finalUri = uri;
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
			@Override
			public void onResponse(String key) {
				if (key != null) {
					// If another cover was picked during the upload, this result is discarded with
					// a failure toast and the dialog is dismissed.
					if (finalUri.equals(coverUri)) {
						coverUrl = key;
						topic.setIndexUrl(coverUrl);
						saveTopic();
					} else {
						progressDialog.dismiss();
						LZToast.makeText(CiyuanTopicEditActivity.this,
								StringUtil.getResourceString(R.string.toast_upload_img_failed), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				LZToast.makeText(CiyuanTopicEditActivity.this,
						StringUtil.getResourceString(R.string.toast_upload_img_failed), Toast.LENGTH_SHORT).show();
				Logger.getInstance().error(errorData);
			}

			@Override
			public void onProcess(double percent, double speed) {

			}
		});
	}

	private void saveTopic() {
		// The color argument is sent as an empty string here, while saveTopicWithLink sends
		// topic.getColor().
		TopicManager.getInstance().updateTopic(topic.getId(), topic.getIndexUrl(), topic.getDescription(), "",
				editCallback);
	}

	private void saveTopicWithLink() {
		TopicManager.getInstance().updateTopicWithLink(topic.getId(), topic.getIndexUrl(), topic.getDescription(),
				topic.getColor(), hyperlinkUrl, hyperlinkTitle, editCallback);
	}

	/**
	 * Both branches call refreshViews, so a failed request still renders the page with members
	 * possibly null, as for a non-manager.
	 */
	private UserManager.UserDataCallback userListCallback = new UserManager.UserDataCallback() {
		@Override
		public void onResponse(UserData userData) {
			showOrDimissDialogInBase(progressDialog, false);
			if (userData != null) {
				members = userData.getUserList();
			}
			refreshViews();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			showOrDimissDialogInBase(progressDialog, false);
			refreshViews();
		}
	};

	private ToggleButton.OnCheckedChangeListener applyFollowListener = new ToggleButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// The toast appears on every change, before the request is sent.
			UIHelper.ToastBadMessage(R.string.toast_function_forbit);
			showOrDimissDialogInBase(progressDialog, true);
			// Stored so the callback knows which state was requested when it reports success or
			// failure.
			applyFollowPending = isChecked;

			if (isChecked)
				TopicManager.getInstance().updateTopicRequireApply(topic.getId(), "1", applyFollowCallback);
			else
				TopicManager.getInstance().updateTopicRequireApply(topic.getId(), "0", applyFollowCallback);
		}
	};

	private TopicManager.TopicUpdateCallback applyFollowCallback = new TopicManager.TopicUpdateCallback() {
		@Override
		public void onResponse(boolean isSucceeded) {
			showOrDimissDialogInBase(progressDialog, false);
			if (isSucceeded) {
				// The model and toggle change only after the server confirms; refresh broadcasts
				// go to the follow list and the detail screen.
				topic.setApplyToFollow(applyFollowPending);
				setApplyFollowChecked(applyFollowPending);
				BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
				BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicEditActivity.this);
			} else {
				// The toggle is reset through setApplyFollowChecked so that the reset does not
				// trigger another request.
				setApplyFollowChecked(!applyFollowPending);
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			showOrDimissDialogInBase(progressDialog, false);
			setApplyFollowChecked(!applyFollowPending);
			// Only the first error in the list is turned into a tip.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};

	/**
	 * Both saveTopic and saveTopicWithLink use this callback; every outcome closes the screen, and
	 * only success returns the topic in the result and notifies the static listeners.
	 */
	private TopicManager.TopicUpdateCallback editCallback = new TopicManager.TopicUpdateCallback() {
		@Override
		public void onResponse(boolean isSucceeded) {
			showOrDimissDialogInBase(progressDialog, false);
			if (isSucceeded) {
				UIHelper.ToastGoodMessage(R.string.toast_change_ciyo_msg_successed);
				Intent intent = new Intent();
				intent.putExtra("topic", topic);
				setResult(Activity.RESULT_OK, intent);
				if (changeListener != null)
					changeListener.onTopicChanged();
				if (refreshListener != null) {
					refreshListener.onTopicRefreshed();
				}
				finish();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_change_ciyo_msg_failed);
				finish();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			showOrDimissDialogInBase(progressDialog, false);
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
			finish();
		}
	};

	/**
	 * The listener is detached while the state is set in code, so applyFollowListener does not
	 * fire and send another server request.
	 */
	private void setApplyFollowChecked(boolean isChecked) {
		applyFollowToggle.setOnCheckedChangeListener(null);
		applyFollowToggle.setChecked(isChecked);
		applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);
	}

	public static void setChangeListener(TopicChangeListener listener) {
		changeListener = listener;
	}

	public static void setRefreshListener(TopicRefreshListener refreshListener1) {
		refreshListener = refreshListener1;
	}

	/**
	 * There are three outcomes. An unmodified topic just finishes. A modified topic for a
	 * non-manager is returned with RESULT_OK without contacting the server. For a manager the
	 * cover is uploaded first if one was chosen, otherwise the topic is saved, and editCallback
	 * finishes the screen when the server replies.
	 */
	private void exitEditing() {
		if (topicModified) {
			if (isManager) {
				progressDialog = new LZProgressDialog(this, R.string.app_name);
				progressDialog.setMessage("正在提交数据");
				progressDialog.show();
				if (coverUri != null) {
					uploadCover(coverUri);
				} else {
					saveTopic();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("topic", topic);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onTitleLeftClick() {
		exitEditing();
	}

	@Override
	public void onTitleRightClick() {
		exitEditing();
	}

	/**
	 * The back key is consumed so that the default finish is skipped and exitEditing decides how
	 * to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditing();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Invoked from editCallback after the server accepts a topic update.
	 */
	public interface TopicChangeListener {
		public void onTopicChanged();
	}

	public static interface TopicRefreshListener {
		public void onTopicRefreshed();
	}
}
