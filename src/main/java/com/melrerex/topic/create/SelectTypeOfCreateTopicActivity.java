/*
 * Collects the remaining settings for a new topic: public or private type, whether joining needs
 * approval, a category and a description. It then submits them together with the LZTopic passed in
 * through the intent. onCreate reads that topic, and initViews sizes the two type tiles from the
 * screen width and wires the listeners. The category comes back from a separate activity through
 * onActivityResult. The title-bar right button either uploads the local cover image first or goes
 * straight to createTopic, which sends everything to TopicManager. currentTopicType, topicCategory
 * and createTopic are the state these steps share.
 */
package com.melrerex.topic.create;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.debug.DebugLogger;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.model.busevents.RefreshMyTopicEvent;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectTypeOfCreateTopicActivity extends BaseActivity {
	private LZProgressDialog						progressDialog;
	private AlertDialogHelper						alertDialogHelper;

	private LinearLayout							topicPrivateTypeLinearLayout;
	private LinearLayout							topicPublicTypeLinearLayout;
	private View									leftDividerView;
	private TextView								publicTextView;
	private TextView								privateTextView;
	private TextView								tipsTextView;
	private ImageView								topicPublicTypeImageView;
	private ImageView								topicPrivateTypeImageView;
	private TextView								applyToFollowResultTextView;
	private TextView								applyToFollowTipsTextView;
	private ToggleButton							isApplyToFollowToggleButton;

	private TextView								topicTitleTextView;
	private EditText								topicDescriptionEditText;

	private LinearLayout							topicCategoryLinearLayout;
	private TextView								topicCategoryNameTextView;

	private float									leftAndRightMargin;
	private float									centerMargin;
	private float									typeImageViewWidthAndHeight;

	/**
	 * Starts as public; selectType is the only place that changes it, and createTopic reads it to
	 * derive the isPrivate flag.
	 */
	private int										currentTopicType		= TOPIC_PUBLIC_TYPE;
	private static final int						TOPIC_PUBLIC_TYPE		= 0;
	private static final int						TOPIC_PRIVATE_TYPE		= 1;

	/**
	 * Request code passed to the category list activity; onActivityResult matches it to recognise
	 * the category result.
	 */
	private static final int						REQUEST_CIYUAN_CATEGORY	= 100001;

	/**
	 * Topic built by an earlier screen; its title, colour, cover path and cover URL are reused
	 * when submitting.
	 */
	private LZTopic									createTopic;
	/**
	 * Stays null until a category is chosen, and onTitleRightClick does nothing while it is null.
	 */
	private LZTopicCategory							topicCategory;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.select_type_of_create_topic);

		// Read before init so initViews can show the passed-in title.
		createTopic = (LZTopic) getIntent().getSerializableExtra("createTopic");

		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		topicPrivateTypeLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_private_type);
		topicPublicTypeLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_public_type);
		applyToFollowResultTextView = (TextView) findViewById(R.id.tv_apply_to_follow_result);
		applyToFollowTipsTextView = (TextView) findViewById(R.id.tv_apply_to_follow_tips);
		isApplyToFollowToggleButton = (ToggleButton) findViewById(R.id.tb_is_apply_to_follow);

		topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
		topicDescriptionEditText = (EditText) findViewById(R.id.et_topic_description);
		topicCategoryNameTextView = (TextView) findViewById(R.id.tv_topic_category_name);
		topicCategoryLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_category);

		leftDividerView = findViewById(R.id.v_left_divider);

		tipsTextView = (TextView) findViewById(R.id.tv_tips);
		privateTextView = (TextView) findViewById(R.id.tv_private);
		publicTextView = (TextView) findViewById(R.id.tv_public);
		topicPublicTypeImageView = (ImageView) findViewById(R.id.iv_topic_public_type);
		topicPrivateTypeImageView = (ImageView) findViewById(R.id.iv_topic_private_type);

		progressDialog = new LZProgressDialog(this);
		// Cancelable, so the user can dismiss it while an upload or create request is still
		// running.
		progressDialog.setCancelable(true);

		setTitle("");
		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		titleBar.setRightButtonText("提交申请");
		setTitleMode(0);
		titleBar.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		// Dimmed until a category is picked; onActivityResult restores full alpha.
		titleBar.setRightButtonAlpha(0.5f);

		if (createTopic != null) {
			// An empty or missing title leaves the layout's default text in place.
			if (!TextUtils.isEmpty(createTopic.getTitle())) {
				topicTitleTextView.setText(createTopic.getTitle());
			}
		}

		topicCategoryLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current category, which may be null, so the list can mark it; the
				// choice comes back through onActivityResult.
				ActivityLauncher.startToCiyuanCategoryListActivityWithResult(SelectTypeOfCreateTopicActivity.this, topicCategory, REQUEST_CIYUAN_CATEGORY);
			}
		});

		/** 初始化话公类型和私有类型 **/
		leftAndRightMargin = UIHelper.getScreenWidthPix(SelectTypeOfCreateTopicActivity.this) / 100 * 19;
		// Side margins take 19% and the centre gap 21% of the screen width. For a 1000 px screen
		// that gives 190 and 210, and the tile size below is (1000 - 380 - 210) / 2 = 205.
		centerMargin = UIHelper.getScreenWidthPix(SelectTypeOfCreateTopicActivity.this) / 100 * 21;

		typeImageViewWidthAndHeight = (UIHelper.getScreenWidthPix(SelectTypeOfCreateTopicActivity.this)
				- (leftAndRightMargin * 2) - centerMargin) / 2;

		LinearLayout.LayoutParams publicLayoutParams = (LinearLayout.LayoutParams) topicPublicTypeLinearLayout
				.getLayoutParams();
		// Both tiles get the square size as width; the public tile sits after the side margin, the
		// private tile after the centre gap.
		publicLayoutParams.width = (int) typeImageViewWidthAndHeight;
		publicLayoutParams.leftMargin = (int) leftAndRightMargin;
		topicPublicTypeLinearLayout.setLayoutParams(publicLayoutParams);

		LinearLayout.LayoutParams privateLayoutParams = (LinearLayout.LayoutParams) topicPrivateTypeLinearLayout
				.getLayoutParams();
		privateLayoutParams.width = (int) typeImageViewWidthAndHeight;
		privateLayoutParams.leftMargin = (int) centerMargin;
		topicPrivateTypeLinearLayout.setLayoutParams(privateLayoutParams);

		LinearLayout.LayoutParams publicLayoutParamss = (LinearLayout.LayoutParams) topicPublicTypeImageView
				.getLayoutParams();
		publicLayoutParamss.width = (int) typeImageViewWidthAndHeight;
		publicLayoutParamss.height = (int) typeImageViewWidthAndHeight;
		topicPublicTypeImageView.setLayoutParams(publicLayoutParamss);

		LinearLayout.LayoutParams privateLayoutParamss = (LinearLayout.LayoutParams) topicPrivateTypeImageView
				.getLayoutParams();
		privateLayoutParamss.width = (int) typeImageViewWidthAndHeight;
		privateLayoutParamss.height = (int) typeImageViewWidthAndHeight;
		topicPrivateTypeImageView.setLayoutParams(privateLayoutParamss);

		/** 设置listener **/
		topicPublicTypeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectType(TOPIC_PUBLIC_TYPE);
			}
		});

		topicPrivateTypeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectType(TOPIC_PRIVATE_TYPE);
			}
		});

		// Only updates the label; the checked state itself is read later by createTopic.
		isApplyToFollowToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					applyToFollowResultTextView.setText("加入次元需要你同意");
				} else {
					applyToFollowResultTextView.setText("加入次元不需要你同意");
				}
			}
		});

		/** 设置初始化状态 **/
		selectType(currentTopicType);
	}

	/**
	 * Switches the highlighted tile, label colours, tips text, divider width and approval toggle
	 * together; a value other than the two type constants only records the type and changes
	 * nothing on screen.
	 */
	private void selectType(int type) {
		currentTopicType = type;
		switch (type) {
		case TOPIC_PUBLIC_TYPE:
			topicPublicTypeImageView.setSelected(true);
			topicPrivateTypeImageView.setSelected(false);
			publicTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
			privateTextView.setTextColor(getResources().getColor(R.color.gray));
			tipsTextView.setText(getResources().getString(R.string.topic_public_tips));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftDividerView.getLayoutParams();
			// Stretches the divider to the centre of the public tile, less 7.5 and 20 scaled by
			// Define.density with 0.5 added to each. With the 1000 px example and a density of 2:
			// 102.5 + 190 - 15.5 - 40.5 = 236.5, cast to 236.
			layoutParams.width = (int) (typeImageViewWidthAndHeight / 2 + leftAndRightMargin
					- (7.5 * Define.density + 0.5) - (Define.density * 20 + 0.5f));
			leftDividerView.setLayoutParams(layoutParams);

			applyToFollowResultTextView.setText("加入次元不需要你同意");
			// Public topics default to no approval but let the user turn it on.
			isApplyToFollowToggleButton.setChecked(false);
			isApplyToFollowToggleButton.setClickable(true);
			isApplyToFollowToggleButton.setAlpha(1f);
			break;
		case TOPIC_PRIVATE_TYPE:
			topicPublicTypeImageView.setSelected(false);
			topicPrivateTypeImageView.setSelected(true);
			publicTextView.setTextColor(getResources().getColor(R.color.gray));
			privateTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
			tipsTextView.setText(getResources().getString(R.string.topic_private_tips));

			LinearLayout.LayoutParams layoutParamss = (LinearLayout.LayoutParams) leftDividerView.getLayoutParams();
			// Same idea for the private tile: 190 + 205 + 210 + 102.5 - 56 = 651.5, cast to 651 in
			// the 1000 px, density 2 example.
			layoutParamss.width = (int) ((leftAndRightMargin + typeImageViewWidthAndHeight + centerMargin
					+ typeImageViewWidthAndHeight / 2)
					- (7.5 * Define.density + 0.5) - (Define.density * 20 + 0.5f));
			leftDividerView.setLayoutParams(layoutParamss);

			applyToFollowResultTextView.setText("加入次元需要你同意");
			// Private topics always require approval, so the toggle is forced on, made unclickable
			// and faded to show it is locked.
			isApplyToFollowToggleButton.setChecked(true);
			isApplyToFollowToggleButton.setClickable(false);
			isApplyToFollowToggleButton.setAlpha(0.4f);
			break;

		default:
			break;
		}

	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	public void onTitleRightClick() {
		// The full-alpha button is only a visual cue; this null check is what actually blocks
		// submission without a category.
		if (topicCategory != null) {
			// Despite their names, isFileExist is true when no local cover path is set, and
			// isIndexExist is true when no uploaded cover URL is set.
			boolean isFileExist = TextUtils.isEmpty(createTopic.getWaitForUploadIndexPath());
			boolean isIndexExist = TextUtils.isEmpty(createTopic.getIndexUrl());
			if (isFileExist && isIndexExist) {
				// Neither a local image nor an uploaded URL exists, so there is no cover to
				// submit.
				UIHelper.ToastBadMessage(R.string.toast_select_ciyo_flag);
			} else {
				if (isIndexExist) {
					// Only a local path exists, so it is uploaded first; the upload callback then
					// sets the URL and calls createTopic.
					uploadPic(Uri.fromFile(new File(createTopic.getWaitForUploadIndexPath())));
				} else {
					// An uploaded URL already exists, so the topic is created right away with it.
					showOrDimissDialogInBase(progressDialog, true);
					createTopic();
				}
			}

		}
	}

	/**
	 * Shows the progress dialog for the whole compress-and-upload step. Compression is capped at 5
	 * * 1024 KB before uploading.
	 */
	private void uploadPic(final Uri uri) {
		showOrDimissDialogInBase(progressDialog, true);
		CompressAndUploadFileOperation compressAndUploadFileOperation = new CompressAndUploadFileOperation(uri.getPath(), SelectTypeOfCreateTopicActivity.this);
		compressAndUploadFileOperation
				.compressFile(new CompressAndUploadFileOperation.CompressLimit().setMaxSizeKb(5 * 1024));

		compressAndUploadFileOperation.setUploadCallback(new CompressAndUploadFileOperation.UploadCallback() {

			@Override
			public void onSuccess(String filePath, String picType) {
				if(filePath != null){
					// The uploaded URI must still match the topic's pending local path before its
					// URL is stored; a mismatch shows the upload-failed toast instead.
					if (uri.equals(Uri.fromFile(new File(createTopic.getWaitForUploadIndexPath())))) {
						createTopic.setIndexUrl(filePath);
						SelectTypeOfCreateTopicActivity.this.createTopic();
					} else {
						LZToast.makeText(SelectTypeOfCreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}

			@Override
			public void onRotate(int rotete, int position) {

			}

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onFail(ErrorData errorData) {
				// Hides the dialog and logs the error so the user can press submit again.
				showOrDimissDialogInBase(progressDialog, false);
				LZToast.makeText(SelectTypeOfCreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
				DebugLogger.getInstance().logError(errorData);
			}
		});

		compressAndUploadFileOperation.upload();

	}

	/**
	 * Builds the request from the current screen state. The toggle becomes applyApproval (1 or 0)
	 * and the selected type becomes isPrivate (1 or 0). Title, colour and cover URL come from
	 * createTopic, and the name comes from topicCategory. Callers must show the progress dialog
	 * first, since both callbacks hide it.
	 */
	private void createTopic() {
		String description = topicDescriptionEditText.getText().toString();
		int applyApproval;
		if (isApplyToFollowToggleButton.isChecked()) {
			applyApproval = 1;
		} else {
			applyApproval = 0;
		}
		final int isPrivate;
		if (currentTopicType == TOPIC_PRIVATE_TYPE) {
			isPrivate = 1;
		} else {
			isPrivate = 0;
		}

		TopicManager.TopicCallback callback = new TopicManager.TopicCallback() {
			@Override
			public void onResponse(LZTopic topic) {
				showOrDimissDialogInBase(progressDialog, false);

				// Private topics finish at once, refreshing user data, the follow list broadcast
				// and RefreshMyTopicEvent. Public topics instead show the confirmation dialog,
				// whose positive button finishes the screen.
				if (isPrivate == 1) {
					UIHelper.ToastGoodMessage("创建次元成功");
					ErCiYuanApp.getInstance().refreshUserData();
					BroadCastUtil.sendBroadCastRefreshMyFollowFragment(SelectTypeOfCreateTopicActivity.this);
					EventBus.getDefault().post(new RefreshMyTopicEvent());
					finish();
				} else {
					getAlertDialogHelper().show();
				}
			}

			@Override
			public void onErrorResponse(com.melrerex.base.data.ErrorData errorData) {
				showOrDimissDialogInBase(progressDialog, false);
				// Shows the message for only the first error in the list.
				UIHelper.ToastBadMessage(com.melrerex.base.define.ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));

			}
		};
		TopicManager.getInstance().createTopic(createTopic.getTitle(), topicCategory.getName(), description, isPrivate,
				applyApproval, createTopic.getIndexUrl(), createTopic.getColor(), callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CIYUAN_CATEGORY:

				if (data != null && data.hasExtra("selectCategorys")) {

					// The result carries a list, and only its first category is kept.
					topicCategory = (LZTopicCategory) ((ArrayList<LZTopicCategory>) data
							.getSerializableExtra("selectCategorys")).get(0);

					topicCategoryNameTextView.setText(topicCategory.getName());
					// The category's picture id is parsed from a string and used as an index into
					// Define.categoryIconResIds.
					int pictureId = Integer.valueOf(topicCategory.getPictureId());

					titleBar.setRightButtonAlpha(1f);

					int category_icon_res_id;
					// An id past the end of the icon array falls back to the newest drawable; for
					// example, with 10 icons, id 10 uses that fallback.
					if (pictureId > Define.categoryIconResIds.length - 1) {
						category_icon_res_id = R.drawable.newest;
					} else {
						category_icon_res_id = Define.categoryIconResIds[pictureId];
					}
					((ImageView) findViewById(R.id.iv_category_icon)).setImageResource(category_icon_res_id);

				}

				break;
			}
		}

	}

	/**
	 * Built lazily on first use and then reused, so its text and listener are set up only once.
	 */
	private AlertDialogHelper getAlertDialogHelper() {
		if (alertDialogHelper == null) {
			alertDialogHelper = new AlertDialogHelper(this, "", "你已成功提交申请，审核结果将\n在1-2个工作日后发送。", 1, new AlertDialogHelper.ButtonClickListener() {

				@Override
				public void onPositiveClick() {
					// Refreshes user data and sends the follow broadcast before finishing, but
					// unlike the private path it does not post RefreshMyTopicEvent.
					ErCiYuanApp.getInstance().refreshUserData();
					BroadCastUtil.sendBroadCastRefreshMyFollowFragment(SelectTypeOfCreateTopicActivity.this);
					SelectTypeOfCreateTopicActivity.this.finish();
				}

				@Override
				public void onNegativeClick() {

				}

			});
			alertDialogHelper.setPositiveText("朕知道了");
		}

		return alertDialogHelper;
	}
}
