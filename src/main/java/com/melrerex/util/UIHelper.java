/*
 * Collects static UI helpers: unit conversion and screen metrics, keyboard showing and hiding,
 * touch-area expansion, list scrolling, sizing for timeline images and views, a row builder for
 * operation buttons, and custom toasts. Helpers that take no Context use the ErCiYuanApp instance,
 * so they work outside an activity and read application-level resources. The toast methods funnel
 * into the four-argument ToastMessage, and the resource-id overloads skip ids of zero or below.
 */
package com.melrerex.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.PagerSlidingIndicator;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.model.ClickEventObj;
import com.melrerex.view.ShapeTextDrawable;

import java.util.List;

public class UIHelper {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: at density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28 px.
     */
    public static int dipToPx(float dipValue) {
        float scale = ErCiYuanApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素)的单位 转成为 dp
     */
    public static int pxToDip(float pxValue) {
        // Same rounding as dipToPx, in reverse: 100 px at density 3 gives 33.3 + 0.5, truncated to
        // 33 dp.
        float scale = ErCiYuanApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int sp2px(float spValue) {
        // scaledDensity includes the user's font-size setting, so the result grows with a larger
        // system font, unlike dipToPx.
        final float scaledDensity = ErCiYuanApp.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);

    }

    /**
     * A null context falls back to the application's resources, which is how the timeline and
     * picture helpers below call it.
     */
    public static int getScreenWidthPix(@Nullable Context context) {
        if (context == null) {
            return ErCiYuanApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPix(@Nullable Context context) {
        if (context == null) {
            return ErCiYuanApp.getInstance().getResources().getDisplayMetrics().heightPixels;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension named status_bar_height; the result stays 0 when the
        // platform does not define it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Any exception is printed and sent to Logger rather than thrown to the caller.
     */
    public static void hideInputMethod(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logException(e);
        }
    }

    public static void hideInputMethod(final View view, long delay) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputMethod(view);
            }
        }, delay);
    }

    public static void showInputMethod(final View view) {
        // An EditText is focused first, since the input method shows only for the view that
        // currently receives input.
        if (view != null && view instanceof EditText) {
            ((EditText) view).requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    public static void showInputMethod(Context context) {

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so a keyboard that is already open is
        // closed rather than shown.
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static void showInputMethod(final View view, long delay) {
        if (view == null) {
            return;
        }
        // Posting through the view runs the request on the UI thread after the delay, whichever
        // thread calls this.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(view);
            }
        }, delay);
    }

    /**
     * Enlarges the view's touch area by the given pixel margins 300 ms later, by installing a
     * TouchDelegate on the parent; a view with no parent is ignored. A parent holds one delegate,
     * so this replaces any earlier one for a sibling.
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left,
                                               final int right) {
        if (view == null || view.getParent() == null) {
            return;
        }

        ((View) view.getParent()).postDelayed(new Runnable() {
            private TouchDelegate mDelegate;

            public void run() {
                Rect bounds = new Rect();
                // The view is enabled as well, so a disabled view becomes clickable once the
                // delegate is installed.
                view.setEnabled(true);
                // The hit rect is in parent coordinates and is read when the runnable runs: (10,
                // 10, 50, 50) with top 20, bottom 20, left 5 and right 5 becomes (5, -10, 55, 70).
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                Logger.getInstance().log("rect", "rect - top" + bounds.top + "  - right" + bounds.right);
                this.mDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(this.mDelegate);
                }
            }
        }, 300L);
    }

    /**
     * Installs a delegate with an empty rect, which matches no touch; the same 300 ms delay on the
     * same parent keeps it ordered after an expansion posted earlier.
     */
    public static void restoreViewTouchDelegate(final View view) {
        if (view == null || view.getParent() == null) {
            return;
        }

        ((View) view.getParent()).postDelayed(new Runnable() {
            private TouchDelegate mDelegate;

            public void run() {
                Rect bounds = new Rect();
                bounds.setEmpty();
                this.mDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(this.mDelegate);
                }
            }
        }, 300L);
    }

    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        // Only the most recent task is inspected; true means its top activity belongs to the
        // package named in the literal.
        if (runningTaskInfo.size() > 0
                && "com.melrerex.erciyuan".equals(runningTaskInfo.get(0).topActivity.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the view has no layout params yet; otherwise reassigning them requests a
     * layout pass with the new sizes.
     */
    public static void setViewWidthAndHeight(View v, int width, int height) {
        if (v != null && v.getLayoutParams() != null
                && v.getLayoutParams() instanceof ViewGroup.LayoutParams) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }


    public static int getTimelineResizeMaxWidth() {
        float percentFloat = 46.0f;
        // 46% of the screen width: a 1080 px wide screen gives 496.8, truncated to 496.
        float width = getScreenWidthPix(null) / 100.00f * percentFloat;

        return (int) width;
    }

    public static int getTimelineResizeMaxHeight() {
        float ratio = 0.75f;
        // Dividing by 0.75 makes the height 4/3 of the width: 496 / 0.75 = 661.3, truncated to
        // 661.
        float height = getTimelineResizeMaxWidth() / ratio;

        return (int) height;
    }
    /**
     * Measures one line by laying out a sample two-character text with unspecified size specs; the
     * text is cleared afterwards, so any text the view held is replaced by an empty one.
     */
    public static int[] getTextviewWidthAndHeight(TextView tv) {
        tv.setText("测试");
        tv.measure(0, 0);
        int[] xy = new int[2];
        xy[0] = tv.getMeasuredWidth();
        xy[1] = tv.getMeasuredHeight();
        tv.setText("");
        return xy;
    }

    public static void clearImageViewMemory(ImageView iv) {
        if (iv != null) {
            // Glide's clear cancels any pending load for the view before the bitmap is dropped and
            // the loading placeholder is set.
            Glide.clear(iv);
            iv.setImageBitmap(null);
            iv.setImageResource(R.drawable.all_picture_loading);
        }
    }

    public static boolean isLargePicture(float picWidth, float picHeight) {
        // Scales the picture to screen width and compares its height with the screen: on 1080 x
        // 1920, a 1000 x 4000 picture has ratio 0.25, so 1080 / 0.25 / 1920 = 2.25, above 1.5, and
        // counts as large.
        return getScreenWidthPix(null) / (picWidth / picHeight) / getScreenHeightPix(null) > 1.5D;
    }

    public static void showDrawableForSelectorImageview(boolean isNeedToDraw, @Nullable ImageView iv,
                                                        @Nullable Drawable d, @Nullable int drawPosition) {

        // Anything other than a SelectorImageview, including null, is ignored.
        if (iv == null || !(iv instanceof SelectorImageview)) {
            return;

        }

        ((SelectorImageview) iv).setShowDrawable(isNeedToDraw);
        ((SelectorImageview) iv).setDrawExtraResource(d);
        ((SelectorImageview) iv).setDrawPosition(drawPosition);

    }

    public static int[] getDrawableWidthAndHeight(Context context, ShapeTextDrawable d) {
        // Pads the drawable by 6 dp: width gains twice the padding, and height gains the padding
        // rounded down to even by the integer /2*2. At density 2.75 the padding is 17 px, so width
        // gains 34 and height 16.
        float dDpi = UIHelper.dipToPx(6);
        int[] size = new int[2];
        size[0] = (int) dDpi * 2 + d.getIntrinsicWidth();
        size[1] = (int) dDpi / 2 * 2 + d.getIntrinsicHeight();
        return size;
    }

    /**
     * Applies the standard tab strip look: non-stretching tabs, the ciyuan_blue resource for
     * selected text and a 4 dp indicator, an underline of height 1 in gray_divider, and
     * transparent dividers.
     */
    public static void setDefaultPagerSlidingIndicatorStyle(@NonNull PagerSlidingIndicator pagerSlidingIndicator, @NonNull Context context) {
        pagerSlidingIndicator.setShouldExpand(false);
        pagerSlidingIndicator.setSelectedTextColorResource(R.color.ciyuan_blue);
        pagerSlidingIndicator.setTextColorResource(R.color.gray_text);
        pagerSlidingIndicator.setUnderlineHeight(1);
        pagerSlidingIndicator.setUnderlineColor(getResourceColor(R.color.gray_divider));
        pagerSlidingIndicator.setIndicatorColor(getResourceColor(R.color.ciyuan_blue));
        pagerSlidingIndicator.setIndicatorHeight(dipToPx(4));
        pagerSlidingIndicator.setDividerColor(Color.TRANSPARENT);
        pagerSlidingIndicator.setTabPaddingLeftRight(dipToPx(5));
    }

    /**
     * isShowing is checked first, so repeated show or dismiss calls have no further effect; a null
     * dialog is ignored.
     */
    public static void safeOpenOrDismissDialog(@Nullable Dialog dialog, boolean open) {

        if (dialog != null) {
            if (open) {

                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Rebuilds llRv as a row with one inflated item per ClickEventObj; when ToolUtil.isListEmpty
     * reports the list empty, or the inflater or row is null, the row is left untouched.
     */
    public static void createButtonToViewgroup(
            @NonNull LayoutInflater mInflater,
            @Nullable HorizontalScrollView hsv,
            @NonNull List<ClickEventObj> list,
            @NonNull LinearLayout llRv,
            @Nullable View.OnClickListener clickListener,
            @Nullable List<Integer> sameKindeViewGroupCountList) {
        if (ToolUtil.isListEmpty(list) == false && mInflater != null && llRv != null) {
            if (llRv.getChildCount() > 0) {
                llRv.removeAllViews();
            }

            //屏幕宽度px
            int screenWidthPx = getScreenWidthPix(llRv.getContext());
            //item宽度
            int itemWidth = UIHelper.dipToPx(60);
            int itemWidthSpacing = UIHelper.dipToPx(5);
            int widthRightSpacing = itemWidth + itemWidthSpacing;
            int horizontalSlectorHaveSpacing = hsv != null ? hsv.getPaddingLeft() : 0;
            //一屏可以显示几个元素
            int maxCount = (screenWidthPx - horizontalSlectorHaveSpacing) / widthRightSpacing;
            int childCount = list.size();
            int innerSpacing = 0;
            //元素个数是否超过一屏可显示的数量
            boolean isShouldAdjustItemWidth = false;

            // When several groups are built together, the largest group's count is compared
            // instead of this list's size, so groups of different sizes are judged alike.
            if (sameKindeViewGroupCountList != null
                    && sameKindeViewGroupCountList.size() > 0) {

                int maxInt = ToolUtil.getMaxInt(sameKindeViewGroupCountList);
                isShouldAdjustItemWidth = maxCount < maxInt;
            } else {

                isShouldAdjustItemWidth = maxCount < childCount;
            }

            if (isShouldAdjustItemWidth) {

                innerSpacing = (int) Math.floor(maxCount - 0.5f);

            } else {

                innerSpacing = maxCount - 1;
            }

            int layoutRightSpacing = UIHelper.dipToPx(18);

            for (int i = 0; i < list.size(); i++) {
                ClickEventObj eventObj = list.get(i);
                View convertView = mInflater.inflate(R.layout.item_popup_operate, llRv, false);
                ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon);
                TextView titleTv = (TextView) convertView.findViewById(R.id.title);
                iconIv.setImageResource(eventObj.imageResource);
                titleTv.setText(eventObj.titleRes);
                // The item's id is its click code, so the shared clickListener can tell items
                // apart by getId().
                convertView.setId(eventObj.clickCode);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every item but the first gets an 18 dp left margin.
                if (i != 0) {
                    params.leftMargin = layoutRightSpacing;
                }
                convertView.setOnClickListener(clickListener);
                llRv.addView(convertView, params);

            }
        }
    }

    /**
     * Records the size of each non-empty list, building the count list that
     * createButtonToViewgroup compares against one screen's capacity.
     */
    public static void addSameKindViewGroupCount(@Nullable List<Integer> sameKindViewGroupCounList, @Nullable List<?> countList) {
        if (sameKindViewGroupCounList != null && countList != null && countList.size() != 0) {
            sameKindViewGroupCounList.add(Integer.valueOf(countList.size()));
        }
    }

    public static void ToastMessage(String message) {
        ToastMessage(message, 0, 0, 0);
    }

    public static void ToastMessage(int resId) {
        // Ids of zero or below are ignored here and in the other resource-id overloads, so no
        // toast appears for them.
        if (resId > 0) {
            ToastMessage(StringUtil.getResourceString(resId), 0, 0, 0);
        }
    }

    public static void ToastGoodMessage(String message) {
        ToastMessage(message, R.drawable.toast_success, 0, 0);
    }

    public static void ToastGoodMessage(int resId) {
        if (resId > 0) {
            ToastMessage(StringUtil.getResourceString(resId), R.drawable.toast_success, 0, 0);
        }
    }

    public static void ToastBadMessage(int resId) {
        if (resId > 0) {
            ToastMessage(StringUtil.getResourceString(resId),
                    R.drawable.toast_failed, 0, 0);
        }
    }

    public static void ToastBadMessage(int resId, int xOffset, int yOffset) {
        if (resId > 0) {
            ToastMessage(StringUtil.getResourceString(resId),
                    R.drawable.toast_failed, xOffset, yOffset);
        }
    }

    public static void ToastBadMessage(String message) {
        ToastMessage(message, R.drawable.toast_failed, 0, 0);
    }

    public static void ToastErrorMessage(String message) {
        ToastBadMessage(message);
    }

    public static void ToastErrorMessage(int resId) {
        ToastBadMessage(resId);
    }

    public static void ToastErrorMessage(Context context, String message) {
        ToastBadMessage(message);
    }

    public static void showToast(Context context, String message) {
        ToastMessage(message);
    }

    /**
     * Builds the toast from the application context with a custom layout; the icon is made visible
     * only for a positive resource id, otherwise it keeps the layout's own visibility. Like any
     * Toast, it must be created on a thread with a Looper.
     */
    public static void ToastMessage(String message, int imageResId, int xOffset, int yOffset) {
        View view = LayoutInflater.from(ErCiYuanApp.getInstance())
                .inflate(R.layout.toast_view_new, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_msg);
        ImageView iv = (ImageView) view.findViewById(R.id.toast_icon);
        if (imageResId > 0) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(imageResId);
        }
        tv.setText(message);
        Toast toast = new Toast(ErCiYuanApp.getInstance());
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Jumps to the first row without animation; any exception is printed and otherwise ignored.
     */
    public static void scrollToTop(PullToRefreshListView newsList) {
        if (newsList != null && newsList.getRefreshableView() != null) {
            try {
                ListView listView = newsList.getRefreshableView();
                if (listView != null) {
                    listView.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void smoothScrollToTop(PullToRefreshListView listView) {
        if (listView != null && listView.getRefreshableView() != null) {
            smoothScrollToTop(listView.getRefreshableView());
        }
    }

    public static void smoothScrollToTop(AbsListView listView) {
        smoothScrollToTop(listView, 0);
    }

    public static void smoothScrollToTop(AbsListView listView, int positionTop) {
        final long smoothDurationTime = 380;
        final int switchIndex = 15;
        try {
            if (listView != null) {
                // Far-away lists first jump to row 15 so the 380 ms animation covers at most 15
                // rows: from row 200 the list jumps to row 15, then scrolls to row 0, placed
                // positionTop pixels from the top.
                if (listView.getFirstVisiblePosition() > switchIndex) {
                    listView.setSelection(switchIndex);
                }
                listView.smoothScrollToPositionFromTop(0, positionTop, (int) smoothDurationTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getResourceColor(int resId) {
        // Ids of zero or below yield transparent instead of a resource lookup.
        if (resId > 0) {
            return ErCiYuanApp.getInstance().getResources().getColor(resId);

        } else {
            return Color.TRANSPARENT;
        }
    }
}
