/*
 * Lets the user edit a profile object passed in under the "user" extra. It fills one text view per
 * field from that object and gives each row a click handler that opens an editor or picker
 * activity. Each handler's request code picks the branch in onActivityResult that writes the
 * returned value into both the view and the shared user object. Saving checks the nickname, shows
 * a progress dialog, uploads a newly cropped avatar first when photoUri is set, and then sends the
 * profile through UserManager. The edited flag makes the overridden finish() ask for confirmation
 * until a save completes or the user declines.
 */
package com.melrerex.erciyuan.User.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.crop.CropListener;
import com.melrerex.base.crop.CropUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.SelectPhotoPopupHelper;
import com.melrerex.base.helper.UploadFileHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropListener so that CropUtil can hand back the cropped avatar through onCropComplete
 * once a photo result has been processed.
 */
public class UserEditActivity extends BaseActivity implements CropListener{

    /**
     * The single profile object shared by every handler; onActivityResult mutates it in place, and
     * updateUser sends it to the server and returns it as the activity result. initViews reads it
     * without a null check, so the launching intent must carry it.
     */
    private LZUser user;

    private RoundedImageView avatarImage;

    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout sexLayout;
    private LinearLayout ageLayout;
    private LinearLayout signatureLayout;
    private LinearLayout honmeiLayout;
    private RelativeLayout constellationLayout;
    private RelativeLayout bloodTypeLayout;
    private LinearLayout locationLayout;
    private RelativeLayout schoolLayout;
    private RelativeLayout communityLayout;
    private LinearLayout skillLayout;

    private LinearLayout cvGroupLayout;
    private TextView ciyoIdText;
    private TextView nicknameText;
    private TextView sexText;
    private TextView signatureText;
    private TextView honmeiText;
    private TextView constellationText;
    private TextView bloodTypeText;
    private TextView locationText;
    private TextView ageText;
    private TextView schoolText;
    private TextView communityText;
    private TextView skillFirstText;
    private TextView skillSecondText;
    private TextView skillThirdText;

    /**
     * The order matters: refreshSkills puts the j-th comma-separated skill into the j-th view, so
     * at most three skills are ever displayed.
     */
    private List<TextView> skillViews = new ArrayList<TextView>();

    private List<Integer> intList = new ArrayList<Integer>();

    /**
     * Set to true by every RESULT_OK result, even if the value did not change. While true,
     * finish() shows the confirmation dialog instead of closing; it is cleared by the dialog's
     * negative button and by the server's response in updateUser.
     */
    private boolean edited = false;

    private SelectPhotoPopupHelper photoPopupHelper;

    /**
     * Stays null until a crop succeeds. A non-null value makes saveProfile upload the avatar
     * before updating the profile, and the upload callback compares against it.
     */
    private Uri photoUri;

    /**
     * Created anew on each saveProfile call; every later branch of the upload and update callbacks
     * is responsible for dismissing it.
     */
    private LZProgressDialog progressDialog;

    private String uploadedAvatarUrl;

    /**
     * The save-or-discard confirmation that finish() shows while unsaved edits exist.
     */
    private AlertDialogHelper alertDialogHelper;

    private boolean dataLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar styling is applied before setContentView so that the layout is inflated
        // under the transparent, light status bar.
        setStatusBarTransparent(0);
        ErCiYuanApp.getInstance().clearStatusBarTint((Activity) this);
        ErCiYuanApp.getInstance().setLightStatusBar(this,true);
        setContentView(R.layout.user_infomation_edit_view);

