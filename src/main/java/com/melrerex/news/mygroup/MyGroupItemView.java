/*
 * Renders one grouped activity entry: a header with the user's avatar, nickname, a type icon and a
 * count line, above a column of at most three row views for the entry's items. setActivity drives
 * everything. It reads the type and item count, and has makeViewEnough and getNeedMoreCount reuse
 * or rebuild the rows in contentLinearLayout so they all share the row class the type needs. It
 * then fills the header and rows per type, or blanks them with a fixed message for types it no
 * longer supports. Rows left from an earlier call are hidden rather than removed, so one instance
 * can be bound again and again, and tapping the avatar passes the stored user's id to
 * GroupChatLauncher.launch.
 */
package com.melrerex.news.mygroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.infoCard.GroupChatLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.SingleMyGroupItemView;
import com.melrerex.view.SingleMyGroupTopicItemView;

public class MyGroupItemView extends LinearLayout {
    /**
     * Cap on rows built in contentLinearLayout; the header count is not capped, so 5 items show 5
     * in the tips text but only 3 rows.
     */
    private static final int MAX_ITEM_COUNT = 3;

    /**
     * Row kinds for getNeedMoreCount and setUnSupport: 0 asks for SingleMyGroupItemView rows, 1
     * for SingleMyGroupTopicItemView rows.
     */
    private static final int NEED_MY_GROUP_ITEM_VIEW = 0;
    private static final int NEED_TOPIC_GROUP_ITEM_VIEW = 1;

    /**
     * Tips and row text for types 1, 3 and 6.
     */
    private static final String UN_SUPPORT_MESSAGE = "不再支持的类型";

    /**
     * Tips and row text for any type setActivity has no case for, that is below 0 or above 7.
     */
    private static final String NEVER_SUPPORT_MESSAGE = "请升级版本查看";

    /**
     * Kept for creating rows and for the avatar click launch.
     */
    private Context context;

    private RoundedImageView avatorRoundedImageView;
    private TextView nicknameTextView;
    private TextView tipsTextView;
    private ImageView markIconImageView;

    /**
     * Holds the reusable item rows; all children are of one row class at a time, because
     * getNeedMoreCount clears it when the first child is of the other class.
     */
    private LinearLayout contentLinearLayout;

    private LZGroupActivity groupActivity;
    private LZUser user;


    public MyGroupItemView(Context context) {
        this(context, null);
    }

