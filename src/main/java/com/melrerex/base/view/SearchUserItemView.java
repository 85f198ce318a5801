/*
 * A reusable list row that shows one person, either a user record or a phone contact, and is bound
 * by calling one of several bind methods. Each bind method writes the name, a subtitle and the
 * avatar and stores the bound object in a field. It also installs click listeners that read that
 * field when tapped, so a recycled row acts on whatever was bound last. The at-people and contact
 * modes share a checkbox whose state is reported to a callback, and a one-shot flag keeps a row
 * tap from reporting the same toggle twice. The other modes wire a follow button to unblocking or
 * private messaging and wire the row to the user's info card. setSearchKeyWord highlights the text
 * already in the name view, so it must run after a bind method.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.ContactInfo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.helper.DefaultOnClickListener;
import com.melrerex.base.helper.LongClickDialog;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Bind methods change only the views they touch. Visibility, margins and listeners set by an
 * earlier binding stay in place until another bind method overrides them, and a recycled row
 * carries them over.
 */
public class SearchUserItemView extends LinearLayout {
    private LinearLayout searchItemLinearLayout;
    private RoundedImageView avatarRoundedImageView;
    private TextView userNameTextView;
    private LinearLayout fenQuanLinearLayout;
    private TextView quanTextView;
    private TextView fenTextView;
    private TextView followTextView;
    private ImageView arrowImageView;
    private TextView signtureTextView;
    private TextView levelTextView;
    private RelativeLayout followOrAtRelativeLayout;
    private ImageView deleteTopicMemberImageView;//删除圈子成员

    private ImageView dividerImageView;

    /**
     * The user from the latest user-based binding. The listeners read this field at tap time
     * rather than capturing the argument, so after a rebind a click acts on the new user.
     */
    private LZUser lzUser;

    /**
     * Kept so listeners can show dialogs, launch screens and log analytics events long after
     * binding.
     */
    private Context context;

    /**
     * Callbacks live in fields, so each binding replaces the previous target. The at-people and
     * contact listeners null-check theirs, but the search listener calls searchUserCallback
     * unchecked, so setUserForSearchInAtPeople needs a non-null one.
     */
    private SearchUserCallback searchUserCallback;
    private AtPeopleCallback atPeopleCallback;
    private SelectContactsCallback selectContactsCallback;

    private CheckBox atCheckBox;

    /**
     * The contact bound by setContact; its row and checkbox listeners read it at tap time.
     */
    private ContactInfo contactInfo;

    /**
     * 点击切换CheckBox的回调会触发onCheckedChanged, 用此标记来忽略一次check change.
     */
    private boolean ignoreNextCheckChangeForAtPeople = false;

    /**
     * The layout is inflated without attaching and then added with match-parent params. It must be
     * added before init(), because initViews finds its children through this view's hierarchy;
     * otherwise every view field would stay null.
     */
    public SearchUserItemView(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.search_user_item_view, this, false);
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    /**
     * Receives the user and the new checked state once per toggle, whether the toggle came from a
     * row tap or a direct checkbox tap.
     */
    public interface AtPeopleCallback {

        public void onAtPeople(LZUser user, boolean checked);
    }

    /**
     * Called with the currently bound user after "移除该成员" is chosen in the dialog opened from the
     * delete icon.
     */
    public interface KickoutMemberCallback {

        public void onKickoutMember(LZUser user);
    }

    /**
     * Contact counterpart of AtPeopleCallback, given the bound contact and its new checked state.
     */
    public interface SelectContactsCallback {

        public void onSelectContacts(ContactInfo contactInfo, boolean checked);
    }

    private void init() {
        initViews();
    }

    /**
     * Each field is looked up by id in the inflated layout. An id absent from that layout leaves
     * its field null, and the bind methods would then fail on first use.
     */
    private void initViews() {
        deleteTopicMemberImageView = (ImageView) findViewById(R.id.iv_delete_topic_member);
        searchItemLinearLayout = (LinearLayout) findViewById(R.id.ll_search_item);
        signtureTextView = (TextView) findViewById(R.id.tv_signture);
        fenQuanLinearLayout = (LinearLayout) findViewById(R.id.ll_fen_quan);
        levelTextView = (TextView) findViewById(R.id.tv_level);
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        quanTextView = (TextView) findViewById(R.id.tv_quan);
        fenTextView = (TextView) findViewById(R.id.tv_fen);
        followTextView = (TextView) findViewById(R.id.tv_follow);
        atCheckBox = (CheckBox) findViewById(R.id.ck_at);
        followOrAtRelativeLayout = (RelativeLayout) findViewById(R.id.rl_follow_or_at);
        arrowImageView = (ImageView) findViewById(R.id.iv_arrow);
        dividerImageView = (ImageView) findViewById(R.id.iv_divider);
    }

