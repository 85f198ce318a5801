/*
 * Builds the picture row of the post screen: square tiles for picked pictures plus an "add
 * picture" tile, and two round toggles for original-size upload and watermark. Callers change
 * pictureUrlList through setPictureList or addPicture and then call loadPicture, which grows the
 * tile views to match and stores each URL as its tile's tag. The shared click listener reads that
 * tag to decide between opening the album picker for the remaining slots and opening the preview
 * of the picked pictures. setTopicColor builds the toggle backgrounds, and each toggle's own
 * selected flag is what the getters report.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖界面选择图片条目
 */
public class SendNewsPictureItemView extends LinearLayout {

    private Context context;

    private ImageView originalPictureImageView;
    private ImageView waterMarkImageView;

    private LinearLayout pictureContentLinearLayout;// 放置图片的容器

    private int pictureWidthAndHeight;// 一张图片的宽高
    private int leftAndRirghtMargin;// 图片中间的距离
    private String topicColorString = "";// 选中状态的样式
    private GradientDrawable notSelectedDrawable;// 未处于选中状态的drawable
    private GradientDrawable selectedDrawable;// 处于选中状态的drawable

    // 默认圖片最多顯示9張
    private static final int DEFAULT_MAX_PICTURE_COUNT = 9;
    // 最多顯示的圖片數量
    private int maxPictureCount;

    private String addPictureUrl = "drawable://2131231737";// “添加图片”图片的加载URL
    /**
     * Never empty through the methods shown: it starts with only addPictureUrl, and setPictureList
     * adds it back whenever fewer than maxPictureCount pictures are given. When present it is the last entry.
     */
    private List<String> pictureUrlList;// 图片URL列表（包含"添加图片"的图片加载url）

