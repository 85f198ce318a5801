/*
 * Lets the user edit a profile held in an LZUser object passed in under the "user" extra, changing
 * that object in place. Each row opens an editor or picker activity for a result. onActivityResult
 * writes the returned value into both the row's view and the user object, and sets
 * profileModified. Saving checks the nickname and uploads a newly cropped avatar first if there is
 * one. It then sends the whole user to UserManager and returns it to the caller. While
 * profileModified is set, finish() shows a save-or-discard dialog instead of closing.
 */
package com.melrerex.user.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.photo.PhotoResultHandler;
import com.melrerex.photo.PhotoSelectCallback;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.AvatarUploader;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.manager.TopicListener;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhotoSelectCallback delivers the cropped image path to onPhotoSelected after PhotoResultHandler
 * processes the pick, capture or crop results.
 */
public class UserEditActivity extends BaseActivity implements PhotoSelectCallback {

    //头像
    private RoundedImageView avatarView;
    private TextView nicknameView;//昵称
    private TextView ageView;//年龄
    private TextView sexView, signatureView; //性别,个性签名
    private TextView skillFirstView;
    private TextView skillSecondView;
    private TextView skillThirdView;
    private TextView userCardView;

    private TextView honmeiView;//本命
    private TextView constellationView;//星座
    private TextView bloodTypeView;//血型
    private TextView locationView;//地点
    private TextView communityView;//社展
    private TextView schoolView;
    private LinearLayout avatarLayout; //头像
    private LinearLayout nicknameLayout;//昵称
    private LinearLayout sexLayout; //性别
    private LinearLayout signatureLayout; //个性签名
    private LinearLayout honmeiLayout;               //本命
    private RelativeLayout constellationLayout;//星座
    private RelativeLayout bloodTypeLayout;   //血型
    private LinearLayout locationLayout;//地点
    private RelativeLayout schoolLayout;//学校
    private RelativeLayout communityLayout;   //常展
    private LinearLayout cvGroupLayout;

    private LinearLayout ageLayout;//年龄

    private LinearLayout skillLayout; //技能
    /**
     * Ordered first, second, third in initViews; refreshSkills maps the split skill string onto
     * these slots by index.
     */
    private List<TextView> skillViews = new ArrayList<TextView>();

    /**
     * Set only by showCroppedAvatar. When it is non-null, validateAndSave uploads the image before
     * saving, and the upload callback compares against it.
     */
    private Uri cropUri;
    private String uploadedAvatarUrl;
    /**
     * Shown by finish() while edits are unsaved; its buttons either save or discard and leave.
     */
    private AlertDialogHelper confirmDialog;
    private LZProgressDialog progressDialog;


    /**
     * Dereferenced throughout initViews without a null check, so the starting intent must carry a
     * "user" extra.
     */
    private LZUser user;

    /**
     * These six scores are filled only by the score-table result (request code 9) and then packed
     * into the user's attributes JSON.
     */
    private int characterLovingNumber = 0;
    private int characterPassionNumber = 0;
    private int characterGameNumber = 0;
    private int characterCreativeNumber = 0;
    private int characterSocialityNumber = 0;
    private int characterExcellencyNumber = 0;
    private List<Integer> oldCharacterData = new ArrayList<Integer>();

