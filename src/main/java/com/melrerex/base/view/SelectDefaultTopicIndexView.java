/*
 * Shows a horizontally scrolling strip of selectable cover images built from defaultIndexArray,
 * beside a switch button sized from the screen. Each item is a SingleIndexItemView tagged with its
 * array position; the shared onClickListener uses that tag to mark one item as selected, scroll to
 * it when asked and pass the matching array string to the TopicIndexSelectListener. getRandomIndex
 * drives the same path by performing a click on a random item.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.Random;

public class SelectDefaultTopicIndexView extends LinearLayout {
    private ImageView switchImageView;
    private LinearLayout switchLinearLayout;
    private View switchLeftDivider;

    private HorizontalScrollView scrollView;
    private LinearLayout contentLinearLayout;

    private Context context;

    /**
     * String.format fills this with a number from 1 to 11 to build the remote entries of
     * defaultIndexArray.
     */
    public static final String BASE_URL = "http://images.example/topic/default-cover/theme-%1$S.png";
    /**
     * Entry 0 is a drawable reference and entries 1 to 11 come from BASE_URL, 12 entries in all; a
     * position here is both an item's tag and the index of the string sent to onSelectIndex.
     */
    public static final String[] defaultIndexArray = { "drawable://" + R.drawable.default_topic_icon,
            String.format(BASE_URL, "1"), String.format(BASE_URL, "2"), String.format(BASE_URL, "3"),
            String.format(BASE_URL, "4"), String.format(BASE_URL, "5"), String.format(BASE_URL, "6"),
            String.format(BASE_URL, "7"), String.format(BASE_URL, "8"), String.format(BASE_URL, "9"),
            String.format(BASE_URL, "10"), String.format(BASE_URL, "11") };
    /**
     * Set only by the click listener, and only to a position below defaultIndexArray.length.
     */
    private int selectIndex = 0;

    /**
     * Set by getRandomIndex and cleared by the click it performs, so only the random pick scrolls
     * the strip.
     */
    private boolean isNeedAutoScrollTo = false;

    private TopicIndexSelectListener indexSelectListener;

    public SelectDefaultTopicIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = (View) layoutInflater.inflate(R.layout.select_default_topic_index_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        switchLeftDivider = (View) findViewById(R.id.v_switch_left_divider);
        switchImageView = (ImageView) findViewById(R.id.iv_switch);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        switchLinearLayout = (LinearLayout) findViewById(R.id.ll_switch);
        insertOrSetDefaultIndexView();

        LinearLayout.LayoutParams switchParams = (LinearLayout.LayoutParams) switchImageView.getLayoutParams();
        // The switch is 3.47% of the screen height tall and 2.678 times that wide: on a
        // 1920-pixel-tall screen, 1920 × 0.0347 = 66.624 gives 66, and 66 × 2.678 = 176.748 gives
        // 176.
        int height = (int) (UIHelper.getScreenHeightPix(context) * 0.0347f);
        int width = (int) (height * 2.678f);
        switchParams.height = height;
        switchParams.width = width;
        switchImageView.setLayoutParams(switchParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) switchLeftDivider.getLayoutParams();
        // The left divider takes 13/14 of the width left beside the switch: on a 1080-pixel-wide
        // screen with a 176-pixel switch, (1080 − 176) / 14 × 13 = 839.43, stored as 839.
        params.width = (int) (((float) UIHelper.getScreenWidthPix(context) - width) / 14 * 13);
        switchLeftDivider.setLayoutParams(params);
        LinearLayout.LayoutParams deParams = (LinearLayout.LayoutParams) switchLinearLayout.getLayoutParams();
        // The switch row gets the same height as the switch image.
        deParams.height = height;
        switchLinearLayout.setLayoutParams(deParams);
    }

    /**
     * Each item is 25% of the screen width wide and three quarters of that tall, and every item
     * after the first gets a left margin of 2.5% of the width: on a 1080-pixel screen, 270 × 202
     * items spaced 27 apart. The image is sized before the item is added and loaded after.
     */
    private void insertOrSetDefaultIndexView() {
        for (int i = 0; i < defaultIndexArray.length; i++) {
            SingleIndexItemView singleIndexItemView = new SingleIndexItemView(context);
            singleIndexItemView.setTag(i);
            singleIndexItemView.setOnClickListener(onClickListener);
            int singleIndexWdith = (int) (UIHelper.getScreenWidthPix(context) * 0.25f);
            int singleIndexHeight = (int) (singleIndexWdith * 0.75f);
            int margin = (int) (UIHelper.getScreenWidthPix(context) * 0.025f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleIndexWdith, singleIndexHeight);
            if (0 != i) {
                params.leftMargin = margin;
            }
            singleIndexItemView.setIndexImageviewWidthAndHeight(singleIndexWdith, singleIndexHeight);
            contentLinearLayout.addView(singleIndexItemView, params);
            singleIndexItemView.setIndex(defaultIndexArray[i]);
        }

    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views whose tag is not an Integer below the array length are ignored.
            if (null != v.getTag() && v.getTag() instanceof Integer) {
                if ((Integer) v.getTag() < defaultIndexArray.length) {
                    selectIndex = (Integer) v.getTag();
                    if (v instanceof SingleIndexItemView) {
                        // Clears the mark on every item, then sets it on the clicked one, so after
                        // a click exactly that item is marked.
                        for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
                            View view = contentLinearLayout.getChildAt(i);
                            if (view instanceof SingleIndexItemView) {
                                ((SingleIndexItemView) view).setSingleItemSelectState(false);
                            }
                        }
                        ((SingleIndexItemView) v).setSingleItemSelectState(true);
                    }
                    if (isNeedAutoScrollTo) {
                        isNeedAutoScrollTo = false;
                        // Uses the item's left position within its parent as the horizontal scroll
                        // offset, bringing it to the strip's left edge.
                        scrollView.scrollTo(v.getLeft(), 0);
                    }
                    if (null != indexSelectListener) {
                        indexSelectListener.onSelectIndex(defaultIndexArray[selectIndex]);
                    }
                }
            }
        }
    };

    /**
     * One strip entry: an image plus a selection mark that setSingleItemSelectState shows or
     * hides.
     */
    private class SingleIndexItemView extends LinearLayout {
        private ImageView indexImageView;
        private ImageView selectedImageView;

        public SingleIndexItemView(Context context) {
            super(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = (View) layoutInflater.inflate(R.layout.single_index_item_view, null);
            addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            initIndexItemView();
        }

        private void initIndexItemView() {
            indexImageView = (ImageView) findViewById(R.id.iv_index);
            selectedImageView = (ImageView) findViewById(R.id.iv_selected);
        }

        public void setIndexImageviewWidthAndHeight(int width, int height) {
            // The cast needs the image's layout params in single_index_item_view to be
            // RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexImageView.getLayoutParams();
            params.width = width;
            params.height = height;
            indexImageView.setLayoutParams(params);
        }

        public void setIndex(String index) {
            // The drawable entry and the remote entries of defaultIndexArray all go through this
            // same ImageCacheManager call.
            ImageCacheManager.getInstance().getImageSupportStringDrawable(index, indexImageView);
        }

        public void setSingleItemSelectState(boolean selectState) {
            if (selectState) {
                selectedImageView.setVisibility(View.VISIBLE);
            } else {
                selectedImageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Does nothing with no children. nextInt returns 0 to childCount − 1 and a 0 is turned into 1,
     * so the first entry is never picked and entry 1 is twice as likely as each other: with 12
     * children, 2 chances in 12. performClick runs the listener synchronously, so the scroll flag
     * set here is used by that same click.
     */
    public void getRandomIndex() {
        if (contentLinearLayout.getChildCount() > 0) {
            isNeedAutoScrollTo = true;
            Random random = new Random();
            int index = random.nextInt(contentLinearLayout.getChildCount());
            if (0 == index) {
                index = 1;
            }
            contentLinearLayout.getChildAt(index).performClick();
        }
    }

    public void setSwitchClickListener(View.OnClickListener onClickListener) {
        if (null != switchImageView) {
            switchImageView.setOnClickListener(onClickListener);
        }
    }

    public void setIndexSelectListener(TopicIndexSelectListener indexSelectListener) {
        this.indexSelectListener = indexSelectListener;
    }

    public TopicIndexSelectListener getIndexSelectListener() {
        return indexSelectListener;
    }

    public interface TopicIndexSelectListener {
        void onSelectIndex(String index);
    }
}