    public SendNewsPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pictureUrlList = new ArrayList<String>();
        maxPictureCount = DEFAULT_MAX_PICTURE_COUNT;
        // Inflated with a null parent and added with explicit params so the row fills the width
        // and wraps its height; init must come after, since findViewById looks up the inflated
        // children.
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_sharepicture_item_view, null), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }


    private void init() {
        initValue();
        initViews();
    }

    private void initValue() {
        // Each tile is square with a side of 27.5% of the screen width, e.g. 1080 px gives 297 px.
        pictureWidthAndHeight = (int) (UIHelper.getScreenWidthPix(context) * 0.275f);
        // 5 dp converted to pixels and rounded by adding 0.5 before truncation, e.g. a density of
        // 3 gives 15.5, stored as 15; applied on both sides, so neighbouring tiles sit 10 dp
        // apart.
        leftAndRirghtMargin = (int) (5 * Define.DENSITY + 0.5f);
        // Starts with only the add tile, so an untouched view shows just that tile after
        // loadPicture.
        pictureUrlList.add(addPictureUrl);
    }

    private void initViews() {
        originalPictureImageView = (ImageView) findViewById(R.id.iv_original_picture);
        waterMarkImageView = (ImageView) findViewById(R.id.iv_water_mark);
        pictureContentLinearLayout = (LinearLayout) findViewById(R.id.ll_picture_content);

        originalPictureImageView.setOnClickListener(selectOriginalPictureClickListener);
        waterMarkImageView.setOnClickListener(selectWaterMarkClickListener);
    }


    /**
     * 让容器中的view数量不少于图片URL列表的数量
     *
     */
    private void makeViewEnough() {
        // Tiles are only ever added here, never removed; loadPicture hides the surplus instead.
        // E.g. 4 URLs and 6 existing tiles give -2, so nothing is created.
        int requireCount = pictureUrlList.size() - pictureContentLinearLayout.getChildCount();

        if (requireCount > 0) {
            SelectorImageview imageview;
            // One params object is shared by every tile created in this call.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pictureWidthAndHeight, pictureWidthAndHeight);
            layoutParams.leftMargin = leftAndRirghtMargin;
            layoutParams.rightMargin = leftAndRirghtMargin;

            for (int i = 0; i < requireCount; i++) {
                imageview = new SelectorImageview(context);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The listener relies on the tag that loadPicture sets later; a tile without a
                // String tag ignores clicks.
                imageview.setOnClickListener(clickListener);
                pictureContentLinearLayout.addView(imageview, layoutParams);
            }
        }
    }


    /**
     * 獲取最多的可顯示的圖片數量
     *
     */
    public int getMaxPictureCount() {
        return maxPictureCount;
    }


    /**
     * 設置最多顯示的圖片數量
     *
     */
    public void setMaxPictureCount(int maxPictureCount) {
        // Zero or negative values fall back to 9. The current list is not trimmed, so a lower cap
        // takes effect only from the next addPicture or setPictureList.
        this.maxPictureCount = maxPictureCount < 1 ? DEFAULT_MAX_PICTURE_COUNT : maxPictureCount;
    }


    /**
     * 获取不包含"添加图片"按钮地址的图片URL列表
     *
     */
    public ArrayList<String> getPictureListWithoutAddPictureUrl() {
        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0; i < pictureUrlList.size(); i++) {
            // Filters by equality, so the add tile is dropped wherever it sits; the result is a
            // new list, and changing it leaves pictureUrlList untouched.
            if (!pictureUrlList.get(i).equals(addPictureUrl)) {
                arrayList.add(pictureUrlList.get(i));
            }
        }

        return arrayList;
    }


    /**
     * 获取添加按钮的位置
     *
     */
    private int getAddPictureUrlIndex() {
        return pictureUrlList.indexOf(addPictureUrl);
    }


    /**
     * 是否包含图片
     *
     */
    public boolean getHasPhotos() {
        boolean hasPhotos = !ToolUtil.isListEmpty(getPictureListWithoutAddPictureUrl());
        return hasPhotos;
    }


    public void addPicture(List<String> pictureList) {
        // Inserts before the last entry, the add tile when present, so it stays at the end.
        // Example: max 9, list [a, b, add] plus 7 new gives size 10 with the add tile at index 9,
        // so it is removed and exactly 9 pictures remain.
        int insertIndex = pictureUrlList.size() - 1;
        pictureUrlList.addAll(insertIndex, pictureList);

        // The cap here is maxPictureCount. With that many pictures plus the add tile the add
        // tile is dropped. An add tile at index 0 (no pictures) is never dropped.
        if (pictureUrlList.size() > maxPictureCount && getAddPictureUrlIndex() > 0) {
            pictureUrlList.remove(getAddPictureUrlIndex());
        }
    }


    public void setPictureList(List<String> pictureList) {
        // Replaces the whole list; nothing on screen changes until loadPicture runs.
        pictureUrlList.clear();
        pictureUrlList.addAll(pictureList);

        // maxPictureCount or more pictures leave no add tile, so no further pictures can be picked
        // from the row.
        if (pictureList.size() < maxPictureCount) {
            pictureUrlList.add(addPictureUrl);
        }
    }


    public void loadPicture() {
        makeViewEnough();

        // Loops over all tiles, not just the list, so tiles left from a longer earlier list are
        // set to GONE instead of showing stale pictures.
        for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++) {
            if (i < pictureUrlList.size()) {
                // The tag is the URL itself, which clickListener uses to tell the add tile from a
                // picture.
                pictureContentLinearLayout.getChildAt(i).setTag(pictureUrlList.get(i));
                pictureContentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                ToolUtil.showGifDrawableIfGif(pictureUrlList.get(i), ((ImageView) pictureContentLinearLayout.getChildAt(i)));

                if (pictureUrlList.get(i).startsWith("drawable://")) {
                    ImageCacheManager.getInstance().getImage(R.drawable.send_news_add_picture_icon, ((ImageView) pictureContentLinearLayout.getChildAt(i)), R.color.gray,
                            R.color.gray, R.color.gray);
                } else {
                    ImageCacheManager.getInstance().getImage(pictureUrlList.get(i), ((ImageView) pictureContentLinearLayout.getChildAt(i)), R.color.gray, R.color.gray, R.color.gray);
                }
            } else {
                pictureContentLinearLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }

    }


    public void setTopicColor(String topicColorString) {
        this.topicColorString = topicColorString;
        // 处于未选中状态的背景
        notSelectedDrawable = new GradientDrawable();
        notSelectedDrawable.setShape(GradientDrawable.OVAL);
        notSelectedDrawable.setColor(getResources().getColor(R.color.gray));
        notSelectedDrawable.setStroke(1, getResources().getColor(R.color.dark_grey));

        // 处于选中状态的背景
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(Color.parseColor("#" + topicColorString));
        selectedDrawable.setStroke(1, getResources().getColor(R.color.dark_grey));

        // Every call resets the toggles: original-size upload off, watermark on.
        setOriginalPictureImageViewState(false);
        setWaterMarkImageViewState(true);
    }


    private void changeOriginalImageViewState() {
        setOriginalPictureImageViewState(!originalPictureImageView.isSelected());
    }


    private void setOriginalPictureImageViewState(boolean isSelected) {
        if (isSelected) {
            originalPictureImageView.setBackgroundDrawable(selectedDrawable);
            originalPictureImageView.setImageResource(R.drawable.topic_selected_color);
        } else {
            originalPictureImageView.setBackgroundDrawable(notSelectedDrawable);
            originalPictureImageView.setImageResource(0);
        }

        // The selected flag is the only record of the choice; the change methods and the getters
        // read it back.
        originalPictureImageView.setSelected(isSelected);
    }


    private void changeWaterMarkImageViewState() {
        setWaterMarkImageViewState(!waterMarkImageView.isSelected());
    }


    private void setWaterMarkImageViewState(boolean isSelected) {
        if (isSelected) {
            waterMarkImageView.setBackgroundDrawable(selectedDrawable);
            waterMarkImageView.setImageResource(R.drawable.topic_selected_color);
        } else {
            waterMarkImageView.setBackgroundDrawable(notSelectedDrawable);
            waterMarkImageView.setImageResource(0);
        }

        waterMarkImageView.setSelected(isSelected);
    }


    /**
     * 是否上传原图
     *
     */
    public boolean getIsUploadOriginalPicture() {
        return originalPictureImageView.isSelected();
    }


    /**
     * 图片是否需要水印
     * 需要就返回true，不需要就返回false
     */
    public boolean getNeedWaterMarkPicture() {
        return waterMarkImageView.isSelected();
    }


    private OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag() == null || !(view.getTag() instanceof String)) {
                return;
            }

            ((BaseActivity) context).hideKeyBoardInBse(SendNewsPictureItemView.this);
            if (((String) view.getTag()).startsWith("drawable://")) {
                // Remaining slots are the cap minus the pictures held, the add tile being the one
                // entry excluded. E.g. max 9 with 3 pictures gives size 4 and 9 - 3 = 6.
                int currentPictureLength = maxPictureCount - (pictureUrlList.size() - 1);
                // The picker's result returns to the hosting activity under request code 20001,
                // and the preview below under 20002.
                ActivityLauncher.startToIMAlbumActivityWithResult((BaseActivity) context, currentPictureLength, true, 20001);
            } else {
                ActivityLauncher.startToPicturePreviewActivityWithResult((BaseActivity) context, getPictureListWithoutAddPictureUrl(), 20002);
            }

        }
    };

    private OnClickListener selectOriginalPictureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
           changeOriginalImageViewState();
        }
    };


    private OnClickListener selectWaterMarkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            changeWaterMarkImageViewState();
        }
    };

}
