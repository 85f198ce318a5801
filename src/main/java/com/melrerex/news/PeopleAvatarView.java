/*
 * Builds one avatar cell from the inflated people_avatar_view layout and reconfigures it for
 * several contexts: a plain user, a user picked in an at-people list, an author or commenter
 * inside a news gallery, or a counter bubble that opens the liker list. Each setter changes the
 * avatar size, the container's LinearLayout params, the tag, dot and number visibility, and then
 * loads an image through ImageCacheManager. Sizes are dp values multiplied by Define.density. In
 * gallery mode the cell keeps the user, comment and callback in fields that its click listener
 * reads later.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.news.timeline.LikerListActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.RoundedImageView;

public class PeopleAvatarView extends LinearLayout implements ClearMemoryObject {
    private Context context;
    private LZUser user;
    private RoundedImageView avatorRoundedImageView;
    private TextView numberTextView;
    private ImageView topicManageImageView;
    private RelativeLayout groupRelativeLayout;
    private ImageView whiteDotImageView;
    private TextView tagTextView;
    /**
     * Set only by setUserForNewsGallery; null there means the cell stands for the news author
     * rather than a commenter.
     */
    private LZComment comment;
    private NewsGalleryCallback galleryCallback;

    /**
     * The child views are looked up right after the layout is added, so every setter needs this
     * constructor to have run first.
     */
    public PeopleAvatarView(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, then added with -1 for both sizes, which is MATCH_PARENT, so
        // the layout fills this LinearLayout.
        addView(LayoutInflater.from(context).inflate(R.layout.people_avatar_view, null),
                new LayoutParams(-1, -1));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        topicManageImageView = (ImageView) findViewById(R.id.iv_topic_manage);
        whiteDotImageView = (ImageView) findViewById(R.id.iv_white_dot);
        tagTextView = (TextView) findViewById(R.id.tv_tag);
        groupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_group);
        avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
        numberTextView = (TextView) findViewById(R.id.tv_number);
    }

    /**
     * The tag and the white dot are always shown or hidden together.
     */
    public void setBelowAvatorTagTextViewVisibility(int visibility) {
        tagTextView.setVisibility(visibility);
        whiteDotImageView.setVisibility(visibility);
    }

    /**
     * Only the colour changes, to white; the border width keeps whatever value was set before.
     */
    public void setAvatorBorderGone() {
        avatorRoundedImageView.setBorderColor(getResources().getColor(R.color.white));
    }

    public void showAvatorBorder(int borderColor, int borderWindth) {
        avatorRoundedImageView.setBorderWidth(borderWindth);
        avatorRoundedImageView.setBorderColor(borderColor);
    }

    /**
     * Sizes the avatar to 29dp square, for example 58 px at density 2.0, and hides the number
     * bubble. user must not be null, because its avatar URL is read even when isDefaultImage is
     * true.
     */
    public void setUser(LZUser user, boolean isShowTopicManageImage, boolean isDefaultImage) {
        this.user = user;
        numberTextView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams topicLayoutParams = (RelativeLayout.LayoutParams) avatorRoundedImageView
                .getLayoutParams();
        topicLayoutParams.width = (int) (Define.density * 29);
        topicLayoutParams.height = (int) (Define.density * 29);
        avatorRoundedImageView.setLayoutParams(topicLayoutParams);
        if (isShowTopicManageImage) {
            topicManageImageView.setVisibility(View.VISIBLE);
        } else {
            topicManageImageView.setVisibility(View.GONE);
        }
        // A thumbnail URL sized 36dp by 36dp is requested, which is larger than the 29dp view.
        String url = ThumbnailUtil.getThumbnailUrl(user.getAvatarUrl(),
                (int) (Define.density * 36), (int) (Define.density * 36));
        if (isDefaultImage) {
            // A null URL makes the view show the placeholder drawable instead of the user's
            // avatar.
            ImageCacheManager.getInstance().displayImage(null, avatorRoundedImageView,
                    R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        } else {
            ImageCacheManager.getInstance().displayImage(url, avatorRoundedImageView,
                    R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        }
    }

    /**
     * Narrows the container to 29dp and clears its left margin; other margins are left unchanged.
     */
    public void setFirstUserLayoutParams() {
        // LayoutParams here is LinearLayout.LayoutParams, so the group's parent in the inflated
        // layout must be a LinearLayout or this cast throws.
        LayoutParams layoutParams = (LayoutParams) groupRelativeLayout.getLayoutParams();
        layoutParams.width = (int) (Define.density * 29);
        layoutParams.leftMargin = 0;
        groupRelativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets 7dp side margins and 8dp top and bottom margins on the group, then loads the full
     * avatar URL rather than a sized thumbnail.
     */
    public void setUserForAtPeople(LZUser user) {
        this.user = user;
        numberTextView.setVisibility(View.INVISIBLE);
        LayoutParams topicLayoutParams = (LayoutParams) groupRelativeLayout
                .getLayoutParams();
        topicLayoutParams.leftMargin = (int) (Define.density * 7);
        topicLayoutParams.rightMargin = (int) (Define.density * 7);
        topicLayoutParams.topMargin = (int) (Define.density * 8);
        topicLayoutParams.bottomMargin = (int) (Define.density * 8);
        ImageCacheManager.getInstance().displayImage(this.user.getAvatarUrl(), avatorRoundedImageView,
                R.drawable.default_146px_dark,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    /**
     * Author cells start with the tag and dot visible and a blue border; comment cells start with
     * the tag hidden, the dot invisible and a white border. Both use a 42dp avatar inside a 52dp
     * by 49dp container.
     */
    public void setUserForNewsGallery(LZUser user, final LZComment comment,
            NewsGalleryCallback galleryCallback) {
        this.user = user;
        this.comment = comment;
        this.galleryCallback = galleryCallback;
        if (this.comment == null) {
            tagTextView.setText("楼主");
            tagTextView
                    .setBackgroundResource(R.drawable.blue_button_shape);
            tagTextView.setVisibility(View.VISIBLE);
            whiteDotImageView.setVisibility(View.VISIBLE);
            showAvatorBorder(getResources().getColor(R.color.ciyuan_blue),
                    (int) (Define.density * 2 + 0.5F));
        } else {
            tagTextView.setText("改图");
            tagTextView
                    .setBackgroundResource(R.drawable.green_button_shape);
            tagTextView.setVisibility(View.GONE);
            whiteDotImageView.setVisibility(View.INVISIBLE);
            showAvatorBorder(getResources().getColor(R.color.white),
                    (int) (Define.density * 2 + 0.5F));
        }
        numberTextView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams topicLayoutParams = (RelativeLayout.LayoutParams) avatorRoundedImageView
                .getLayoutParams();
        topicLayoutParams.width = (int) (Define.density * 42);
        topicLayoutParams.height = (int) (Define.density * 42);
        avatorRoundedImageView.setLayoutParams(topicLayoutParams);
        LayoutParams layoutParams = (LayoutParams) groupRelativeLayout.getLayoutParams();
        layoutParams.height = (int) (Define.density * 49);
        layoutParams.width = (int) (Define.density * 52);
        groupRelativeLayout.setLayoutParams(layoutParams);
        ImageCacheManager.getInstance().displayImage(this.user.getAvatarUrl(),
                avatorRoundedImageView,
                R.drawable.default_146px_dark,
                R.drawable.default_146px_dark,
                R.drawable.default_146px_dark);
        // The listener reads the fields when it is clicked, so a later call to this method changes
        // what a click does.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback a click changes nothing. Otherwise the reset callback runs
                // first, and then this cell shows its own tag and dot.
                if (PeopleAvatarView.this.galleryCallback != null) {
                    PeopleAvatarView.this.galleryCallback.onResetTagTextviewcallback();
                    tagTextView.setVisibility(View.VISIBLE);
                    whiteDotImageView.setVisibility(View.VISIBLE);
                    if (PeopleAvatarView.this.comment == null) {
                        PeopleAvatarView.this.galleryCallback.onNewsUserCallback();
                        showAvatorBorder(getResources().getColor(R.color.ciyuan_blue),
                                (int) (Define.density * 2 + 0.5F));
                    } else {
                        // The null check above uses the field, but this passes the comment
                        // captured from the call that installed the listener.
                        PeopleAvatarView.this.galleryCallback.onCommentUserCallback(comment);
                        showAvatorBorder(getResources().getColor(R.color.green),
                                (int) (Define.density * 2 + 0.5F));
                    }
                }
            }
        });
    }

    public LZComment getComment() {
        return comment;
    }

    /**
     * Turns the avatar into a counter: it shows the lan drawable, the number and no topic icon,
     * and is sized 29dp square.
     */
    public void setRoundNumber(int number, final String pid, final String commentId) {
        avatorRoundedImageView.setImageResource(R.drawable.lan);
        // Values above 999 are capped, so 1500 is shown as "999"; zero and negative values are
        // shown unchanged.
        if (number > 999) {
            number = 999;
        }
        numberTextView.setText(String.valueOf(number));
        numberTextView.setVisibility(View.VISIBLE);
        topicManageImageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams topicLayoutParams = (RelativeLayout.LayoutParams) avatorRoundedImageView
                .getLayoutParams();
        topicLayoutParams.width = (int) (Define.density * 29);
        topicLayoutParams.height = (int) (Define.density * 29);
        avatorRoundedImageView.setLayoutParams(topicLayoutParams);
        avatorRoundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pid wins when both ids are given; commentId is sent only when pid is null, even
                // if it is null too.
                Intent intent = new Intent(context, LikerListActivity.class);
                if (pid != null) {
                    intent.putExtra("pid", pid);
                } else {
                    intent.putExtra("commentId", commentId);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Implemented by the gallery owner. A click calls onResetTagTextviewcallback first, then
     * either onNewsUserCallback or onCommentUserCallback.
     */
    public interface NewsGalleryCallback {
        void onNewsUserCallback();

        void onCommentUserCallback(LZComment comment);

        void onResetTagTextviewcallback();
    }

    /**
     * This replaces any avatar click listener set earlier, including the liker-list one from
     * setRoundNumber; whichever is set last wins.
     */
    public void setVisitorClickListener(View.OnClickListener visitorClickListener) {
        if (avatorRoundedImageView != null) {
            avatorRoundedImageView.setOnClickListener(visitorClickListener);
        }
    }

    @Override
    public void clearMemory(boolean releaseSource) {
        avatorRoundedImageView.setImageBitmap(null);
    }
}