    /**
     * Fills the two count labels. For example, a friend count of 12 and a follower count of 340
     * give "圈: 12" and "粉: 340".
     */
    private void setIntroString(LZUser guser) {
        String strQuan = "圈: " + guser.getFriendCount();
        String strFen = "粉: " + guser.getFollowersCount();
        quanTextView.setText(strQuan);
        fenTextView.setText(strFen);
    }

    /**
     * 设置圈子里的用户, 可@
     *
     * @param lzUser
     */
    public void setUserForAtPeople(LZUser lzUser, boolean isAtPeople, AtPeopleCallback atPeopleCallback) {
        this.lzUser = lzUser;
        this.atPeopleCallback = atPeopleCallback;

        // The listener is cleared before setChecked, so restoring this row's saved state does not
        // fire the previous binding's listener and report a toggle the user never made.
        atCheckBox.setOnCheckedChangeListener(null);
        atCheckBox.setChecked(isAtPeople);
        atCheckBox.setVisibility(View.VISIBLE);
        // 是否显示关注按钮
        followTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams());
        // Converts 15 dp to pixels, truncating. At density 1.5 this gives 22.5, which becomes 22
        // px.
        params.rightMargin = (int) (Define.DENSITY * 15);

        userNameTextView.setText(lzUser.getNickName());

        fenQuanLinearLayout.setVisibility(View.GONE);//个性签名和“粉/圈”切换
        // A null or empty signature both show as an empty subtitle.
        String aboutMe = TextUtils.isEmpty(lzUser.getSignature()) ? "" : lzUser.getSignature();//个性签名
        signtureTextView.setText(aboutMe);
        signtureTextView.setVisibility(View.VISIBLE);
        setBackgroundColor(getResources().getColor(R.color.white));

