package com.melrerex.base.activity;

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
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.crop.CropListener;
import com.melrerex.base.crop.CropUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.UploadFileHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SelectDefaultTopicIndexView;
import com.melrerex.base.view.SelectTopicColorView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建、修改次元
 */
public class CreateTopicActivity extends BaseActivity implements CropListener {

    /**
     * Values of the "type" extra read in onCreate. Every switch on currentType handles only these
     * two, and none has a default case, so any other value leaves the title button and the initial
     * panel selection doing nothing.
     */
    public static final int CREATE_TOPIC_TYPE = 0;
    public static final int UPDATE_TOPIC_TYPE = 1;

    private EditText topicTitleEditText;
    private RelativeLayout bottomGroupRelativeLayout, topicIndexRelativeLayout, wholeTopicInfoRelativeLayout;
    private SelectDefaultTopicIndexView selectDefaultTopicIndexView;
    private SelectTopicColorView selectTopicColorView;
    private RoundedImageView topicIndexImageView;
    private LinearLayout topicIndexAndTitleCardGroupLinearLayout;
    private TextView rulesTextView;
    private ImageView topicColorImageView, pictureMarkImageView, selectTopicColorRoundedImageView;
    /**
     * Built only in initAnimation after the first layout, because their distances are the panels'
     * measured heights. They stay null until then.
     */
    private TranslateAnimation openColorPanelAnimation, closeColorPanelAnimation, openIndexPanelAnimation, closeIndexPanelAnimation;
    private LZProgressDialog progressDialog;

    /**
     * Hex color with the leading "#" removed. Only the color listener sets it, and only in create
     * mode, and it is copied into the pre-topic handed to the next step. In update mode the color
     * is kept on updateTopic instead.
     */
    private String topicColor = "";
    private int currentType = CREATE_TOPIC_TYPE;
    /**
     * Topic being edited, taken from the "updateTopic" extra. Update mode dereferences it with no
     * null check, so a caller passing UPDATE_TOPIC_TYPE must also supply this extra.
     */
    private LZTopic updateTopic;
    /**
     * Network URL of a chosen default cover in create mode. createTopic accepts it as the cover
     * when no cropped file is set.
     */
    private String indexNetworkUrl;
    /**
     * File URI of the cropped local picture, set by setTopicIndexUriAndView. When it is non-null
     * it takes precedence over any network URL, both in the create hand-off and in the update
     * upload. Picking a network cover clears it.
     */
    private Uri indexUri;

    /**
     * Oval shape drawn behind the picture mark. Alpha 127 out of 255 gives it roughly half opacity
     * over the black text color.
     */
    private GradientDrawable selectPictureShape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode defaults to create when the extra is absent.
        currentType = getIntent().getIntExtra("type", CREATE_TOPIC_TYPE);
        if (getIntent().hasExtra("updateTopic")) {
            updateTopic = (LZTopic) getIntent().getSerializableExtra("updateTopic");
        }
        setContentView(R.layout.create_topic_two_point_zero_view);
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * 初始化View
     */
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
        rulesTextView = (TextView) findViewById(R.id.tx_show_rules);
        wholeTopicInfoRelativeLayout = (RelativeLayout) findViewById(R.id.rl_whole_topic_info);
        topicIndexRelativeLayout = (RelativeLayout) findViewById(R.id.rl_topic_index);
        topicColorImageView = (ImageView) findViewById(R.id.iv_topic_color);
        pictureMarkImageView = (ImageView) findViewById(R.id.iv_picture_mark);
        topicIndexImageView = (RoundedImageView) findViewById(R.id.iv_topic_index);
        selectTopicColorRoundedImageView = (ImageView) findViewById(R.id.iv_select_topic_color);

        rulesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityLauncher.startToCreateTopicRulesActivity(CreateTopicActivity.this, false);
            }
        });

        // The title field is kept to a single line by blocking Enter, and validation in
        // createTopic counts characters on that one line.
        ToolUtil.disableEditTextEnter(topicTitleEditText);

        pictureMarkImageView.setBackgroundDrawable(selectPictureShape);


        // Create mode only relabels the right button. Update mode also retitles the screen, fills
        // in the existing title and disables the field, so the title cannot be changed here, and
        // updateTopic never sends one.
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


        // The sizes below are fractions of the screen, so the layout scales with the device. For
        // example, on a screen 1920 px high the title's top margin is (int)(1920 × 0.041) = 78 px.
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
        titleLayoutParams.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.041F);
        findViewById(R.id.tv_title).setLayoutParams(titleLayoutParams);

        /** 次元封面设置 */
        int indexHeight = (int) (UIHelper.getScreenHeightPix(this) * 0.235F);
        // The cover area and its image share indexHeight, which is 23.5% of screen height, e.g.
        // (int)(1920 × 0.235) = 451 px. The color button's vertical position below is measured
        // from this value.
        LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) topicIndexRelativeLayout.getLayoutParams();
        relativeLayoutParams.height = indexHeight;
        topicIndexRelativeLayout.setLayoutParams(relativeLayoutParams);
        topicIndexImageView.setmIsNoBottomRadius(true);
        RelativeLayout.LayoutParams indexLayoutParams = (RelativeLayout.LayoutParams) topicIndexImageView.getLayoutParams();
        indexLayoutParams.height = indexHeight;
        topicIndexImageView.setLayoutParams(indexLayoutParams);
        // Tapping the cover toggles the default-cover panel.
        topicIndexImageView.setOnClickListener(openTopicIndexPanelClickListener);

        /** 蒙版大小 */
        int pictureMarkViewSize = (int) (UIHelper.getScreenWidthPix(this) * 0.089F);
        // The mark is a square with a side of 8.9% of screen width, e.g. (int)(1080 × 0.089) = 96
        // px.
        RelativeLayout.LayoutParams pictureMarkLayoutParams = (RelativeLayout.LayoutParams) pictureMarkImageView.getLayoutParams();
        pictureMarkLayoutParams.width = pictureMarkViewSize;
        pictureMarkLayoutParams.height = pictureMarkViewSize;
        pictureMarkImageView.setLayoutParams(pictureMarkLayoutParams);

        RelativeLayout.LayoutParams selectColorLayoutParams = (RelativeLayout.LayoutParams) selectTopicColorRoundedImageView.getLayoutParams();
        // Uses the same fraction as the mark, so the two circles come out the same size.
        int selectTopicColorRoundedImageViewSize = (int) (UIHelper.getScreenWidthPix(this) * 0.089F);
        selectColorLayoutParams.width = selectTopicColorRoundedImageViewSize;
        selectColorLayoutParams.height = selectTopicColorRoundedImageViewSize;

        /** 选择颜色描点 */
        int selectColorMarkNormoalPointHeight = (int) (selectTopicColorRoundedImageViewSize * 0.3F);
        // Places the color button around the cover's bottom edge: indexHeight, plus 30% of the
        // button's own size, minus 8 × Define.DENSITY rounded. Example: indexHeight 451, size 96
        // and DENSITY 3 give (int)(96 × 0.3) = 28 and (int)(24.5) = 24, so the top margin is 451 +
        // 28 − 24 = 455.
        selectColorLayoutParams.topMargin = indexHeight + selectColorMarkNormoalPointHeight - (int) (Define.DENSITY * 8.0F + 0.5F);

        selectTopicColorRoundedImageView.setLayoutParams(selectColorLayoutParams);
        selectTopicColorRoundedImageView.setOnClickListener(openTopicColorPanelClickListener);


        RelativeLayout.LayoutParams cardViewGroupLayoutParams = (RelativeLayout.LayoutParams) topicIndexAndTitleCardGroupLinearLayout.getLayoutParams();
        // The card group is 52% of screen width, e.g. 561 px on a 1080 px screen, and is shifted
        // down by the same 30% offset. The outer group below is widened by the button size, e.g.
        // 561 + 96 = 657 px, so the button fits within it.
        int cardViewGroupWidth = (int) (UIHelper.getScreenWidthPix(this) * 0.52F);
        cardViewGroupLayoutParams.width = cardViewGroupWidth;
        cardViewGroupLayoutParams.topMargin = selectColorMarkNormoalPointHeight;
        topicIndexAndTitleCardGroupLinearLayout.setLayoutParams(cardViewGroupLayoutParams);


        LinearLayout.LayoutParams wholeTopicInfoLayoutParams = (LinearLayout.LayoutParams) wholeTopicInfoRelativeLayout.getLayoutParams();
        wholeTopicInfoLayoutParams.width = cardViewGroupWidth + selectTopicColorRoundedImageViewSize;
        wholeTopicInfoRelativeLayout.setLayoutParams(wholeTopicInfoLayoutParams);

        RelativeLayout.LayoutParams selectTopicLayoutParams = (RelativeLayout.LayoutParams) selectTopicColorView.getLayoutParams();
        // Both panels take 19.44% of screen height, e.g. 373 px of 1920. initAnimation later reads
        // their measured heights as the slide distance.
        selectTopicLayoutParams.height = (int) (UIHelper.getScreenHeightPix(this) * 0.1944F);
        selectTopicColorView.setLayoutParams(selectTopicLayoutParams);

        RelativeLayout.LayoutParams selectDefaultTopicLayoutParams = (RelativeLayout.LayoutParams) selectDefaultTopicIndexView.getLayoutParams();
        selectDefaultTopicLayoutParams.height = (int) (UIHelper.getScreenHeightPix(this) * 0.1944F);
        selectDefaultTopicIndexView.setLayoutParams(selectDefaultTopicLayoutParams);

        // The color panel's switch closes that panel, and a tap anywhere on the default-cover
        // panel closes it.
        selectTopicColorView.setColorSelectListener(topicColorSelectListener);
        selectTopicColorView.setSwitchClickListener(closeTopicColorPanelClickListener);
        selectDefaultTopicIndexView.setOnClickListener(closeTopicIndexPanelClickListener);
        selectDefaultTopicIndexView.setIndexSelectListener(topicIndexSelectListener);

        // Panel heights are known only after layout, so the animations and the initial selection
        // wait for the first global layout. The listener removes itself at the end so that this
        // block runs a single time and later layouts do not reset the user's picks.
        bottomGroupRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initAnimation();
                switch (currentType) {
                    case CREATE_TOPIC_TYPE:
                        // Create mode starts from a random color and a random default cover.
                        selectTopicColorView.getRandomSelectColor();
                        selectDefaultTopicIndexView.getRandomIndex();
                        break;
                    case UPDATE_TOPIC_TYPE:
                        // Update mode keeps the topic's existing cover and color, and falls back
                        // to a random pick only for a value that is empty.
                        if (TextUtils.isEmpty(updateTopic.getIndexUrl())) {
                            selectDefaultTopicIndexView.getRandomIndex();
                        } else {
                            ImageCacheManager.getInstance().getImage(updateTopic.getIndexUrl(), topicIndexImageView, 0, 0, 0);
                        }
                        if(TextUtils.isEmpty(updateTopic.getColor())){
                            selectTopicColorView.getRandomSelectColor();
                        }
                        else{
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

    private void initAnimation() {
        // Each open animation starts one panel height below and slides up to 0. Each close
        // animation slides from 0 down by that height. All four last 230 ms; a 373 px panel, for
        // example, moves 373 px in each direction.
        openColorPanelAnimation = new TranslateAnimation(0, 0, selectTopicColorView.getHeight(), 0);
        closeColorPanelAnimation = new TranslateAnimation(0, 0, 0, selectTopicColorView.getHeight());

        openColorPanelAnimation.setDuration(230);
        closeColorPanelAnimation.setDuration(230);

        openIndexPanelAnimation = new TranslateAnimation(0, 0, selectDefaultTopicIndexView.getHeight(), 0);
        closeIndexPanelAnimation = new TranslateAnimation(0, 0, 0, selectDefaultTopicIndexView.getHeight());

        openIndexPanelAnimation.setDuration(230);
        closeIndexPanelAnimation.setDuration(230);

        // Visibility changes only when an animation ends. An opening panel is set VISIBLE after
        // its slide finishes, and a closing panel is set GONE after it slides out. The toggle
        // handlers therefore treat a panel as open only once its open animation has ended.
        openColorPanelAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showOrDismissTopicColorPanel(true);
            }
        });
        closeColorPanelAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showOrDismissTopicColorPanel(false);
            }
        });

        openIndexPanelAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showOrDismissTopicIndexPanel(true);
            }
        });
        closeIndexPanelAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showOrDismissTopicIndexPanel(false);
            }
        });
    }

    /**
     * Receives the chosen color as a string that includes "#". The preview strip parses it with
     * Color.parseColor, while the stored value and the button tint use it with "#" removed.
     */
    private SelectTopicColorView.TopicColorSelectListener topicColorSelectListener = new SelectTopicColorView.TopicColorSelectListener() {
        @Override
        public void onSelectColor(int position, String color) {

            switch (currentType) {
                case CREATE_TOPIC_TYPE:
                    // If parsing throws, the later lines are skipped and the earlier color stays.
                    // Create mode shows a toast, and update mode shows nothing.
                    try {
                        topicColorImageView.setBackgroundColor(Color.parseColor(color));
                        ImageUtil.setBackgroundDrawableColor(selectTopicColorRoundedImageView, color.replace("#",""));
                        topicColor = color.replace("#","");
                    } catch (Exception e) {
                        UIHelper.ToastBadMessage(R.string.toast_parse_color_failed);
                    }
                    break;
                case UPDATE_TOPIC_TYPE:
                    try {
                        topicColorImageView.setBackgroundColor(Color.parseColor(color));
                        ImageUtil.setBackgroundDrawableColor(selectTopicColorRoundedImageView, color.replace("#",""));
                        updateTopic.setColor(color.replace("#",""));
                    }catch (Exception e){

                    }
                    break;
            }

        }
    };

    private View.OnClickListener closeTopicColorPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTopicColorView.startAnimation(closeColorPanelAnimation);
        }
    };

    /**
     * Tapping the color button first starts closing the cover panel if it is open, then toggles
     * the color panel, so opening one panel also sends the other one away.
     */
    private View.OnClickListener openTopicColorPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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

    private SelectDefaultTopicIndexView.TopicIndexSelectListener topicIndexSelectListener = new SelectDefaultTopicIndexView.TopicIndexSelectListener() {
        @Override
        public void onSelectIndex(String nwUrl) {
            if (nwUrl.startsWith("drawable://")) {
                /** 本地资源 */
                hideKeyBoardInBse(titleBar);
                ErCiYuanApp.getInstance().setCreateTopicActivity(CreateTopicActivity.this);
                ActivityLauncher.startToIMAlbumActivityWithResult(CreateTopicActivity.this, 1, true, 20001);
            } else {
                // Any other URL is a network cover. It is stored according to the mode and shown
                // at once.
                switch (currentType) {
                    case CREATE_TOPIC_TYPE:
                        // Clearing indexUri makes createTopic's hand-off send this URL rather than
                        // an earlier crop.
                        indexNetworkUrl = nwUrl;
                        indexUri = null;
                        break;
                    // In update mode a network index also replaces any earlier crop, so
                    // onTitleRightClick sends this URL.
                    case UPDATE_TOPIC_TYPE:
                        updateTopic.setIndexUrl(nwUrl);
                        indexUri = null;
                        break;
                }
                ImageCacheManager.getInstance().getImage(nwUrl, topicIndexImageView, 0, 0, 0);
            }

        }
    };

    private View.OnClickListener closeTopicIndexPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectDefaultTopicIndexView.startAnimation(closeIndexPanelAnimation);
        }
    };

    /**
     * Mirror of the color button handler with the two panels swapped.
     */
    private View.OnClickListener openTopicIndexPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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

    /**
     * The guards make repeated calls harmless: showing a panel that is already visible, or hiding
     * one that is not visible, changes nothing.
     */
    private void showOrDismissTopicColorPanel(boolean isShow) {
        if (selectTopicColorView == null)
            return;


        if (isShow) {
            if (selectTopicColorView.getVisibility() == View.VISIBLE)
                return;
            selectTopicColorView.setVisibility(View.VISIBLE);
        } else {
            if (selectTopicColorView.getVisibility() != View.VISIBLE)
                return;
            selectTopicColorView.setVisibility(View.GONE);
        }
    }

    private void showOrDismissTopicIndexPanel(boolean isShow) {
        if (selectDefaultTopicIndexView == null)
            return;

        if (isShow) {
            if (selectDefaultTopicIndexView.getVisibility() == View.VISIBLE)
                return;
            selectDefaultTopicIndexView.setVisibility(View.VISIBLE);
        } else {
            if (selectDefaultTopicIndexView.getVisibility() != View.VISIBLE)
                return;
            selectDefaultTopicIndexView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建次元
     */
    private void createTopic() {
        // The checks run in order (empty title, title length, missing cover). Each failure shows a
        // one-button dialog and returns before any network call is made.
        String title = topicTitleEditText.getText().toString();

        if (TextUtils.isEmpty(title)) {
            AlertDialogHelper dialog = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "请输入次元名称", 1, new AlertDialogHelper.DialogCallback() {

                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            });
            dialog.setPositiveText("知道了");
            dialog.show();
            return;
        } else {
            // Only titles of 2 to 20 characters pass this check, as the dialog text says.
            if (title.length() < 2 || title.length() > 20) {
                AlertDialogHelper dialog = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "别闹啦~次元名字要求2到20个字符", 1, new AlertDialogHelper.DialogCallback() {

                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                dialog.setPositiveText("知道了");
                dialog.show();
                return;
            }
        }

        // A cover counts as chosen when a cropped file with a non-empty path exists, or when a
        // network URL is set.
        if ((indexUri == null || TextUtils.isEmpty(indexUri.getPath())) && TextUtils.isEmpty(indexNetworkUrl)) {
            AlertDialogHelper dialog = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "请选择徽章", 1, new AlertDialogHelper.DialogCallback() {

                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            });
            dialog.setPositiveText("知道了");
            dialog.show();
            return;
        }


        hideKeyBoardInBse(titleBar);
        showOrDimissDialogInBase(progressDialog, true);
        // The lookup result decides the next step in getLZTopicCallback, which also closes the
        // progress dialog on both paths.
        TopicManager.getInstance().getTopicByTitle(title, getLZTopicCallback);
    }

    /**
     * The lookup is read in reverse. A successful response means the title is already taken, so
     * the user only gets a toast. The error path is treated as "name free" and continues to the
     * type-selection screen.
     */
    private TopicManager.TopicCallback getLZTopicCallback = new TopicManager.TopicCallback() {

        @Override
        public void onResponse(final LZTopic topic) {
            showOrDimissDialogInBase(progressDialog, false);
            UIHelper.ToastBadMessage(R.string.toast_ciyo_has_already_exixt);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Registers this activity with the app object before the next step is launched.
            ErCiYuanApp.getInstance().setTwoStepCreateTopicActivity(CreateTopicActivity.this);
            showOrDimissDialogInBase(progressDialog, false);
            String title = topicTitleEditText.getText().toString();
            LZTopic preTopic = new LZTopic();
            preTopic.setTitle(title);
            // topicColor is an empty string unless a color was picked in create mode.
            preTopic.setColor(topicColor);
            // A cropped file is passed as a path to upload later. Otherwise the network URL that
            // createTopic required is passed as the cover.
            if(indexUri != null){
                preTopic.setWaitForUploadIndexPath(indexUri.getPath());
            }
            else{
                preTopic.setIndexUrl(indexNetworkUrl);
            }
            ActivityLauncher.startToSelectTypeOfCreateTopicActivity(CreateTopicActivity.this, preTopic);
        }
    };

    /**
     * 上传图片七牛
     */
    private void uploadPic(Uri uri) {
        // Uploads the cropped file. A non-null URL becomes the topic's new cover and triggers
        // updateTopic, whose callback closes the progress dialog. A null URL or an error closes
        // the dialog here and shows a failure toast. Progress updates are ignored.
        new UploadFileHelper(CreateTopicActivity.this, uri).uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onResponse(String pictureUrl) {
                if (pictureUrl != null) {
                    updateTopic.setIndexUrl(pictureUrl);
                    updateTopic();
                } else {
                    showOrDimissDialogInBase(progressDialog, false);
                    LZToast.makeText(CreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProcess(double percent, double lastpercent) {

            }

            @Override
            public void onErrorResponse(ErrorData e) {
                showOrDimissDialogInBase(progressDialog, false);
                LZToast.makeText(CreateTopicActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(e);
            }
        });
    }

    /**
     * 更新次元
     */
    private void updateTopic() {
        // Sends the id, cover URL, description and color held by updateTopic. The title is not
        // part of the request.
        TopicManager.getInstance().updateTopic(updateTopic.getId(), updateTopic.getIndexUrl(), updateTopic.getDescription(), updateTopic.getColor(), updateTopicCallback);
    }

    /**
     * On success it shows a toast and finishes. A false result keeps the screen open so the user
     * can try again. A request error shows the tip for the first error and finishes anyway.
     */
    private TopicManager.TopicUpdateCallback updateTopicCallback = new TopicManager.TopicUpdateCallback() {

        @Override
        public void onResponse(final boolean isSuccess) {
            showOrDimissDialogInBase(progressDialog, false);
            if (isSuccess) {
                UIHelper.ToastGoodMessage(R.string.toast_change_ciyo_msg_successed);
                finish();
            } else {
                UIHelper.ToastBadMessage(R.string.toast_change_ciyo_msg_failed);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            showOrDimissDialogInBase(progressDialog, false);
            // Reads index 0 of the error list as an LZError, so this path depends on at least one
            // error entry being present.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the ones after an update, uses the no_translate and
        // slide_out_bottom transition.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
    }

    /**
     * The right title button drives submission. Create mode runs validation and the title lookup.
     * Update mode shows the progress dialog first, then either uploads a pending crop before
     * updating, or updates directly with whatever cover and color updateTopic holds.
     */
    @Override
    public void onTitleRightClick() {
        switch (currentType) {
            case CREATE_TOPIC_TYPE:
                createTopic();
                break;
            case UPDATE_TOPIC_TYPE:
                showOrDimissDialogInBase(progressDialog, true);
                if(indexUri != null){
                    uploadPic(indexUri);
                }
                else{
                    updateTopic();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Crop results are handed to CropUtil with this activity, which also implements
            // CropListener.
            case 4004:
                CropUtil.handleCropPhotoOnResult(data, CreateTopicActivity.this);
                break;
            case 20001:
                if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
                    ArrayList<String> filePaths = data.getStringArrayListExtra("alreadySelectPicturePaths");
                    String filePath = filePaths.get(0);
                    File file = new File(filePath.replace("file://", ""));

                    createUriAndCropPhoto(file);
                }
                break;
        }
    }

    /**
     * Turns the picked file back into a file URI and starts cropping with this activity as the
     * crop listener, which leads to onCropComplete.
     */
    private void createUriAndCropPhoto(File file) {
        Uri outputUri = Uri.fromFile(file);

        CropUtil.handleCreateTopicIndexSelectOnResult(outputUri, this, this);
    }

    /**
     * Memory hooks required by BaseActivity, left empty in this screen.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * The success flag is not read. The outcome depends only on whether the returned path is
     * empty.
     */
    @Override
    public void onCropComplete(Uri uri, boolean success) {
        setTopicIndexUriAndView(uri.getPath());
    }

    /**
     * An empty path shows a toast, resets the cover to the default drawable and leaves indexUri as
     * it was. Otherwise indexUri is set, which marks a crop as pending for both modes, and the
     * file is shown through a load that skips the image cache.
     */
    private void setTopicIndexUriAndView(String path) {
        if (TextUtils.isEmpty(path)) {
            UIHelper.ToastBadMessage("图片裁剪失败");
            topicIndexImageView.setImageResource(R.drawable.default_146px_dark);
            return;
        }
        indexUri = Uri.fromFile(new File(path));
        ImageCacheManager.getInstance().getImageWithoutCache("file://" + path, topicIndexImageView);
    }
}