        // The serialized profile is deserialized into a separate copy, so edits here reach the
        // caller only through the result intent built in updateUser.
        user = (LZUser)getIntent().getSerializableExtra("user");
        init11();
    }

    private void init11() {
        initViews();
    }

    private void initViews() {
        ageText =(TextView) findViewById(R.id.tv_age);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);

        setTitleMode(0);
        setTitle("编辑个人资料");
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        // The right title button triggers onTitleRightClick, which runs the same saveProfile path
        // as the dialog's positive button.
        titleBar.setRightButtonText("保存");

        avatarImage = (RoundedImageView)findViewById(R.id.riv_avatar);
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

        /**
         * 以下是显示各项资料内容的文本框
         */
        ciyoIdText = (TextView) findViewById(R.id.ciyo_id);
        nicknameText = (TextView) findViewById(R.id.tv_nikename);
        sexText = (TextView) findViewById(R.id.tv_sex);
        signatureText = (TextView) findViewById(R.id.tv_signtrue);
        honmeiText = (TextView) findViewById(R.id.tv_honmei);
        constellationText = (TextView) findViewById(R.id.tv_constellation);
        bloodTypeText = (TextView) findViewById(R.id.tv_blood_type);
        locationText = (TextView) findViewById(R.id.tv_location);
        schoolText = (TextView) findViewById(R.id.tv_school);
        communityText = (TextView) findViewById(R.id.tv_community);
        skillFirstText = (TextView) findViewById(R.id.tv_skill_first);
        skillSecondText = (TextView) findViewById(R.id.tv_skill_second);
        skillThirdText = (TextView) findViewById(R.id.tv_skill_third);

        skillViews.add(skillFirstText);
        skillViews.add(skillSecondText);
        skillViews.add(skillThirdText);

        alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.setTitle("次元");
        alertDialogHelper.setMessage("保存所填写的资料~");
        alertDialogHelper.setNegativeText("算了");
        alertDialogHelper.setPositiveText("保存");
        // Positive saves without finishing directly; the activity closes later from updateUser's
        // success callback.
        alertDialogHelper.setCallback(new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                saveProfile();

            }
            @Override
            public void onNegativeClick() {
                // The flag must be cleared before finish(), or the overridden finish() would show
                // this same dialog again instead of closing.
                edited = false;
                finish();
            }
        });
        /**
         * 选取头像图片的Helper
         */
        photoPopupHelper = new SelectPhotoPopupHelper(this);

        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 跳转生日选择界面，结果在onActivityResult中处理
                 */
                ActivityLauncher.startToSelectBirthdayActivity(UserEditActivity.this,user.getBirthday(),11);
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the title bar. onActivityResult handles code 4000 as a
                // taken photo and 4001 as a gallery pick, and both lead to cropping.
                photoPopupHelper.showSelectPhotoPopupWindow(titleBar);
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole avatar row opens the same popup as tapping the image itself.
                photoPopupHelper.showSelectPhotoPopupWindow(titleBar);
            }
        });
        /**
         *  根据个人资料回填内容
         */
        //设置头像地址
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarImage, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        //昵称，为空则显示空字符串
        nicknameText.setText(TextUtils.isEmpty(user.getNickName())? "":user.getNickName());
        //性别，为空则置为空，否则看是否为male
        if(user.getGender() != null){
            // Any non-null gender other than "male" is displayed as 女, so "female" and unknown
            // strings look alike.
            if(user.getGender().equals("male")){
                sexText.setText("男");
            }else{
                sexText.setText("女");
            }
        }else{
            sexText.setText("");
        }
        //个人签名
        signatureText.setText(TextUtils.isEmpty(user.getSignature())? "":user.getSignature());
        if(TextUtils.isEmpty(user.getHonmei())){
            // INVISIBLE rather than GONE keeps the row's layout space when the field is empty.
            honmeiText.setVisibility(View.INVISIBLE);
            honmeiText.setText("");
        }else{
            honmeiText.setText(user.getHonmei());
        }
        //技能
        refreshSkills();
        // The id is shown read-only; no click listener is attached to it.
        ciyoIdText.setText(String.valueOf(user.getId()));
        // An age of 0 is treated as unset and shown blank rather than as "0".
        if(user.getAge() != 0){
            ageText.setText(String.valueOf(user.getAge()));
        }else{
            ageText.setText("");
        }
        //Zodiac
        if(TextUtils.isEmpty(user.getConstellation())){
            constellationText.setText("");
        }else{
            constellationText.setText(user.getConstellation());
        }
        //血型判断
        if(TextUtils.isEmpty(user.getBloodType())){
            bloodTypeText.setText("");
        }else{
            bloodTypeText.setText(user.getBloodType());
        }
        //所在地
        if(TextUtils.isEmpty(user.getLocation())){
            locationText.setText("");
        }else{
            locationText.setText(user.getLocation());
        }
        //学校
        if(TextUtils.isEmpty(user.getSchool())){
            schoolText.setText("");
        }else{
            schoolText.setText(user.getSchool());
        }
        //同人
        if(TextUtils.isEmpty(user.getCommunity())){
            communityText.setText("");
        }else{
            communityText.setText(user.getCommunity());
        }

        /**
         * 下面几部分是功能区，进行点击响应响应的操作并且处理当前的数据变动
         */
        //文本类资料的编辑，type同时作为请求码
        nicknameLayout.setOnClickListener(new ToEditMyinfoListener(6, nicknameText));
        signatureLayout.setOnClickListener(new ToEditMyinfoListener(1, signatureText));
        honmeiLayout.setOnClickListener(new ToEditMyinfoListener(0, honmeiText));
        constellationLayout.setOnClickListener(new ToEditMyinfoListener(3, constellationText));
        bloodTypeLayout.setOnClickListener(new ToEditMyinfoListener(5, bloodTypeText));
        schoolLayout.setOnClickListener(new ToEditMyinfoListener(4, schoolText));
        communityLayout.setOnClickListener(new ToEditMyinfoListener(2, communityText));
        //性别和技能直接进入选择界面
        sexLayout.setOnClickListener(new ToSelectItemListener(7));
        skillLayout.setOnClickListener(new ToSelectItemListener(8));
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 地址选择，结果在onActivityResult中回填到Location当中
                 */
                ActivityLauncher.startToSelectLocationActivityWithResult(UserEditActivity.this, 17, 10);
            }
        });
    }

    /**
     * 点击保存
     */
    @Override
    public void onTitleRightClick() {
        // Runs the same validation and upload/update chain as the confirmation dialog's save
        // button.
        saveProfile();
    }

    /**
     * Opens the generic text editor for one field. The field's current displayed text is passed in
     * as its starting content, and the edited value returns in the "content" extra.
     */
    private class ToEditMyinfoListener implements View.OnClickListener{

        private int type;
        private TextView textView;

        public ToEditMyinfoListener( int type, TextView textView){
            this.type = type;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            //type同时作为请求码，结果在onActivityResult中处理
            ActivityLauncher.startToEditMyInfoActivityWithResult(UserEditActivity.this, type, textView.getText().toString(), type);
        }
    }

    /**
     * 选择栏目类型主要是开放至性别和技能选择相关的新的类，在这个类当中，主要是通过点击SelectOneOrMoreItemActivity这个类，
     * 并且通过传入过去的类型代码与相关的字符串回调中显示的文本字符串来进行处理，回调值传递至onActivityResult当中去
     */
    private class ToSelectItemListener implements View.OnClickListener{
        private int type;


        public ToSelectItemListener(int type){
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserEditActivity.this, SelectOneOrMoreItemActivity.class);
            //这里type分为7和8，分别为选择性别以及技能的界面
            intent.putExtra("type", type);
            //选取相应的type传递给相应的字符串，去做匹配回调
            intent.putStringArrayListExtra("content", buildOptions(type));
            //对于性别选择，是直接跳转过去选择列表的选项
            if(type == 7){
                intent.putExtra("title", "性别");
                //当前性别作为已选项
                ArrayList<String> s = new ArrayList<String>();
                if(user.getGender() != null){
                    if(user.getGender().equals("male")){
                        s.add("男");
                    }else{
                        s.add("女");
                    }
                    intent.putStringArrayListExtra("alreadySelectString", s);
                }
            }else{
                //对于技能选择界面
                intent.putExtra("title", "技能");
                //已选技能按逗号分割后作为已选项
                if (TextUtils.isEmpty(user.getSkills())) {
                } else {
                    // Splitting a non-empty string always yields at least one element; for example
                    // "Coser,画师" preselects ["Coser", "画师"].
                    String[] split = user.getSkills().split(",");
                    ArrayList<String> s = new ArrayList<>();
                    if (split != null && split.length > 0) {
                        for (int i = 0; i < split.length; i++) {
                            s.add(split[i]);
                        }
                        intent.putStringArrayListExtra("alreadySelectString", s);
                    }
                }
            }
            //type同时作为请求码
            startActivityForResult(intent, type);
        }

        /**
         * Returns the display options for the picker. Any type other than 7 or 8 yields an empty
         * list; case 8 runs on into default, which only breaks.
         */
        private ArrayList<String> buildOptions(int type){
            ArrayList<String> s = new ArrayList<String>();
            switch (type) {
                case 7:
                    s.add("男");
                    s.add("女");
                    break;
                case 8:
                    s.add("Coser");
                    s.add("摄影大大");
                    s.add("玩坏后期");
                    s.add("妆娘");
                    s.add("服装");
                    s.add("后勤天使");
                    s.add("宅舞");
                    s.add("萌音");
                    s.add("画师");
                    s.add("写手");
                    s.add("同人");
                    s.add("总攻");
                    s.add("万受");
                    s.add("掀裙狂魔Lv6");
                    s.add("游戏触手");
                    s.add("字幕大神");
                    s.add("视频阿婆主");
                    s.add("人肉翻译机");
                    s.add("氪金党");
                    s.add("抱图党");
                    s.add("点赞狂魔");
                    s.add("神之右手");
                    s.add("花样舔屏");
                    s.add("自宅警备员");
                    s.add("小透明");
                    s.add("背后灵");
                    s.add("哲♂学");
                    s.add("萝莉守护神");
                    s.add("贤者模式");
                    s.add("耻力无限");
                    s.add("中二病");
                    s.add("电波系");
                    s.add("绅士");
                    s.add("恶意卖萌");
                    s.add("可攻可受");
                    s.add("基本无害");
                default:
                    break;
            }
            return s;
        }
    }

    /**
     * 刷新技能
     */
    private void refreshSkills(){
        // Empty skills hide all three views as INVISIBLE. Otherwise, views with a matching skill
        // are filled and made VISIBLE and the rest are GONE; for example, "Coser,画师" shows two
        // views and removes the third. Skills past the third are not shown.
        boolean skillInit = TextUtils.isEmpty(user.getSkills());
        if (skillInit) {
            for (int i = 0; i < skillViews.size(); i++) {
                skillViews.get(i).setVisibility(View.INVISIBLE);
            }
        } else {
            String[] split = user.getSkills().split(",");
            for (int j = 0; j < skillViews.size(); j++) {
                if (j < split.length) {
                    skillViews.get(j).setText(split[j]);
                    skillViews.get(j).setVisibility(View.VISIBLE);
                }else{
                    skillViews.get(j).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(final Uri uri) {
        // The first step of the save chain when a new avatar exists. A successful upload continues
        // into updateUser, and a failure ends the chain with a toast.
        final UploadFileHelper uploadFileHelper = new UploadFileHelper(UserEditActivity.this, uri);
        uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {

            @Override
            public void onResponse(String nUrl) {
                // Only a non-null URL is acted on.
                if (nUrl != null) {
                    // The URI is checked against the current photoUri because a newer crop may
                    // have replaced it while the upload was running; in that case the result is
                    // discarded and reported as a failure.
                    if (uri.equals(photoUri)) {
                        uploadedAvatarUrl = nUrl;

                        //设置用户头像，并且更新用户资料
                        user.setAvatarUrl(uploadedAvatarUrl);
                        // The progress dialog is still showing at this point; updateUser's
                        // callbacks dismiss it.
                        updateUser();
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

            @Override
            public void onProcess(double current, double total) {

            }
        });
    }

    /**
     * 个人资料的保存
     * 昵称包含@、#、空格、-、/、*时属于非法字符
     */
    private void saveProfile() {
        // The nickname is read from the view, which the code-6 result keeps in sync with
        // user.setNickName.
        String nickName = nicknameText.getText().toString();
        // The forbidden-character check runs before the emptiness check; for example, "a b" is
        // rejected for its space, while "" passes it and is then caught as empty.
        if(nickName.contains("@")||nickName.contains("#")||nickName.contains(" ")||nickName.contains("-")||nickName.contains("/")||nickName.contains("*")){
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(UserEditActivity.this, getResources().getString(R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2, null);
            alertDialogHelper.setNegativeText("确定");
            alertDialogHelper.show();
        }else{
            if (TextUtils.isEmpty(nickName)) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(UserEditActivity.this, getResources().getString(R.string.app_name), "昵称不能为空", 2, null);
                alertDialogHelper.setNegativeText("确定");
                alertDialogHelper.show();
            } else {
                // The dialog is shown before the branch so that both the upload path and the
                // direct update path have a dialog to dismiss.
                progressDialog = new LZProgressDialog(this, R.string.about);
                progressDialog.setMessage("正在提交数据");
                progressDialog.show();

                // A pending cropped avatar is uploaded first so that its URL is stored on the user
                // before the profile update is sent.
                if (photoUri != null) {
                    uploadAvatar(photoUri);
                } else {
                    updateUser();
                }
            }
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUser() {
        // The whole user object is sent, including fields the user did not touch.
        UserManager.getInstance().updateProfile(user, new BaseManager.OperationCallback() {

            @Override
            public void onResponse(boolean nResult) {
                // The flag is cleared so that the finish() call below closes the screen instead of
                // showing the confirmation dialog.
                edited = false;
                // The activity closes and returns RESULT_OK whether nResult is true or false; only
                // the disk cache write depends on it.
                if (nResult) {
                    LoginUserDataSource.getInstance().saveCacheToDisk(user);
                }
                progressDialog.dismiss();
                Intent localIntent = new Intent();
                // Receivers must match this exact action string, spelling included.
                localIntent.setAction("reloadUsreInfo");
                ErCiYuanApp.getInstance().sendBroadcast(localIntent);
                Intent intent = new Intent();
                // The caller receives the updated user object in the same "user" extra that this
                // activity was launched with.
                intent.putExtra("user",user);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss();
                // With no error data, the dialog is dismissed and no message is shown.
                if (errorData == null) {
                    return;
                }
                Logger.getInstance().error(errorData);
                // Only the first error is inspected. Code 20004 gets the dedicated
                // duplicate-nickname message, and every other code is turned into text by
                // ErrorCodeTable.
                if (((LZError) errorData.getErrors().get(0)).getCode() == 20004) {
                    LZToast.makeText(UserEditActivity.this, "您的昵称已被注册", Toast.LENGTH_SHORT).show();
                } else {
                    LZToast.makeText(UserEditActivity.this, ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void finish() {
        /** 检测到个人资料发生修改，调出alertdialog进行提醒 */
        if (edited) {
            alertDialogHelper.show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 只有当用户操作后才检查修改状态
        if (resultCode != RESULT_OK) {
            return;
        } else {
            edited = true;
        }
        //文本内容信息
        String content = "";
        if (data != null && data.hasExtra("content")) {
            content = data.getStringExtra("content");
        }

        //裁剪结果
        if (requestCode == 4004) {
            CropUtil.handleCropPhotoOnResult(data,this);
        } else {
            //requestCode即为各编辑项的type
            switch (requestCode) {
                case 4000:
                    //用户选择拍摄选择，进行保存，那就是调用相应的裁剪界面
                    CropUtil.handleTakePhotoOnResult(this, this);
                    break;
                case 4001:
                    //相册选择，选择相应的图片，进行相应的回调
                    CropUtil.handleSelectPhotoOnResult(data, this, this);
                    break;
                case 9:
                    //从activity获取传递过来的信息，就是刚才计算的六种类型
                    int[] result = data.getIntArrayExtra("scoreTable");
                    // Only a six-entry table is stored; any other length leaves the attributes
                    // untouched. For example, {1,2,3,4,5,6} becomes
                    // {"zhai":1,"meng":2,"ran":3,"fu":4,"jian":5,"ao":6}.
                    if (result.length == 6) {
                        int zhai = result[0];
                        int meng = result[1];
                        int ran = result[2];
                        int fu = result[3];
                        int jian = result[4];
                        int ao = result[5];
                        //json封装处理，然后存储在相应的ATTRUBITE当中
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("zhai", zhai);
                            jsonObject.put("meng", meng);
                            jsonObject.put("ran", ran);
                            jsonObject.put("fu", fu);
                            jsonObject.put("jian", jian);
                            jsonObject.put("ao", ao);
                            // The JSON is stored as a string and is sent to the server with the
                            // rest of the user in updateUser.
                            user.setAttributes(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10:
                    //对应的是跳转至地址选择的相应的Intent的结果，并且进行相应的回调
                    String location = data.getStringExtra("location");

                    // The user object and the view are updated together so that the displayed
                    // location matches what will be saved.
                    user.setLocation(location);
                    locationText.setText(location);
                    break;
                case 11:
                    //对应的是跳转至生日选择的相应的Intent的结果，并且进行相应的回调
                    if (data != null && data.hasExtra("age")) {
                        user.setAge(data.getIntExtra("age", 0));
                        // As in initViews, an age of 0 is shown blank.
                        if(user.getAge() != 0){
                            ageText.setText(String.valueOf(user.getAge()));
                        }else{
                            ageText.setText("");
                        }
                        //这样传递过来的数据里，有可能出现生日等数据，需要做处理
                        if(data.hasExtra("birthday")){
                            // The birthday is updated only when provided, so the next launch of
                            // the birthday picker from the age row starts from the latest value.
                            user.setBirthday(data.getStringExtra("birthday"));
                        }
                    }
                    break;
                default:

                    // The inner switch handles the text-editor codes 0 to 6 and the picker codes 7
                    // and 8 launched by the two listener classes.
                    switch (requestCode) {
                        case 6:
                            nicknameText.setText(content);
                            user.setNickName(content);
                            break;
                        case 1:
                            signatureText.setText(content);
                            user.setSignature(content);
                            break;
                        case 2:
                            communityText.setText(content);
                            user.setCommunity(content);
                            break;
                        case 0:
                            honmeiText.setText(content);
                            // The visibility toggle matches initViews: empty text hides the view,
                            // and non-empty text shows it again.
                            if(TextUtils.isEmpty(content)){
                                honmeiText.setVisibility(View.INVISIBLE);
                            }else{
                                honmeiText.setVisibility(View.VISIBLE);
                            }
                            user.setHonmei(content);
                            break;
                        case 3:
                            constellationText.setText(content);
                            user.setConstellation(content);
                            break;
                        case 5:
                            bloodTypeText.setText(content);
                            user.setBloodType(content);
                            break;
                        case 4:
                            schoolText.setText(content);
                            user.setSchool(content);
                            break;
                        case 7:
                            //对于性别，直接在文本框里设置显示拿到的内容
                            ArrayList<String> s = data.getStringArrayListExtra("alreadySelectString");
                            // Only the first selection is used; 男 is stored as "male" and anything
                            // else as "female", the same encoding that initViews reads.
                            if (s != null && s.size() > 0) {
                                sexText.setText(s.get(0));
                                //性别的值被保存为male和female
                                if(s.get(0).equals("男")){
                                    user.setGender("male");
                                }else{
                                    user.setGender("female");
                                }
                            }
                            break;
                        case 8:
                            //对于技能，可能会选择多个的内容，将这几个值以逗号拼接起来去保存
                            ArrayList<String> ss = data.getStringArrayListExtra("alreadySelectString");
                            // An empty or missing selection leaves the old skills in place. For
                            // example, ["Coser", "画师"] builds "Coser,画师,", and the trailing comma
                            // is cut to give "Coser,画师".
                            if (ss != null && ss.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < ss.size(); i++) {
                                    sb.append(ss.get(i));
                                    sb.append(",");
                                }
                                user.setSkills(sb.subSequence(0, sb.length() - 1).toString());
                                //刷新界面
                                refreshSkills();
                            }
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪完成，页面回调
     * @param uri
     * @param isOriginal
     */
    @Override
    public void onCropComplete(Uri uri, boolean isOriginal) {

        // The isOriginal flag is ignored; only the file path of the result is used.
        showCroppedPhoto(uri.getPath());
    }

    /**
     * 照片裁剪后显示到头像上，并且将图片的Uri传递给photoUri，用来判断是否需要上传头像
     * @param path
     */
    private void showCroppedPhoto(String path) {
        // On a failed crop, the avatar falls back to the default drawable, but photoUri keeps any
        // earlier successful crop, which would still be uploaded on save.
        if (TextUtils.isEmpty(path)) {
            UIHelper.ToastBadMessage("图片裁剪失败");
            avatarImage.setImageResource(R.drawable.default_146px_dark);
            return;
        }

        // Setting photoUri here is what causes saveProfile to upload the avatar before updating
        // the profile.
        photoUri = Uri.fromFile(new File(path));
        // The uncached load ensures a freshly cropped file at a reused path is not served from an
        // older cached image.
        ImageCacheManager.getInstance().getImageWithoutCache("file://" + path, avatarImage);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 101 is handled by scanning for the CAMERA entry. The photo is taken only if that
        // entry was granted, and grantResults.length > i guards against a shorter results array.
        if(requestCode == 101){
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA) &&
                        grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    photoPopupHelper.takePhoto();
                    // The loop stops after the first granted CAMERA entry, so the camera is opened
                    // at most once per result.
                    break;
                }
            }
        }
    }
}