        // A row tap toggles the checkbox itself. setChecked calls onCheckedChanged synchronously
        // when the state changes, so the flag is raised first and the checkbox listener swallows
        // that call. The callback then fires once, here. For example, unchecked, then tap: the
        // flag is set, setChecked(true) clears it, and onAtPeople(user, true) is called.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final boolean isChecked = atCheckBox.isChecked();
                ignoreNextCheckChangeForAtPeople = true;
                atCheckBox.setChecked(!isChecked);
                if (SearchUserItemView.this.atPeopleCallback != null) {
                    SearchUserItemView.this.atPeopleCallback.onAtPeople(SearchUserItemView.this.lzUser, !isChecked);
                }
            }
        });

        // A direct tap on the checkbox arrives with the flag down, so this listener reports the
        // change. The flag field is shared with the contact mode, whose listener uses it the same
        // way.
        atCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreNextCheckChangeForAtPeople) {
                    ignoreNextCheckChangeForAtPeople = false;
                } else {
                    if (SearchUserItemView.this.atPeopleCallback != null) {
                        SearchUserItemView.this.atPeopleCallback.onAtPeople(SearchUserItemView.this.lzUser, isChecked);
                    }
                }
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        avatarRoundedImageView.setShowCertificationIcon(lzUser.isCertificate(),15);
    }

    /**
     * 设置通讯录, 可@
     *
     * @param contactInfo
     */
    public void setContact(final ContactInfo contactInfo, boolean isAtPeople, SelectContactsCallback selectContactsCallback) {
        // Mirrors setUserForAtPeople for a phone contact. The listener is still cleared before
        // setChecked, which is the ordering that matters here.
        this.contactInfo = contactInfo;
        this.selectContactsCallback = selectContactsCallback;

        atCheckBox.setVisibility(View.VISIBLE);
        atCheckBox.setOnCheckedChangeListener(null);
        atCheckBox.setChecked(isAtPeople);
        // 是否显示关注按钮
        followTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams());
        params.rightMargin = (int) (Define.DENSITY * 15);

        String s = contactInfo.getName();
        userNameTextView.setText(s);

        fenQuanLinearLayout.setVisibility(View.GONE);//个性签名和“粉/圈”切换
        String phoneNumString = contactInfo.getPhoneNumber();
        // The phone number takes the subtitle slot; null or empty shows nothing.
        signtureTextView.setText(TextUtils.isEmpty(phoneNumString) ? "" : phoneNumString);
        signtureTextView.setVisibility(View.VISIBLE);
        setBackgroundColor(getResources().getColor(R.color.white));

        // Same one-shot flag handshake as the at-people row tap, but it reports contactInfo to
        // selectContactsCallback.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final boolean isChecked = atCheckBox.isChecked();
                ignoreNextCheckChangeForAtPeople = true;
                atCheckBox.setChecked(!isChecked);
                if (SearchUserItemView.this.selectContactsCallback != null) {
                    SearchUserItemView.this.selectContactsCallback.onSelectContacts(SearchUserItemView.this.contactInfo, !isChecked);
                }
            }
        });

        atCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreNextCheckChangeForAtPeople) {
                    ignoreNextCheckChangeForAtPeople = false;
                } else {
                    if (SearchUserItemView.this.selectContactsCallback != null) {
                        SearchUserItemView.this.selectContactsCallback.onSelectContacts(SearchUserItemView.this.contactInfo, isChecked);
                    }
                }
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage("", avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * Receives the bound user when a row in at-people search results is tapped.
     */
    public interface SearchUserCallback {

        public void onSearchSelect(LZUser lzUser);
    }

    /**
     * 设置@提醒的用户搜索.
     *
     * @param lzUser
     * @param searchUserCallback
     */
    public void setUserForSearchInAtPeople(LZUser lzUser, SearchUserCallback searchUserCallback) {
        // Hides both the follow button and the checkbox and shows counts instead of a signature.
        // It leaves fenQuanLinearLayout's visibility as an earlier binding set it.
        this.lzUser = lzUser;
        this.searchUserCallback = searchUserCallback;

        followTextView.setVisibility(View.GONE);
        atCheckBox.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams());
        params.rightMargin = (int) (Define.DENSITY * 15);

        userNameTextView.setText(lzUser.getNickName());
        setIntroString(lzUser);
        // This listener calls the callback without a null check, so a null callback fails on the
        // first tap.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchUserItemView.this.searchUserCallback.onSearchSelect(SearchUserItemView.this.lzUser);
            }
        });
        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * A blocked user gets a gray "已拉黑" label on a stroked background. Otherwise the text is
     * cleared and the chat drawable is shown. Text color is set only in the blocked branch.
     */
    private void setFollowTextView(LZUser lzUser) {
        if (lzUser.isBlocked()) {
            followTextView.setText("已拉黑");
            followTextView.setTextColor(getResources().getColor(R.color.notification_hint));
            followTextView.setBackgroundResource(R.drawable.black_button_gray_stroke_shape);
        } else {
            followTextView.setText("");
            followTextView.setBackgroundResource(R.drawable.cy_chat);
        }
    }

    /**
     * Binds a full profile row: signature, counts, a follow or chat button unless the user is the
     * signed-in one, and taps that open the info card.
     */
    public void setUser(LZUser lzUser) {
        this.lzUser = lzUser;
        userNameTextView.setText(lzUser.getNickName());
        fenQuanLinearLayout.setVisibility(View.GONE);//个性签名和“粉/圈”切换
        // Only null is replaced here; an empty signature stays empty.
        String aboutMe = lzUser.getSignature() == null ? "" : lzUser.getSignature();
        signtureTextView.setText(aboutMe);
        signtureTextView.setVisibility(View.VISIBLE);

        setFollowTextView(lzUser);
        setIntroString(lzUser);

        // The signed-in id comes from preferences, defaulting to -1. When the bound user matches
        // it, the follow button is hidden and an arrow is shown instead. With no stored id, -1
        // matches only a user whose id is -1.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
        if (lzUser.getId() == uid) {
            // 本人
            followTextView.setVisibility(View.GONE);
            arrowImageView.setVisibility(View.VISIBLE);
        } else {
            followTextView.setVisibility(View.VISIBLE);
            arrowImageView.setVisibility(View.GONE);
        }

        // The blocked state is read at tap time. A blocked user triggers an unblock request;
        // anyone else opens a private chat.
        followTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SearchUserItemView.this.lzUser.isBlocked()) {
                    // 去掉黑名单
                    final LZUser unblockUser = SearchUserItemView.this.lzUser;
                    UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {
                        @Override
                        public void onBlackCallback(boolean success) {
                            unblockUser.setBlocked(success);
                            // Compared by reference, so the label is redrawn only while this row
                            // still shows the same user object, and a recycled row is not
                            // overwritten with another user's state.
                            if (SearchUserItemView.this.lzUser == unblockUser) {
                                setFollowTextView(unblockUser);
                            }
                            if (!success) {
                                AlertDialogHelper helper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name),
                                        "解除拉黑成功", 1, null);
                                helper.setPositiveText("好的");
                                helper.show();
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {

                        }
                    });
                } else {
                    // 拉私信
                    ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
                }
            }
        });

        // A row tap logs the "readuser" event and opens the info card by the bound user's id.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        avatarRoundedImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When loginIfVistor returns true the tap stops here, with no event logged and no
                // card opened.
                if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * Set by setTopicMemberManager and read only when the removal option is chosen.
     */
    private KickoutMemberCallback kickoutMemberCallback;

    /**
     * 设置圈子成员
     *
     * @param lzUser 成员
     * @param meId   当前用户
     */
    public void setTopicMemberManager(LZUser lzUser, boolean canDelete, long meId, KickoutMemberCallback callback) {
        this.kickoutMemberCallback = callback;
        // setUser runs first, so the member row gets the full profile binding and the delete icon
        // is layered on top.
        setUser(lzUser);
        // For example, with meId 42 and member id 42 the icon stays hidden even when canDelete is
        // true.
        boolean notMe = meId != lzUser.getId();
        if (canDelete && notMe) {
            deleteTopicMemberImageView.setVisibility(View.VISIBLE);
        } else {
            deleteTopicMemberImageView.setVisibility(View.GONE);
        }
        // The listener is installed even when the icon is hidden; a GONE view receives no taps.
        deleteTopicMemberImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LongClickDialog longClickDialog = new LongClickDialog(context);
                // A single-option dialog. The kickout callback reads lzUser when the option is
                // chosen, not when the dialog opens.
                longClickDialog.setOperationTextAndClickListener(new String[]{"移除该成员"}, new OnClickListener[]{
                        new DefaultOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (kickoutMemberCallback != null) {
                                    kickoutMemberCallback.onKickoutMember(SearchUserItemView.this.lzUser);
                                }
                            }
                        }, longClickDialog)
                });
                longClickDialog.show();
            }
        });
    }

     /*
     *设置特约用户和特约编辑
     */

    public void setSpecialSubjcetUser(LZUser lzUser) {
        // Binds a special-subject user row: signature subtitle, no counts, and the same
        // follow/chat and own-profile handling as setUser.
        this.lzUser = lzUser;
        userNameTextView.setText(lzUser.getNickName());
        // INVISIBLE keeps the level label's space in the layout while hiding it.
        levelTextView.setVisibility(View.INVISIBLE);
        setFollowTextView(lzUser);
        fenQuanLinearLayout.setVisibility(View.GONE);//个性签名和“粉/圈”切换
        String aboutMe = lzUser.getSignature() == null ? "" : lzUser.getSignature();
        signtureTextView.setText(aboutMe);
        signtureTextView.setVisibility(View.VISIBLE);

        // Same own-profile rule as setUser: a matching stored uid swaps the follow button for the
        // arrow.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
        if (lzUser.getId() == uid) {
            // 本人
            followTextView.setVisibility(View.GONE);
            arrowImageView.setVisibility(View.VISIBLE);
        } else {
            followTextView.setVisibility(View.VISIBLE);
            arrowImageView.setVisibility(View.GONE);
        }

        // Same tap-time choice as in setUser: unblock a blocked user, otherwise open a private
        // chat.
        followTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SearchUserItemView.this.lzUser.isBlocked()) {
                    // 去掉黑名单
                    final LZUser unblockUser = SearchUserItemView.this.lzUser;
                    UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {
                        @Override
                        public void onBlackCallback(boolean success) {
                            unblockUser.setBlocked(success);
                            // The reference guard keeps a rebound row from showing the unblocked
                            // user's label.
                            if (SearchUserItemView.this.lzUser == unblockUser) {
                                setFollowTextView(unblockUser);
                            }
                            if (!success) {
                                AlertDialogHelper helper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name),
                                        "解除拉黑成功", 1, null);
                                helper.setPositiveText("好的");
                                helper.show();
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {

                        }
                    });
                } else {
                    // 拉私信
                    ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
                }
            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        // Here the avatar opens the card directly, with no visitor-login step before it.
        avatarRoundedImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * 设置微博用户
     *
     * @param lzUser
     */
    public void setUserForWeibo(LZUser lzUser) {
        // Binds a Weibo user row with counts and the follow button. It leaves the follow button's
        // and the arrow's visibility and the signature as an earlier binding set them.
        this.lzUser = lzUser;
        userNameTextView.setText(lzUser.getNickName());
        setFollowTextView(lzUser);
        setIntroString(lzUser);
        followTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SearchUserItemView.this.lzUser.isBlocked()) {
                    // 去掉黑名单
                    final LZUser unblockUser = SearchUserItemView.this.lzUser;
                    UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {
                        @Override
                        public void onBlackCallback(boolean success) {
                            unblockUser.setBlocked(success);
                            // Only redraws while this row still holds the tapped user object.
                            if (SearchUserItemView.this.lzUser == unblockUser) {
                                setFollowTextView(unblockUser);
                            }
                            if (!success) {
                                AlertDialogHelper helper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name),
                                        "解除拉黑成功", 1, null);
                                helper.setPositiveText("好的");
                                helper.show();
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {

                        }
                    });
                } else {
                    // 拉私信
                    ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
                }

            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        avatarRoundedImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

        // Runs last so it overrides the inner row's margin: 10 dp, for example 20 px at density 2.
        setRightMargin((int) (Define.DENSITY * 10));
    }

    /**
     * 此人已在次元中
     *
     * @param lzUser
     */
    public void setAlreadyInCiyuanForContact(LZUser lzUser) {
        // Binds a contact who already has an account. The "圈" label is reused to show the contact
        // name and the follower label is hidden.
        this.lzUser = lzUser;
        userNameTextView.setText(lzUser.getNickName());
        setFollowTextView(lzUser);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quanTextView.getLayoutParams();
        // Width is switched to wrap content so the label sizes to the contact name; the change
        // persists on this view.
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        quanTextView.setText(lzUser.getContactName());
        // No method in this class makes the follower label visible again.
        fenTextView.setVisibility(View.GONE);

        followTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SearchUserItemView.this.lzUser.isBlocked()) {
                    // 去掉黑名单
                    final LZUser unblockUser = SearchUserItemView.this.lzUser;
                    UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {
                        @Override
                        public void onBlackCallback(boolean success) {
                            unblockUser.setBlocked(success);
                            if (SearchUserItemView.this.lzUser == unblockUser) {
                                setFollowTextView(unblockUser);
                            }
                            if (!success) {
                                AlertDialogHelper helper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name),
                                        "解除拉黑成功", 1, null);
                                helper.setPositiveText("好的");
                                helper.show();
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {

                        }
                    });
                } else {
                    // 拉私信
                    ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
                }
            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        avatarRoundedImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, SearchUserItemView.this.lzUser.getId());
            }
        });

        // 斜圆角图片设置
        ImageCacheManager.getInstance().getImage(lzUser.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * Colors the first occurrence of keyWord in the current name text. It must run after a bind
     * method has set the name, and keyWord must not be null.
     */
    public void setSearchKeyWord(String keyWord) {
        // The base color is reset to black; only the matched range gets the highlight span.
        userNameTextView.setTextColor(getResources().getColor(R.color.black));
        // The match is case-sensitive. For "abcab" and "ab" the start is 0, and the span covers 0
        // to 2.
        int indexStart = userNameTextView.getText().toString().indexOf(keyWord);
        if (indexStart != -1 && (indexStart + keyWord.length()) <= userNameTextView.getText().toString().length()) {
            int indexEnd = indexStart + keyWord.length();
            SpannableString spannableString = new SpannableString(userNameTextView.getText().toString());
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ciyuan_blue)), indexStart, indexEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The plain text is replaced by the spanned copy. When there is no match the text is
            // left as is, now black.
            userNameTextView.setText(spannableString);
        }
    }

    public void setDividerVisible(int visibility) {
        // Expects one of View.VISIBLE, INVISIBLE or GONE, passed through unchanged.
        dividerImageView.setVisibility(visibility);
    }

    public void setRightMargin(int pixels) {
        // Edits the inner row's params and sets them back, so the view requests a new layout with
        // the new margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchItemLinearLayout.getLayoutParams();
        params.rightMargin = pixels;
        searchItemLinearLayout.setLayoutParams(params);
    }
}
