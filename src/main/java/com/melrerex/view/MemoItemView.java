/*
 * Shows a page of either stickers (memo type) or named expressions in a grid. The constructor pads
 * the path list to at least eight entries with empty strings, so a page always shows at least
 * eight slots. The inner adapter builds a fresh MemoGridItemView for each position, sizes it by
 * currentType, and loads its image from the path. Taps go to MemoResCallback for stickers and to
 * SelectExpressionCallback for expressions. Callbacks, the expression list and the layout height
 * are read when a cell is bound or tapped, so setting them after construction takes effect on the
 * next bind or tap.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpression;
import com.melrerex.util.UIHelper;

import java.util.List;

/**
 * 表情界面
 */
public class MemoItemView extends LinearLayout {

	public static final int MEMO_TYPE = 0;
	public static final int EXPRESSION_TYPE = 1;

	private GridView memoGridView;
	private MemoItemAdapter adapter;
	/**
	 * Shared with the caller and padded in place; position i in the grid uses path i, and in
	 * expression mode also expression i.
	 */
	List<String> path;
	private Context context;
	private MemoResCallback callback;
	// 表示有背景
	private boolean isHasBackground = true;

	private SelectExpressionCallback selectExpressionCallback;
	private List<LZExpression> expressions;
	
	private int wholeExpressionLayoutHeight = 0;
	private int currentType = MEMO_TYPE;

	public MemoItemView(Context context, List<String> path,
			boolean isHasBackground,int type) {
		super(context);
		this.currentType = type;
		this.context = context;
		this.path = path;
		this.isHasBackground = isHasBackground;
		addView(LayoutInflater.from(context).inflate(R.layout.memo_item_view,
				null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// With 5 paths, 3 empty strings are added for a count of 8; with 10 paths nothing changes.
		// The list must accept add() when it holds fewer than eight entries.
		int num = 8 - this.path.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				this.path.add("");
			}
		}

		memoItemViewInit();
	}

	private void memoItemViewInit() {
		memoItemViewInitViews();
	}

	private void memoItemViewInitViews() {
		memoGridView = (GridView) findViewById(R.id.gv_memo);
		adapter = new MemoItemAdapter();
		memoGridView.setAdapter(adapter);
	}

	private class MemoItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return path.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is not reused; every call inflates a new cell.
			MemoGridItemView memoGridItemView = new MemoGridItemView(context);
			
			switch (currentType) {
			case MEMO_TYPE:
				// 10 dp and 5 dp gaps converted to pixels with rounding, matching the spacing the
				// cell uses for its grid math.
				int horizontalSpacing = (int) (10 * Define.density + 0.5f);
				int verticalSpacing = (int) (5 * Define.density + 0.5f);
				
				// Sticker cells are sized from the popup window dimensions held statically in
				// LZMemoPopupView, not from this view's own size.
				memoGridItemView.setExpressionLayoutHeight(LZMemoPopupView.windowHeight);
				memoGridItemView.setExpressionLayoutWidth(LZMemoPopupView.windowWidth);
				memoGridItemView.setHorizontalSpacing(horizontalSpacing);
				memoGridItemView.setVerticalSpacing(verticalSpacing);
				
				// Each sticker cell is a quarter of the window width and has no caption; its
				// background is cleared.
				memoGridItemView.setWholeLayoutWidthAndHeight(LZMemoPopupView.windowWidth / 4,false,"",MEMO_TYPE);
				memoGridItemView.getWholeLayoutLinearLayout().setBackgroundDrawable(null);
				break;
			case EXPRESSION_TYPE:
				memoGridItemView.setExpressionLayoutHeight(wholeExpressionLayoutHeight);
				// Expression cells are a quarter of the screen width less 70 px. The caption is
				// the expression name when the list covers this position, otherwise an empty
				// string.
				memoGridItemView.setWholeLayoutWidthAndHeight((UIHelper.getScreenWidthPix(context) - 70) / 4,true, (expressions!=null&& expressions.size()>position) ? expressions.get(position).getName():"",EXPRESSION_TYPE);
			default:
				break;
			}
			
			// Only real entries get the framed background; the padded empty slots stay bare.
			if (isHasBackground && !TextUtils.isEmpty(path.get(position)))
				memoGridItemView
						.getImageView()
						.setBackgroundDrawable(
								getResources().getDrawable(
										R.drawable.inner_memo_shpe));
			
			
			// Sticker packs are local files: the loader needs the file scheme, the pick hands on the plain path.
			ImageCacheManager.getInstance().display(currentType == MEMO_TYPE ? "file://" + path.get(position) : path.get(position),
					memoGridItemView.getImageView(), R.color.white,
					R.color.white, R.color.white);
			
			
			memoGridItemView.getWholeLayoutLinearLayout().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (currentType) {
							case MEMO_TYPE:
								// Padded empty slots ignore taps, and the bitmap argument is
								// always null from here.
								if (callback != null && !TextUtils.isEmpty(path.get(position))) {
									callback.onSelectMemo(path.get(position), null);
								}
								break;
							case EXPRESSION_TYPE:
								// The bounds check also covers positions past the expression list,
								// such as padded slots.
								if (selectExpressionCallback != null && expressions!=null && expressions.size()>position) {
									selectExpressionCallback.onSelect(expressions.get(position));
								}
								break;
							default:
								break;
							}
							
						}
					});

			
			return memoGridItemView;
		}
	}

	public MemoResCallback getCallback() {
		return callback;
	}

	public void setCallback(MemoResCallback callback) {
		this.callback = callback;
	}

	public boolean isHasBackground() {
		return isHasBackground;
	}


	/**
	 * Receives the chosen sticker's path; the bitmap may be null, as it is for every call made
	 * from this class.
	 */
	public static interface MemoResCallback {
		void onSelectMemo(String path, Bitmap memoBitmap);
	}


	public SelectExpressionCallback getSelectExpressionCallback() {
		return selectExpressionCallback;
	}

	public void setSelectExpressionCallback(
			SelectExpressionCallback selectExpressionCallback) {
		this.selectExpressionCallback = selectExpressionCallback;
	}

	public List<LZExpression> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<LZExpression> expressions) {
		this.expressions = expressions;
	}
	
	public static interface SelectExpressionCallback{
		void onSelect(LZExpression expression);
	}

	public int getWholeExpressionLayoutHeight() {
		return wholeExpressionLayoutHeight;
	}

	public void setWholeExpressionLayoutHeight(int wholeExpressionLayoutHeight) {
		this.wholeExpressionLayoutHeight = wholeExpressionLayoutHeight;
	}

}
