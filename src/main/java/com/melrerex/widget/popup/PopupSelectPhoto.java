/*
 * A photo source menu with up to four rows: delete-or-report, pick from album, take photo and
 * cancel. updateItemsLayout switches between a delete-or-report variant and a take-photo variant
 * by toggling rows and their dividers. onClick sends each row to a SelectPhotoCallback and never
 * dismisses the popup itself, so the callback decides when it closes. singleChoice is only stored
 * here and read back through isSingleChoice.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * 选择照片弹窗
 * 
 */
public class PopupSelectPhoto extends BasePopupWindow implements View.OnClickListener {
    private TextView deleteOrReportView;
    private TextView selectPhotoView;
    private TextView takePhotoView;
    private TextView cancelView;
    private SelectPhotoCallback callback;
    private boolean singleChoice;
    /**
     * The divider that goes with the delete-or-report row, while takePhotoDivider goes with take
     * photo. updateItemsLayout shows one of these pairs and hides the other.
     */
    private View divider;
    private View takePhotoDivider;

    public PopupSelectPhoto(Activity context) {
        super(context);
        deleteOrReportView = (TextView) findViewById(R.id.tv_delete_or_report);
        selectPhotoView = (TextView) findViewById(R.id.tv_select_photo);
        takePhotoView = (TextView) findViewById(R.id.tv_take_photo);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        divider = findViewById(R.id.divider);
        takePhotoDivider = findViewById(R.id.v_take_photo_divider);

        // All four rows report to onClick. The dividers get no listener.
        setViewClickListener(this, deleteOrReportView, selectPhotoView, takePhotoView, cancelView);
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_select_photo);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    /**
     * Call this to pick a variant. Until it runs, each row keeps whatever visibility
     * popup_select_photo gives it.
     */
    public void updateItemsLayout(boolean isDeleteOrReport) {
        // True shows the delete-or-report row with its divider and hides take photo with its
        // divider. False hides the delete-or-report row and its divider and shows take photo with
        // its divider. Each branch also swaps the select-photo background, so visibility and
        // background change together.
        if (isDeleteOrReport) {
            deleteOrReportView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            takePhotoDivider.setVisibility(View.GONE);
            takePhotoView.setVisibility(View.GONE);
            selectPhotoView.setBackgroundResource(R.drawable.popup_menu_bottom_item_selector);
        } else {
            deleteOrReportView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            takePhotoDivider.setVisibility(View.VISIBLE);
            takePhotoView.setVisibility(View.VISIBLE);
            selectPhotoView.setBackgroundResource(R.drawable.popup_menu_top_item_selector);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View cancelLayout = findViewById(R.id.ll_cancel);

            if (cancelLayout != null) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every click is ignored. An id outside the four cases is ignored as
        // well, and the popup stays open in both cases.
        if (callback != null) {
            switch (v.getId()) {
            case R.id.tv_delete_or_report:
                callback.onDeleteOrReport();
                break;

            case R.id.tv_select_photo:
                callback.onPickFromAlbum();
                break;

            case R.id.tv_take_photo:
                callback.onTakePhoto();
                break;

            case R.id.tv_cancel:
                callback.onCancelClick();
                break;

            default:
                break;
            }
        }
    }

    /** Whether the album pick takes one picture (the helper decides how the album opens). */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public void setSelectPhotoCallback(SelectPhotoCallback callback) {
        this.callback = callback;
    }

    public interface SelectPhotoCallback {
        public void onTakePhoto();

        public void onPickFromAlbum();

        public void onDeleteOrReport();

        public void onCancelClick();
    }
}
