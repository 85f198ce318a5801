/*
 * Shows the images passed in "previewPictures" one per page and returns the remaining list as
 * "finalSelectPictures". The title bar's right button unticks or reticks the current image. One
 * PhotoView per path is built up front, and the pager adapter hands out those views directly.
 * selectedPaths starts as a copy of all preview paths and is the only state that the toggle, icon
 * and send label change, while previewPaths keeps the page order.
 */
package com.melrerex.im.selectpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.im.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends BaseActivity {

	private HackyViewPager viewPager;
	private TextView sendButton;

	// data
	private PreviewPagerAdapter pagerAdapter;
	/**
	 * Index i holds the view for previewPaths.get(i); the adapter's count and pages come from this
	 * list.
	 */
	private ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
	/**
	 * Unticking removes a path and reticking appends it at the end, so the returned order can
	 * differ from the page order.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ArrayList<String> previewPaths;
	private String titleFormat = "%1$s/%2$s";
	private int currentIndex = 0;

	private class PreviewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are the PhotoViews themselves, since instantiateItem returns the view it adds.
			return view == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(photoViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(photoViews.get(position));
			return photoViews.get(position);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_preview_view);
		previewPaths = this.getIntent().getStringArrayListExtra("previewPictures");
		// Without the extra the screen closes at once.
		if (previewPaths == null) {
			finish();
		} else {
			selectedPaths.addAll(previewPaths);
			setupViews();
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void setupViews() {
		createPhotoViews();
		initPagerAndButtons();
	}

	private void createPhotoViews() {
		try {
			for (int i = 0; i < previewPaths.size(); i++) {
				PhotoView photoView = new PhotoView(this);
				ImageLoader.getInstance().displayImage(previewPaths.get(i), photoView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
				photoViews.add(photoView);
			}
		} catch (OutOfMemoryError e) {
			Intent clear = new Intent();
			clear.setAction("clearFragment");
			sendBroadcast(clear);
			System.gc();
			finish();
		}
	}

	private void initPagerAndButtons() {

		// All paths start ticked, so page one shows the ticked icon and the title "1/n".
		titleBar.setRightButtonDrawable(R.drawable.choosen_for_preview_picture);
		setTitleText(String.format(titleFormat, "1", String.valueOf(previewPaths.size())));
        
		sendButton = (TextView) findViewById(R.id.tv_send_picture);
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new PreviewPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		String sendButtonText = String.format("确定(%1$s)", String.valueOf(selectedPaths.size()));
		sendButton.setText(sendButtonText);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent result = new Intent();
				// Returns OK even when every image was unticked and the list is empty.
				result.putStringArrayListExtra("finalSelectPictures", selectedPaths);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				viewPager.requestDisallowInterceptTouchEvent(false);
				// currentIndex tells the right button which path to toggle.
				currentIndex = index;
				setTitleText(String.format(titleFormat, String.valueOf(index + 1), previewPaths.size()));
				updateSelectionIcon(currentIndex);
			}

			@Override
			public void onPageScrolled(int i, float f, int j) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

    @Override
    public void onRightButtonClick() {
        String currentPicturePath = previewPaths.get(currentIndex);
        if (selectedPaths.contains(currentPicturePath)) {
            selectedPaths.remove(currentPicturePath);
        } else {
            selectedPaths.add(currentPicturePath);
        }
        updateSelectionIcon(currentIndex);
        String sendButtonText = String.format("确定(%1$s)", String.valueOf(selectedPaths.size()));
        sendButton.setText(sendButtonText);
    }

	private void updateSelectionIcon(int currentIndex) {
		if (selectedPaths.contains(previewPaths.get(currentIndex))) {
			titleBar.setRightButtonDrawable(R.drawable.choosen_for_preview_picture);
		} else {
			titleBar.setRightButtonDrawable(R.drawable.un_choosen_for_preview_picture);
		}
	}
}
