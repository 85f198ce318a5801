/*
 * Second step of creating a topic: the screen shows the title from the createTopic extra and lets
 * the user pick public or private and a category, then the title bar's right button submits.
 * selectType keeps currentTopicType, the highlight, the tips text and the follow-approval toggle
 * in step. onActivityResult stores the chosen category, which onTitleRightClick requires before it
 * does anything. Submission first uploads the cover picture through uploadPic when the draft has
 * only a local path, then createTopic sends everything to TopicManager. The progress dialog shown
 * at the start is dismissed by the upload failure callback or by either TopicManager callback.
 */
package com.melrerex.base.activity;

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
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.CompressAndUploadFileOperation;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.state.TopicCreatedEvent;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectTypeOfCreateTopicActivity extends BaseActivity
{
	/**
	 * Values stored in currentTopicType and passed to selectType; createTopic turns
	 * TOPIC_PRIVATE_TYPE into isPrivate = 1.
	 */
	private final static int TOPIC_PUBLIC_TYPE = 0;
	private final static int TOPIC_PRIVATE_TYPE = 1;
	private int currentTopicType = TOPIC_PUBLIC_TYPE;
	/**
	 * Draft from the previous step; its title, colour, local cover path and cover URL are read
	 * here, and uploadPic writes the uploaded URL back into it.
	 */
	private LZTopic createTopic;
	
	private LinearLayout topicPrivateTypeLinearLayout, topicPublicTypeLinearLayout, topicCategoryLinearLayout;
	private View leftDividerView;
	private TextView applyToFollowResultTextView, applyToFollowTipsTextView, privateTextView, publicTextView, tipsTextView, topicTitleTextView, topicCategoryNameTextView;
	private ToggleButton isApplyToFollowToggleButton;
	private ImageView topicPublicTypeImageView, topicPrivateTypeImageView;
	private EditText topicDescriptionEditText;
	/**
	 * Pixel sizes computed once in initViews from the screen width and reused by selectType to
	 * size the divider.
	 */
	private float leftAndRightMargin, centerMargin, typeImageViewWidthAndHeight;
	/**
	 * Stays null until a category comes back in onActivityResult; onTitleRightClick returns early
	 * while it is null.
	 */
	private LZTopicCategory topicCategory;
	
	private LZProgressDialog progressDialog;
	/**
	 * Request code matched in onActivityResult for the category list launched from the category
	 * row.
	 */
	private static final int REQUEST_CIYUAN_CATEGORY = 100001;
	private AlertDialogHelper alertDialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_type_of_create_topic);
		createTopic = (LZTopic) getIntent().getSerializableExtra("createTopic");
		init();
	}
	
	private void init()
	{
		initViews();
	}
	
	private void initViews()
	{
		topicPrivateTypeLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_private_type);
		topicPublicTypeLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_public_type);
		applyToFollowResultTextView = (TextView) findViewById(R.id.tv_apply_to_follow_result);
		applyToFollowTipsTextView = (TextView) findViewById(R.id.tv_apply_to_follow_tips);
		topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
		topicCategoryNameTextView = (TextView) findViewById(R.id.tv_topic_category_name);
		topicCategoryLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_category);
		
		isApplyToFollowToggleButton = (ToggleButton) findViewById(R.id.tb_is_apply_to_follow);
		topicDescriptionEditText = (EditText) findViewById(R.id.et_topic_description);
		
		leftDividerView = findViewById(R.id.v_left_divider);
		tipsTextView = (TextView) findViewById(R.id.tv_tips);
		privateTextView = (TextView) findViewById(R.id.tv_private);
		publicTextView = (TextView) findViewById(R.id.tv_public);
		topicPublicTypeImageView = (ImageView) findViewById(R.id.iv_topic_public_type);
		topicPrivateTypeImageView = (ImageView) findViewById(R.id.iv_topic_private_type);
		
		progressDialog = new LZProgressDialog(this);
		progressDialog.setCancelable(true);
		
		setTitle("");
		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		titleBar.setRightButtonText("提交申请");
		setTitleMode(0);
		titleBar.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		// The submit button starts half transparent and becomes opaque once a category is chosen;
		// the alpha is only a cue, and the null check in onTitleRightClick is what blocks
		// submission.
		titleBar.setRightButtonAlpha(0.5f);
		
		if (createTopic != null)
		{
			if (!TextUtils.isEmpty(createTopic.getTitle()))
			{
				topicTitleTextView.setText(createTopic.getTitle());
			}
		}
		topicCategoryLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityLauncher.startToCiyuanCategoryListActivityWithResult(SelectTypeOfCreateTopicActivity.this, topicCategory, REQUEST_CIYUAN_CATEGORY);
			}
		});
		
		// Splits the screen width into a 19% side margin, a 21% centre gap and two equal squares:
		// for a 1000px screen that is 190 + 205 + 210 + 205 + 190.
		leftAndRightMargin = UIHelper.getScreenWidthPix(this) / 100 * 19;
		centerMargin = UIHelper.getScreenWidthPix(this) / 100 * 21;
		typeImageViewWidthAndHeight = (UIHelper.getScreenWidthPix(this) - (leftAndRightMargin * 2) - centerMargin) / 2;
		
		// The public block sits after the side margin and the private block after the centre gap,
		// each as wide as its square image.
		LinearLayout.LayoutParams publicLayoutParams = (LinearLayout.LayoutParams) topicPublicTypeLinearLayout.getLayoutParams();
		publicLayoutParams.width = (int) typeImageViewWidthAndHeight;
		publicLayoutParams.leftMargin = (int) leftAndRightMargin;
		topicPublicTypeLinearLayout.setLayoutParams(publicLayoutParams);
		
		LinearLayout.LayoutParams privateLayoutParams = (LinearLayout.LayoutParams) topicPrivateTypeLinearLayout.getLayoutParams();
		privateLayoutParams.width = (int) typeImageViewWidthAndHeight;
		privateLayoutParams.leftMargin = (int) centerMargin;
		topicPrivateTypeLinearLayout.setLayoutParams(privateLayoutParams);
		
		LinearLayout.LayoutParams typePublicImageLayoutParams = (LinearLayout.LayoutParams) topicPublicTypeImageView.getLayoutParams();
		typePublicImageLayoutParams.width = (int) typeImageViewWidthAndHeight;
		typePublicImageLayoutParams.height = (int) typeImageViewWidthAndHeight;
		topicPublicTypeImageView.setLayoutParams(typePublicImageLayoutParams);
		
		LinearLayout.LayoutParams typePrivateImageLayoutParams = (LinearLayout.LayoutParams) topicPrivateTypeImageView.getLayoutParams();
		typePrivateImageLayoutParams.width = (int) typeImageViewWidthAndHeight;
		typePrivateImageLayoutParams.height = (int) typeImageViewWidthAndHeight;
		topicPrivateTypeImageView.setLayoutParams(typePrivateImageLayoutParams);
		
		topicPublicTypeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectType(TOPIC_PUBLIC_TYPE);
			}
		});
		
		topicPrivateTypeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectType(TOPIC_PRIVATE_TYPE);
			}
		});
		
		// Only updates the explanation text; createTopic reads the toggle state directly when
		// submitting.
		isApplyToFollowToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					applyToFollowResultTextView.setText("加入次元需要你同意");
				}
				else
				{
					applyToFollowResultTextView.setText("加入次元不需要你同意");
				}
			}
		});
		
		// Public is the starting choice; this call also sizes the divider, so it must come after
		// the sizes above are computed.
		selectType(TOPIC_PUBLIC_TYPE);
	}
	
	/**
	 * Applies a choice to every dependent view: public leaves the approval toggle usable and
	 * unchecked, private forces it checked and unclickable, so a private topic is always submitted
	 * with isApplyToFollow = 1.
	 */
	private void selectType(int type)
	{
		currentTopicType = type;
		switch (type)
		{
			case TOPIC_PUBLIC_TYPE:
			{
				topicPublicTypeImageView.setSelected(true);
				topicPrivateTypeImageView.setSelected(false);
				publicTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
				privateTextView.setTextColor(getResources().getColor(R.color.gray));
				tipsTextView.setText(getResources().getString(R.string.topic_public_tips));
				
				LinearLayout.LayoutParams leftDividerViewLayoutParams = (LinearLayout.LayoutParams) leftDividerView.getLayoutParams();
				// The divider reaches the centre of the public image, less 7.5dp and 20dp
				// converted to pixels with rounding; with the 1000px example and DENSITY 2 that is
				// 190 + 102.5 - 15.5 - 40.5 = 236.5, cast to 236.
				leftDividerViewLayoutParams.width = (int) (leftAndRightMargin + (typeImageViewWidthAndHeight / 2) - (7.5 * Define.DENSITY + 0.5) - (20 * Define.DENSITY + 0.5f));
				leftDividerView.setLayoutParams(leftDividerViewLayoutParams);
				applyToFollowResultTextView.setText("加入次元不需要你同意");
				isApplyToFollowToggleButton.setChecked(false);
				isApplyToFollowToggleButton.setClickable(true);
				isApplyToFollowToggleButton.setAlpha(1.0f);
				break;
			}
			case TOPIC_PRIVATE_TYPE:
			{
				topicPublicTypeImageView.setSelected(false);
				topicPrivateTypeImageView.setSelected(true);
				publicTextView.setTextColor(getResources().getColor(R.color.gray));
				privateTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
				tipsTextView.setText(getResources().getString(R.string.topic_private_tips));
				
				LinearLayout.LayoutParams leftDividerViewLayoutParams = (LinearLayout.LayoutParams) leftDividerView.getLayoutParams();
				// Same offsets measured to the centre of the private image: 190 + 205 + 210 +
				// 102.5 - 56 = 651.5, cast to 651 in the same example.
				leftDividerViewLayoutParams.width = (int) (leftAndRightMargin + typeImageViewWidthAndHeight + centerMargin + (typeImageViewWidthAndHeight / 2) - (7.5 * Define.DENSITY + 0.5) - (20 * Define.DENSITY + 0.5f));
				leftDividerView.setLayoutParams(leftDividerViewLayoutParams);
				applyToFollowResultTextView.setText("加入次元需要你同意");
				isApplyToFollowToggleButton.setChecked(true);
				isApplyToFollowToggleButton.setClickable(false);
				isApplyToFollowToggleButton.setAlpha(0.4f);
				break;
			}
		}
	}
	
	/**
	 * Shows the progress dialog, compresses the local picture and uploads it; on success the
	 * returned URL goes into the draft and createTopic continues, whose callbacks dismiss the
	 * dialog.
	 */
	private void uploadPic(final Uri uri)
	{
		showOrDimissDialogInBase(progressDialog, true);
		final CompressAndUploadFileOperation operation = new CompressAndUploadFileOperation(uri.getPath(), this);
		operation.compressOrRotatePicture(new CompressAndUploadFileOperation.CompressOrRotateOption().setCompressSize(5 * 1024));
		operation.setUploadCallback(new CompressAndUploadFileOperation.UploadCallback()
		{
			
			@Override
			public void onSuccess(String url, String fileSign)
			{
				if (url != null)
				{
					// Only continues when the uploaded URI matches the draft's pending cover path;
					// any other URI ends in a failure toast.
					if (uri.equals(Uri.fromFile(new File(createTopic.getWaitForUploadIndexPath()))))
					{
						createTopic.setIndexUrl(url);
						createTopic();
					}
					else
					{
						LZToast.makeText(SelectTypeOfCreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onRotate(int cropHeight, int cropWidth)
			{
			}
			
			@Override
			public void onProgress(long uploadKey)
			{
			}
			
			// Failure dismisses the dialog here because createTopic will not run.
			@Override
			public void onFail(ErrorData errorData)
			{
				showOrDimissDialogInBase(progressDialog, false);
				LZToast.makeText(SelectTypeOfCreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
				Logger.getInstance().error(errorData);
			}
		});
		operation.startUpload();
	}
	
	/**
	 * Reads description, toggle and type at call time, so the values sent are those on screen when
	 * the upload finishes or the button is pressed; relies on topicCategory being set, which
	 * onTitleRightClick checks before either path reaches here.
	 */
	private void createTopic()
	{
		String description = topicDescriptionEditText.getText().toString();
		int isApplyToFollow = isApplyToFollowToggleButton.isChecked() ? 1 : 0;
		int isPrivate = (currentTopicType == TOPIC_PRIVATE_TYPE) ? 1 : 0;
		TopicManager.getInstance().createTopic(createTopic.getTitle(), topicCategory.getName(), description, isPrivate, isApplyToFollow, createTopic.getIndexUrl(), createTopic.getColor(), new TopicManager.TopicCallback()
		{
			@Override
			public void onResponse(LZTopic lzTopic)
			{
				showOrDimissDialogInBase(progressDialog, false);
				// Private topics end the flow at once: both creation screens close, the follow
				// list is refreshed by broadcast and by EventBus, and this screen finishes; public
				// topics wait on the dialog instead.
				if (isPrivate == 1)
				{
					UIHelper.ToastGoodMessage("创建次元成功");
					ErCiYuanApp.getInstance().finishTwoStepCreateTopicActivities();
					BroadCastUtil.sendBroadCastRefreshMyFollowFragment(SelectTypeOfCreateTopicActivity.this);
					EventBus.getDefault().post(new TopicCreatedEvent());
					finish();
				}
				else
				{
					// public topics need review first
					getAlertDialogHelper().show();
				}
						
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				showOrDimissDialogInBase(progressDialog, false);
				// Shows the tip for the first error only.
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
			}
		});
	}
	
	@Override
	protected void clearMemory()
	{
		
	}
	
	@Override
	protected void reLoadAfterMemory()
	{
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The category list returns a list; only its first entry is used.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CIYUAN_CATEGORY)
		{
			if (data != null && data.hasExtra("selectCategorys"))
			{
				ArrayList<LZTopicCategory> categories = (ArrayList<LZTopicCategory>) data.getSerializableExtra("selectCategorys");
				topicCategory = categories.get(0);
				topicCategoryNameTextView.setText(topicCategory.getName());
				// pictureId arrives as a string and is parsed into an index into
				// Define.categoryIconResId; an index past the end, e.g. 12 with a 10-entry table,
				// falls back to the newest icon.
				int pictureId = Integer.valueOf(topicCategory.getPictureId());
				titleBar.setRightButtonAlpha(1.0f);
				int resId;
				if (pictureId > Define.categoryIconResId.length - 1)
				{
					resId = R.drawable.newest;
				}
				else
				{
					resId = Define.categoryIconResId[pictureId];
				}
				ImageView categoryIcon = (ImageView) findViewById(R.id.iv_category_icon);
				categoryIcon.setImageResource(resId);
			}
		}
	}
	
	/**
	 * Submit needs a category, then a cover that is either already uploaded (indexUrl) or waiting
	 * as a local file.
	 */
	@Override
	public void onTitleRightClick()
	{
		if (topicCategory == null)
		{
			return;
		}
		// Each flag is true when its field is empty: the first when no local file is waiting, the
		// second when no URL exists yet.
		final boolean topicFileExit = TextUtils.isEmpty(createTopic.getWaitForUploadIndexPath());
		final boolean topicPicUrlExit = TextUtils.isEmpty(createTopic.getIndexUrl());
		// With neither a file nor a URL, the user is asked to pick a cover.
		if (topicFileExit && topicPicUrlExit)
		{
			UIHelper.ToastBadMessage(R.string.toast_select_ciyo_flag);
			return;
		}
		// A local file without a URL is uploaded first and uploadPic calls createTopic afterwards;
		// when a URL is present the upload is skipped even if a file path is also set.
		if (topicPicUrlExit)
		{// need upload
			uploadPic(Uri.fromFile(new File(createTopic.getWaitForUploadIndexPath())));
		}
		else
		{
			showOrDimissDialogInBase(progressDialog, true);
			createTopic();
		}
	}
	
	/**
	 * Creates the dialog once and reuses it; its positive button ends the creation flow like a
	 * private topic does, but without posting TopicCreatedEvent.
	 */
	private AlertDialogHelper getAlertDialogHelper()
	{
		if (alertDialogHelper == null)
		{
			alertDialogHelper = new AlertDialogHelper(this, "", "你已成功提交申请，审核结果将\n在1-2个工作日后发送。", 1, new AlertDialogHelper.DialogCallback()
					{
						
						@Override
						public void onPositiveClick()
						{
							ErCiYuanApp.getInstance().finishTwoStepCreateTopicActivities();
							BroadCastUtil.sendBroadCastRefreshMyFollowFragment(SelectTypeOfCreateTopicActivity.this);
							finish();
						}
						
						@Override
						public void onNegativeClick()
						{
							
						}
					});
			alertDialogHelper.setPositiveText("朕知道了");
		}
		return alertDialogHelper;
	}
	
}
