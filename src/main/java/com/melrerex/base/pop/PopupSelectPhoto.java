/*
 * Bottom sheet for choosing a photo source: select from the album, take a photo or cancel, plus a
 * delete row that init can swap in for take photo. The constructor looks up every row and divider
 * once and registers the four rows with onClick, which forwards each tap to the
 * SelectPhotoCallback. Until init is called, the rows keep whatever visibility the layout XML
 * gives them. No branch dismisses the popup, so closing after a choice is left to the callback.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class PopupSelectPhoto extends BasePopupWindow implements View.OnClickListener {
    private TextView tv_delete;
    private TextView tv_select_photo;
    private TextView tv_take_photo;
    private TextView tv_cancel;
    /**
     * divider goes with the delete row and v_take_photo_divider with the take-photo row; init
     * always toggles each one together with its row.
     */
    private View divider;
    private View v_take_photo_divider;
    private SelectPhotoCallback selectPhotoCallback;

    public PopupSelectPhoto(Activity context) {
        super(context);
        tv_delete = (TextView) findViewById(R.id.tv_delete_or_report);
        tv_select_photo = (TextView) findViewById(R.id.tv_select_photo);
        tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        divider = findViewById(R.id.divider);
        v_take_photo_divider = findViewById(R.id.v_take_photo_divider);
        // Only the four text rows get this listener; the dividers are kept just for visibility
        // changes.
        setViewClickListener(this, tv_delete, tv_select_photo, tv_take_photo,
                tv_cancel);
    }

    @Override
    protected Animation getShowAnimation() {
        // First argument is 800 here rather than the 600 of the smaller popups; exit swaps the
        // first two values so it reverses the entry.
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
     * Visibility set here persists on the same instance. The false branch hides the delete row and
     * its divider, shows take photo with its divider and sets the select-photo background.
     */
    public void init(boolean delete){
        // With delete set, the delete row and its divider appear and take photo is hidden, so the
        // sheet reads delete, select, cancel, and select photo takes the bottom-item background.
        if(delete){
            tv_delete.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            v_take_photo_divider.setVisibility(View.GONE);
            tv_take_photo.setVisibility(View.GONE);
            tv_select_photo.setBackgroundResource(R.drawable.popup_menu_bottom_item_selector);
        }else{
            tv_delete.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            v_take_photo_divider.setVisibility(View.VISIBLE);
            tv_take_photo.setVisibility(View.VISIBLE);
            tv_select_photo.setBackgroundResource(R.drawable.popup_menu_top_item_selector);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ll_cancel);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback, every tap is dropped, cancel included, because nothing in this class
        // dismisses the popup.
        if (selectPhotoCallback != null) {
            switch (v.getId()) {
            case R.id.tv_select_photo:
                selectPhotoCallback.selectPhoto();
                break;
            case R.id.tv_take_photo:
                selectPhotoCallback.takePhoto();
                break;
            case R.id.tv_cancel:
                selectPhotoCallback.cancel();
                break;
            case R.id.tv_delete_or_report:
                selectPhotoCallback.delete();
                break;
            default:
                break;
            }
        }

    }

    public void setSelectPhotoCallback(SelectPhotoCallback selectPhotoCallback) {
        this.selectPhotoCallback = selectPhotoCallback;
    }

    public interface SelectPhotoCallback {
        void delete();
        void selectPhoto();

        void takePhoto();

        void cancel();
    }

}
