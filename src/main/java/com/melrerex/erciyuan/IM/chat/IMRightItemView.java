/*
 * Renders one outgoing chat message as a right-aligned row. The constructor inflates a fixed
 * layout and caches its child views, and each setMessage call then rebinds those views from an
 * LZMessage and the sending user. Binding runs in two independent steps: the message type sets the
 * send-status indicators, then the content type picks the body (a text bubble, an image, a
 * shared-resource card, a centered system notice or a fallback notice). The same cached views
 * serve every call, so each branch sets the visibility, sizes and margins of the parts it uses.
 * reSetContentTextViewAndTitleTextviewLayoutparams undoes the margins and line limit that the
 * resource card applies. Pixel sizes come from Define.DENSITY, Define.SCALESITY and the screen
 * width.
 */
package com.melrerex.erciyuan.IM.chat;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.widget.popup.PopupMessageFailed;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.view.RoundedImageView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LinearLayout holding the inflated row; it is built once and filled by setMessage, which can
 * run again on the same instance.
 */
public class IMRightItemView extends LinearLayout {
  /**
   * Used for resources, screen width and launching screens; the failure popup casts it to
   * Activity, so that click works only when the view was created with an Activity context.
   */
  private Context context;
  //聊天消息
  private LZMessage message;
  //用户姓名
  private TextView userNameTextView;
  //标题
  private TextView titleTextView;
  //通知的内容
  private TextView notificationContentTextView;
  //通知的内容布局
  private LinearLayout notificationContentLinearLayout;
  //整体内容布局
  private LinearLayout wholeContentLinearLayout;
  //时间
  private TextView timeTextView;
  //时间布局
  private LinearLayout timeLinearLayout;
  //图片内容
  private ImageView contentImageView;
  //发送失败图片
  private ImageView sendFailImageView;
  //发送进度圈
  private ProgressBar sendingProgressBar;
  //头像
  private RoundedImageView avatorRoundedImageView;
  //内容布局
  private LinearLayout contentLinearLayout;
  //内容
  private TextView contentTextView;
  /**
   * The inflated layout is added as the only child, filling this view, before init runs, so every
   * findViewById in initViews can resolve.
   */
  public IMRightItemView(Context context) {
    super(context);
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflating with a null parent drops the root's own layout params, which is why explicit
    // MATCH_PARENT params are passed when adding it.
    addView(inflater.inflate(R.layout.im_right_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    init();
  }

  private void init() {
    initViews();
  }

  /**
   * Looks up each child once; every later method uses these fields and relies on all of these ids
   * existing in im_right_item_view.
   */
  private void initViews() {
    userNameTextView = (TextView) findViewById(R.id.tv_user_name);
    titleTextView = (TextView) findViewById(R.id.tv_title);
    notificationContentTextView = (TextView) findViewById(R.id.tv_notification_content);
    notificationContentLinearLayout = (LinearLayout) findViewById(R.id.ll_notification_content);
    wholeContentLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_content);
    timeTextView = (TextView) findViewById(R.id.tv_time);
    timeLinearLayout = (LinearLayout) findViewById(R.id.ll_time);
    contentImageView = (ImageView) findViewById(R.id.iv_content);
    sendFailImageView = (ImageView) findViewById(R.id.iv_send_fail);
    sendingProgressBar = (ProgressBar) findViewById(R.id.pb_sending);
    avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
    contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
    contentTextView = (TextView) findViewById(R.id.tv_content);
  }

  /**
   * 设置界面的数据
   *
   * @param message
   */
  public void setMessage(LZMessage message, LZUser user, boolean showTime, boolean showBottomSpacing) {
    // Stored on the field so the failure click listener reads IMRightItemView.this.message at
    // click time, that is the message from the latest bind rather than one captured earlier.
    this.message = message;
    //显示时间
    if (showTime) {
      // The message timestamp goes through DateUtil to become display text; whether the strip
      // appears at all is decided by the caller through showTime.
      timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(message.getTime()));
      timeLinearLayout.setVisibility(View.VISIBLE);
    } else {
      // GONE removes the time strip's space entirely. The bottom margin set next is 10dp converted
      // to pixels with +0.5 before truncation, e.g. density 3 gives 30.5, stored as 30.
      timeLinearLayout.setVisibility(View.GONE);
    }

    //是否话Cell的底部添加空白
    if (showBottomSpacing) {
      ((LinearLayout.LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
    } else {
      ((LinearLayout.LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = 0;
    }
    //不显示用户姓名
    userNameTextView.setVisibility(View.GONE);

    // Message type drives only the send indicators: 0 shows the spinner, 1 hides both, 2 shows the
    // failure icon. Any other value leaves both indicators as the previous bind left them.
    switch (message.getMessageType()) {
      case 0:
        //发送中
        sendingProgressBar.setVisibility(View.VISIBLE);
        sendFailImageView.setVisibility(View.GONE);
        break;
      case 1:
        //已发送
        sendingProgressBar.setVisibility(View.GONE);
        sendFailImageView.setVisibility(View.GONE);
        break;
      case 2:
        //发送失败
        sendingProgressBar.setVisibility(View.GONE);
        sendFailImageView.setVisibility(View.VISIBLE);
        // The listener is attached only in the failure state; after a later bind in another state
        // it stays on the view, but the icon is GONE.
        sendFailImageView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            IMManager.getInstance().makeSureConnect();
            // Builds the resend/cancel popup for the current message; the cast throws
            // ClassCastException if context is not an Activity.
            CiyuanIMSendMessageFailPopupHelper helper = new CiyuanIMSendMessageFailPopupHelper((Activity) context, IMRightItemView.this.message);
            helper.setCallback(new PopupMessageFailed.MessageFailedCallback() {
              @Override
              public void onResend() {
                // Switches the row to the sending look at once; the indicators change again only
                // on the next setMessage call.
                sendFailImageView.setVisibility(View.GONE);
                sendingProgressBar.setVisibility(View.VISIBLE);
              }

              // Cancelling leaves the failure icon showing.
              @Override
              public void onCancle() {

              }
            });
            helper.showSharePopup();
          }
        });
        break;
    }

    // Content type picks the body: 0 text, 1 image, 4 shared-resource JSON, 100 to 104 centered
    // system notices, anything else the fallback text.
    switch (message.getContentType()) {
      case 0:
        //文字消息
        userNameTextView.setVisibility(View.INVISIBLE);
        wholeContentLinearLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        contentImageView.setVisibility(View.GONE);
        notificationContentLinearLayout.setVisibility(View.GONE);
        contentTextView.setVisibility(View.VISIBLE);
        contentTextView.setTextColor(getResources().getColor(R.color.black));
        // Clears the 9dp margins and line limit that a shared-resource bind may have left on these
        // reused text views.
        reSetContentTextViewAndTitleTextviewLayoutparams();
        ToolUtil.setTextViewLongClickCopyText(contentTextView);
        // The bubble wraps its content; its width is bounded through the text view's max width
        // rather than a fixed size.
        contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        // Width of a two-character sample, used as the unit that the bubble width is snapped to.
        float singleTextLength = StringUtil.getTextViewLength(contentTextView, "测试");
        contentTextView.setText(message.getContentBody());
        // The width estimate is the measured text plus 40dp of padding, then clamped between 55dp
        // and 28/50 of the screen width (roughly 600 px on a 1080 px screen).
        float textLength = StringUtil.getTextViewLength(contentTextView, message.getContentBody()) + 40 * Define.DENSITY;
        if (textLength < 55 * Define.DENSITY) {
          // Each branch passes the clamped width to
          // getCloseTextviewWidthAndSetContentTextviewMaxWidth, which rounds it down to a whole
          // number of sample widths before using it as the max width.
          getCloseTextviewWidthAndSetContentTextviewMaxWidth(singleTextLength, 55 * Define.DENSITY);
        } else if ((textLength) > (UIHelper.getScreenWidthPix(context) / 50 * 28)) {
          getCloseTextviewWidthAndSetContentTextviewMaxWidth(singleTextLength, UIHelper.getScreenWidthPix(context) / 50 * 28);
        } else {
          getCloseTextviewWidthAndSetContentTextviewMaxWidth(singleTextLength, textLength);
        }
        // The bracket test is a quick gate; only bodies containing "[" go through
        // ToolUtil.checkInviteTopic, which styles its matches in ssb with ciyuan_blue.
        if (message.getContentBody().contains("[")) {
          SpannableStringBuilder ssb = new SpannableStringBuilder(message.getContentBody());
          boolean isContainsText = ToolUtil.checkInviteTopic(message.getContentBody(), ssb, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
          // Link movement plus the LinkMovementMethodOverride touch listener make the spans
          // clickable, and the styled copy replaces the plain text set earlier.
          contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
          contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
          contentTextView.setText(ssb);
          // When checkInviteTopic returns true, both send indicators are hidden, whatever the
          // message type set.
          if (isContainsText) {
            sendingProgressBar.setVisibility(View.GONE);
            sendFailImageView.setVisibility(View.GONE);
          }
        }

        // The name is filled even though the view is INVISIBLE; the avatar passes the same dark
        // default drawable for all three placeholder arguments.
        userNameTextView.setText(user.getNickName() == null ? "" : user.getNickName());
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        break;
      case 1:
        //图片消息，内容为 "地址,宽,高"
        wholeContentLinearLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        notificationContentLinearLayout.setVisibility(View.GONE);
        contentTextView.setVisibility(View.GONE);
        contentImageView.setVisibility(View.VISIBLE);

        // The body is expected as "url,width,height". A body that does not split into exactly
        // three parts, including a URL that itself contains a comma, leaves the image view visible
        // but not loaded or resized by this bind.
        String contentBody = message.getContentBody();
        String[] contentBodys = contentBody.split(",");
        if (contentBodys.length == 3) {
          String imageUrl = contentBodys[0];
          String imageWidthStr = contentBodys[1];
          String imageHeightStr = contentBodys[2];
          float imageWidth = Float.valueOf(imageWidthStr.trim());
          float imageHeight = Float.valueOf(imageHeightStr.trim());
          // The display width is a fifth of the screen and the height keeps the aspect ratio, e.g.
          // a 1080 px screen gives 216, so an 800x600 image becomes 216x162.
          float finalImageWidth = UIHelper.getScreenWidthPix(context) / 5;
          float finalImageHeight = imageHeight / imageWidth * finalImageWidth;
          // With a zero width the division above yields infinity or NaN, so sizes are only applied
          // for a nonzero width; the container adds 38dp below the image height.
          if (imageWidth != 0) {
            contentImageView.getLayoutParams().height = (int) finalImageHeight;
            contentImageView.getLayoutParams().width = (int) finalImageWidth;
            contentLinearLayout.getLayoutParams().height = (int) (finalImageHeight + 38 * Define.DENSITY);
          }
          contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
          // The listener captures this bind's imageUrl; a later image bind replaces it, and a
          // resource bind clears it.
          contentImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              ActivityLauncher.startToNewsPictureViewActivity(context, imageUrl, 2);
            }
          });
          userNameTextView.setText(user.getNickName() == null ? "" : user.getNickName());
          ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
          // The content image uses hint_color for all three placeholder arguments.
          ImageCacheManager.getInstance().getImage(imageUrl, contentImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
        }
        break;
      case 4:
        //分享资源消息，内容为JSON

        try {
          // The card reuses the views of text and image messages. Every key is optional, and a
          // missing one leaves its string empty, while invalid JSON jumps to the fallback text.
          notificationContentLinearLayout.setVisibility(View.GONE);
          wholeContentLinearLayout.setVisibility(View.VISIBLE);
          contentImageView.setVisibility(View.VISIBLE);
          // Removes the viewer listener that an earlier image bind may have left on the shared
          // image view.
          contentImageView.setOnClickListener(null);
          contentTextView.setVisibility(View.VISIBLE);
          String resourceWholeBody = message.getContentBody();
          JSONObject resourceJSONObject = new JSONObject(resourceWholeBody);
          String resourceTitle = "";
          String resourceImage = "";
          String resourceSummaryStr = "";

          if (resourceJSONObject.has("resource_thumb")) {
            resourceImage = resourceJSONObject.getString("resource_thumb");
          }
          if (resourceJSONObject.has("resource_title")) {
            resourceTitle = resourceJSONObject.getString("resource_title");
          }
          if (resourceJSONObject.has("resource_link")) {
            resourceJSONObject.getString("resource_link");
          }
          if (resourceJSONObject.has("resource_content")) {
            resourceSummaryStr = resourceJSONObject.getString("resource_content");
          }
          // An empty or absent title hides the title view instead of showing a blank line.
          if (TextUtils.isEmpty(resourceTitle)) {
            titleTextView.setVisibility(View.GONE);
          } else {
            titleTextView.setVisibility(View.VISIBLE);
          }
          // The card has a fixed width of 7/10 of the screen and is left-aligned in its parent.
          contentLinearLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 10 * 7;
          contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
          ((LinearLayout.LayoutParams) (contentLinearLayout.getLayoutParams())).gravity = Gravity.LEFT;

          // The thumbnail is a square a sixth of the screen wide.
          float shareImageSize = UIHelper.getScreenWidthPix(context) / 6;
          contentImageView.getLayoutParams().width = (int) shareImageSize;
          contentImageView.getLayoutParams().height = (int) shareImageSize;

          // Summary lines are limited to what fits beside the thumbnail: its height minus 16
          // scaled units, divided by a 15-unit line height, each rounded. E.g. a 180 px thumbnail
          // with SCALESITY 3 gives (180 - 48.5) / 45.5 = 2.89, floored to 2 lines.
          int lineCount = (int) Math.floor((shareImageSize - ((16) * Define.SCALESITY + 0.5f)) / ((15) * Define.SCALESITY + 0.5f));
          contentTextView.setMaxLines(lineCount);
          // Lifts the snapped max width a text bind may have set, so the width comes from the
          // fixed card width instead.
          contentTextView.setMaxWidth(Integer.MAX_VALUE);
          ImageCacheManager.getInstance().getImage(resourceImage, contentImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
          titleTextView.setText(resourceTitle);
          LinearLayout.LayoutParams contentTextViewParams = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
          // The 9dp side margins inset the title and summary within the card;
          // reSetContentTextViewAndTitleTextviewLayoutparams zeroes them again for text messages.
          contentTextViewParams.leftMargin = (int) (9 * Define.DENSITY + 0.5f);
          contentTextViewParams.rightMargin = (int) (9 * Define.DENSITY + 0.5f);

          LinearLayout.LayoutParams titleTextViewParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
          titleTextViewParams.leftMargin = (int) (9 * Define.DENSITY + 0.5f);
          titleTextViewParams.rightMargin = (int) (9 * Define.DENSITY + 0.5f);
          // The summary is drawn in the hint color; the text branch sets black back.
          contentTextView.setTextColor(getResources().getColor(R.color.hint_color));
          contentTextView.setText(resourceSummaryStr == null ? "" : resourceSummaryStr);
          userNameTextView.setText(user.getNickName() == null ? "" : user.getNickName());
          ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        } catch (JSONException e) {
          e.printStackTrace();
          // A malformed body renders as the fallback text, still with the user's name and avatar.
          setCanNotDisplayMessage(user);
        }
        break;
      case 100:
        //添加好友提示
        titleTextView.setVisibility(View.GONE);
        // Notices show the centered strip and hide the bubble, so the bottom spacing is applied to
        // the strip instead, using the same 10dp rule.
        notificationContentLinearLayout.setVisibility(View.VISIBLE);
        wholeContentLinearLayout.setVisibility(View.GONE);
        // Fixed text from resources; unlike the group notices it names nobody.
        notificationContentTextView.setText(ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips_from_me));
        if (showBottomSpacing) {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }
        break;
      case 101: {
        //加入群聊
        notificationContentLinearLayout.setVisibility(View.VISIBLE);
        wholeContentLinearLayout.setVisibility(View.GONE);
        // A sender id of 0 is taken as the logged-in user; otherwise the first user stored under
        // that id is used. Without a nickname, only the bare phrase is shown.
        long fromUserJoiningId = message.getFrom();
        LZUser loginUserJoining = null;
        if (fromUserJoiningId == 0) {
          loginUserJoining = UserManager.getInstance().getLoginUser2();
        } else {
          List<LZUser> users = DatabaseControl.getUsersById(fromUserJoiningId);
          if (users != null && users.size() > 0) {
            loginUserJoining = users.get(0);
          }
        }
        if (loginUserJoining != null && loginUserJoining.getNickName() != null) {
          notificationContentTextView.setText(loginUserJoining.getNickName() + "加入群聊");
        } else {
          notificationContentTextView.setText("加入群聊");
        }

        if (showBottomSpacing) {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }
        break;
      }
      case 102: {
        //离开群聊
        notificationContentLinearLayout.setVisibility(View.VISIBLE);
        wholeContentLinearLayout.setVisibility(View.GONE);
        // Same lookup as the join notice, keyed on the sender.
        long fromUserId = message.getFrom();
        LZUser loginUser = null;
        if (fromUserId == 0) {
          loginUser = UserManager.getInstance().getLoginUser2();
        } else {
          List<LZUser> users = DatabaseControl.getUsersById(fromUserId);
          if (users != null && users.size() > 0) {
            loginUser = users.get(0);
          }
        }

        if (loginUser != null && loginUser.getNickName() != null) {
          notificationContentTextView.setText(loginUser.getNickName() + "离开群聊");
        } else {
          notificationContentTextView.setText("离开群聊");
        }

        if (showBottomSpacing) {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }
        break;
      }
      case 103: {
        //被移出群聊
        notificationContentLinearLayout.setVisibility(View.VISIBLE);
        wholeContentLinearLayout.setVisibility(View.GONE);
        // Here the named user is the message's recipient, with 0 again meaning the logged-in user.
        long toUserId = message.getTo();
        LZUser removedUser = null;
        if (toUserId == 0) {
          removedUser = UserManager.getInstance().getLoginUser2();
        } else {
          List<LZUser> users = DatabaseControl.getUsersById(toUserId);
          if (users != null && users.size() > 0) {
            removedUser = users.get(0);
          }
        }

        if (removedUser != null && removedUser.getNickName() != null) {
          notificationContentTextView.setText(removedUser.getNickName() + "被踢飞");
        } else {
          notificationContentTextView.setText("被踢飞");
        }

        if (showBottomSpacing) {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }
        break;
      }
      case 104:
        //群聊已解散
        notificationContentLinearLayout.setVisibility(View.VISIBLE);
        wholeContentLinearLayout.setVisibility(View.GONE);
        // Fixed text from resources, with no user lookup.
        notificationContentTextView.setText(getResources().getString(R.string.group_chat_already_disband));
        if (showBottomSpacing) {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
        } else {
          ((LinearLayout.LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
        }
        break;
      default:
        // Unknown content types show the fallback text instead of leaving stale content from an
        // earlier bind.
        setCanNotDisplayMessage(user);
        break;
    }

  }

  /**
   * 重置contentLinearLayout中的titleTextView和contentTextView的layoutParams
   */
  private void reSetContentTextViewAndTitleTextviewLayoutparams() {
    // The resource branch changes these params in place, so the text branch restores zero margins,
    // centered gravity and unlimited lines. setLayoutParams requests a new layout pass.
    LinearLayout.LayoutParams contentTextViewParams = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
    contentTextViewParams.leftMargin = 0;
    contentTextViewParams.rightMargin = 0;
    contentTextViewParams.gravity = Gravity.CENTER;
    contentTextView.setLayoutParams(contentTextViewParams);
    contentTextView.setMaxLines(Integer.MAX_VALUE);

    LinearLayout.LayoutParams titleTextViewParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
    titleTextViewParams.leftMargin = 0;
    titleTextViewParams.rightMargin = 0;
    titleTextView.setLayoutParams(titleTextViewParams);
  }

  /**
   * 设置不可读的消息
   *
   * @param user
   */
  private void setCanNotDisplayMessage(LZUser user) {
    // Shows the can_not_read_because_version string in the bubble. Its width is the measured text
    // plus 40dp: below 55dp the bubble becomes 55x50dp, above 3/5 of the screen it is capped there
    // with wrapping height, and otherwise it gets a 50dp height and the exact width. No snapping
    // to sample widths is done here.
    titleTextView.setVisibility(View.GONE);
    wholeContentLinearLayout.setVisibility(View.VISIBLE);
    contentImageView.setVisibility(View.GONE);
    notificationContentLinearLayout.setVisibility(View.GONE);
    contentTextView.setVisibility(View.VISIBLE);
    contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    contentTextView.setText(getResources().getString(R.string.can_not_read_because_version));

    float textLength = StringUtil.getTextViewLength(contentTextView, getResources().getString(R.string.can_not_read_because_version)) + 40 * Define.DENSITY;

    if (textLength < 55 * Define.DENSITY) {
      contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
      contentLinearLayout.getLayoutParams().width = (int) (55 * Define.DENSITY);
    } else if ((textLength) > (UIHelper.getScreenWidthPix(context) / 5 * 3)) {
      contentLinearLayout.getLayoutParams().width = (int) (UIHelper.getScreenWidthPix(context) / 5 * 3);
    } else {
      contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
      contentLinearLayout.getLayoutParams().width = (int) (textLength);
    }
    userNameTextView.setText(user.getNickName() == null ? "" : user.getNickName());
    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
  }

  /**
   * 获取退近的textviewWdith，并且设置contentTextView的maxWdith
   *
   * @param textViewLength
   * @param textLength
   */
  private void getCloseTextviewWidthAndSetContentTextviewMaxWidth(float textViewLength, float textLength) {
    // Rounds textLength down to a multiple of the unit width textViewLength by subtracting the
    // remainder, e.g. a unit of 30 and 250 give a remainder of 10 and a max width of 240. An exact
    // multiple is kept unchanged, and the result is truncated to int before use.
    float widthDifference = (textLength) % (textViewLength);
    float limitedWidth = textLength;
    if (widthDifference != 0) {
      limitedWidth = textLength - widthDifference;
    }
    contentTextView.setMaxWidth((int) (limitedWidth));
  }


}