    public MyGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without attaching and then added with explicit match-parent width and
        // wrap-content height, so the params given here replace whatever the layout root declares.
        View view = LayoutInflater.from(context).inflate(R.layout.my_group_two_point_zero_item_view, this, false);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must run after the layout is added, since initViews looks up its children by id.
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
        markIconImageView = (ImageView) findViewById(R.id.iv_mark_icon);
        avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);

        // userClickListener is a field initializer, so it is already set here: field initializers
        // run right after super() and before the rest of the constructor body.
        avatorRoundedImageView.setOnClickListener(userClickListener);
    }

    /**
     * Only types 4 and 7 get topic rows; 0 to 3, 5, 6 and any other type get SingleMyGroupItemView
     * rows, matching the casts in setActivity and setUnSupport. With zero items nothing is built
     * or cleared, and setActivity then hides whatever rows remain, so no cast runs on them.
     */
    private void makeViewEnough(int type, final int activitySize) {
        if (activitySize == 0) {
            return;
        }
        switch (type) {
            case 0:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 1:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 2:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 3:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 4:
                makeSingleMyGroupTopicItemViewEnough(activitySize);
                break;
            case 5:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 6:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
            case 7:
                makeSingleMyGroupTopicItemViewEnough(activitySize);
                break;
            default:
                makeSingleMyGroupItemViewEnough(activitySize);
                break;
        }
    }

    /**
     * 构造一个MyGroupItemView中的最大Item个数的View
     *
     */
    private void makeSingleMyGroupItemViewEnough(int size) {
        int needMoreCount = getNeedMoreCount(size, NEED_MY_GROUP_ITEM_VIEW);
        if (needMoreCount > 0) {
            // Adds only the shortfall and reuses existing rows of this class, so a view rebound
            // from 2 items to 3 gets one new row.
            for (int i = 0; i < needMoreCount; i++) {
                SingleMyGroupItemView singleMyGroupItemView = new SingleMyGroupItemView(context);
                contentLinearLayout.addView(singleMyGroupItemView);
            }
        }
    }

    private void makeSingleMyGroupTopicItemViewEnough(int size) {
        // Same as makeSingleMyGroupItemViewEnough but for topic rows; a zero or negative count
        // adds nothing.
        int needMoreCount = getNeedMoreCount(size, NEED_TOPIC_GROUP_ITEM_VIEW);
        if (needMoreCount > 0) {
            for (int i = 0; i < needMoreCount; i++) {
                SingleMyGroupTopicItemView singleMyGroupTopicItemView = new SingleMyGroupTopicItemView(context);
                contentLinearLayout.addView(singleMyGroupTopicItemView);
            }
        }
    }

    /**
     * @param size Item个数
     * @param needViewType View类型，是SingleMyGroupItemView还是SingleMyGroupTopicItemView
     * @return 还需要多少此类型的Item
     */
    private int getNeedMoreCount(int size, int needViewType) {
        // Clamp first so no more than MAX_ITEM_COUNT rows are asked for: size 5 becomes 3.
        if (size > MAX_ITEM_COUNT) {
            size = MAX_ITEM_COUNT;
        }
        int childCount = contentLinearLayout.getChildCount();
        // An empty container, or one just cleared below, needs the full clamped size.
        int needMoreCount = size;

        switch (needViewType) {
            case NEED_MY_GROUP_ITEM_VIEW:
                if (childCount > 0) {
                    // Checking only the first child is enough because the container only ever
                    // holds one row class.
                    if (!(contentLinearLayout.getChildAt(0) instanceof SingleMyGroupItemView)) {
                        // 清除当前UI
                        contentLinearLayout.removeAllViews();
                    } else {
                        // May be zero or negative when more rows exist than items, e.g. 3 rows and
                        // size 1 gives -2; callers then add nothing and setActivity hides the
                        // extra rows.
                        needMoreCount = size - childCount;
                    }
                }

                break;
            case NEED_TOPIC_GROUP_ITEM_VIEW:
                if (childCount > 0) {
                    if (!(contentLinearLayout.getChildAt(0) instanceof SingleMyGroupTopicItemView)) {
                        // Rows of the wrong class are all dropped so topic rows can be built from
                        // scratch, and the full size is returned.
                        contentLinearLayout.removeAllViews();
                    } else {
                        needMoreCount = size - childCount;
                    }
                }

                break;

            default:
                // Not reached from the two callers here, which only pass the two constants above.
                needMoreCount = size - childCount;
                break;
        }
        return needMoreCount;
    }

    public void setActivity(LZGroupActivity groupActivity, boolean isSelf) {
        this.groupActivity = groupActivity;
        // Kept for the avatar click handler. A null user leaves the nickname empty and the avatar
        // at its default, and a click then shows a toast.
        this.user = groupActivity.getUser();
        int type = groupActivity.getType();
        //Type类型
        int size = groupActivity.getActivities() == null ? 0 : groupActivity.getActivities().size();
        //该分组数项
        String nickname = "";
        // Falls back to an empty nickname when either the user or its nickname is null.
        if (groupActivity.getUser() != null) {
            if (groupActivity.getUser().getNickName() != null) {
                nickname = groupActivity.getUser().getNickName();
            }
        }
        // Rows must match the type before the switch, since each case casts every shown row to a
        // specific class.
        makeViewEnough(type, size);
        switch (type) {
            case 0://喜欢
                nicknameTextView.setText(nickname);
                ImageLoader.getInstance().displayDrawable(R.drawable.red_heart, markIconImageView, R.color.gray_area, R.color.gray_area, R.color.gray_area);
                // The count uses the full item count, not the clamped row count.
                tipsTextView.setText("赞了" + String.valueOf(size) + "个帖子");
                // Fills the first size rows and hides the rest; each shown row except the last
                // gets a divider. Example: size 2 with 3 rows shows rows 0 and 1, with a divider
                // on row 0 only, and hides row 2; size 5 with 3 rows shows all three, with
                // dividers on rows 0 and 1.
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setActivity(groupActivity.getActivities().get(i), type, isSelf);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        // The second test covers a size above MAX_ITEM_COUNT, where the last shown
                        // row is childCount - 1 instead of size - 1.
                        if (i != size - 1 && i != contentLinearLayout.getChildCount() - 1) {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.VISIBLE);
                        } else {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.INVISIBLE);
                        }
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                break;
            case 1:
                // Type 1 is no longer supported: the nickname is cleared and the message goes to
                // the tips and to each shown row.
                setUnSupportUserNameAndTipsTextview(UN_SUPPORT_MESSAGE);
                setUnSupport(size, NEED_MY_GROUP_ITEM_VIEW, UN_SUPPORT_MESSAGE);
                break;
            case 2:
                nicknameTextView.setText(nickname);
                ImageLoader.getInstance().displayDrawable(R.drawable.create_post_icon_for_my_group, markIconImageView, R.color.gray_area, R.color.gray_area, R.color.gray_area);
                tipsTextView.setText("发了" + String.valueOf(size) + "个帖子");
                // Same fill and divider rule as case 0, with the post-creation icon and count
                // text.
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setActivity(groupActivity.getActivities().get(i), type, isSelf);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        if (i != size - 1 && i != contentLinearLayout.getChildCount() - 1) {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.VISIBLE);
                        } else {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.INVISIBLE);
                        }
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                setUnSupportUserNameAndTipsTextview(UN_SUPPORT_MESSAGE);
                setUnSupport(size, NEED_MY_GROUP_ITEM_VIEW, UN_SUPPORT_MESSAGE);
                break;
            case 4:
                nicknameTextView.setText(nickname);
                ImageLoader.getInstance().displayDrawable(R.drawable.join_topic_icon, markIconImageView, R.color.gray_area, R.color.gray_area, R.color.gray_area);
                tipsTextView.setText("入驻了" + String.valueOf(size) + "个次元");
                // Type 4 uses topic rows, built by makeViewEnough, with the same fill and divider
                // rule as case 0.
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setActivity(groupActivity.getActivities().get(i), type, isSelf);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        if (i != size - 1 && i != contentLinearLayout.getChildCount() - 1) {
                            ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.VISIBLE);
                        } else {
                            ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.INVISIBLE);
                        }
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            case 5:

                nicknameTextView.setText(nickname);

                ImageLoader.getInstance().displayDrawable(R.drawable.follow_friend, markIconImageView, R.color.gray_area, R.color.gray_area, R.color.gray_area);
                tipsTextView.setText("加了" + String.valueOf(size) + "个好友");
                // Same fill and divider rule as case 0, over SingleMyGroupItemView rows.
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setActivity(groupActivity.getActivities().get(i), type, isSelf);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        if (i != size - 1 && i != contentLinearLayout.getChildCount() - 1) {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.VISIBLE);
                        } else {
                            ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.INVISIBLE);
                        }
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                break;
            case 6:
                setUnSupportUserNameAndTipsTextview(UN_SUPPORT_MESSAGE);
                setUnSupport(size, NEED_MY_GROUP_ITEM_VIEW, UN_SUPPORT_MESSAGE);
                break;
            case 7:
                nicknameTextView.setText(nickname);
                ImageLoader.getInstance().displayDrawable(R.drawable.join_topic_icon, markIconImageView, R.color.gray_area, R.color.gray_area, R.color.gray_area);
                // Same topic-row handling as case 4, differing only in the count text.
                tipsTextView.setText("创建并入驻了" + String.valueOf(size) + "个次元");
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setActivity(groupActivity.getActivities().get(i), type, isSelf);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        if (i != size - 1 && i != contentLinearLayout.getChildCount() - 1) {
                            ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.VISIBLE);
                        } else {
                            ((SingleMyGroupTopicItemView) contentLinearLayout.getChildAt(i)).setDividerVisibility(View.INVISIBLE);
                        }
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // Unknown types get their own message but the same SingleMyGroupItemView rows,
                // which is what the default branch of makeViewEnough built.
                setUnSupportUserNameAndTipsTextview(NEVER_SUPPORT_MESSAGE);
                setUnSupport(size, NEED_MY_GROUP_ITEM_VIEW, NEVER_SUPPORT_MESSAGE);
                break;
        }
        // Without a user, the avatar is reset to the default and the certification icon hidden.
        if (groupActivity.getUser() != null) {
            // Avatar and certification icon are set in both branches on every bind, so a reused
            // view never keeps the previous user's picture.
            ImageLoader.getInstance().displayImage(groupActivity.getUser().getAvatarUrl(), 1,
                    avatorRoundedImageView, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector);
            avatorRoundedImageView.setShowCertificationIcon(groupActivity.getUser().isCertificate(), 15);
        } else {
            ImageLoader.getInstance().displayDrawable(R.drawable.default_avatar_selector, avatorRoundedImageView, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector);
            avatorRoundedImageView.setShowCertificationIcon(false, 15);
        }

    }

    /**
     * Clears the nickname so a previous user's name does not remain; the mark icon is not changed
     * here.
     */
    private void setUnSupportUserNameAndTipsTextview(String message) {
        nicknameTextView.setText("");
        tipsTextView.setText(message);
    }

    /**
     * Shows the message in the first size rows and hides the rest; no dividers are set, so rows
     * keep their last divider state. Only the SingleMyGroupItemView kind is handled, and the topic
     * kind leaves the rows as they are. It expects the rows to already match the kind, which
     * setActivity ensures through makeViewEnough.
     */
    public void setUnSupport(int size, int viewType, String message) {
        switch (viewType) {
            case NEED_MY_GROUP_ITEM_VIEW:
                for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                    if (i < size) {
                        ((SingleMyGroupItemView) contentLinearLayout.getChildAt(i)).setUnSupport(message);
                        contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        contentLinearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            case NEED_TOPIC_GROUP_ITEM_VIEW:
                break;
            default:
                break;
        }
    }

    /**
     * Reads the user field at click time, so it acts on whichever user the latest setActivity
     * stored.
     */
    private OnClickListener userClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null user only shows a toast; otherwise the id goes to GroupChatLauncher.launch
            // with this view's context.
            if (user == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_user);
            } else {
                GroupChatLauncher.launch(context, user.getId());
            }

        }
    };
}
