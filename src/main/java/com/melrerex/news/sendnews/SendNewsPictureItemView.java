/*
 * A custom layout that shows a row of square picture thumbnails for a post, ending in an
 * add-picture tile, plus an on/off toggle for uploading original pictures. pictureUrls is the
 * model: picture paths followed, while room remains, by the addPictureUrl placeholder.
 * setPictureList and appendPictures change only that list, and refreshPictures must then be called
 * to bring the thumbnail views in line. Each thumbnail carries its entry as its tag, so
 * pictureClickListener can tell the placeholder from a real picture. setTopicColor builds the two
 * toggle backgrounds and resets the toggle, so it should run before the toggle is used.
 */
package com.melrerex.news.sendnews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

public class SendNewsPictureItemView extends LinearLayout
{

    private LinearLayout pictureContainer;
    private ImageView originalPicture;
    private String topicColor = "";
    private Context context;

    private GradientDrawable selectedDrawable;
    private GradientDrawable unselectedDrawable;

    /**
     * Thumbnail edge length in pixels, set once in initData; every tile uses it for both width and
     * height.
     */
    private int pictureSize;
    private int pictureMargin;

    // placeholder entry that shows the "add picture" button
    private String addPictureUrl = "drawable://2130838246";
    private List<String> pictureUrls;

    /**
     * Upper limit on real pictures; the placeholder is kept only while the list stays under it.
     * Changing it does not touch the current list, only later appendPictures and setPictureList
     * calls.
     */
    private int maxPictureCount = 9;

