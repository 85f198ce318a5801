/*
 * Second step of creating a topic. It takes the topic passed in the intent, gets a category from a
 * separate list activity, offers a public or private type plus a description, and sends everything
 * through TopicManager. The right title-bar button drives submission. With no category it does
 * nothing. With neither a pending local index image nor an index URL it shows a toast. With only a
 * local path it uploads the image first. Otherwise it shows the progress dialog and calls
 * submitTopic. updateTypeSelection writes selectedType and the toggle state, and submitTopic reads
 * them back.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.ImageUploadHelper;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * progressDialog, topic and category have package access, so other classes in this package, such
 * as the callbacks created here, can reach them.
 */
public class SelectTypeOfCreateTopicActivity extends BaseActivity {
    LZProgressDialog progressDialog;
    /**
     * Read from the "createTopic" extra. It supplies the title, the pending index path, the index
     * URL and the colour used when submitting.
     */
    LZTopic topic;
    /**
     * Stays null until onActivityResult receives a category from the list screen, and
     * onRightButtonClick does nothing while it is null.
     */
    LZTopicCategory category;
    private float sideMargin;
    private float gapMargin;
    private float itemWidth;
    /**
     * 0 means public and 1 means private. Only updateTypeSelection writes it.
     */
    private int selectedType = 0;
    private TextView titleView;
    private EditText descriptionView;
    private TextView categoryNameView;
    private LinearLayout categoryLayout;
    private View leftDivider;
    private TextView tipsView;
    private TextView privateLabel;
    private TextView publicLabel;
    private ImageView publicTypeIcon;
    private ImageView privateTypeIcon;
    private LinearLayout publicTypeLayout;
    private LinearLayout privateTypeLayout;