    /**
     * Set by every RESULT_OK activity result, including photo results. Cleared only after a
     * successful save or a discard, so finish() knows whether to ask first.
     */
    private boolean profileModified = false;
    private boolean isAvatarModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_infomation_edit_view);
        // Edits go straight into this deserialized copy; it is sent back as a result only after a
        // successful save.
        user = (LZUser) this.getIntent().getSerializableExtra("user");
        setupViews();
    }

    /**
     * Nothing is released here or rebuilt in reLoadAfterMemory, since all state lives in views and
     * fields set up in onCreate.
     */
    @Override
    protected void clearMemory() {

    }


    @Override
    protected void reLoadAfterMemory() {

    }

    private void setupViews() {
        initViews();
    }

    private void initViews() {

        ageView = (TextView) findViewById(R.id.tv_age);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        // The right button is labelled as save; onConfirm routes to the same validateAndSave used
        // by the leave dialog.
        setTitleBarMode(0);
        setTitleText("编辑个人资料");
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        titleBar.setRightButtonText("保存");

        avatarView = (RoundedImageView) findViewById(R.id.riv_avatar);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signtrue);
        honmeiLayout = (LinearLayout) findViewById(R.id.ll_honmei);
        constellationLayout = (RelativeLayout) findViewById(R.id.rl_constellation);
        bloodTypeLayout = (RelativeLayout) findViewById(R.id.rl_blood_type);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        schoolLayout = (RelativeLayout) findViewById(R.id.rl_school);
        communityLayout = (RelativeLayout) findViewById(R.id.rl_community);
        skillLayout = (LinearLayout) findViewById(R.id.ll_skill);
        cvGroupLayout = (LinearLayout) findViewById(R.id.ll_cv_group);


        nicknameView = (TextView) findViewById(R.id.tv_nikename);
        sexView = (TextView) findViewById(R.id.tv_sex);
        signatureView = (TextView) findViewById(R.id.tv_signtrue);
        honmeiView = (TextView) findViewById(R.id.tv_honmei);
        userCardView = (TextView) findViewById(R.id.tv_show_my_user_card);


        constellationView = (TextView) findViewById(R.id.tv_constellation);
        bloodTypeView = (TextView) findViewById(R.id.tv_blood_type);
        locationView = (TextView) findViewById(R.id.tv_location);
        schoolView = (TextView) findViewById(R.id.tv_school);
        communityView = (TextView) findViewById(R.id.tv_community);


        skillFirstView = (TextView) findViewById(R.id.tv_skill_first);
        skillSecondView = (TextView) findViewById(R.id.tv_skill_second);
        skillThirdView = (TextView) findViewById(R.id.tv_skill_third);

        skillViews.add(skillFirstView);
        skillViews.add(skillSecondView);
        skillViews.add(skillThirdView);

        confirmDialog = new AlertDialogHelper(this);
        confirmDialog.setTitleText("次元");
        confirmDialog.setMessageText("保存所填写的资料~");
        confirmDialog.setNegativeText("算了");
        confirmDialog.setPositiveText("保存");

        // Positive saves and stays open until the save succeeds. Negative clears profileModified
        // before calling finish(), otherwise the override would show this dialog again instead of
        // closing.
        confirmDialog.setCallback(new AlertDialogHelper.AlertDialogListener() {
            @Override
            public void onPositiveClick() {
                validateAndSave();
            }

            @Override
            public void onNegativeClick() {
                profileModified = false;
                UserEditActivity.this.finish();
            }
        });
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 matches the age case in onActivityResult, which reads "age" and
                // an optional "birthday".
                ActionRouter.openBirthdayEditor(UserEditActivity.this, user.getBirthday(), 11);
            }
        });


        // The avatar image and its row open the same popup. Its pick, capture and crop results
        // come back as 4001, 4000 and 4004.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectPhotoPopupHelper(UserEditActivity.this).showPopup(titleBar);
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectPhotoPopupHelper(UserEditActivity.this).showPopup(titleBar);
            }
        });
        // The same placeholder is used while loading, for an empty URL and on failure.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        nicknameView.setText((TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName()));

        // Any non-null gender other than "male" is shown as 女; null shows blank.
        if (user.getGender() != null) {
            if (user.getGender().equals("male")) {
                sexView.setText("男");
            } else {
                sexView.setText("女");
            }
        } else {
            sexView.setText("");
        }

        signatureView.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());

        // Hidden rather than removed; the honmei result case makes it visible again when content
        // is non-empty.
        if (TextUtils.isEmpty(user.getHonmei())) {
            honmeiView.setVisibility(View.INVISIBLE);
            honmeiView.setText("");
        } else {
            honmeiView.setText(user.getHonmei());
        }
        refreshSkills();
        // An age of 0 is treated as unset and shown blank; the age result case applies the same
        // rule.
        if (user.getAge() != 0) {
            ageView.setText(String.valueOf(user.getAge()));
        } else {
            ageView.setText("");
        }

        if (TextUtils.isEmpty(user.getConstellation())) {
            constellationView.setText("");
        } else {
            constellationView.setText(user.getConstellation());
        }

        if (TextUtils.isEmpty(user.getBloodType())) {
            bloodTypeView.setText("");
        } else {
            bloodTypeView.setText(user.getBloodType());
        }

        if (TextUtils.isEmpty(user.getLocation())) {
            locationView.setText("");
        } else {
            locationView.setText(user.getLocation());
        }

        if (TextUtils.isEmpty(user.getSchool())) {
            schoolView.setText("");
        } else {
            schoolView.setText(user.getSchool());
        }

        if (TextUtils.isEmpty(user.getCommunity())) {
            communityView.setText("");
        } else {
            communityView.setText(user.getCommunity());
        }


        // Each type number is also the request code, so cases 0–6 in onActivityResult write the
        // edited text back to the matching view and user field. The view's current text is passed
        // as the editor's starting value.
        nicknameLayout.setOnClickListener(new ToEditMyinfoListener(6, nicknameView));
        signatureLayout.setOnClickListener(new ToEditMyinfoListener(1, signatureView));
        honmeiLayout.setOnClickListener(new ToEditMyinfoListener(0, honmeiView));
        constellationLayout.setOnClickListener(new ToEditMyinfoListener(3, constellationView));
        bloodTypeLayout.setOnClickListener(new ToEditMyinfoListener(5, bloodTypeView));

        schoolLayout.setOnClickListener(new ToEditMyinfoListener(4, schoolView));
        communityLayout.setOnClickListener(new ToEditMyinfoListener(2, communityView));
        // Types 7 and 8 open the multi-choice screen. Results arrive as an "alreadySelectString"
        // list rather than "content".
        sexLayout.setOnClickListener(new ToSelectItemListener(7));
        skillLayout.setOnClickListener(new ToSelectItemListener(8));


        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen location is handled by case 10 in onActivityResult, which reads the
                // "location" extra.
                ActionRouter.openLocationPicker(UserEditActivity.this, 17, 10);
            }
        });
        userCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_user);
                } else {
                    InfoCardOpenHelper.openUserCard(UserEditActivity.this, user.getId());
                }
            }
        });

    }


    @Override
    public void onConfirm() {
        validateAndSave();
    }

    /**
     * Splits the comma-separated skills and fills at most three slots. For example, "画师,写手" shows
     * two slots and hides the third with GONE. "a,b,c,d" shows a, b and c, and d is not displayed.
     * An empty string hides all three with INVISIBLE, so the row keeps its height.
     */
    private void refreshSkills() {

        if (TextUtils.isEmpty(user.getSkills())) {
            //所有view置为Invisible
            for (int i = 0; i < skillViews.size(); i++) {
                skillViews.get(i).setVisibility(View.INVISIBLE);
            }
        } else {
            //将Skills更新到所有skillView上面
            String[] skills = user.getSkills().split(",");

            for (int i = 0; i < skillViews.size(); i++) {
                if (i < skills.length) {
                    skillViews.get(i).setText(skills[i]);
                    skillViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    skillViews.get(i).setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Uploads the image, then continues the save chain. If cropUri has been replaced by a newer
     * crop since this upload started, the result is discarded and reported as a failure instead of
     * saving a stale URL.
     */
    private void uploadAvatar(final Uri uri) {
        new AvatarUploader(this, uri).upload(new AvatarUploader.CoverUploadCallback() {
            @Override
            public void onProgress(double progress, double total) {

            }

            @Override
            public void onSuccess(String path) {
                if (path != null) {
                    if (uri.equals(cropUri)) {
                        uploadedAvatarUrl = path;
                        user.setAvatarUrl(uploadedAvatarUrl);
                        // The avatar URL is set on user before saveUserInfo, so one update call
                        // carries both the new avatar and the other edited fields.
                        saveUserInfo();
                    } else {
                        progressDialog.dismiss();
                        LZToast.makeText(UserEditActivity.this, "上传图片失败", 0).show();
                    }
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                progressDialog.dismiss();
                LZToast.makeText(UserEditActivity.this, "上传图片失败", 0).show();

                Logger.getInstance().logError(errorData);
            }
        });
    }

    /**
     * Runs when saving from the dialog or through onConfirm. It rejects nicknames containing @, #,
     * space, -, / or * before checking for empty. An empty nickname passes the first test because
     * it contains none of them. Only a valid nickname starts the upload and save chain.
     */
    private void validateAndSave() {
        String nick = nicknameView.getText().toString();
        if (nick.contains("@") || nick.contains("#") || nick.contains(" ") || nick.contains("-") || nick.contains("/") || nick.contains("*")) {
            AlertDialogHelper confirmDialog = new AlertDialogHelper(UserEditActivity.this, getResources().getString(R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2, null);
            confirmDialog.setNegativeText("确定");
            confirmDialog.show();
        } else if (TextUtils.isEmpty(nick)) {
            AlertDialogHelper confirmDialog = new AlertDialogHelper(UserEditActivity.this, getResources().getString(R.string.app_name), "昵称不能为空", 2, null);
            confirmDialog.setNegativeText("确定");
            confirmDialog.show();
        } else {
            // The progress dialog is created here and dismissed by the upload and save paths.
            progressDialog = new LZProgressDialog(this, R.string.about);
            progressDialog.setMessage("正在提交数据");
            progressDialog.show();
            // A pending crop must be uploaded first; saveUserInfo is then called from the upload
            // success callback rather than here.
            if (cropUri != null) {
                uploadAvatar(cropUri);
            } else {
                saveUserInfo();
            }
        }
    }

    /**
     * Sends the whole edited user object. Success and error both dismiss progressDialog, so this
     * must only run after validateAndSave has created it.
     */
    private void saveUserInfo() {
        UserManager.getInstance().updateUserInfo(user, new TopicListener.FollowResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                // Cleared before finish() so the override closes the activity instead of showing
                // the leave dialog.
                profileModified = false;
                progressDialog.dismiss();
                Intent rIntent = new Intent();
                // The broadcast goes through the application object, so receivers registered
                // outside this activity can reload user info. The updated user is also returned
                // directly under "user".
                rIntent.setAction("reloadUsreInfo");
                ErCiYuanApp.getInstance().sendBroadcast(rIntent);

                Intent intent = new Intent();
                intent.putExtra("user", user);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onError(ErrorData errorData) {
                progressDialog.dismiss();
                Logger.getInstance().logError(errorData);
                // Only the first error is examined. Code 20004 gets a nickname-taken message; any
                // other code is mapped through ErrorCodeTable.
                if (errorData.getErrors().get(0).getCode() == 20004) {
                    LZToast.makeText(UserEditActivity.this, "您的昵称已被注册", 0).show();
                } else {
                    LZToast.makeText(UserEditActivity.this, ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 0).show();
                }
            }
        });
    }

    /**
     * Intercepts every close, including the back button and calls from the dialog and save paths,
     * while edits are unsaved.
     */
    @Override
    public void finish() {
        if (profileModified) {
            confirmDialog.show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor returns early, so backing out of an editor does not mark the profile
        // as modified.
        if (resultCode != RESULT_OK) {
            return;
        }
        profileModified = true;
        // Defaults to an empty string, so text cases without a "content" extra clear their field.
        String content = "";
        if (data != null && data.hasExtra("content")) {
            content = data.getStringExtra("content");
        }

        switch (requestCode) {
            // Photo results are handed to PhotoResultHandler, which ends in onPhotoSelected. They
            // return before the field switch.
            case 4001:
                PhotoResultHandler.handlePickResult(data, this, this);
                return;
            case 4000:
                PhotoResultHandler.handleCaptureResult(this, this);
                return;
            case 4004:
                PhotoResultHandler.handleCropResult(data, this);
                return;
            case 0:
                honmeiView.setText(content);
                if (TextUtils.isEmpty(content)) {
                    honmeiView.setVisibility(View.INVISIBLE);
                } else {
                    honmeiView.setVisibility(View.VISIBLE);
                }
                user.setHonmei(content);
                break;
            case 1:
                signatureView.setText(content);
                user.setSignature(content);
                break;
            case 2:
                communityView.setText(content);
                user.setCommunity(content);
                break;
            case 3:
                constellationView.setText(content);
                user.setConstellation(content);
                break;
            case 4:
                schoolView.setText(content);
                user.setSchool(content);
                break;
            case 5:
                bloodTypeView.setText(content);
                user.setBloodType(content);
                break;
            case 6:
                nicknameView.setText(content);
                user.setNickName(content);
                break;
            case 7:
                // Only the first selection is used: "男" maps to "male", and any other string maps
                // to "female". An empty or missing list leaves the gender unchanged.
                ArrayList<String> selectStringSexs = data.getStringArrayListExtra("alreadySelectString");
                if (selectStringSexs != null && selectStringSexs.size() > 0) {
                    sexView.setText(selectStringSexs.get(0));
                    if (selectStringSexs.get(0).equals("男")) {
                        user.setGender("male");
                    } else {
                        user.setGender("female");
                    }

                }
                break;
            case 8:
                ArrayList<String> selectStringSkills = data.getStringArrayListExtra("alreadySelectString");
                if (selectStringSkills != null && selectStringSkills.size() > 0) {
                    // Joins the selections with a trailing comma, then drops the last character.
                    // For example, [画师, 写手] becomes "画师,写手". The list is non-empty here, so length
                    // minus one is at least zero.
                    StringBuilder sp = new StringBuilder();
                    for (int i = 0; i < selectStringSkills.size(); i++) {
                        sp.append(selectStringSkills.get(i)).append(",");
                    }
                    user.setSkills(sp.subSequence(0, sp.length() - 1).toString());
                    refreshSkills();
                }
                break;
            case 9:

                int[] data2 = data.getIntArrayExtra("scoreTable");
                // Any length other than six is ignored. profileModified has already been set by
                // then, even though nothing changed.
                if (data2.length != 6) {
                    return;
                }
                // Array index order maps to the JSON keys: 0 zhai, 1 meng, 2 ran, 3 fu, 4 jian, 5
                // ao. The field names do not follow that order.
                characterLovingNumber = data2[0];
                characterGameNumber = data2[1];
                characterCreativeNumber = data2[2];
                characterPassionNumber = data2[3];
                characterSocialityNumber = data2[4];
                characterExcellencyNumber = data2[5];
                try {
                    JSONObject attributesJSON = new JSONObject();
                    attributesJSON.put("zhai", characterLovingNumber);
                    attributesJSON.put("meng", characterGameNumber);
                    attributesJSON.put("ran", characterCreativeNumber);
                    attributesJSON.put("fu", characterPassionNumber);
                    attributesJSON.put("jian", characterSocialityNumber);
                    attributesJSON.put("ao", characterExcellencyNumber);

                    // Attributes are stored on user as a JSON string, for example
                    // {"zhai":3,"meng":5,...}. A JSONException leaves the previous attributes
                    // unchanged.
                    user.setAttributes(attributesJSON.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 10:
                String returnLocation = data.getStringExtra("location");
                user.setLocation(returnLocation);
                locationView.setText(returnLocation);
                break;
            case 11:
                // An age of 0 shows blank, matching initViews. The birthday is replaced only when
                // the result carries one.
                if (data != null && data.hasExtra("age")) {
                    user.setAge(data.getIntExtra("age", 0));
                    if (user.getAge() != 0) {
                        ageView.setText(String.valueOf(user.getAge()));
                    } else {
                        ageView.setText("");
                    }
                    if (data.hasExtra("birthday")) {
                        user.setBirthday(data.getStringExtra("birthday"));
                    }
                }
                break;
        }
    }

    @Override
    public void onPhotoSelected(Uri path, boolean Photo) {
        showCroppedAvatar(path.getPath());
    }

    /**
     * A failed crop resets the preview to the placeholder but leaves cropUri as it was, so an
     * earlier successful crop would still be uploaded. Nothing is uploaded until save.
     */
    private void showCroppedAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            UIHelper.ToastBadMessage("图片裁剪失败");
            avatarView.setImageResource(R.drawable.default_146px_dark);
            return;
        }
        cropUri = Uri.fromFile(new File(path));
        ImageLoader.getInstance().displayLocalImage("file://" + path, avatarView);
    }

    /**
     * Opens SelectOneOrMoreItemActivity. The same type number is the "type" extra and the request
     * code, so cases 7 and 8 in onActivityResult receive the choice.
     */
    private class ToSelectItemListener implements View.OnClickListener {
        private int type;

        public ToSelectItemListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserEditActivity.this, SelectOneOrMoreItemActivity.class);
            intent.putExtra("type", type);
            intent.putStringArrayListExtra("content", buildOptions(type));
            // Type 7 preselects the current gender. Any other type is titled as skills and
            // preselects the comma-split current skills. No preselection is sent when the value is
            // empty.
            if (type == 7) {
                intent.putExtra("title", "性别");
                ArrayList<String> selectSexString = new ArrayList<String>();
                if (user.getGender() != null) {
                    if (user.getGender().equals("male")) {
                        selectSexString.add("男");
                    } else {
                        selectSexString.add("女");
                    }
                    intent.putStringArrayListExtra("alreadySelectString", selectSexString);
                }
            } else {
                intent.putExtra("title", "技能");
                if (!TextUtils.isEmpty(user.getSkills())) {
                    String[] srr = user.getSkills().split(",");
                    ArrayList<String> selectSkillsString = new ArrayList<String>();

                    if (srr != null && srr.length > 0) {
                        for (int i = 0; i < srr.length; i++) {
                            selectSkillsString.add(srr[i]);
                        }
                        intent.putStringArrayListExtra("alreadySelectString", selectSkillsString);
                    }
                }

            }
            startActivityForResult(intent, type);
        }


        /**
         * Type 7 gets the two gender options and type 8 the fixed skill list. Any other type gets
         * an empty list.
         */
        private ArrayList<String> buildOptions(int type) {
            ArrayList<String> list = new ArrayList<String>();
            switch (type) {
                case 7:
                    list.add("男");
                    list.add("女");
                    break;
                case 8:
                    list.add("Coser");
                    list.add("摄影大大");
                    list.add("玩坏后期");
                    list.add("妆娘");
                    list.add("服装");
                    list.add("后勤天使");
                    list.add("宅舞");
                    list.add("萌音");
                    list.add("画师");
                    list.add("写手");
                    list.add("同人");
                    list.add("总攻");
                    list.add("万受");
                    list.add("掀裙狂魔Lv6");
                    list.add("游戏触手");
                    list.add("字幕大神");
                    list.add("视频阿婆主");
                    list.add("人肉翻译机");
                    list.add("氪金党");
                    list.add("抱图党");
                    list.add("点赞狂魔");
                    list.add("神之右手");
                    list.add("花样舔屏");
                    list.add("自宅警备员");
                    list.add("小透明");
                    list.add("背后灵");
                    list.add("哲♂学");
                    list.add("萝莉守护神");
                    list.add("贤者模式");
                    list.add("耻力无限");
                    list.add("中二病");
                    list.add("电波系");
                    list.add("绅士");
                    list.add("恶意卖萌");
                    list.add("可攻可受");
                    list.add("基本无害");
                    break;
            }
            return list;
        }

    }


    /**
     * Links a row's type number to the TextView showing its current value, so the editor opens
     * with that text.
     */
    private class ToEditMyinfoListener implements View.OnClickListener {
        private int type;
        private TextView valueView;

        public ToEditMyinfoListener(int type, TextView valueView) {
            this.type = type;
            this.valueView = valueView;
        }

        @Override
        public void onClick(View v) {
            // The type is passed both as the editor type and as the last argument. Cases 0–6 in
            // onActivityResult handle the returned "content" for these types.
            ActionRouter.openInfoEditor(UserEditActivity.this, type, valueView.getText().toString(), type);
        }
    }
}