    public SendNewsPictureItemView(Context context, AttributeSet attrs)
    {
        // pictureUrls is created before initViews, because initData adds the placeholder to it.
        super(context, attrs);
        pictureUrls = new ArrayList<String>();
        this.context = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_picture_item_view, null), layoutParams);
        initViews();
    }

    private void initViews()
    {
        initData();
        findViews();
    }

    private void initData()
    {
        // Example: a 1080 px wide screen gives 1080 × 0.275 = 297 px squares.
        pictureSize = (int) (UIHelper.getScreenWidthPix(context) * 0.275f);
        // 5 dp in pixels, rounded by adding 0.5 before truncating: density 3 gives 15.5, which
        // becomes 15.
        pictureMargin = (int) (5 * Define.density + 0.5f);
        // The list starts as just the placeholder, so a fresh view shows only the add tile once
        // refreshPictures runs.
        pictureUrls.add(addPictureUrl);
    }

    private void findViews()
    {
        originalPicture = (ImageView) findViewById(R.id.iv_original_picture);
        pictureContainer = (LinearLayout) findViewById(R.id.ll_picture_content);
        originalPicture.setOnClickListener(originalPictureClickListener);
    }

    private void addPictureViews()
    {
        // Only missing views are created and children are never removed; refreshPictures hides the
        // extras when the list is shorter. Example: 4 entries and 2 children create 2 new tiles.
        int addViewCount = pictureUrls.size() - pictureContainer.getChildCount();
        if (addViewCount > 0)
        {
            // One params object is shared by all tiles created in this pass: pictureSize square
            // with equal left and right margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pictureSize, pictureSize);
            params.leftMargin = pictureMargin;
            params.rightMargin = pictureMargin;
            for (int i = 0; i < addViewCount; i++)
            {
                SelectorImageview selectorImageview = new SelectorImageview(context);
                selectorImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                selectorImageview.setOnClickListener(pictureClickListener);
                pictureContainer.addView(selectorImageview, params);
            }
        }
    }

    public int getMaxPictureCount()
    {
        return maxPictureCount;
    }

    public void setMaxPictureCount(int maxPictureCount)
    {
        // Zero or negative values fall back to 9.
        this.maxPictureCount = maxPictureCount < 1 ? 9 : maxPictureCount;
    }

    public ArrayList<String> getPictureListWithoutAddPictureUrl()
    {
        // A new list is built on each call, skipping any entry equal to the placeholder, so
        // callers get only real picture paths in their order.
        ArrayList<String> checkedPictureList = new ArrayList<String>();
        for (int i = 0; i < pictureUrls.size(); i++)
        {
            if (!pictureUrls.get(i).equals(addPictureUrl))
            {
                checkedPictureList.add(pictureUrls.get(i));
            }
        }
        return checkedPictureList;
    }

    private int getAddPictureUrlIndex()
    {
        return pictureUrls.indexOf(addPictureUrl);
    }

    public boolean getHasPhotos()
    {
        List<String> photoList = getPictureListWithoutAddPictureUrl();
        // The placeholder on its own counts as no photos.
        return !ToolUtil.isListEmpty(photoList);
    }

    public void appendPictures(List<String> pictures)
    {
        // Inserts before the last entry, which is the placeholder whenever it is present, so the
        // add tile stays at the end. Example: [a, b, add] plus [c] gives [a, b, c, add].
        int lastDataIndex = pictureUrls.size() - 1;
        pictureUrls.addAll(lastDataIndex, pictures);
        // Once the list has more than maxPictureCount entries, the placeholder is dropped and no
        // add button is shown. The index > 0 test requires the placeholder to be present and not first.
        if (pictureUrls.size() > maxPictureCount && getAddPictureUrlIndex() > 0)
        {
            // Example with max 9: eight pictures plus the placeholder, appending one gives ten
            // entries, and removing the placeholder at index 9 leaves nine pictures.
            pictureUrls.remove(getAddPictureUrlIndex());
        }
    }

    public void setPictureList(List<String> pictures)
    {
        // Replaces the whole model; the thumbnails change only on the next refreshPictures.
        pictureUrls.clear();
        pictureUrls.addAll(pictures);
        // The placeholder is added only while fewer than maxPictureCount pictures are set. With
        // maxPictureCount or more, no add button appears.
        if (pictures.size() < maxPictureCount)
        {
            pictureUrls.add(addPictureUrl);
        }
    }

    public void refreshPictures()
    {
        addPictureViews();
        // Children past the end of the list are set GONE rather than removed, so they can be
        // reused when the list grows again.
        for (int i = 0; i < pictureContainer.getChildCount(); i++)
        {
            if (i < pictureUrls.size())
            {
                // The tag holds the entry so pictureClickListener can tell which tile was tapped.
                pictureContainer.getChildAt(i).setTag(pictureUrls.get(i));
                pictureContainer.getChildAt(i).setVisibility(VISIBLE);
                ToolUtil.showGifDrawableIfGif(pictureUrls.get(i), (ImageView) pictureContainer.getChildAt(i));
                if ((pictureUrls.get(i).startsWith("drawable://")))
                {
                    ImageCacheManager.getInstance().displayDrawable(R.drawable.send_news_add_picture_icon,
                            (ImageView) pictureContainer.getChildAt(i), R.color.gray, R.color.gray, R.color.gray);
                }
                else
                {
                    ImageCacheManager.getInstance().displayImage(pictureUrls.get(i), (ImageView) pictureContainer.getChildAt(i),
                            R.color.gray, R.color.gray, R.color.gray);
                }
            }
            else
            {
                pictureContainer.getChildAt(i).setVisibility(GONE);
            }
        }
    }

    private OnClickListener pictureClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Tiles without a String tag ignore taps; refreshPictures sets a tag on every visible
            // tile.
            if (v.getTag() == null || !(v.getTag() instanceof String))
            {
                return;
            }
            ((BaseActivity) context).hideKeyBoardInBse(SendNewsPictureItemView.this);
            if ((((String) v.getTag()).startsWith("drawable://")))
            {
                // size minus one counts the real pictures, since the placeholder tile can only be
                // tapped while it is in the list. Example: max 9 with three pictures plus the
                // placeholder gives 9 - 3 = 6 slots.
                int maxCount = maxPictureCount - (pictureUrls.size() - 1);
                ActionRouter.goToSelectMultiPicture((BaseActivity) context, maxCount, true, 20001);
            }
            else
            {
                // Tapping a real picture opens the viewer with every picture, placeholder
                // excluded.
                ActionRouter.goToShowMultiPicture((BaseActivity) context, getPictureListWithoutAddPictureUrl(), 20002);
            }
        }
    };

    public void setTopicColor(String topicColor)
    {
        // topicColor is expected as hex digits without '#', which is prepended before
        // Color.parseColor; that call throws on text it cannot parse. Each call rebuilds both
        // backgrounds and resets the toggle to unselected.
        this.topicColor = topicColor;
        unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setShape(GradientDrawable.OVAL);
        unselectedDrawable.setColor(getResources().getColor(R.color.gray));// 填充色
        unselectedDrawable.setStroke(1, getResources().getColor(R.color.dark_grey));// 画笔色、宽度

        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(Color.parseColor("#" + topicColor));// 填充色
        selectedDrawable.setStroke(1, getResources().getColor(R.color.dark_grey));
        setOriginalPictureImageViewState(false);
    }

    private OnClickListener originalPictureClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleOriginalPicture();
        }
    };

    private void toggleOriginalPicture()
    {
        // The view's selected flag is the only place this state is kept;
        // getIsUploadOriginalPicture reads it back.
        boolean isSelected = !originalPicture.isSelected();
        setOriginalPictureImageViewState(isSelected);
    }

    private void setOriginalPictureImageViewState(boolean isSelected)
    {
        if (isSelected)
        {
            originalPicture.setBackgroundDrawable(selectedDrawable);
            originalPicture.setImageResource(R.drawable.topic_selected_color);
        }
        else
        {
            originalPicture.setBackgroundDrawable(unselectedDrawable);
            // Resource 0 clears the image, leaving just the gray oval.
            originalPicture.setImageResource(0);
        }
        originalPicture.setSelected(isSelected);
    }

    public boolean getIsUploadOriginalPicture()
    {
        return originalPicture.isSelected();
    }
}