    private TextView applyTipsView;
    private ToggleButton applyToggle;
    TextView applyResultView;

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_type_of_create_topic);
        // Read before setUp so that bindViews can show the topic's title.
        topic = (LZTopic) getIntent().getSerializableExtra("createTopic");
        setUp();

    }

    private void setUp() {
        bindViews();
    }

    private void bindViews() {

        privateTypeLayout = (LinearLayout) findViewById(R.id.ll_topic_private_type);
        publicTypeLayout = (LinearLayout) findViewById(R.id.ll_topic_public_type);

        applyResultView = (TextView) findViewById(R.id.tv_apply_to_follow_result);
        applyTipsView = (TextView) findViewById(R.id.tv_apply_to_follow_tips);
        applyToggle = (ToggleButton) findViewById(R.id.tb_is_apply_to_follow);

        titleView = (TextView) findViewById(R.id.tv_topic_title);
        descriptionView = (EditText) findViewById(R.id.et_topic_description);
        categoryNameView = (TextView) findViewById(R.id.tv_topic_category_name);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_topic_category);
        leftDivider = findViewById(R.id.v_left_divider);

        tipsView = (TextView) findViewById(R.id.tv_tips);
        privateLabel = (TextView) findViewById(R.id.tv_private);
        publicLabel = (TextView) findViewById(R.id.tv_public);

        publicTypeIcon = (ImageView) findViewById(R.id.iv_topic_public_type);
        privateTypeIcon = (ImageView) findViewById(R.id.iv_topic_private_type);

        progressDialog = new LZProgressDialog(this);
        progressDialog.setCancelable(true);

        setTitleText("");
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        titleBar.setRightButtonText("下一步");
        // Mode 0 is the title-bar mode used when a right button is shown, as SimpleWebviewActivity
        // also does.
        setTitleBarMode(0);
        titleBar.setBackgroundColor(getResources().getColor(R.color.tab_bg));
        titleBar.setRightButtonTextColor(getResources().getColor(R.color.black_text));
        // The right button starts half transparent and becomes fully opaque once onActivityResult
        // receives a category.
        titleBar.setRightButtonAlpha(0.5f);

        if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
            titleView.setText(topic.getTitle());
        }

        categoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100001 is matched in onActivityResult. The current category is
                // passed along, and it is null on the first visit.
                ActivityLauncher.startToCiyuanCategoryListActivityWithResult(SelectTypeOfCreateTopicActivity.this, category,
                        100001);
            }
        });

        // Lay out the public and private type options across the screen width
        sideMargin = (Define.widthPx / 100) * 19;
        gapMargin = (Define.widthPx / 100) * 21;
        // Both options get the same width, filling what is left after the two side margins and the
        // gap. With a width of 1000: side 190, gap 210, and each item is (1000 - 380 - 210) / 2 = 205.
        itemWidth = (Define.widthPx - 2 * sideMargin - gapMargin) / 2;
        LinearLayout.LayoutParams publicTypeParam = (LinearLayout.LayoutParams) publicTypeLayout
                .getLayoutParams();
        publicTypeParam.width = (int) itemWidth;
        // The public option's left margin is the side margin, while the private option's left
        // margin is the gap, matching the centre positions worked out for the divider below.
        publicTypeParam.leftMargin = (int) sideMargin;
        publicTypeLayout.setLayoutParams(publicTypeParam);

        LinearLayout.LayoutParams privateTypeParam = (LinearLayout.LayoutParams) privateTypeLayout
                .getLayoutParams();
        privateTypeParam.width = (int) itemWidth;
        privateTypeParam.leftMargin = (int) gapMargin;
        privateTypeLayout.setLayoutParams(privateTypeParam);

        LinearLayout.LayoutParams publicIconParam = (LinearLayout.LayoutParams) publicTypeIcon
                .getLayoutParams();
        // The icons are square, with both sides equal to the option width, so each icon exactly
        // fills its option.
        publicIconParam.width = (int) itemWidth;
        publicIconParam.height = (int) itemWidth;
        publicTypeIcon.setLayoutParams(publicIconParam);

        LinearLayout.LayoutParams privateIconParam = (LinearLayout.LayoutParams) privateTypeIcon
                .getLayoutParams();
        privateIconParam.width = (int) itemWidth;
        privateIconParam.height = (int) itemWidth;
        privateTypeIcon.setLayoutParams(privateIconParam);

        publicTypeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTypeSelection(0);
            }
        });
        privateTypeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTypeSelection(1);
            }
        });

        // The toggle listener gets this activity so it can act on the screen when the toggle
        // changes.
        applyToggle.setOnCheckedChangeListener(new ToggleCheckListener(this));

        // Public is the starting selection. This call also sets the tips, the divider and the
        // toggle state to match it.
        updateTypeSelection(0);
    }

    /**
     * Stores the index first, then restyles both options. Any value other than 0 or 1 still lands
     * in selectedType but leaves the screen unchanged, and submitTopic then sends it as public.
     */
    final void updateTypeSelection(int typeIndex) {
        selectedType = typeIndex;
        switch (typeIndex) {
            case 0:
                publicTypeIcon.setSelected(true);
                privateTypeIcon.setSelected(false);
                publicLabel.setTextColor(getResources().getColor(
                        R.color.timeline_top));
                privateLabel.setTextColor(getResources().getColor(
                        R.color.gray));

                tipsView.setText(getResources().getString(
                        R.string.topic_public_tips));

                LinearLayout.LayoutParams publicDividerParam = (LinearLayout.LayoutParams) leftDivider
                        .getLayoutParams();
                // The divider ends at the centre of the public option, less two fixed multiples of
                // Define.DENSITY. With a width of 1000 the centre is 190 + 102.5 = 292.5.
                publicDividerParam.width = (int) (itemWidth / 2 + sideMargin
                        - (Define.DENSITY * 7.5 + 0.5) - (20
                        * Define.DENSITY + 0.5f));
                leftDivider.setLayoutParams(publicDividerParam);

                applyResultView.setText("加入次元不需要你同意");
                // Public topics start with the toggle off and let the user switch it.
                applyToggle.setChecked(false);
                applyToggle.setClickable(true);
                applyToggle.setAlpha(1.0f);
                break;

            case 1:
                publicTypeIcon.setSelected(false);
                privateTypeIcon.setSelected(true);
                publicLabel.setTextColor(getResources().getColor(
                        R.color.gray));
                privateLabel.setTextColor(getResources().getColor(
                        R.color.timeline_top));

                tipsView.setText(getResources().getString(
                        R.string.topic_private_tips));

                LinearLayout.LayoutParams privateDividerParam = (LinearLayout.LayoutParams) leftDivider
                        .getLayoutParams();
                // Same rule for the private option, whose centre is 190 + 205 + 210 + 102.5 =
                // 707.5 for a width of 1000. The divider end thus follows the selected option.
                privateDividerParam.width = (int) (sideMargin + itemWidth + gapMargin + itemWidth / 2
                        - (Define.DENSITY * 7.5 + 0.5) - (20
                        * Define.DENSITY + 0.5f));
                leftDivider.setLayoutParams(privateDividerParam);

                applyResultView.setText("加入次元需要你同意");
                // Private topics force the toggle on, make it unclickable and dim it to 0.4, so
                // the user cannot turn it off while private is selected.
                applyToggle.setChecked(true);
                applyToggle.setClickable(false);
                applyToggle.setAlpha(0.4f);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the dialog, then hands the local image URI to ImageUploadHelper. The result goes to
     * UploadCallback, which receives this activity and the same URI.
     */
    private void uploadIndexFile(Uri uri) {
        showProgressDialog(progressDialog, true);
        new ImageUploadHelper(this, uri)
                .upload(new UploadCallback(
                        this, uri));
    }

    /**
     * Reads topic and category without null checks, so both must be set before this runs. The
     * request carries the category's name, not the object.
     */
    final void submitTopic() {
        String desc = descriptionView.getText().toString();
        // 1 when the toggle is on. For example, choosing private forces it to 1.
        int is_apply_to_follow = applyToggle.isChecked() ? 1 : 0;
        // Maps selectedType 1 to 1 and every other value, including 0, to 0.
        int type = selectedType == 1 ? 1 : 0;

        TopicManager.getInstance().createTopic(
                topic.getTitle(),
                category.getName(),
                desc,
                type, is_apply_to_follow,
                topic.getIndexUrl(),
                topic.getColor(),
                new TopicCreateCallback(
                        this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result leaves the current category and the button opacity unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100001:
                    // The list extra must hold at least one category; only the first one is used.
                    if (data != null && data.hasExtra("selectCategorys")) {
                        ArrayList<LZTopicCategory> selectCategory = (ArrayList<LZTopicCategory>) data
                                .getSerializableExtra("selectCategorys");
                        category = selectCategory.get(0);
                        categoryNameView.setText(category.getName());
                        int categoryIndex = Integer.valueOf(category
                                .getPictureId());
                        // Full opacity marks that a category is now chosen and the next step can
                        // go ahead.
                        titleBar.setRightButtonAlpha(1f);

                        // An index past the end of Define.categoryIcons falls back to
                        // R.drawable.newest. With 10 icons, index 9 gets the last icon and index
                        // 10 gets the fallback.
                        int imageRes = categoryIndex > (Define.categoryIcons.length - 1) ? R.drawable.newest
                                : Define.categoryIcons[categoryIndex];
                        ImageView iconView = (ImageView) findViewById(R.id.iv_category_icon);
                        iconView.setImageResource(imageRes);

                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRightButtonClick() {
        if (category != null) {
            // rex1 is true when no local index image is waiting for upload, and rex2 is true when
            // there is no index URL yet.
            boolean rex1 = TextUtils.isEmpty(topic.getWaitForUploadIndexPath());
            boolean rex2 = TextUtils.isEmpty(topic.getIndexUrl());
            if (rex1 && rex2) {
                UIHelper.ToastBadMessage(R.string.toast_select_ciyo_flag);
            } else {
                // An existing index URL wins. The file is uploaded only while the URL is empty, so
                // a topic that has both goes straight to submitTopic.
                if (rex2) {
                    uploadIndexFile(Uri
                            .fromFile(new File(topic
                                    .getWaitForUploadIndexPath())));
                } else {
                    showProgressDialog(progressDialog, true);
                    submitTopic();
                }
            }
        }
    }
}
