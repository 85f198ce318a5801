/*
 * Builds a grid of game categories in which each cell shows an icon and a name and opens that
 * category when tapped. setCategories fills the grid once, and the shared click listener finds the
 * category through the tag set on each cell.
 */
package com.melrerex.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.GameCategoryInfo;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;

import java.util.List;

/**
 * 
 * 
 * 游戏中心中的，游戏分类
 *
 */
public class GameCategoryView extends FrameLayout {

	private List<GameCategoryInfo> categories;
	private GridLayout contentGrid;

	public GameCategoryView(Context context) {
		super(context);
		this.initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.game_item_category, this);
		contentGrid = (GridLayout) findViewById(R.id.category_content);
	}

	public void setCategories(List<GameCategoryInfo> data) {
		// Fills the grid only while it has no children, so repeated calls do not add duplicate
		// cells; an empty list adds nothing.
		if (!ToolUtil.isListEmpty(data) && (contentGrid == null || contentGrid.getChildCount() <= 0)) {
			categories = data;
			// Each cell gets a quarter of the screen width, for example 270 px on a 1080 px
			// screen.
			int width = UIHelper.getScreenWidthPix(getContext()) / 4;
			for (GameCategoryInfo gameCategoryInfo : categories) {
				this.addCategoryItem(width, gameCategoryInfo);

			}
		}
	}

	private void addCategoryItem(int width, GameCategoryInfo gameCategoryInfo) {
		// Inflated against contentGrid without attaching, so the layout params set below decide
		// the cell width.
		View item = LayoutInflater.from(getContext()).inflate(R.layout.game_include_category, contentGrid, false);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(lp);

		ImageView cover = (ImageView) item.findViewById(R.id.cover);
		TextView title = (TextView) item.findViewById(R.id.desc);

		ImageCacheManager.getInstance().displayImage(gameCategoryInfo.getIcon(), cover);
		title.setText(gameCategoryInfo.getName());
		// The tag carries the category for the shared click listener.
		item.setTag(gameCategoryInfo);
		item.setOnClickListener(clickListener);

		contentGrid.addView(item);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			// Clicks on views whose tag is not a category are ignored.
			if (view.getTag() != null && view.getTag() instanceof GameCategoryInfo) {
				GameCategoryInfo info = (GameCategoryInfo) view.getTag();

				ActionRouter.openGameCategory(view.getContext(), info.getId(), info.getName());
			}

		}
	};

}
