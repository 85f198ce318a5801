/*
 * Shows a horizontal strip of default topic cover thumbnails and lets the user pick one. The
 * constructor inflates the layout and adds one IndexItemView for each entry of DEFAULT_COVER_URLS,
 * tagged with that entry's index. It also sizes the switch icon, divider and switch row from the
 * screen size in Define. A click marks only that item, records selectedIndex and passes the item's
 * URL to the listener. getRandomIndex clicks an item in code and sets scrollPending, so that click
 * also scrolls the strip to it.
 */
package com.melrerex.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

import java.util.Random;

public class SelectDefaultTopicIndexView extends LinearLayout {
	/**
	 * An entry's position is the tag of its item view and the value stored in selectedIndex. Every
	 * entry, including the first, is handed to ImageCacheManager as the image source.
	 */
	public static final String[] DEFAULT_COVER_URLS = {
		"drawable://2130837592",
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "1"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "2"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "3"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "4"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "5"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "6"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "7"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "8"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "9"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "10"),
		String.format("http://cdn.covers.example/topic/default-cover/theme-%1$S.png", "11")
	};
	
    /**
     * Receives the chosen cover URL, not its index.
     */
    public interface OnIndexSelectedListener {
    	public void onIndexSelected(String url);
    }
    
    private View leftDivider;
	private ImageView switchIcon;
	
	private LinearLayout switchLayout;
	 HorizontalScrollView scrollView;
	 LinearLayout contentLayout;
	 OnIndexSelectedListener listener;
	 int selectedIndex = 0;
	 /**
	  * Set only by getRandomIndex, so clicks made by the user never move the scroll position.
	  */
	 boolean scrollPending = false;
	
	private Context context;
	
	public SelectDefaultTopicIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        
        addView(LayoutInflater.from(context).inflate(R.layout.select_default_topic_index_view, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        initViews();
	}
	
	private void initViews() {
        findViews();
	}
	
	private void findViews() {
		// Get views
		leftDivider = findViewById(R.id.v_switch_left_divider);
		switchIcon = (ImageView)findViewById(R.id.iv_switch);
		scrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
	    contentLayout = (LinearLayout)findViewById(R.id.ll_content);
		switchLayout = (LinearLayout)findViewById(R.id.ll_switch);

	    addIndexItems();
	    // Calculate sizes
	    int parentHeight = (int)(0.0347F * Define.screenHeight);
	    int switchWidth = (int)(parentHeight * 2.678F);
	    
	    LayoutParams params = (LayoutParams)switchIcon.getLayoutParams();
	    params.height = parentHeight;
	    params.width = switchWidth;
	    switchIcon.setLayoutParams(params);
	    
	    params = (LayoutParams)leftDivider.getLayoutParams();
	    params.width = (int)(((float)Define.screenWidth - switchWidth) / 14 * 13);
	    leftDivider.setLayoutParams(params);

	    params = (LayoutParams)switchLayout.getLayoutParams();
	    params.height = parentHeight;
	    switchLayout.setLayoutParams(params);
	}
	
	/**
	 * Ignores a view without an Integer tag, and any tag at or beyond the array length, before
	 * anything is changed.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag() != null && view.getTag() instanceof Integer) {
				if ((Integer)view.getTag() < DEFAULT_COVER_URLS.length) {
					selectedIndex = (Integer)view.getTag();
				} else {
					return ;
				}
			} else {
				return ;
			}
			// Select this item view
			if (view instanceof IndexItemView) {
				// Clears every mark first, so exactly one item is shown as selected.
				for (int i = 0; i < contentLayout.getChildCount(); i ++) {
					View child = contentLayout.getChildAt(i);
					if (child instanceof IndexItemView) {
						((IndexItemView)child).setMarked(false);
					}
				}
				
				((IndexItemView)view).setMarked(true);
			}
			
			if (scrollPending) {
				scrollPending = false;
				// Scrolls the clicked item's left edge to the start of the strip, then clears the
				// flag so later clicks don't scroll.
				scrollView.scrollTo(view.getLeft(), 0);
			}


			// Notify listener
			if (listener != null) {
				listener.onIndexSelected(DEFAULT_COVER_URLS[selectedIndex]);
			}
		}
	};
	
	/**
	 * Each thumbnail is 25% of the screen width, with a height of three quarters of that. On a
	 * 1080-px-wide screen that is 270 x 202 px, with a 27 px left margin on every item except the
	 * first.
	 */
	private void addIndexItems() {
        for (int i = 0; i < DEFAULT_COVER_URLS.length; i ++) {
        	IndexItemView indexItem = new IndexItemView(context);
        	indexItem.setTag(i);
        	indexItem.setOnClickListener(itemClickListener);
        	
        	int width    = (int)(0.25F * Define.screenWidth); 
        	int height   = (int)(width * 0.75F);
        	int leftMargin = (int)(0.025F * Define.screenWidth);
        	
        	LayoutParams params = new LayoutParams(width, height);
        	if (i != 0) {
        		params.leftMargin = leftMargin;
        	}
        	indexItem.setSize(width, height);
        	
        	contentLayout.addView(indexItem, params);
        	indexItem.loadImage(DEFAULT_COVER_URLS[i]);
    	}
	}

	 /**
	  * Returns nothing and selects by simulating a click. A random 0 is bumped to 1, so with 12
	  * items the draw 0..11 never picks index 0, and index 1 is twice as likely as any other.
	  */
	 public void getRandomIndex() {
		if (contentLayout.getChildCount() > 0) {
			scrollPending = true;
			int position = new Random().nextInt(contentLayout.getChildCount());
			if (position == 0) {
				position = 1;
			}

			contentLayout.getChildAt(position).performClick();
		}
	 }
	
	public void setListener(OnIndexSelectedListener listener) {
		this.listener = listener;
	}
	  
	/**
	 * A thumbnail with a selection mark overlaid; the outer view sets its size, image and mark.
	 */
	class IndexItemView extends LinearLayout {
		private ImageView indexImage;
		private ImageView selectedMark;
		
		public IndexItemView(Context context) {
			super(context);
		
		    addView(LayoutInflater.from(context).inflate(R.layout.single_index_item_view, null),
		            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    
		    initViews();
		}
		
		private void initViews() {
			indexImage = (ImageView) findViewById(R.id.iv_index);
			selectedMark = (ImageView) findViewById(R.id.iv_selected);
		}
		
		public void setSize(int width, int height) {
			// The cast assumes iv_index sits inside a RelativeLayout in single_index_item_view.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexImage.getLayoutParams();
			params.width = width;
			params.height = height;
			indexImage.setLayoutParams(params);
		}
		
		public void loadImage(String url) {
		    ImageCacheManager.getInstance().displayImage(url, indexImage);
		}
		
		public void setMarked(boolean marked) {
			if (marked) {
				selectedMark.setVisibility(View.VISIBLE);
			} else {
				selectedMark.setVisibility(View.GONE);
			}
		}
	}

}
