/*
 * Lets the user view and change push settings for six categories (mention, comment, image comment,
 * follow, like, message) and an optional do-not-disturb window. On creation it fetches the
 * server's PushSet through NotificationManager. It maps each text value to a SetPushValueActivity
 * integer constant, stores those integers in AppSettings preferences, and then reads them back to
 * fill the labels and the stateFor* fields. Tapping a row opens SetPushValueActivity or
 * SetNotPushTimeActivity for a result, which onActivityResult writes to preferences and to the
 * matching field. When the activity finishes, the fields are turned back into text and sent with
 * NotificationManager.updatePushSet.
 */
package com.melrerex.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NotificationManager;
import com.melrerex.model.NoDisturbForPush;
import com.melrerex.model.PushSet;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;

public class PushSettingActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

    /**
     * Request codes tell onActivityResult which row launched the picker, so each returned choice
     * updates the right field, preference key and label. Each launch site passes one of these
     * codes, and onActivityResult switches on the same constants.
     */
    private static final int AT_ME_REQUEST_CODE = 0;
    private static final int COMMENT_REQUEST_CODE = 1;
    private static final int IMAGE_COMMENT_REQUEST_CODE = 2;
    private static final int FOUCS_REQUEST_CODE = 3;
    private static final int LIKE_REQUEST_CODE = 4;
    private static final int GET_NOT_PUSH_TIME_REQUEST_CODE = 5;
    private static final int MESSAGE_REQUEST_CODE = 6;

    /**
     * Row containers, filled in initViews. Their click listeners are attached in loadPushSet,
     * except the do-not-disturb row, whose listener is attached in initViews.
     */
    private LinearLayout chatLinearLayout;
    private LinearLayout atMeLinearLayout;
    private LinearLayout commentLinearLayout;
    private LinearLayout imageCommentLinearLayout;
    private LinearLayout foucsLinearLayout;
    private LinearLayout likeLinearLayout;
    private LinearLayout pushTimeSettingLinearLayout;
    private TextView chatStateTextView;
    private TextView atMeStateTextView;
    private TextView commentStateTextView;
    private TextView imageCommentStateTextView;
    private TextView foucsStateTextView;
    private TextView likeStateTextView;
    private TextView pushTimeSettingStateTextView;
    private TextView atMeTipTextView;
    /**
     * When checked, the do-not-disturb window is on. updatePushSetting reads its state at finish
     * to decide whether to send a NoDisturbForPush or null.
     */
    private ToggleButton receiverToggleButton;
    private View pushTimeDividerView;

    private TitleBarView titleBarView;
    /**
     * Created in initViews, shown in initData while the fetch runs, and hidden by dismissDialog in
     * both callback branches.
     */
    private LZProgressDialog progressDialog;
    private NotificationManager.GetPushSetCallback getPushSetCallback;

    private PushSet pushSet;
    /**
     * Each stateFor* field holds a SetPushValueActivity constant for its category and stays 0
     * until loadPushSet or onActivityResult assigns it. The row click listeners read these fields
     * when clicked, and updatePushSetting converts them to text.
     */
    private int stateForAtMe;
    private int stateForComment;
    private int stateForImageComment;
    private int stateForFoucs;
    private int stateForLike;
    /**
     * The do-not-disturb bounds, kept as the text shown on screen. They are set by the server
     * response, by the toggle listener or by SetNotPushTimeActivity, and sent only if the toggle
     * is checked at finish.
     */
    private String notPushTimeOfFrom = "";
    private String notPushTimeOfTo = "";
    private int stateForMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);

        // init has to run after setContentView, because initViews looks up views in the layout set
        // on the line above.
        init();
    }

    private void init() {
        // The pushSet field is assigned before the views are set up. updatePushSetting later fills
        // and sends this same object.
        pushSet = new PushSet();

        // initViews has to run before initData. initData shows progressDialog, and its callbacks
        // touch views that initViews creates.
        initViews();
        initData();
    }

    private void initData() {
        // The callback is kept in a field and passed to getPushSet. Both branches hide the dialog
        // and then call loadPushSet, so the labels and row listeners get set up whether or not the
        // fetch succeeds.
        getPushSetCallback = new NotificationManager.GetPushSetCallback() {
            @Override
            public void onResponse(PushSet pushSet) {
                dismissDialog();
                // The response is first written to preferences and the toggle, then loadPushSet
                // reads the preferences back. This order makes the screen show the server's
                // values, not older stored ones.
                savePushSet(pushSet);
                loadPushSet();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                dismissDialog();
                // On failure nothing is stored. loadPushSet then shows whatever was saved on an
                // earlier visit, or its per-key defaults if nothing was saved.
                loadPushSet();
                Toast.makeText(PushSettingActivity.this, "获取信息失败", Toast.LENGTH_LONG).show();
            }
        };

        // The dialog is shown before the request starts and is dismissed only in the callback
        // branches.
        progressDialog.show();
        NotificationManager.getInstance().getPushSet(getPushSetCallback);
    }

    /**
     * It checks for null and isShowing first, so calling it when the dialog was never shown or is
     * already gone does nothing.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Push values: 70001 = everyone, 70002 = followees only, 70003 = don't receive
    private void savePushSet(PushSet pushSet) {
        // Each category starts at SELECT_ALL_PEOPLE and changes only for "all", "no" or
        // "followee". A value outside those three keeps SELECT_ALL_PEOPLE. For example, mention
        // "followee" gives SELECT_MY_FOUCS, which is saved under "atMeForJpush".
        int atMeValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getMention().equals("all")) {
            atMeValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getMention().equals("no")) {
            atMeValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getMention().equals("followee")) {
            atMeValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        int commentValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getComment().equals("all")) {
            commentValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getComment().equals("no")) {
            commentValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getComment().equals("followee")) {
            commentValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        int imageCommentValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getImageComment().equals("all")) {
            imageCommentValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getImageComment().equals("no")) {
            imageCommentValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getImageComment().equals("followee")) {
            imageCommentValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        int foucsValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getFollow().equals("all")) {
            foucsValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getFollow().equals("no")) {
            foucsValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getFollow().equals("followee")) {
            foucsValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        int likeValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getLike().equals("all")) {
            likeValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getLike().equals("no")) {
            likeValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getLike().equals("followee")) {
            likeValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        int messageValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        if (pushSet.getMessage().equals("all")) {
            messageValue = SetPushValueActivity.SELECT_ALL_PEOPLE;
        } else if (pushSet.getMessage().equals("no")) {
            messageValue = SetPushValueActivity.SELECT_NOT_RECEIVER;
        } else if (pushSet.getMessage().equals("followee")) {
            messageValue = SetPushValueActivity.SELECT_MY_FOUCS;
        }

        // When the response has no do-not-disturb object, the toggle and the time fields are left
        // as they are. On a fresh screen they are still unchecked and empty.
        if (pushSet.getNoDisturbForPush() != null) {
            // If this changes the toggle, its listener runs first and writes the 23:00 and 06:00
            // defaults and shows the time row. The next lines must come after this call so that
            // the server's bounds replace those defaults.
            receiverToggleButton.setChecked(true);
            notPushTimeOfFrom = pushSet.getNoDisturbForPush().getFrom();
            notPushTimeOfTo = pushSet.getNoDisturbForPush().getTo();
            // For example, from "22:00" and to "07:00" shows "22:00-07:00".
            pushTimeSettingStateTextView.setText(notPushTimeOfFrom + "-" + notPushTimeOfTo);
        }


        // The integers are saved under the same keys that loadPushSet reads and onActivityResult
        // writes. All three places must use matching key names.
        AppSettings.saveIntegerPreferenceByKey("likeForJpush", likeValue);
        AppSettings.saveIntegerPreferenceByKey("foucsForJpush", foucsValue);
        AppSettings.saveIntegerPreferenceByKey("imageCommentForJpush", imageCommentValue);
        AppSettings.saveIntegerPreferenceByKey("commentForJpush", commentValue);
        AppSettings.saveIntegerPreferenceByKey("atMeForJpush", atMeValue);
        AppSettings.saveIntegerPreferenceByKey("messageForJpush", messageValue);

    }

    /**
     * Only finds and configures views and wires up the toggle and the do-not-disturb row. The
     * category rows get their listeners in loadPushSet, once the data has loaded.
     */
    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setTitle("推送设置");
        // Title bar clicks come back to onTitleBarItemClick, where index 1 finishes the activity.
        titleBarView.setOnItemClickListener(this);

        receiverToggleButton = (ToggleButton) findViewById(R.id.tb_receiver);

        atMeLinearLayout = (LinearLayout) findViewById(R.id.ll_at_me);
        commentLinearLayout = (LinearLayout) findViewById(R.id.ll_comment);
        imageCommentLinearLayout = (LinearLayout) findViewById(R.id.ll_image_comment);
        foucsLinearLayout = (LinearLayout) findViewById(R.id.ll_foucs);
        likeLinearLayout = (LinearLayout) findViewById(R.id.ll_like);
        pushTimeSettingLinearLayout = (LinearLayout) findViewById(R.id.ll_push_time_setting);
        pushTimeDividerView = findViewById(R.id.v_divider_push_time);
        chatLinearLayout = (LinearLayout) findViewById(R.id.ll_chat);

        chatStateTextView = (TextView) findViewById(R.id.tv_state_chat);
        likeStateTextView = (TextView) findViewById(R.id.tv_state_like);
        foucsStateTextView = (TextView) findViewById(R.id.tv_state_foucs);
        imageCommentStateTextView = (TextView) findViewById(R.id.tv_image_comment);
        commentStateTextView = (TextView) findViewById(R.id.tv_state_comment);
        atMeStateTextView = (TextView) findViewById(R.id.tv_state_at_me);
        pushTimeSettingStateTextView = (TextView) findViewById(R.id.tv_state_push_time_setting);
        atMeTipTextView = (TextView) findViewById(R.id.tv_at_me_tip);

        atMeTipTextView.setText("@我的");
        // The listener fires on user taps and also on programmatic setChecked calls that change
        // the state, such as the one in savePushSet.
        receiverToggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the window on always resets it to 23:00-06:00. Any range picked earlier
                // in this session is discarded.
                if (isChecked) {//是
                    pushTimeSettingLinearLayout.setVisibility(View.VISIBLE);
                    pushTimeDividerView.setVisibility(View.VISIBLE);
                    notPushTimeOfFrom = "23:00";
                    notPushTimeOfTo = "06:00";
                    pushTimeSettingStateTextView.setText(notPushTimeOfFrom + "-" + notPushTimeOfTo);
                } else {//否
                    // Turning it off hides the row and divider and clears both bounds, so the
                    // label keeps its old text while hidden.
                    pushTimeSettingLinearLayout.setVisibility(View.GONE);
                    pushTimeDividerView.setVisibility(View.GONE);
                    notPushTimeOfFrom = "";
                    notPushTimeOfTo = "";
                }
            }
        });

        pushTimeSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current bounds are passed under the same extra keys that onActivityResult
                // reads back for GET_NOT_PUSH_TIME_REQUEST_CODE.
                Intent intent = new Intent(PushSettingActivity.this,
                        SetNotPushTimeActivity.class);
                intent.putExtra("notPushTimeOfFrom", notPushTimeOfFrom);
                intent.putExtra("notPushTimeOfTo", notPushTimeOfTo);
                startActivityForResult(intent, GET_NOT_PUSH_TIME_REQUEST_CODE);
            }
        });
    }

    /**
     * For each category it reads the stored integer, copies it into the stateFor* field, and shows
     * the matching label. A stored value that matches none of the three constants leaves the label
     * as it was. It then attaches the row click listeners.
     */
    private void loadPushSet() {
        stateForLike = AppSettings.loadIntegerPreferenceByKey(
                "likeForJpush", SetPushValueActivity.SELECT_NOT_RECEIVER);
        switch (stateForLike) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                likeStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                likeStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                likeStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        stateForFoucs = AppSettings.loadIntegerPreferenceByKey(
                "foucsForJpush", SetPushValueActivity.SELECT_NOT_RECEIVER);
        switch (stateForFoucs) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                foucsStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                foucsStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                foucsStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        stateForImageComment = AppSettings.loadIntegerPreferenceByKey(
                "imageCommentForJpush", SetPushValueActivity.SELECT_ALL_PEOPLE);
        switch (stateForImageComment) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                imageCommentStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                imageCommentStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                imageCommentStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        stateForComment = AppSettings.loadIntegerPreferenceByKey(
                "commentForJpush", SetPushValueActivity.SELECT_ALL_PEOPLE);
        switch (stateForComment) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                commentStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                commentStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                commentStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        stateForAtMe = AppSettings.loadIntegerPreferenceByKey(
                "atMeForJpush", SetPushValueActivity.SELECT_ALL_PEOPLE);
        switch (stateForAtMe) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                atMeStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                atMeStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                atMeStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        stateForMessage = AppSettings.loadIntegerPreferenceByKey(
                "messageForJpush", SetPushValueActivity.SELECT_ALL_PEOPLE);
        switch (stateForMessage) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                chatStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                chatStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                chatStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                break;
            default:
                break;
        }

        // Each listener reads its stateFor* field when the row is clicked, not when the listener
        // is attached, so the picker always opens on the latest choice, including ones made
        // through onActivityResult.
        atMeLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                // The picker gets the current integer as "pushValue" and a display title. It
                // returns the new choice as the "pushType" extra.
                intent.putExtra("pushValue", stateForAtMe);
                intent.putExtra("title", "@我的");
                startActivityForResult(intent, AT_ME_REQUEST_CODE);
            }
        });

        commentLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                intent.putExtra("pushValue", stateForComment);
                intent.putExtra("title", "评论");
                startActivityForResult(intent, COMMENT_REQUEST_CODE);
            }
        });

        imageCommentLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                intent.putExtra("pushValue", stateForImageComment);
                intent.putExtra("title", "改图");
                startActivityForResult(intent, IMAGE_COMMENT_REQUEST_CODE);
            }
        });

        foucsLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                intent.putExtra("pushValue", stateForFoucs);
                intent.putExtra("title", "关注");
                startActivityForResult(intent, FOUCS_REQUEST_CODE);
            }
        });

        likeLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                intent.putExtra("pushValue", stateForLike);
                intent.putExtra("title", "点赞");
                startActivityForResult(intent, LIKE_REQUEST_CODE);
            }
        });

        // The message row follows the same pattern and shows its value in chatStateTextView.
        chatLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushSettingActivity.this,
                        SetPushValueActivity.class);
                intent.putExtra("pushValue", stateForMessage);
                intent.putExtra("title", "私信");
                startActivityForResult(intent, MESSAGE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onTitleBarItemClick(int index) {
        // Only index 1 finishes the activity. Any other index is ignored.
        switch (index) {
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Every call to finish sends the settings first, whether it comes from the title bar or
     * elsewhere, so changes are saved to the server on leaving and not as each one is made.
     */
    @Override
    public void finish() {

        updatePushSetting();

        // super.finish runs after updatePushSetting has been called, so the update request has
        // already been started.
        super.finish();
    }

    private void updatePushSetting() {
        // The field was created empty in init and never receives the fetched response. Only what
        // is set below is sent, so any other PushSet field goes out unset.
        // A state of 0 means loadPushSet has not run yet, so there is nothing to send.
        if (stateForComment == 0) {
            return;
        }
        // Each integer is turned back into the server's text form. For example, stateForLike
        // SELECT_MY_FOUCS becomes "followee" and SELECT_NOT_RECEIVER becomes "no".
        pushSet.setComment(getUpdateStringFromState(stateForComment));
        pushSet.setFollow(getUpdateStringFromState(stateForFoucs));
        pushSet.setImageComment(getUpdateStringFromState(stateForImageComment));
        pushSet.setLike(getUpdateStringFromState(stateForLike));
        pushSet.setMention(getUpdateStringFromState(stateForAtMe));
        pushSet.setMessage(getUpdateStringFromState(stateForMessage));

        // The toggle decides what is sent. Checked sends the current from and to strings, which
        // may be the 23:00-06:00 defaults. Unchecked sends null for the window.
        if (receiverToggleButton.isChecked()) {

            NoDisturbForPush noDisturbForPush = new NoDisturbForPush();
            noDisturbForPush.setFrom(notPushTimeOfFrom);
            noDisturbForPush.setTo(notPushTimeOfTo);

            pushSet.setNoDisturbForPush(noDisturbForPush);

        } else {
            pushSet.setNoDisturbForPush(null);
        }

        // It is called once per finish with the object filled above. Nothing in this class handles
        // the result.
        NotificationManager.getInstance().updatePushSet(pushSet);
    }

    /**
     * This is the reverse of the text-to-integer mapping in savePushSet. A state that matches none
     * of the three constants, such as 0, gives an empty string.
     */
    private String getUpdateStringFromState(int state) {
        String stateString = "";
        switch (state) {
            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                stateString = "all";
                break;
            case SetPushValueActivity.SELECT_MY_FOUCS:
                stateString = "followee";
                break;
            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                stateString = "no";
                break;
            default:
                break;
        }

        return stateString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or non-OK result changes nothing, so the field, preference and label keep
        // their earlier values.
        if (resultCode == RESULT_OK) {
            // -1 is the fallback when "pushType" is absent. The category cases below skip -1,
            // while the do-not-disturb case does not use this value.
            int selectType = data.getIntExtra("pushType", -1);
            switch (requestCode) {
                case AT_ME_REQUEST_CODE:
                    if (selectType != -1) {
                        // The choice is saved to preferences at once, before the server update at
                        // finish, so the next visit shows it even if the update does not reach the
                        // server.
                        AppSettings.saveIntegerPreferenceByKey("atMeForJpush", selectType);
                        // The field is updated along with the preference. The row's click listener
                        // and updatePushSetting both read this field.
                        stateForAtMe = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                atMeStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                atMeStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                atMeStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case COMMENT_REQUEST_CODE:
                    if (selectType != -1) {
                        AppSettings.saveIntegerPreferenceByKey("commentForJpush", selectType);
                        stateForComment = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                commentStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                commentStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                commentStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case IMAGE_COMMENT_REQUEST_CODE:
                    if (selectType != -1) {
                        AppSettings.saveIntegerPreferenceByKey(
                                "imageCommentForJpush", selectType);
                        stateForImageComment = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                imageCommentStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                imageCommentStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                imageCommentStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case FOUCS_REQUEST_CODE:
                    if (selectType != -1) {
                        AppSettings.saveIntegerPreferenceByKey("foucsForJpush", selectType);
                        stateForFoucs = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                foucsStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                foucsStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                foucsStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case LIKE_REQUEST_CODE:
                    if (selectType != -1) {
                        AppSettings.saveIntegerPreferenceByKey("likeForJpush", selectType);
                        stateForLike = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                likeStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                likeStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                likeStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // This result carries the two bounds as string extras instead of "pushType". It
                // overwrites both fields and the label without a -1 check.
                case GET_NOT_PUSH_TIME_REQUEST_CODE:
                    notPushTimeOfFrom = data.getStringExtra("notPushTimeOfFrom");
                    notPushTimeOfTo = data.getStringExtra("notPushTimeOfTo");
                    pushTimeSettingStateTextView.setText(notPushTimeOfFrom + "-" + notPushTimeOfTo);
                    break;
                // Same pattern as the other categories, applied to the message setting and
                // chatStateTextView.
                case MESSAGE_REQUEST_CODE:
                    if (selectType != -1) {
                        AppSettings.saveIntegerPreferenceByKey("messageForJpush", selectType);
                        stateForMessage = selectType;
                        switch (selectType) {
                            case SetPushValueActivity.SELECT_ALL_PEOPLE:
                                chatStateTextView.setText(getResources().getString(R.string.all_people_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_MY_FOUCS:
                                chatStateTextView.setText(getResources().getString(R.string.my_foucs_for_jpush));
                                break;
                            case SetPushValueActivity.SELECT_NOT_RECEIVER:
                                chatStateTextView.setText(getResources().getString(R.string.not_receiver_for_jpush));
                                break;
                            default:
                                break;
                        }
                    }
                default:
                    break;
            }
        }
    }
}
