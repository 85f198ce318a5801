/*
 * Lets the user choose a title, a badge image and a color for a topic, either to create a new one
 * or to change an existing one passed in the launching intent. onCreate reads the mode and the
 * topic, and initViews sizes the views from screen dimensions and wires the listeners. A one-shot
 * layout listener then builds the panel slide animations and seeds the color and badge. Two bottom
 * panels, one for colors and one for badges, slide in and out, and opening one starts closing the
 * other. A custom badge goes through an album picker and a crop before landing in indexUri. The
 * title-bar right button then either checks that the title is free and hands a draft topic to the
 * next screen, or uploads any cropped badge and sends the update.
 */
package com.melrerex.topic.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.crop.CropCallback;
import com.melrerex.base.crop.CropHelper;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.image.ImageLoadHelper;
import com.melrerex.base.log.DebugLogger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.ImageUploader;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public class CreateTopicActivity extends BaseActivity implements CropCallback {

    private RoundedImageView topicIndexImageView;
    private ImageView selectTopicColorRoundedImageView;
    private LinearLayout topicIndexAndTitleCardGroupLinearLayout;
    private EditText topicTitleEditText;
    private RelativeLayout bottomGroupRelativeLayout;
    private RelativeLayout topicIndexRelativeLayout;
    private RelativeLayout wholeTopicInfoRelativeLayout;
    private ImageView topicColorImageView;
    private ImageView pictureMarkImageView;

    private SelectTopicColorView selectTopicColorView;
    /**
     * Assigned in the instance initializer near the end of the class, which runs at construction,
     * so it is set before onCreate and before createTopic can pass it to TopicManager.
     */
    private TopicManager.TopicCallback getLZTopicCallback;
    private SelectDefaultTopicIndexView selectDefaultTopicIndexView;

    /**
     * Oval drawn behind the picture-mark icon in the black_text color; alpha 127 out of 255 makes
     * it about half transparent.
     */
    private GradientDrawable selectPictureShape;

    private LZProgressDialog progressDialog;

    /**
     * These four animations are built only in initAnimation, after the first layout pass, because
     * their slide distance is the panel height, which is zero until the views are laid out.
     */
    private TranslateAnimation openColorPanelAnimation;
    private TranslateAnimation closeColorPanelAnimation;
    private TranslateAnimation openIndexPanelAnimation;
    private TranslateAnimation closeIndexPanelAnimation;

    /**
     * Local file of the cropped custom badge. When it is non-null, update mode uploads it before
     * saving, and create mode hands its path to the next screen instead of a URL. Choosing a
     * default badge sets it back to null.
     */
    private Uri indexUri;
    /**
     * Create mode only: URL of the default badge picked from the panel; update mode writes that
     * URL into updateTopic instead.
     */
    private String indexNetworkUrl;
    /**
     * Create-mode color as hex without the leading '#', e.g. "#FF8800" is stored as "FF8800"; it
     * is copied into the draft topic once the title is found to be free.
     */
    private String topicColor = "";

    private TextView rulesTextView;

    /**
     * Every switch in the class branches on this value; a value other than the two constants below
     * matches no case, so the right button and the seeding step do nothing.
     */
    private int currentType = CREATE_TOPIC_TYPE;

    /**
     * Set only when the intent carries the "updateTopic" extra; update mode reads it in initViews,
     * the listeners and the save path, so that mode needs the extra.
     */
    private LZTopic updateTopic;

    public static final int CREATE_TOPIC_TYPE = 0;
    public static final int UPDATE_TOPIC_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode and topic are read before setContentView and init because initViews already
        // branches on them.
        currentType = getIntent().getIntExtra("type", CREATE_TOPIC_TYPE);
        if (getIntent().hasExtra("updateTopic")) {
            updateTopic = (LZTopic) getIntent().getSerializableExtra("updateTopic");
        }
        setContentView(R.layout.create_topic_two_point_zero_view);
        init();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void init() {
        initViews();
    }

    private void initViews() {
        selectPictureShape = new GradientDrawable();
        selectPictureShape.setShape(GradientDrawable.OVAL);
        selectPictureShape.setColor(getResources().getColor(R.color.black_text));
        selectPictureShape.setAlpha(127);

        progressDialog = new LZProgressDialog(this);

        topicTitleEditText = (EditText) findViewById(R.id.et_topic_title);
        bottomGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bottom_group);
        selectDefaultTopicIndexView = (SelectDefaultTopicIndexView) findViewById(R.id.select_topic_index_view);
        selectTopicColorView = (SelectTopicColorView) findViewById(R.id.select_topic_color_view);
        topicIndexAndTitleCardGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_index_and_title_card_group);
        rulesTextView = (TextView)findViewById(R.id.tx_show_rules);
        wholeTopicInfoRelativeLayout = (RelativeLayout)findViewById(R.id.rl_whole_topic_info);
        topicIndexRelativeLayout = (RelativeLayout)findViewById(R.id.rl_topic_index);
        topicColorImageView = (ImageView)findViewById(R.id.iv_topic_color);
        pictureMarkImageView = (ImageView)findViewById(R.id.iv_picture_mark);
        topicIndexImageView = (RoundedImageView)findViewById(R.id.iv_topic_index);
        selectTopicColorRoundedImageView = (ImageView)findViewById(R.id.iv_select_topic_color);

        rulesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToCreateTopicRulesActivity(CreateTopicActivity.this, false);
            }
        });
        ToolUtil.disableEditTextEnter(topicTitleEditText);
        pictureMarkImageView.setBackgroundDrawable(selectPictureShape);

        // In update mode the title is shown but locked, since updateTopic() sends no title to the
        // server.
        switch (currentType) {
            case CREATE_TOPIC_TYPE:
                titleBar.setRightButtonText("下一步");
                break;
            case UPDATE_TOPIC_TYPE:
                ((TextView)findViewById(R.id.tv_title)).setText("修改次元");
                titleBar.setRightButtonText("完成");
                topicTitleEditText.setText(updateTopic.getTitle() == null ? "" : updateTopic.getTitle());
                topicTitleEditText.setEnabled(false);
                break;
        }

        // Title top margin is 4.1% of screen height, e.g. (int)(1920 * 0.041) = 78 px.
        LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
        cp.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.041f);
        findViewById(R.id.tv_title).setLayoutParams(cp);


        // One height, 23.5% of screen height, is used for both the badge container and the badge
        // image, e.g. (int)(1920 * 0.235) = 451 px.
        int topicIndexViewSize = (int) (UIHelper.getScreenHeightPix(this) * 0.235f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topicIndexRelativeLayout.getLayoutParams();
        lp.height = topicIndexViewSize;
        topicIndexRelativeLayout.setLayoutParams(lp);

        topicIndexImageView.setmIsNoBottomRadius(true);
        RelativeLayout.LayoutParams cp2 = (RelativeLayout.LayoutParams) topicIndexImageView.getLayoutParams();
        cp2.height = topicIndexViewSize;
        topicIndexImageView.setLayoutParams(cp2);
        topicIndexImageView.setOnClickListener(openTopicIndexPanelClickListener);

        // Picture mark is a square 8.9% of screen width, e.g. (int)(1080 * 0.089) = 96 px.
        int pictureMarkViewSize = (int) (UIHelper.getScreenWidthPix(this) * 0.089f);
        RelativeLayout.LayoutParams cp3 = (RelativeLayout.LayoutParams) pictureMarkImageView.getLayoutParams();
        cp3.width = pictureMarkViewSize;
        cp3.height = pictureMarkViewSize;

        pictureMarkImageView.setLayoutParams(cp3);

        RelativeLayout.LayoutParams cp4 = (RelativeLayout.LayoutParams) selectTopicColorRoundedImageView.getLayoutParams();

        // The color button uses the same 8.9% size as the picture mark. Its top margin is the
        // badge height plus the card's own top margin term (0.3 of the button height) minus 8dp.
        // On a 1080x1920 screen at density 3 that gives 451 + 28 - 24 = 455 px.
        cp4.width = (int)(UIHelper.getScreenWidthPix(this) * 0.089f);
        cp4.height = (int)(UIHelper.getScreenWidthPix(this) * 0.089f);
        // 8dp converted to pixels
        cp4.topMargin = topicIndexViewSize + (int)(cp4.height * 0.3f) - (int)(8 * Define.density + 0.5f);

        selectTopicColorRoundedImageView.setLayoutParams(cp4);
        selectTopicColorRoundedImageView.setOnClickListener(openTopicColorPanelClickListener);
        selectTopicColorView.setColorSelectListener(topicColorSelectListener);
        selectTopicColorView.setSwitchClickListener(closeTopicColorPanelClickListener);


        // Card width is 52% of screen width, e.g. (int)(1080 * 0.52) = 561 px. Its top margin uses
        // the same 0.3 × button height term as the color button, so both offsets move together.
        RelativeLayout.LayoutParams cp5 = (RelativeLayout.LayoutParams) topicIndexAndTitleCardGroupLinearLayout.getLayoutParams();
        cp5.width = (int)(UIHelper.getScreenWidthPix(CreateTopicActivity.this) * 0.52f);
        cp5.topMargin = (int)(cp4.height * 0.3f);
        topicIndexAndTitleCardGroupLinearLayout.setLayoutParams(cp5);

        LinearLayout.LayoutParams cp6 = (LinearLayout.LayoutParams)wholeTopicInfoRelativeLayout.getLayoutParams();
        // The outer block is as wide as the card plus the color button, e.g. 561 + 96 = 657 px,
        // which leaves room for the button beside the card.
        cp6.width = cp5.width + cp4.width;
        wholeTopicInfoRelativeLayout.setLayoutParams(cp6);

        RelativeLayout.LayoutParams cp7 = (RelativeLayout.LayoutParams)selectTopicColorView.getLayoutParams();
        // Both panels are 19.44% of screen height, e.g. (int)(1920 * 0.1944) = 373 px; these
        // heights become the slide distances in initAnimation.
        cp7.height = (int)(UIHelper.getScreenHeightPix(CreateTopicActivity.this) * 0.1944f);
        selectTopicColorView.setLayoutParams(cp7);

        cp7 = (RelativeLayout.LayoutParams)selectDefaultTopicIndexView.getLayoutParams();
        cp7.height = (int)(UIHelper.getScreenHeightPix(CreateTopicActivity.this) * 0.1944f);
        selectDefaultTopicIndexView.setLayoutParams(cp7);

        // A tap on the badge panel itself slides it closed.
        selectDefaultTopicIndexView.setOnClickListener(closeTopicIndexPanelClickListener);
        selectDefaultTopicIndexView.setIndexSelectListener(topicIndexSelectListener);

        // Runs after the first layout, so getHeight() on the panels returns real sizes for the
        // animations. The listener removes itself at the end, so later layouts (for example when
        // the keyboard opens) neither rebuild the animations nor reseed random values.
        bottomGroupRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                initAnimation();
                switch (currentType) {
                    case CREATE_TOPIC_TYPE:
                        // A new topic starts with a random color and badge taken from the two
                        // panels.
                        selectTopicColorView.getRandomSelectColor();
                        selectDefaultTopicIndexView.getRandomIndex();
                        break;

                    case UPDATE_TOPIC_TYPE:
                        // An existing topic keeps its saved badge and color where they are
                        // present, and falls back to a random pick for whichever one is empty. The
                        // saved color is passed in the same '#'-less form the select listener
                        // stores.
                        if (TextUtils.isEmpty(updateTopic.getIndexUrl())) {
                            selectDefaultTopicIndexView.getRandomIndex();
                        } else {
                            ImageLoadHelper.getInstance().displayImage(updateTopic.getIndexUrl(), topicIndexImageView, 0, 0, 0);
                        }
                        if (TextUtils.isEmpty(updateTopic.getColor())) {
                            selectTopicColorView.getRandomSelectColor();
                        } else {
                            selectTopicColorView.selectColor(updateTopic.getColor());
                            topicColorImageView.setBackgroundColor(TopicColorUtil.getTopicColor(updateTopic));
                            ImageUtil.setBackgroundDrawableColor(selectTopicColorRoundedImageView, updateTopic.getColor());
                        }
                        break;
                }
                bottomGroupRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private SelectTopicColorView.TopicColorSelectListener topicColorSelectListener = new SelectTopicColorView.TopicColorSelectListener() {
        @Override
        public void onSelectColor(int position, String color) {
            // Color.parseColor needs the '#' form, while the stored value drops it. If parsing
            // throws, the lines after it are skipped, so the previous color stays. Create mode
            // shows a toast for this; update mode stays silent.
            switch (currentType) {
                case CREATE_TOPIC_TYPE:
                    try {
                        topicColorImageView.setBackgroundColor(Color.parseColor(color));
                        ImageUtil.setBackgroundDrawableColor(selectTopicColorRoundedImageView, color.replace("#", ""));
                        topicColor = color.replace("#", "");
                    } catch (Exception e) {
                        UIHelper.ToastBadMessage(R.string.toast_parse_color_failed);
                    }
                    break;

                case UPDATE_TOPIC_TYPE:
                    try {
                        topicColorImageView.setBackgroundColor(Color.parseColor(color));
                        ImageUtil.setBackgroundDrawableColor(selectTopicColorRoundedImageView, color.replace("#", ""));
                        updateTopic.setColor(color.replace("#", ""));
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    private void initAnimation() {
        // The open animation starts one panel height below and slides up to its laid-out place;
        // the close animation does the reverse. Both take 230 ms.
        openColorPanelAnimation = new TranslateAnimation(0, 0, selectTopicColorView.getHeight(), 0);
        closeColorPanelAnimation = new TranslateAnimation(0, 0, 0, selectTopicColorView.getHeight());

        openColorPanelAnimation.setDuration(230);
        closeColorPanelAnimation.setDuration(230);

        openIndexPanelAnimation = new TranslateAnimation(0, 0, selectDefaultTopicIndexView.getHeight(), 0);
        closeIndexPanelAnimation = new TranslateAnimation(0, 0, 0, selectDefaultTopicIndexView.getHeight());

        openIndexPanelAnimation.setDuration(230);
        closeIndexPanelAnimation.setDuration(230);

        // Visibility changes only when an animation ends, so an opening panel becomes VISIBLE
        // after its slide and a closing one becomes GONE after its slide.
        openColorPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showOrDismissTopicColorPanel(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeColorPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showOrDismissTopicColorPanel(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        openIndexPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showOrDismissTopicIndexPanel(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeIndexPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showOrDismissTopicIndexPanel(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private View.OnClickListener closeTopicColorPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTopicColorView.startAnimation(closeColorPanelAnimation);
        }
    };

    private View.OnClickListener openTopicColorPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the color panel first starts closing the badge panel if it is showing. A
            // second tap on the color button then closes the color panel instead of reopening it.
            if (selectDefaultTopicIndexView.getVisibility() == View.VISIBLE) {
                closeTopicIndexPanelClickListener.onClick(selectDefaultTopicIndexView);
            }

            if (selectTopicColorView.getVisibility() == View.VISIBLE) {
                closeTopicColorPanelClickListener.onClick(selectTopicColorView);
            } else {
                selectTopicColorView.startAnimation(openColorPanelAnimation);
            }
        }
    };

    private View.OnClickListener closeTopicIndexPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectDefaultTopicIndexView.startAnimation(closeIndexPanelAnimation);
        }
    };

    private View.OnClickListener openTopicIndexPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Mirror of the color-panel toggle: close the color panel if it is showing, then
            // toggle the badge panel.
            if (selectTopicColorView.getVisibility() == View.VISIBLE) {
                closeTopicColorPanelClickListener.onClick(selectTopicColorView);
            }

            if (selectDefaultTopicIndexView.getVisibility() == View.VISIBLE) {
                closeTopicIndexPanelClickListener.onClick(selectDefaultTopicIndexView);
            } else {
                selectDefaultTopicIndexView.startAnimation(openIndexPanelAnimation);
            }
        }
    };

    private SelectDefaultTopicIndexView.TopicIndexSelectListener topicIndexSelectListener = new SelectDefaultTopicIndexView.TopicIndexSelectListener() {

        @Override
        public void onSelectIndex(String path) {
            // a drawable entry opens the picture picker for a custom index image
            if (path.startsWith("drawable://")) {
                // The keyboard is hidden before the album picker opens. The result comes back to
                // onActivityResult under request code 20001.
                hideKeyBoardInBse(titleBar);
                ErCiYuanApp.getInstance().addActivity(CreateTopicActivity.this);
                ActivityLauncher.startToIMAlbumActivityWithResult(CreateTopicActivity.this, 1, true, 20001);
            } else {
                // A default badge path is stored per mode, and indexUri is cleared in both modes
                // so that an earlier crop cannot take priority over this choice when saving.
                switch (currentType) {
                    case CREATE_TOPIC_TYPE:
                        indexNetworkUrl = path;
                        indexUri = null;

                        break;
                    case UPDATE_TOPIC_TYPE:
                        updateTopic.setIndexUrl(path);
                        indexUri = null;
                        break;
                }
                ImageLoadHelper.getInstance().displayImage(path, topicIndexImageView, 0, 0, 0);
            }
        }
    };

    /**
     * Changes visibility only when the current state differs from the requested one. A null panel
     * returns early.
     */
    private void showOrDismissTopicColorPanel(final boolean isShow) {
        if (selectTopicColorView == null) {
            return;
        }

        if (isShow) {
            if (selectTopicColorView.getVisibility() != View.VISIBLE) {
                selectTopicColorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectTopicColorView.getVisibility() == View.VISIBLE) {
                selectTopicColorView.setVisibility(View.GONE);
            }
        }
    }

    private void showOrDismissTopicIndexPanel(final boolean isShow) {
        if (selectDefaultTopicIndexView == null) {
            return;
        }

        if (isShow) {
            if (selectDefaultTopicIndexView.getVisibility() != View.VISIBLE) {
                selectDefaultTopicIndexView.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectDefaultTopicIndexView.getVisibility() == View.VISIBLE) {
                selectDefaultTopicIndexView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows a single-button dialog and stops: empty
     * title, then length, then missing badge. Only when all three pass does the title lookup
     * start.
     */
    private void createTopic() {
        final String title = topicTitleEditText.getText().toString();

        if (TextUtils.isEmpty(title)) {
            AlertDialogHelper dialogHelper = new AlertDialogHelper(CreateTopicActivity.this, getResources().getString(R.string.app_name), "请输入次元名称", 1, new AlertDialogHelper.ButtonClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
            dialogHelper.setSingleButtonText("知道了");
            dialogHelper.show();
        } else if (title.length() < 2 || title.length() > 20){
            AlertDialogHelper dialogHelper = new AlertDialogHelper(CreateTopicActivity.this, getResources().getString(R.string.app_name), "别闹啦~次元名字要求2到20个字符", 1, new AlertDialogHelper.ButtonClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
            dialogHelper.setSingleButtonText("知道了");
            dialogHelper.show();
        } else {
            boolean emptyIndexUri;
            boolean emptyNetworkUrl;

            // A badge counts as chosen when there is a cropped local file or a default badge URL;
            // either one is enough.
            emptyIndexUri = indexUri == null || TextUtils.isEmpty(indexUri.getPath());
            emptyNetworkUrl = TextUtils.isEmpty(indexNetworkUrl);

            if (emptyIndexUri && emptyNetworkUrl) {
                AlertDialogHelper dialogHelper = new AlertDialogHelper(CreateTopicActivity.this, getResources().getString(R.string.app_name), "请选择徽章", 1, new AlertDialogHelper.ButtonClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                dialogHelper.setSingleButtonText("知道了");
                dialogHelper.show();
            } else {
                hideKeyBoardInBse(titleBar);
                showOrDimissDialogInBase(progressDialog, true);
                // The progress dialog shown here is dismissed in both branches of
                // getLZTopicCallback.
                TopicManager.getInstance().getTopicByTitle(title, getLZTopicCallback);
            }
        }
    }

    private void updateTopic() {
        // Sends the topic id, index URL, description and color. The index URL is the uploaded one
        // when uploadPic ran first.
        TopicManager.getInstance().updateTopic(updateTopic.getId(), updateTopic.getIndexUrl(), updateTopic.getDescription(), updateTopic.getColor(), updateTopicCallback);
    }

    private TopicManager.UpdateTopicCallback updateTopicCallback = new TopicManager.UpdateTopicCallback() {
        @Override
        public void onResponse(boolean isSuccess) {
            // On success the screen finishes straight away. On failure the dialog is dismissed and
            // the screen stays open so the user can retry.
            if (isSuccess) {
                UIHelper.ToastGoodMessage(R.string.toast_change_ciyo_msg_successed);
                finish();
            } else {
                showOrDimissDialogInBase(progressDialog, false);
                UIHelper.ToastBadMessage(R.string.toast_change_ciyo_msg_failed);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorResponse) {
            showOrDimissDialogInBase(progressDialog, false);
            // Only the first error code is turned into a toast message, and the screen then
            // closes.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorResponse.getErrors().get(0)));
            finish();
        }
    };

    private void uploadPic(Uri uri) {
        ImageUploader imageUploader = new ImageUploader(CreateTopicActivity.this, uri);
        imageUploader.upload(new ImageUploader.UploadCallback() {
            @Override
            public void onResponse(String result) {
                // A non-null result is the uploaded image URL. It replaces the topic's index URL
                // and then triggers the update, so the progress dialog stays up until
                // updateTopicCallback answers.
                if (result != null) {
                    updateTopic.setIndexUrl(result);
                    updateTopic();
                } else {
                    showOrDimissDialogInBase(progressDialog, false);
                    LZToast.makeText(CreateTopicActivity.this, "上传图片失败", 0).show();
                }
            }

            @Override
            public void onProcess(double totalAmount, double num) {

            }

            @Override
            public void onErrorResponse(ErrorData errorResponse) {
                showOrDimissDialogInBase(progressDialog, false);
                LZToast.makeText(CreateTopicActivity.this, "上传图片失败", 0).show();
                DebugLogger.getInstance().logError(errorResponse);
            }
        });
    }

    @Override
    public void onTitleRightClick() {
        // In update mode a pending cropped badge is uploaded first; otherwise the topic is saved
        // with its current index URL.
        switch (currentType) {
            case CREATE_TOPIC_TYPE:
                createTopic();
                break;
            case UPDATE_TOPIC_TYPE:
                showOrDimissDialogInBase(progressDialog, true);
                if (indexUri != null) {
                    uploadPic(indexUri);
                } else {
                    updateTopic();
                }
                break;
        }
    }

    {
        // an error response means no topic with this title exists yet, so creation can go on
        getLZTopicCallback = new TopicManager.TopicCallback() {

            @Override
            public void onResponse(LZTopic lzTopic) {
                // A successful lookup means the title is already taken, so the user stays here
                // with a toast.
                showOrDimissDialogInBase(progressDialog, false);
                UIHelper.ToastBadMessage(R.string.toast_ciyo_has_already_exixt);
            }

            @Override
            public void onErrorResponse(ErrorData errorResponse) {
                // The activity is registered with the app object before the next screen starts.
                // The draft carries the title and color, and a local crop path takes priority over
                // the default badge URL.
                ErCiYuanApp.getInstance().addCreateTopicActivity(CreateTopicActivity.this);

                showOrDimissDialogInBase(progressDialog, false);
                String topicTitle = topicTitleEditText.getText().toString();
                LZTopic topic = new LZTopic();
                topic.setTitle(topicTitle);
                topic.setColor(topicColor);
                if (indexUri != null) {
                    // A cropped badge is sent as a local path marked for upload, leaving the
                    // upload to the next screen.
                    topic.setWaitForUploadIndexPath(indexUri.getPath());
                } else {
                    topic.setIndexUrl(indexNetworkUrl);
                }
                ActivityLauncher.startToSelectTypeOfCreateTopicActivity(CreateTopicActivity.this, topic);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the picker or the cropper are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4004:
                    // The crop result goes to CropHelper with this activity as the CropCallback.
                    CropHelper.handleCropResult(data, CreateTopicActivity.this);
                    break;

                case 20001:
                    if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
                        ArrayList<String> selectPathList = data.getStringArrayListExtra("alreadySelectPicturePaths");
                        String path = selectPathList.get(0);
                        createUriAndCropPhoto(new File(path.replace("file://", "")));
                    }
                    break;
            }
        }
    }

    private void createUriAndCropPhoto(File photoFile) {
        Uri uri = Uri.fromFile(photoFile);
        CropHelper.startCrop(uri, CreateTopicActivity.this, CreateTopicActivity.this);
    }

    @Override
    public void onCropComplete(Uri cropOutput, boolean isImageCrop) {
        setTopicIndexUriAndView(cropOutput.getPath());
    }

    private void setTopicIndexUriAndView(final String cropOutputPath) {
        // An empty crop path resets the badge image to the default drawable and leaves indexUri as
        // it was.
        if (TextUtils.isEmpty(cropOutputPath)) {
            UIHelper.ToastBadMessage("图片裁剪失败");
            topicIndexImageView.setImageResource(R.drawable.default_146px_dark);
            return;
        }
        // Setting indexUri does not clear indexNetworkUrl; the create callback checks indexUri
        // first, so the crop still wins.
        indexUri = Uri.fromFile(new File(cropOutputPath));
        ImageLoadHelper.getInstance().displayLocalImage("file://" + cropOutputPath, topicIndexImageView);
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes this screen gets the slide-out-to-bottom exit transition.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
    }
}
