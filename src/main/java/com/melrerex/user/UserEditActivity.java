/*
 * Lets the user edit their profile. onCreate takes an LZUser from the "user" extra, and initViews
 * fills every row from it and wires each row to an editor, picker, test or photo screen started
 * for a result. onActivityResult writes each returned value into both the matching view and the
 * shared user object, and sets isEdit. Photo results also record avatorUri. Saving checks the
 * nickname, uploads avatorUri first when one is set so its URL lands in user, then sends user
 * through UserManager and returns it as the RESULT_OK "user" extra. finish is overridden so that
 * pending edits raise a save-or-discard dialog instead of closing.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.CiyuanReTestHelper;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.logger.Logger;
import com.melrerex.login.CircleResultImageView;
import com.melrerex.login.NewTestFourActivity;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title bar clicks arrive through onTitleBarItemClick. user is the one object that every edit
 * mutates and that saving sends.
 */
public class UserEditActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

    private RoundedImageView avatarImageView;
    private LinearLayout avatarLinearLayout;
    private TextView nikenameTextView;
    private TextView signtrueTextView;
    private TextView sexTextView;
    private TextView ageTextView;
    private LinearLayout ageLinearLayout;
    private LinearLayout nicknameLinearLayout;
    private LinearLayout skillLinearLayout;
    private LinearLayout attributesLinearLayout;
    private LinearLayout signtrueLinearLayout;
    private LinearLayout sexLinearLayout;
    private TextView honmeiTextView;
    private RelativeLayout honmeiRelativeLayout;
    private RelativeLayout constellationRelativeLayout;
    private RelativeLayout bloodTypeRelativeLayout;
    private RelativeLayout locationRelativeLayout;
    private RelativeLayout schoolRelativeLayout;
    private RelativeLayout communityRelativeLayout;
    private TextView constellationTextView;
    private TextView bloodTypeTextView;
    private TextView locationTextView;
    private TextView schoolTextView;
    private TextView communityTextView;
    private TextView skillFirstTextView;
    private TextView skilSecondTextView;
    private TextView skillThirdTextView;
    private TitleBarView titleBarView;

    /**
     * Stays null until an image case in onActivityResult stores the file URI of the saved picture.
     * saveInfo uploads only when it is non-null, and uploadPic compares against it to tell whether
     * the finished upload still matches the latest pick.
     */
    private Uri avatorUri;
    /**
     * Receives the upload response string, which is then copied into user as the avatar URL before
     * the profile update is sent.
     */
    private String avatorUrl;
    /**
     * initViews dereferences it without a null check, so the starting intent must carry a
     * serializable LZUser under "user".
     */
    private LZUser user;
    
    private LinearLayout cvGroupLinearLayout;
    private CircleResultImageView resultCircleResultImageView;

    private LZProgressDialog progressDialog;
    private AlertDialogHelper exitAlertDialogHelper;
    private AlertDialogHelper alertDialogHelper;

    /**
     * Holds the three skill views in display order. setSkill puts the i-th skill into the i-th
     * view, so at most three skills are ever shown.
     */
    private List<TextView> skillsTextViewsList = new ArrayList<TextView>();

    /**
     * Request code for goToTest. The result is read from the "scoreTable" int array.
     */
    public static final int GET_ATTRIBUTES_TYPE = 9;
    /**
     * Request code for the location picker. The result is read from the "location" extra.
     */
    public static final int GET_LOCATION_TYPE = 10;
    /**
     * Filled by setAttributes from the user's attributes JSON. The re-test share text matches
     * sorted scores back against these fields to name the top attributes.
     */
    private int zhaiScore = 0;
    private int aoScore = 0;
    private int jianScore = 0;
    private int fuScore = 0;
    private int ranScore = 0;
    private int mengScore = 0;
    /**
     * setAttributes appends in the order zhai, ao, jian, fu, ran, meng. The share dialog sorts the
     * list in place, so that order is not kept afterwards.
     */
    private List<Integer> scores = new ArrayList<Integer>();

    /**
     * Set true by any RESULT_OK arriving in onActivityResult. While it is true, finish shows the
     * exit dialog. It is cleared before finish on the discard path and after a successful save, so
     * those paths close directly.
     */
    private boolean isEdit = false;

    /**
     * Set once the user shares from the re-test popup. After that, tapping the attributes row goes
     * straight to the test without the dialog.
     */
    private boolean isReTestShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // user must be read before init, because initViews reads it to fill every row.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_infomation_edit_view);
        user = (LZUser) getIntent().getSerializableExtra("user");
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Binds every view, builds both dialogs, fills the rows from user and attaches click handlers.
     * Rows that return values pass request codes that onActivityResult switches on.
     */
    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_BOTH);
        titleBarView.setTitle("编辑个人资料");
        titleBarView.setRightButtonText("保存");
        titleBarView.setOnItemClickListener(this);
        avatarImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        avatarLinearLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        nicknameLinearLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        sexLinearLayout = (LinearLayout) findViewById(R.id.ll_sex);
        signtrueLinearLayout = (LinearLayout) findViewById(R.id.ll_signtrue);
        honmeiRelativeLayout = (RelativeLayout) findViewById(R.id.rl_honmei);
        constellationRelativeLayout = (RelativeLayout) findViewById(R.id.rl_constellation);
        bloodTypeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_blood_type);
        locationRelativeLayout = (RelativeLayout) findViewById(R.id.rl_location);
        schoolRelativeLayout = (RelativeLayout) findViewById(R.id.rl_school);
        communityRelativeLayout = (RelativeLayout) findViewById(R.id.rl_community);
        skillLinearLayout = (LinearLayout) findViewById(R.id.ll_skill);
        attributesLinearLayout = (LinearLayout) findViewById(R.id.ll_attributes);
        cvGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_cv_group);
        nikenameTextView = (TextView) findViewById(R.id.tv_nikename);
        sexTextView = (TextView) findViewById(R.id.tv_sex);
        ageTextView = (TextView) findViewById(R.id.tv_age);
        ageLinearLayout = (LinearLayout) findViewById(R.id.ll_age);
        signtrueTextView = (TextView) findViewById(R.id.tv_signtrue);
        honmeiTextView = (TextView) findViewById(R.id.tv_honmei);
        resultCircleResultImageView = (CircleResultImageView) findViewById(R.id.cv_result);
        constellationTextView = (TextView) findViewById(R.id.tv_constellation);
        bloodTypeTextView = (TextView) findViewById(R.id.tv_blood_type);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        schoolTextView = (TextView) findViewById(R.id.tv_school);
        communityTextView = (TextView) findViewById(R.id.tv_community);
        skillFirstTextView = (TextView) findViewById(R.id.tv_skill_first);
        skilSecondTextView = (TextView) findViewById(R.id.tv_skill_second);
        skillThirdTextView = (TextView) findViewById(R.id.tv_skill_third);
        // The order added here decides which skill index each view shows.
        skillsTextViewsList.add(skillFirstTextView);
        skillsTextViewsList.add(skilSecondTextView);
        skillsTextViewsList.add(skillThirdTextView);
        exitAlertDialogHelper = new AlertDialogHelper(this);
        exitAlertDialogHelper.setTitle("次元");
        exitAlertDialogHelper.setMessage("保存所填写的资料~");
        exitAlertDialogHelper.setNegativeText("算了");
        exitAlertDialogHelper.setPositiveText("保存");
        // Positive saves, and the screen then closes only if the update succeeds. Negative clears
        // isEdit first, so the overridden finish reaches super.finish instead of showing this
        // dialog again.
        exitAlertDialogHelper.setCallback(new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                saveInfo();
            }

            @Override
            public void onNegativeClick() {
                isEdit = false;
                finish();
            }
        });

        // Shown when the attributes row is tapped while attributes already exist and no share has
        // happened yet.
        alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.setMessage("对属性还不满意？要重新测的话，先分享给小伙伴也玩一玩哦～");
        alertDialogHelper.setTitle("次元");
        alertDialogHelper.setNegativeText("算了我认了");
        alertDialogHelper.setPositiveText("分享并重测");
        alertDialogHelper.setCallback(new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                // highCount counts the scores above 11. Three or more chooses one fixed text, zero
                // chooses another, and one or two go to the branch that names the top-scoring
                // attributes.
                int highCount = 0;
                String shareString = "";
                int i = 0;
                for (; i < scores.size(); i++) {
                    if (scores.get(i) > 11) {
                        highCount++;
                    }
                }
                if (highCount >= 3) {
                    shareString = "我在次元里是大大，不服来测测你的二次元属性";
                } else if (highCount == 0) {
                    shareString = "我竟然是阿卡林阵营的？！来测测你的二次元属性”";
                } else {
                    // Collect the attributes sharing the top score into the share text
                    StringBuilder attribute = new StringBuilder();
                    // Sorts scores descending in place, so index 0 holds the highest value.
                    Collections.sort(scores, new Comparator<Integer>() {

                        @Override
                        public int compare(Integer object1, Integer object2) {
                            return object2 - object1;
                        }
                    });
                    // -1 marks the first pass. After that, count holds the previous sorted value,
                    // so the loop notices the first drop below the top score.
                    int count = -1;
                    for (i = 0; i < scores.size(); i++) {
                        // Example: zhai 14, ao 9, jian 12, fu 5, ran 3, meng 8 gives highCount 2
                        // and sorted 14, 12, 9, 8, 5, 3. At i=0 the zhai label is appended and
                        // count becomes 14. At i=1, 12 differs from 14 and the builder is
                        // non-empty, so the trailing separator is cut and the loop breaks, naming
                        // only zhai.
                        if (count != -1 && count != scores.get(i)) {
                            if (attribute.length() > 0) {
                                shareString = "我的次元属性是" + attribute.subSequence(0, attribute.length() - 1).toString() + "。你也来试试";
                                break;
                            }
                        }
                        // The contains checks let tied values resolve to different attributes.
                        // With zhai and ao both at 13, the first 13 appends zhai, and the second
                        // skips zhai because it is already present and appends ao. The check order
                        // zhai, ao, fu, ran, meng, jian decides which attribute each equal value
                        // claims.
                        if (scores.get(i) == zhaiScore && !attribute.toString().contains("宅、")) {
                            attribute.append("宅、");
                        } else if (scores.get(i) == aoScore && !attribute.toString().contains("傲、")) {
                            attribute.append("傲、");
                        } else if (scores.get(i) == fuScore && !attribute.toString().contains("腐、")) {
                            attribute.append("腐、");
                        } else if (scores.get(i) == ranScore && !attribute.toString().contains("燃、")) {
                            attribute.append("燃、");
                        } else if (scores.get(i) == mengScore && !attribute.toString().contains("萌、")) {
                            attribute.append("萌、");
                        } else if (scores.get(i) == jianScore && !attribute.toString().contains("贱、")) {
                            attribute.append("贱、");
                        }
                        count = scores.get(i);
                    }
                }
                CiyuanReTestHelper ciyuanReTestHelper = new CiyuanReTestHelper(UserEditActivity.this);
                ciyuanReTestHelper.setShareText(shareString);
                // The view's background is white only while shotScreen runs and transparent again
                // right after. The shared bitmap gets a white backdrop without changing the
                // on-screen look.
                resultCircleResultImageView.setBackgroundColor(getResources().getColor(R.color.white));
                ciyuanReTestHelper.setShareBitmap(BitmapUtils.shotScreen(resultCircleResultImageView));
                resultCircleResultImageView.setBackgroundColor(getResources().getColor(R.color.transparent));
                // The share callback only records that sharing happened. The test itself starts on
                // a later tap of the attributes row.
                ciyuanReTestHelper.setOnShareCallback(new CiyuanReTestHelper.onShareCallback() {
                    @Override
                    public void onShare() {
                        isReTestShare = true;
                    }
                });
                ciyuanReTestHelper.showSharePopup(titleBarView);
            }

            @Override
            public void onNegativeClick() {
            }
        });

        // The avatar image and its row both open the same photo popup, anchored on the title bar.
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(UserEditActivity.this);
                selectPhotoPopupHelper.show(titleBarView);
            }
        });
        avatarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(UserEditActivity.this);
                selectPhotoPopupHelper.show(titleBarView);
            }
        });
        // The same placeholder drawable is passed for all three image slots.
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                R.drawable.default_146px_dark);
        nikenameTextView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
        // A null gender shows blank. Any non-null value other than "male" shows the female label,
        // the same mapping ToSelectItemListener uses for preselection.
        if (user.getGender() != null) {
            if (user.getGender().equals("male")) {
                sexTextView.setText("男");
            } else {
                sexTextView.setText("女");
            }
        } else {
            sexTextView.setText("");
        }
        signtrueTextView.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());
        // An age of 0 is treated as unset and shown blank.
        ageTextView.setText(user.getAge() != 0 ? String.valueOf(user.getAge()) : "");
        // INVISIBLE keeps the row's layout space. The HONMEI_TYPE result makes the view visible
        // again once text comes back.
        if (TextUtils.isEmpty(user.getHonmei())) {
            honmeiTextView.setVisibility(View.INVISIBLE);
            honmeiTextView.setText("");
        } else {
            honmeiTextView.setText(user.getHonmei());
        }

        // Both helpers read user directly, so they must run after user is loaded and after the
        // views above are bound.
        setAttributes();
        setSkill();
        if (TextUtils.isEmpty(user.getConstellation())) {
            constellationTextView.setText("");
        } else {
            constellationTextView.setText(user.getConstellation());
        }
        if (TextUtils.isEmpty(user.getBloodType())) {
            bloodTypeTextView.setText("");
        } else {
            bloodTypeTextView.setText(user.getBloodType());
        }

        if (TextUtils.isEmpty(user.getLocation())) {
            locationTextView.setText("");
        } else {
            locationTextView.setText(user.getLocation());
        }

        if (TextUtils.isEmpty(user.getSchool())) {
            schoolTextView.setText("");
        } else {
            schoolTextView.setText(user.getSchool());
        }
        if (TextUtils.isEmpty(user.getCommunity())) {
            communityTextView.setText("");
        } else {
            communityTextView.setText(user.getCommunity());
        }
        // Each editor row passes its constant as both the "type" extra and the request code, so
        // the returned content lands in the matching onActivityResult case.
        nicknameLinearLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.NIKE_NAME_TYPE, nikenameTextView));
        signtrueLinearLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.SIGNTRUE_TYPE, signtrueTextView));
        honmeiRelativeLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.HONMEI_TYPE, honmeiTextView));
        constellationRelativeLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.CONSTELLATION_TYPE, constellationTextView));
        bloodTypeRelativeLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.BLOOD_TYPE, bloodTypeTextView));
        schoolRelativeLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.SCHOOL_TYPE, schoolTextView));
        communityRelativeLayout.setOnClickListener(new ToEditMyinfoListener(EditMyInfoActivity.COMMUNITY_TYPE, communityTextView));
        // Sex uses single selection and skills use multiple selection. Both come back through the
        // SELECT_ONE_TYPE and SELECT_MULTI_TYPE cases.
        sexLinearLayout.setOnClickListener(new ToSelectItemListener(SelectOneOrMoreItemActivity.SELECT_ONE_TYPE));
        ageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 is handled by case 11 in onActivityResult, which reads "age" and
                // "birthday".
                ActionRouter.openBirthdayEditor(UserEditActivity.this, user.getBirthday(), 11);
            }
        });
        skillLinearLayout.setOnClickListener(new ToSelectItemListener(SelectOneOrMoreItemActivity.SELECT_MULTI_TYPE));
        attributesLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored attributes, or after a re-test share, the test opens directly.
                // Otherwise the share-before-retest dialog appears first.
                if (TextUtils.isEmpty(user.getAttributes()) || isReTestShare) {
                    goToTest();
                } else {
                    alertDialogHelper.show();
                }
            }
        });

        locationRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns through GET_LOCATION_TYPE, and onActivityResult reads the "location"
                // extra.
                Intent toSelectLocationIntent = new Intent(UserEditActivity.this, SelectLocationActivity.class);
                startActivityForResult(toSelectLocationIntent, GET_LOCATION_TYPE);
            }
        });
    }

    @Override
    public void onTitleBarItemClick(int which) {
        switch (which) {
            case 1:
                finish();
                break;
            case 2:
                saveInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Empty attributes show circle_blue. Otherwise it parses the six keys, copies the integers
     * into the fields, appends them to scores and hands them to the result view.
     */
    private void setAttributes() {
        if (TextUtils.isEmpty(user.getAttributes())) {
            resultCircleResultImageView.setImageResource(R.drawable.circle_blue);
        } else {
            resultCircleResultImageView.setImageResource(R.drawable.circle_color_for_user);
            try {
                String jsonString = user.getAttributes();
                JSONObject currentUserScoreDataJSON = new JSONObject(jsonString);
                // All six getString calls run before any field is assigned. A missing key throws
                // JSONException there and leaves every score field at its previous value.
                String zhai = currentUserScoreDataJSON.getString("zhai");
                String meng = currentUserScoreDataJSON.getString("meng");
                String ran = currentUserScoreDataJSON.getString("ran");
                String fu = currentUserScoreDataJSON.getString("fu");
                String jian = currentUserScoreDataJSON.getString("jian");
                String ao = currentUserScoreDataJSON.getString("ao");
                zhaiScore = Integer.valueOf(zhai);
                mengScore = Integer.valueOf(meng);
                ranScore = Integer.valueOf(ran);
                fuScore = Integer.valueOf(fu);
                jianScore = Integer.valueOf(jian);
                aoScore = Integer.valueOf(ao);
                // The append order here sets the list order that the share dialog later sorts.
                scores.add(zhaiScore);
                scores.add(aoScore);
                scores.add(jianScore);
                scores.add(fuScore);
                scores.add(ranScore);
                scores.add(mengScore);
                resultCircleResultImageView.setZhaiScore(Integer.valueOf(zhai));
                resultCircleResultImageView.setMengScore(Integer.valueOf(meng));
                resultCircleResultImageView.setRanScore(Integer.valueOf(ran));
                resultCircleResultImageView.setFuScore(Integer.valueOf(fu));
                resultCircleResultImageView.setJianScore(Integer.valueOf(jian));
                resultCircleResultImageView.setAoScore(Integer.valueOf(ao));
                // Forces a redraw so the view paints with the new scores.
                resultCircleResultImageView.invalidate();
                resultCircleResultImageView.setImageResource(R.drawable.circle_color_for_user);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty skills hide all three views with INVISIBLE and return. Otherwise the value is split on
     * commas. Example: "Coser,画师" fills views 0 and 1 and makes them visible, and view 2 becomes
     * GONE. Skills beyond the third are not shown.
     */
    private void setSkill() {
        if (TextUtils.isEmpty(user.getSkills())) {
            for (int i = 0; i < skillsTextViewsList.size(); i++) {
                skillsTextViewsList.get(i).setVisibility(View.INVISIBLE);
            }
            return;
        }
        String[] skillStrings = user.getSkills().split(",");
        for (int i = 0; i < skillsTextViewsList.size(); i++) {
            if (i < skillStrings.length) {
                skillsTextViewsList.get(i).setText(skillStrings[i]);
                skillsTextViewsList.get(i).setVisibility(View.VISIBLE);
            } else {
                skillsTextViewsList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens EditMyInfoActivity for one text field. The view's current text goes as "content", so
     * the editor starts from what is displayed, and type doubles as the request code.
     */
    private class ToEditMyinfoListener implements View.OnClickListener {
        private int type;
        private TextView contentTextView;

        public ToEditMyinfoListener(int type, TextView contentTextView) {
            this.type = type;
            this.contentTextView = contentTextView;
        }

        @Override
        public void onClick(View v) {
            Intent toEditTextIntent = new Intent(UserEditActivity.this, EditMyInfoActivity.class);
            toEditTextIntent.putExtra("type", type);
            toEditTextIntent.putExtra("content", contentTextView.getText().toString());
            startActivityForResult(toEditTextIntent, type);
        }
    }

    /**
     * Marks the launch with isFromMyInfoEdit. The result returns under GET_ATTRIBUTES_TYPE
     * carrying a six-element "scoreTable".
     */
    private void goToTest() {
        Intent toReTestIntent = new Intent(UserEditActivity.this, NewTestFourActivity.class);
        toReTestIntent.putExtra("isFromMyInfoEdit", true);
        startActivityForResult(toReTestIntent, GET_ATTRIBUTES_TYPE);
    }

    /**
     * Opens SelectOneOrMoreItemActivity with the option list for its type, a title and the current
     * choices under "alreadySelectString". The type is reused as the request code.
     */
    private class ToSelectItemListener implements View.OnClickListener {
        private int type;

        public ToSelectItemListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Intent toEditTextIntent = new Intent(UserEditActivity.this, SelectOneOrMoreItemActivity.class);
            toEditTextIntent.putExtra("type", type);
            toEditTextIntent.putStringArrayListExtra("content", getContentByType(type));

            if (type == SelectOneOrMoreItemActivity.SELECT_ONE_TYPE) {
                toEditTextIntent.putExtra("title", "性别");
                ArrayList<String> alreadySelectString = new ArrayList<String>();
                // With a null gender, no "alreadySelectString" extra is sent, so nothing is
                // preselected.
                if (user.getGender() != null) {
                    if (user.getGender().equals("male")) {
                        alreadySelectString.add("男");
                    } else {
                        alreadySelectString.add("女");
                    }
                    toEditTextIntent.putStringArrayListExtra("alreadySelectString", alreadySelectString);
                }
            } else {
                toEditTextIntent.putExtra("title", "技能");
                // Current skills are split the same way as in setSkill, so the preselection
                // matches the stored comma-joined string.
                if (!TextUtils.isEmpty(user.getSkills())) {
                    String[] skillStrings = user.getSkills().split(",");
                    ArrayList<String> alreadySelectString = new ArrayList<String>();
                    if (skillStrings != null && skillStrings.length > 0) {
                        for (int i = 0; i < skillStrings.length; i++) {
                            alreadySelectString.add(skillStrings[i]);
                        }
                        toEditTextIntent.putStringArrayListExtra("alreadySelectString", alreadySelectString);
                    }
                }
            }
            startActivityForResult(toEditTextIntent, type);
        }

        /**
         * Returns the fixed options for the single or multiple selection type. Any other type
         * gives an empty list. The labels chosen here are what the SELECT_MULTI_TYPE case later
         * joins with commas into user's skills.
         */
        private ArrayList<String> getContentByType(int type) {
            ArrayList<String> contentList = new ArrayList<String>();
            switch (type) {
                case SelectOneOrMoreItemActivity.SELECT_ONE_TYPE:
                    contentList.add("男");
                    contentList.add("女");
                    break;
                case SelectOneOrMoreItemActivity.SELECT_MULTI_TYPE:
                    contentList.add("Coser");
                    contentList.add("摄影大大");
                    contentList.add("玩坏后期");
                    contentList.add("妆娘");
                    contentList.add("服装");
                    contentList.add("后勤天使");
                    contentList.add("宅舞");
                    contentList.add("萌音");
                    contentList.add("画师");
                    contentList.add("写手");
                    contentList.add("同人");
                    contentList.add("总攻");
                    contentList.add("万受");
                    contentList.add("掀裙狂魔Lv6");
                    contentList.add("游戏触手");
                    contentList.add("字幕大神");
                    contentList.add("视频阿婆主");
                    contentList.add("人肉翻译机");
                    contentList.add("氪金党");
                    contentList.add("抱图党");
                    contentList.add("点赞狂魔");
                    contentList.add("神之右手");
                    contentList.add("花样舔屏");
                    contentList.add("自宅警备员");
                    contentList.add("小透明");
                    contentList.add("背后灵");
                    contentList.add("哲♂学");
                    contentList.add("萝莉守护神");
                    contentList.add("贤者模式");
                    contentList.add("耻力无限");
                    contentList.add("中二病");
                    contentList.add("电波系");
                    contentList.add("绅士");
                    contentList.add("恶意卖萌");
                    contentList.add("可攻可受");
                    contentList.add("基本无害");
                    break;

                default:
                    break;
            }
            return contentList;
        }
    }

    /**
     * Uploads the image at uri, then continues the save chain. The response becomes the avatar URL
     * only if uri still equals avatorUri. If a newer photo result has replaced avatorUri, the
     * dialog is dismissed and a failure toast is shown instead of updating.
     */
    private void uploadPic(Uri uri) {
        UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
        uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    if (uri.equals(avatorUri)) {
                        avatorUrl = response;
                        user.setAvatarUrl(avatorUrl);
                        updateUserInfo();
                    } else {
                        progressDialog.dismiss();
                        LZToast.makeText(UserEditActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss();
                LZToast.makeText(UserEditActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(errorData);
            }
        });
    }

    private void saveInfo() {
        String name = nikenameTextView.getText().toString();
        // Any of @ # space - / * in the nickname blocks the save. For example, "a b" shows the
        // warning and returns before any progress dialog or network call.
        if (name.contains("@") || name.contains("#") || name.contains(" ") || name.contains("-") || name.contains("/") || name.contains("*")) {
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this, "次元", "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2, null);
            alertDialogHelper.setNegativeText("确定");
            alertDialogHelper.show();
            return;
        }
        // Created before the branch because both uploadPic and updateUserInfo dismiss this dialog
        // on their result paths.
        progressDialog = new LZProgressDialog(this, R.string.about);
        progressDialog.setMessage("正在提交数据");
        progressDialog.show();
        if (avatorUri != null) {
            uploadPic(avatorUri);
        } else {
            updateUserInfo();
        }
    }

    /**
     * Sends the whole user object to UserManager. This is the last step of saving, reached
     * directly or after a successful avatar upload.
     */
    private void updateUserInfo() {
        UserManager.getInstance().updateUserInfo(user, new BaseManager.OperationCallback() {

            @Override
            public void onResponse(boolean isSuccess) {
            	// isEdit is cleared before finish so the override closes immediately. The edited
            	// user goes back as the "user" extra with RESULT_OK.
            	isEdit = false;
            	progressDialog.dismiss();
            	Intent intent = new Intent();
            	intent.putExtra("user", user);
            	setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss();
                Logger.getInstance().error(errorData);
                // Only the first error entry is checked. Code 20004 gets the nickname-taken toast
                // and every other code the generic save-failed toast.
                if (errorData.getErrors().get(0).getCode() == 20004) {
                    LZToast.makeText(UserEditActivity.this, "您的昵称已被注册", Toast.LENGTH_SHORT).show();
                } else {
                    LZToast.makeText(UserEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    @Override
    public void finish() {
        if (isEdit) {
            exitAlertDialogHelper.show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            isEdit = true;
            String content = "";
            if (data != null && data.hasExtra("content")) {
                content = data.getStringExtra("content");
            }
            // The editor types, the two select types, 9, 10, 11, 4000, 4001, 4003 and 4004 share
            // this one switch, so as case labels they must all be distinct compile-time constants.
            switch (requestCode) {
                case EditMyInfoActivity.NIKE_NAME_TYPE:
                    nikenameTextView.setText(content);
                    user.setNickName(content);
                    break;

                case EditMyInfoActivity.SIGNTRUE_TYPE:
                    signtrueTextView.setText(content);
                    user.setSignature(content);
                    break;

                case EditMyInfoActivity.HONMEI_TYPE:
                    honmeiTextView.setText(content);
                    // The honmei view's visibility follows the returned text, reversing the
                    // INVISIBLE state set in initViews for an empty value.
                    if (TextUtils.isEmpty(content)) {
                        honmeiTextView.setVisibility(View.INVISIBLE);
                    } else {
                        honmeiTextView.setVisibility(View.VISIBLE);
                    }
                    user.setHonmei(content);
                    break;

                case EditMyInfoActivity.COMMUNITY_TYPE:
                    communityTextView.setText(content);
                    user.setCommunity(content);
                    break;

                case EditMyInfoActivity.CONSTELLATION_TYPE:
                    constellationTextView.setText(content);
                    user.setConstellation(content);
                    break;

                case EditMyInfoActivity.SCHOOL_TYPE:
                    schoolTextView.setText(content);
                    user.setSchool(content);
                    break;

                case EditMyInfoActivity.BLOOD_TYPE:
                    bloodTypeTextView.setText(content);
                    user.setBloodType(content);
                    break;

                case SelectOneOrMoreItemActivity.SELECT_ONE_TYPE:
                    // Only the first selected item is used. "男" maps to "male" and anything else
                    // to "female", mirroring the display mapping in initViews.
                    ArrayList<String> alreadySelectString = data.getStringArrayListExtra("alreadySelectString");
                    if (alreadySelectString != null && alreadySelectString.size() > 0) {
                        sexTextView.setText(alreadySelectString.get(0));
                        if (alreadySelectString.get(0).equals("男")) {
                            user.setGender("male");
                        } else {
                            user.setGender("female");
                        }
                    }
                    break;
                case SelectOneOrMoreItemActivity.SELECT_MULTI_TYPE:
                    ArrayList<String> alreadySelectStringForMulti = data.getStringArrayListExtra("alreadySelectString");
                    if (alreadySelectStringForMulti != null && alreadySelectStringForMulti.size() > 0) {
                        // Example: ["Coser", "画师"] builds "Coser,画师,", and the subSequence drops
                        // the trailing comma to give "Coser,画师". An empty or missing list leaves
                        // the skills unchanged.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < alreadySelectStringForMulti.size(); i++) {
                            stringBuilder.append(alreadySelectStringForMulti.get(i)).append(",");
                        }
                        user.setSkills(stringBuilder.subSequence(0, stringBuilder.length() - 1).toString());
                        setSkill();
                    }
                    break;
                case GET_ATTRIBUTES_TYPE:
                    // scoreTable order is zhai, meng, ran, fu, jian, ao, which differs from the
                    // order of the scores list. Arrays of any other length are ignored.
                    int[] scoreTable = data.getIntArrayExtra("scoreTable");
                    if (scoreTable.length == 6) {
                        // These locals shadow the fields of the same names. The fields are updated
                        // only when setAttributes re-parses the JSON written below.
                        int zhaiScore = scoreTable[0];
                        int mengScore = scoreTable[1];
                        int ranScore = scoreTable[2];
                        int fuScore = scoreTable[3];
                        int jianScore = scoreTable[4];
                        int aoScore = scoreTable[5];
                        try {
                            JSONObject attrJsonObject = new JSONObject();
                            attrJsonObject.put("zhai", zhaiScore);
                            attrJsonObject.put("meng", mengScore);
                            attrJsonObject.put("ran", ranScore);
                            attrJsonObject.put("fu", fuScore);
                            attrJsonObject.put("jian", jianScore);
                            attrJsonObject.put("ao", aoScore);
                            // The scores are stored as JSON numbers. setAttributes reads them back
                            // with getString, which org.json coerces to strings before
                            // Integer.valueOf.
                            user.setAttributes(attrJsonObject.toString());
                            setAttributes();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    // The birthday picker returns the birthday and the age it gives.
                    user.setAge(data.getIntExtra("age", 0));
                    user.setBirthday(data.getStringExtra("birthday"));
                    ageTextView.setText(user.getAge() != 0 ? String.valueOf(user.getAge()) : "");
                    break;
                case GET_LOCATION_TYPE:
                    // The location string is stored and shown as returned, with no empty check.
                    String location = data.getStringExtra("location");
                    user.setLocation(location);
                    locationTextView.setText(location);
                    break;
                case 4000:

                    // Case 4000 reads the fixed output.png from the app's picture folder rather
                    // than anything in data.
                    File tmpFile = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");

                    if (tmpFile.exists()) {

                        Uri tmpUri = Uri.fromFile(tmpFile);
                        SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
                        boolean isNeedCrop = false;
                        if (!isNeedCrop) {
                            // The arguments are 144 and Define.widthPx / 3, for example 360 when
                            // widthPx is 1080.
                            Bitmap mBitmap = ImageUtil.loadBitmapRotate(this, tmpFile.getAbsolutePath(), true, 144, Define.widthPx / 3);
                            if (mBitmap != null) {
                                ImageUtil.compressImage(mBitmap, 512);
                                String picFolder = ErCiYuanApp.getInstance().getPicPath();
                                String sFile = picFolder + "tmp1.jpg";
                                // The file is written before toRoundBitmap replaces mBitmap, so
                                // the saved image keeps the bitmap as it was before rounding. Only
                                // the displayed image goes through that call.
                                ImageUtil.saveBitmap(sFile, mBitmap);
                                mBitmap = ImageUtil.toRoundBitmap(mBitmap);
                                avatarImageView.setImageBitmap(mBitmap);
                                // Nothing is uploaded yet. saveInfo uploads whatever avatorUri
                                // points to when the user saves.
                                avatorUri = Uri.fromFile(new File(sFile));
                            }
                        }
                    }
                    break;
                case 4001:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        // On API 19 and above, the path comes from KitkatGetImageUtil. A null path
                        // shows a toast and leaves the avatar unchanged, and the break here means
                        // the loader path below runs only on older versions.
                        if (Build.VERSION.SDK_INT >= 19) {
                            String path = KitkatGetImageUtil.getPath(this, originalUri);
                            if (path != null) {
                                Bitmap mBitmap = ImageUtil.loadBitmap(this, path, 720, 432);
                                if (mBitmap != null) {
                                    ImageUtil.compressImage(mBitmap, 512);
                                    String picFolder = ErCiYuanApp.getInstance().getPicPath();
                                    String sFile = picFolder + "tmp2.png";
                                    ImageUtil.saveBitmap(sFile, mBitmap);
                                    avatarImageView.setImageBitmap(mBitmap);
                                    avatorUri = Uri.fromFile(new File(sFile));
                                }
                            } else {
                                Toast.makeText(this, "获取图片失败,请选择图库的图片", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
                        boolean isNeedCrop = false;
                        if (!isNeedCrop) {
                            String[] proj = { MediaStore.Images.Media.DATA };
                            // Older versions query the returned Uri's MediaStore DATA column on
                            // loader id 0 to get a file path.
                            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                                @Override
                                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                    return new CursorLoader(UserEditActivity.this, originalUri, proj, null, null, null);
                                }

                                @Override
                                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                                    if (cursor != null && cursor.moveToFirst()) {
                                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        String path = cursor.getString(column_index);
                                        // The arguments are 144 and Define.widthPx / 5, for
                                        // example 216 when widthPx is 1080. The result is saved to
                                        // tmp1.jpg and shown rounded, like case 4000.
                                        Bitmap mBitmap = ImageUtil.loadBitmap(UserEditActivity.this, path, 144, Define.widthPx / 5);
                                        if (mBitmap != null) {
                                            ImageUtil.compressImage(mBitmap, 512);
                                            String picFolder = ErCiYuanApp.getInstance().getPicPath();
                                            String sFile = picFolder + "tmp1.jpg";
                                            ImageUtil.saveBitmap(sFile, mBitmap);
                                            mBitmap = ImageUtil.toRoundBitmap(mBitmap);
                                            avatarImageView.setImageBitmap(mBitmap);
                                            avatorUri = Uri.fromFile(new File(sFile));
                                        }
                                    }
                                    // initLoader reuses an existing loader with the same id.
                                    // Destroying loader 0 after use lets the next pick start a
                                    // fresh query for its new Uri.
                                    Loader<Cursor> currentLoader = getLoaderManager().getLoader(0);
                                    if (currentLoader != null) {
                                        getLoaderManager().destroyLoader(0);
                                    }
                                }

                                @Override
                                public void onLoaderReset(Loader<Cursor> loader) {

                                }
                            });

                        }
                    }
                    break;
                case 4003:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        // Same flow as case 4001, but both branches load at 720 and 432, save to
                        // tmp2.png and show the bitmap without rounding.
                        if (Build.VERSION.SDK_INT >= 19) {
                            String path = KitkatGetImageUtil.getPath(this, originalUri);
                            if (path != null) {
                                Bitmap mBitmap = ImageUtil.loadBitmap(this, path, 720, 432);
                                if (mBitmap != null) {
                                    ImageUtil.compressImage(mBitmap, 512);
                                    String picFolder = ErCiYuanApp.getInstance().getPicPath();
                                    String sFile = picFolder + "tmp2.png";
                                    ImageUtil.saveBitmap(sFile, mBitmap);
                                    avatarImageView.setImageBitmap(mBitmap);
                                    avatorUri = Uri.fromFile(new File(sFile));
                                }
                            } else {
                                Toast.makeText(this, "获取图片失败,请选择图库的图片", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // Loader id 0 is shared with case 4001. It is destroyed after use so
                        // either case can start a new query later.
                        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                            @Override
                            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                return new CursorLoader(UserEditActivity.this, originalUri, proj, null, null, null);
                            }

                            @Override
                            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    String path = cursor.getString(column_index);
                                    Bitmap mBitmap = ImageUtil.loadBitmap(UserEditActivity.this, path, 720, 432);
                                    if (mBitmap != null) {
                                        ImageUtil.compressImage(mBitmap, 512);
                                        String picFolder = ErCiYuanApp.getInstance().getPicPath();
                                        String sFile = picFolder + "tmp2.png";
                                        ImageUtil.saveBitmap(sFile, mBitmap);
                                        avatarImageView.setImageBitmap(mBitmap);
                                        avatorUri = Uri.fromFile(new File(sFile));
                                    }
                                }
                                // Destroying here keeps the next initLoader(0, ...) from handing
                                // back this finished loader.
                                Loader<Cursor> currentLoader = getLoaderManager().getLoader(0);
                                if (currentLoader != null) {
                                    getLoaderManager().destroyLoader(0);
                                }
                            }

                            @Override
                            public void onLoaderReset(Loader<Cursor> loader) {

                            }
                        });
                    }
                    break;
                case 4004:
                    // The bitmap comes straight from the "data" parcelable extra. It is saved to
                    // tmp1.jpg and shown without rounding, and avatorUri then points to that file.
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        Bitmap bmap = extras.getParcelable("data");
                        String picFolder = ErCiYuanApp.getInstance().getPicPath();
                        String sFile = picFolder + "tmp1.jpg";
                        ImageUtil.saveBitmap(sFile, bmap);
                        avatarImageView.setImageBitmap(bmap);
                        avatorUri = Uri.fromFile(new File(sFile));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
