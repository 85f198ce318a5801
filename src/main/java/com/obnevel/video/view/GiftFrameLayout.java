/*
 * Inflates a gift row (sender avatar, nickname, sign, gift picture, count label) into itself.
 * showGift fills it from a GiftSendModel and loads the avatar and gift picture with Picasso, using
 * the head drawable as placeholder and fallback. The gift picture is picked by matching the send
 * model's gift id against the given GiftModel list. showGift sets showing to true; only setShowing
 * clears it.
 */
package com.obnevel.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.models.GiftModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GiftFrameLayout extends FrameLayout {
    private Context context;
    RelativeLayout personLayout;
    ImageView giftImage;
    StrokeTextView giftNum;
    int giftCount = 0;
    String name;
    GiftModel currentGift;
    private LayoutInflater inflater;
    private boolean showing = false;
    ImageView userHeader;
    TextView userNickname;
    TextView userSign;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public GiftFrameLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    private void initViews() {
        // Inflated with this as root for layout params but not attached, then added by hand below.
        View parent = inflater.inflate(R.layout.animation, this, false);
        personLayout = (RelativeLayout) parent.findViewById(R.id.animation_person_rl);
        giftImage = (ImageView) parent.findViewById(R.id.animation_gift);
        giftNum = (StrokeTextView) parent.findViewById(R.id.animation_num);
        userHeader = (ImageView) parent.findViewById(R.id.gift_userheader_iv);
        userNickname = (TextView) parent.findViewById(R.id.gift_usernickname_tv);
        userSign = (TextView) parent.findViewById(R.id.gift_usersign_tv);
        addView(parent);
    }

    public void showGift(GiftSendModel giftSendModel, ArrayList<GiftModel> allGifts) {
        // A count of 0 keeps the previous giftCount; giftNum's text is not set here.
        if (giftSendModel.getGiftCount() != 0) {
            giftCount = giftSendModel.getGiftCount();
        }
        if (!TextUtils.isEmpty(giftSendModel.getNickname())) {
            userNickname.setText(giftSendModel.getNickname());
        }
        if (!TextUtils.isEmpty(giftSendModel.getSign())) {
            userSign.setText(giftSendModel.getSign());
        }
        // The message is written into the same sign view after the sign, so a non-empty message
        // wins over the sign.
        if (!TextUtils.isEmpty(giftSendModel.getMessage())) {
            userSign.setText(giftSendModel.getMessage());
        }
        // A null or empty avatar URL shows the default head image without a network load.
        if (giftSendModel.getHeaderUrl() == null || "".equals(giftSendModel.getHeaderUrl())) {
            userHeader.setImageResource(R.drawable.head);
        } else if (!TextUtils.isEmpty(giftSendModel.getHeaderUrl())) {
            Picasso.with(context)
                    .load(giftSendModel.getHeaderUrl())
                    .placeholder(R.drawable.head)
                    .error(R.drawable.head)
                    .into(userHeader);
        }
        // A null list puts the head drawable in the gift image slot.
        if (allGifts == null) {
            giftImage.setImageResource(R.drawable.head);
        } else if (!TextUtils.isEmpty(giftSendModel.getGiftId()) || !allGifts.isEmpty()) {
            // The first entry whose giftId matches wins. With no match giftImage stays unchanged,
            // and currentGift is left as the last entry scanned.
            for (int i = 0; i < allGifts.size(); i++) {
                currentGift = allGifts.get(i);
                if (currentGift.giftId.equals(giftSendModel.getGiftId())) {
                    Picasso.with(context)
                            .load(currentGift.img)
                            .placeholder(R.drawable.head)
                            .error(R.drawable.head)
                            .into(giftImage);
                    break;
                }
            }
        }
        setShowing(true);
    }

    public boolean isShowing() {
        return showing;
    }


}
