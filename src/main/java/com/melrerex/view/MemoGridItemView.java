/*
 * Inflates a grid cell holding an image and a caption, then sizes the cell and image from
 * dimensions the caller stores beforehand. setWholeLayoutWidthAndHeight reads the expression
 * layout height, width and spacing fields, which all start at 0, so the setters must run before
 * it. The type value, taken from MemoItemView's constants, picks one of two layouts. The memo
 * layout is a square image fitted into one slot of a four-column, two-row grid with the caption
 * hidden. The expression layout is a capped image with an optional caption.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class MemoGridItemView extends LinearLayout {

	/**
	 * Filled once in initViews from the inflated layout; every sizing and accessor method assumes
	 * these are non-null.
	 */
	private TextView contentTextView;
	private ImageView pictureImageView;
	private LinearLayout wholeLayoutLinearLayout;

	/**
	 * Pixel size of the whole panel the cells are laid out in; the cell height is half of this, so
	 * each cell fills one of two rows.
	 */
	private int expressionLayoutHeight = 0;
	private int expressionLayoutWidth = 0;
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;

	public MemoGridItemView(Context context) {
		super(context);
		addView(LayoutInflater.from(context).inflate(R.layout.memo_grid_item_view, null), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		wholeLayoutLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_layout);
		pictureImageView = (ImageView) findViewById(R.id.iv_picture);
		contentTextView = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * The cell height is always half of expressionLayoutHeight, while width comes from the caller.
	 * For example, a panel height of 600 gives a 300 px cell. The switch then sizes the image by
	 * type; unknown types only resize the cell.
	 */
	public void setWholeLayoutWidthAndHeight(int width,boolean isHasContent,String content,int currentType) {
		int height = expressionLayoutHeight / 2;
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wholeLayoutLinearLayout.getLayoutParams();
		params.width =  width;
		params.height = height;
		wholeLayoutLinearLayout.setLayoutParams(params);
		
		//表情图片大小处理
		switch (currentType) {
		case MemoItemView.MEMO_TYPE:
			// Fits a square image into one of four columns and two rows, minus the gaps. For
			// example, width 1080 with 30 px horizontal spacing gives (1080 - 90) / 4 = 247, and
			// height 600 with 15 px vertical spacing gives (600 - 15) / 2 = 292, so the image is
			// 247 px.
			int imageWidth = (expressionLayoutWidth - 3 * horizontalSpacing) / 4;
			int imageHeight = (expressionLayoutHeight - verticalSpacing) / 2;
			int imageSize = imageWidth>imageHeight?imageHeight:imageWidth;
			LinearLayout.LayoutParams pictureParams = (LayoutParams) pictureImageView.getLayoutParams();
			pictureParams.width = imageSize;
			pictureParams.height = imageSize;
			pictureImageView.setLayoutParams(pictureParams);
			contentTextView.setVisibility(View.GONE);
			break;
		case MemoItemView.EXPRESSION_TYPE:
			// Caps the usable height at the cell width so the image area is at most square.
			height = height>width?width:height;
			
			if (isHasContent) {
				contentTextView.setText(content);
				// measure(0, 0) passes unspecified specs, so the caption reports its natural
				// height, which is then taken out of the height left for the image.
				contentTextView.measure(0, 0);
				height = height - contentTextView.getMeasuredHeight();
			}
			else {
				contentTextView.setVisibility(View.GONE);
			}
			
			// A 65 dp target converted to pixels and rounded by adding 0.5; at density 2 this is
			// 130 px.
			imageSize = (int) (65 * Define.density + 0.5f);
			
			// Uses the smaller of the 65 dp target and the remaining height, so a tall caption
			// shrinks the image.
			imageSize = imageSize<height?imageSize:height;
			pictureParams = (LayoutParams) pictureImageView.getLayoutParams();
			pictureParams.width = imageSize;
			pictureParams.height = imageSize;
			pictureImageView.setLayoutParams(pictureParams);
			break;
		default:
			break;
		}
	}

	public ImageView getImageView() {
		return pictureImageView;
	}
	
	public int getExpressionLayoutHeight() {
		return expressionLayoutHeight;
	}

	public void setExpressionLayoutHeight(int expressionLayoutHeight) {
		this.expressionLayoutHeight = expressionLayoutHeight;
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public int getExpressionLayoutWidth() {
		return expressionLayoutWidth;
	}

	public void setExpressionLayoutWidth(int expressionLayoutWidth) {
		this.expressionLayoutWidth = expressionLayoutWidth;
	}

	public LinearLayout getWholeLayoutLinearLayout() {
		return wholeLayoutLinearLayout;
	}

	/**
	 * Swapping the layout makes later sizing calls and click wiring act on the new layout rather
	 * than the inflated one.
	 */
	public void setWholeLayoutLinearLayout(LinearLayout wholeLayoutLinearLayout) {
		this.wholeLayoutLinearLayout = wholeLayoutLinearLayout;
	}

}
