/*
 * An Android list item view for one group activity entry, showing the user's avatar, nickname and
 * relative time, an icon and intro text chosen by activity type, and a grid of up to twelve square
 * slots, three per row. Each slot shows either a network image or a text fallback. The constructor
 * inflates the layout and calls init, which decodes two loading bitmaps and sizes every slot.
 * setGroupActivity is then called for each bind: it rebuilds picUrlList, attaches a click listener
 * to each filled slot, loads or hides the images and resizes the content area to the row count.
 * ImageViewClickLisener opens NewsDetailActivity with an id chosen by type.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZGroupActivity;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子信息混合展示的item项,多图片展示
 */
public class MyGroupSixPicItemView extends LinearLayout {
	/**
	 * Used to inflate the layout, read resources, send broadcasts and start activities, both here
	 * and from the inner listener.
	 */
	private Context context;
	private LinearLayout contentLinearLayout;
	private RoundedImageView avatorImageView;
	private TextView timeTextView, nicknameTextView, introTextView;
	private ImageView markIconImageView;

	/**
	 * Slot i of these image views pairs with slot i of the text views below through the two lists
	 * that initViews fills in the same order.
	 */
	private RoundedImageView oneImageView, twoImageView, threeImageView,
			fourImageView, fiveImageView, sixImageView, sevenImageView,
			eightImageView, nineImageView, tenImageView, elevenImageView,
			twelveImageView; // 显示用户图片的区域
	private TextView oneTextView, twoTextView, threeTextView, fourTextView,
			fiveTextView, sixTextView, sevenTextView, eightTextView,
			nineTextView, tenTextView, elevenTextView, twelveTextView;// 当用户不上传图片时，显示文本信息
	/**
	 * Index order matches the slot order one to twelve, and setGroupActivity addresses slots by
	 * their position in picUrlList.
	 */
	private List<RoundedImageView> imageViews = new ArrayList<RoundedImageView>();
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Decoded once in initLoadingBitmap and shown when isBusySilde is true, so no network load
	 * starts for that slot.
	 */
	private Bitmap yellowLoadingBitmap, blueLoadingBitmap;// 点滑动时加载网络图片展示的loading图
	/**
	 * Each term is truncated to whole pixels on its own before summing; at density 2 this is
	 * 16+92+52+44+16+22 = 242 px.
	 */
	private int marginOrPaddingDipForPic = (int) (8 * Define.DENSITY)
			+ (int) (46 * Define.DENSITY) + (int) (26 * Define.DENSITY)
			+ (int) (22 * Define.DENSITY) + (int) (8 * Define.DENSITY)
			+ (int) (11 * Define.DENSITY);// 展示图片的区域距左右两端的距离
	/**
	 * The sum is truncated once, so density 2 gives 77*2 = 154 px and density 1.5 gives 115.5,
	 * truncated to 115.
	 */
	private int marginOrPaddingDipForLayout = (int) (20 * Define.DENSITY
			+ 25 * Define.DENSITY + 8 * Define.DENSITY + 24 * Define.DENSITY);// item距离上下两端的距离
	/**
	 * Rebuilt on every bind, and an empty string marks a slot that shows text instead of an image.
	 */
	private List<String> picUrlList = new ArrayList<String>();
	private int singleWidth = 0; // 展示的单个图片的宽度
	/**
	 * Must equal the number of views added to imageViews and textViews, because both lists are
	 * indexed up to this bound.
	 */
	private int IMAGE_VIEW_TEXT_VIEW_COUNT = 12;// imageview和textview的数量
	/**
	 * Added once for each row beyond the second when the content height is computed.
	 */
	private float ROW_MARGIN = 4 * Define.DENSITY;// 单行之间的距离

	public MyGroupSixPicItemView(Context context) {
		super(context);
		this.context = context;

		// The layout is inflated without a parent and then added with MATCH_PARENT, and init must
		// run after addView because findViewById searches this view's children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.six_pic_my_group_item, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		init();
	}

	private void init() {
		initLoadingBitmap();
		initViews();
	}

	/**
	 * 初始化网络图片的loading的bitmap
	 */
	private void initLoadingBitmap() {
		// If decoding runs out of memory, either bitmap can stay null, and setGroupActivity checks
		// this and retries.
		try {
			yellowLoadingBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.yellow_loading);
			blueLoadingBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.blue_loading);
		} catch (OutOfMemoryError e) {
			// Broadcasts the "clearFragment" action and asks for garbage collection, and the view
			// carries on without the loading bitmaps.
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
			System.gc();
		}
	}

	/**
	 * 初始化view控件
	 */
	private void initViews() {
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		avatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
		introTextView = (TextView) findViewById(R.id.tv_intro);
		markIconImageView = (ImageView) findViewById(R.id.iv_mark_icon);

		oneImageView = (RoundedImageView) findViewById(R.id.iv_one);
		twoImageView = (RoundedImageView) findViewById(R.id.iv_two);
		threeImageView = (RoundedImageView) findViewById(R.id.iv_three);
		fourImageView = (RoundedImageView) findViewById(R.id.iv_four);
		fiveImageView = (RoundedImageView) findViewById(R.id.iv_five);
		sixImageView = (RoundedImageView) findViewById(R.id.iv_six);
		sevenImageView = (RoundedImageView) findViewById(R.id.iv_seven);
		eightImageView = (RoundedImageView) findViewById(R.id.iv_eight);
		nineImageView = (RoundedImageView) findViewById(R.id.iv_nine);
		tenImageView = (RoundedImageView) findViewById(R.id.iv_ten);
		elevenImageView = (RoundedImageView) findViewById(R.id.iv_eleven);
		twelveImageView = (RoundedImageView) findViewById(R.id.iv_twelve);
		oneTextView = (TextView) findViewById(R.id.tv_one);
		twoTextView = (TextView) findViewById(R.id.tv_two);
		threeTextView = (TextView) findViewById(R.id.tv_three);
		fourTextView = (TextView) findViewById(R.id.tv_four);
		fiveTextView = (TextView) findViewById(R.id.tv_five);
		sixTextView = (TextView) findViewById(R.id.tv_six);
		sevenTextView = (TextView) findViewById(R.id.tv_seven);
		eightTextView = (TextView) findViewById(R.id.tv_eight);
		nineTextView = (TextView) findViewById(R.id.tv_nine);
		tenTextView = (TextView) findViewById(R.id.tv_ten);
		elevenTextView = (TextView) findViewById(R.id.tv_eleven);
		twelveTextView = (TextView) findViewById(R.id.tv_twelve);

		imageViews.add(oneImageView);
		imageViews.add(twoImageView);
		imageViews.add(threeImageView);
		imageViews.add(fourImageView);
		imageViews.add(fiveImageView);
		imageViews.add(sixImageView);
		imageViews.add(sevenImageView);
		imageViews.add(eightImageView);
		imageViews.add(nineImageView);
		imageViews.add(tenImageView);
		imageViews.add(elevenImageView);
		imageViews.add(twelveImageView);

		textViews.add(oneTextView);
		textViews.add(twoTextView);
		textViews.add(threeTextView);
		textViews.add(fourTextView);
		textViews.add(fiveTextView);
		textViews.add(sixTextView);
		textViews.add(sevenTextView);
		textViews.add(eightTextView);
		textViews.add(nineTextView);
		textViews.add(tenTextView);
		textViews.add(elevenTextView);
		textViews.add(twelveTextView);

		// Example: widthPx 720 at density 2 gives 720-242 = 478, and singleWidth = (478-4)/3 =
		// 158.
		int wholeWidth = Define.widthPx - marginOrPaddingDipForPic;// 每行展示的总宽度
		singleWidth = (wholeWidth - (int) (2 * Define.DENSITY)) / 3;// 每个展示图片的宽度

		// 设置图片宽度和高度
		for (int i = 0; i < imageViews.size(); i++) {
			// The cast requires every slot image view to sit inside a RelativeLayout, and the same
			// params object is given to the paired text view so both are the same square size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViews.get(i)
					.getLayoutParams();
			layoutParams.width = singleWidth;
			layoutParams.height = singleWidth;
			imageViews.get(i).setLayoutParams(layoutParams);
			textViews.get(i).setLayoutParams(layoutParams);
		}
		// 设置内容区域的高度
		contentLinearLayout.getLayoutParams().height = singleWidth * 2
				+ marginOrPaddingDipForLayout;
	}

	/**
	 * 透明填充图片
	 */
	private void loadTransparentraPic(ImageView picImageView) {
		// Passes a null URL with white_bg for every drawable argument and then hides the slot, so
		// slots beyond the picture count take up no space.
		ImageCacheManager.getInstance().getImage(null, picImageView,
				R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg);

		picImageView.setVisibility(View.GONE);
	}

	/**
	 * 设置圈子信息
	 * 
	 * @param groupActivity
	 *            必须
	 * @param isBusySilde
	 *            点滑动时是否占用网络和cpu(true代表不占用，false代表占用)
	 */
	public void setGroupActivity(final LZGroupActivity groupActivity,
			final boolean isBusySilde) {
		// Pictures, text and click listeners are all placed by the entry's index in picUrlList,
		// which grows only for entries that are not skipped, so skipped entries leave no gap.
		picUrlList.clear();

		timeTextView.setText(DateUtil.timeDistanceString(Long
				.valueOf(groupActivity.getTime())));
		nicknameTextView.setText(groupActivity.getUser().getNickName());

		// The listener comments give the type codes: 0 liked posts, 1 liked comments, 2 published
		// posts, 3 reposts, 6 edited images. Any other type leaves picUrlList empty, which hides
		// every slot and sizes the area to one row.
		switch (groupActivity.getType()) {
		case 0:
			markIconImageView.setImageResource(R.drawable.red_heart);
			// The count counts every activity, skipped ones included; eight activities give
			// "赞了8张帖子", and six or fewer show only the verb.
			if (groupActivity.getActivities().size() > 6) {
				introTextView.setText("赞了"
						+ String.valueOf(groupActivity.getActivities().size())
						+ "张帖子");
			} else {
				introTextView.setText("赞了");
			}

			// Entries without a post take no slot. For example, [no post, with image, no image]
			// fills slot 0 with an image and slot 1 with the post content as text.
			for (int i = 0; i < groupActivity.getActivities().size(); i++) {
				if (groupActivity.getActivities().get(i).getPost() == null) {
					continue;
				}

				if (!TextUtils.isEmpty(groupActivity.getActivities().get(i)
						.getPost().getImgeUrl())) {
					picUrlList.add(groupActivity.getActivities().get(i)
							.getPost().getImgeUrl());
				} else {
					picUrlList.add("");
					if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
						textViews.get(picUrlList.size() - 1).setText(
								groupActivity.getActivities().get(i).getPost()
										.getContent());
					}
				}

				if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
					// size()-1 is the slot just filled, and the guard keeps entries past the
					// twelfth from indexing beyond the twelve views.
					imageViews.get(picUrlList.size() - 1).setOnClickListener(
							new ImageViewClickLisener(groupActivity
									.getActivities().get(i), 0));
				}
			}
			break;
		case 1:
			markIconImageView.setImageResource(R.drawable.red_heart);
			if (groupActivity.getActivities().size() > 6) {
				introTextView.setText("赞了"
						+ String.valueOf(groupActivity.getActivities().size())
						+ "个评论");
			} else {
				introTextView.setText("赞了");
			}

			// Entries without a comment are skipped, and a null or empty comment image falls back
			// to the comment's text.
			for (int i = 0; i < groupActivity.getActivities().size(); i++) {
				if (groupActivity.getActivities().get(i).getComment() == null) {
					continue;
				}

				if (groupActivity.getActivities().get(i).getComment()
						.getImageUrl() == null
						|| groupActivity.getActivities().get(i).getComment()
								.getImageUrl().equals("")) {
					picUrlList.add("");
					if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
						textViews.get(picUrlList.size() - 1).setText(
								groupActivity.getActivities().get(i)
										.getComment().getContent());
					}
				} else {
					picUrlList.add(groupActivity.getActivities().get(i)
							.getComment().getImageUrl());
				}

				if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
					imageViews.get(picUrlList.size() - 1).setOnClickListener(
							new ImageViewClickLisener(groupActivity
									.getActivities().get(i), 1));
				}
			}
			break;
		case 2:
			markIconImageView.setImageResource(R.drawable.orange_write);
			if (groupActivity.getActivities().size() > 6) {
				introTextView.setText("发表了"
						+ String.valueOf(groupActivity.getActivities().size())
						+ "张帖子");
			} else {
				introTextView.setText("发表了");
			}

			// Reposted posts are skipped, and a post with no author falls back to text even when
			// it has an image URL.
			for (int i = 0; i < groupActivity.getActivities().size(); i++) {
				if (groupActivity.getActivities().get(i).getPost()
						.getReposted() != null) {
					continue;
				}

				if (groupActivity.getActivities().get(i).getPost().getAuthor() == null
						|| groupActivity.getActivities().get(i).getPost()
								.getImgeUrl() == null
						|| groupActivity.getActivities().get(i).getPost()
								.getImgeUrl().equals("")) {
					picUrlList.add("");

					if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
						textViews.get(picUrlList.size() - 1).setText(
								groupActivity.getActivities().get(i).getPost()
										.getContent());
					}
				} else {
					picUrlList.add(groupActivity.getActivities().get(i)
							.getPost().getImgeUrl());
				}

				if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
					imageViews.get(picUrlList.size() - 1).setOnClickListener(
							new ImageViewClickLisener(groupActivity
									.getActivities().get(i), 2));
				}
			}
			break;
		case 3:
			markIconImageView.setImageResource(R.drawable.green_repost_android);
			if (groupActivity.getActivities().size() > 6) {
				introTextView.setText("转发了"
						+ String.valueOf(groupActivity.getActivities().size())
						+ "张帖子");
			} else {
				introTextView.setText("转发了");
			}

			// No entry is skipped here, so each activity takes a slot. The image comes from the
			// reposted post, while the text fallback shows the reposting post's own content.
			for (int i = 0; i < groupActivity.getActivities().size(); i++) {
				LZActivity activity = groupActivity.getActivities().get(i);

				if (activity.getPost().getAuthor() == null
						|| activity.getPost().getReposted().getImgeUrl() == null
						|| activity.getPost().getReposted().getImgeUrl()
								.equals("")) {
					picUrlList.add("");
					if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
						textViews.get(picUrlList.size() - 1).setText(
								activity.getPost().getContent());
					}
				} else {
					picUrlList.add(activity.getPost().getReposted()
							.getImgeUrl());
				}

				if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
					imageViews.get(picUrlList.size() - 1).setOnClickListener(
							new ImageViewClickLisener(groupActivity
									.getActivities().get(i), 3));
				}
			}
			break;
		case 6:
			markIconImageView.setImageResource(R.drawable.pic_magic_android);
			if (groupActivity.getActivities().size() > 6) {
				introTextView.setText("改了"
						+ String.valueOf(groupActivity.getActivities().size())
						+ "张图");
			} else {
				introTextView.setText("改了");
			}

			// Entries with no user or no comment image are skipped entirely, so every slot of this
			// type holds an image and none shows text.
			for (int i = 0; i < groupActivity.getActivities().size(); i++) {
				if (groupActivity.getActivities().get(i).getUser() == null) {
					continue;
				}

				if (groupActivity.getActivities().get(i).getComment()
						.getImageUrl() == null
						|| groupActivity.getActivities().get(i).getComment()
								.getImageUrl().equals("")) {
					continue;
				}

				picUrlList.add(groupActivity.getActivities().get(i).getComment()
						.getImageUrl());

				if (picUrlList.size() <= IMAGE_VIEW_TEXT_VIEW_COUNT) {
					imageViews.get(picUrlList.size() - 1).setOnClickListener(
							new ImageViewClickLisener(groupActivity
									.getActivities().get(i), 6));
				}
			}
			break;
		default:
			break;
		}

		// 取图片集合的前12张图展示
		if (picUrlList.size() > IMAGE_VIEW_TEXT_VIEW_COUNT) {
			// Keeps only the first twelve so that the indexes in picUrlList line up with the slots
			// in the loop below.
			picUrlList = picUrlList.subList(0, IMAGE_VIEW_TEXT_VIEW_COUNT);
		}
		try {
			// Visits all twelve slots: those within the count are shown, and the rest are hidden
			// through loadTransparentraPic.
			for (int i = 0; i < imageViews.size(); i++) {
				if (i < picUrlList.size()) {
					imageViews.get(i).setVisibility(View.VISIBLE);
					if (picUrlList.get(i).equals("")) {
						// A text slot passes the empty URL with the lan drawable, so the image
						// view acts as the background behind the visible text view.
						ImageCacheManager.getInstance().getImage(
								picUrlList.get(i), imageViews.get(i),
								R.drawable.lan, R.drawable.lan, R.drawable.lan);

						textViews.get(i).setVisibility(View.VISIBLE);
					} else {
						if (isBusySilde) {
							// If a loading bitmap failed to decode earlier, decoding is retried
							// and this slot's image is left unchanged for this bind. Otherwise
							// even indexes get the blue bitmap and odd indexes the yellow one.
							if (blueLoadingBitmap == null
									|| yellowLoadingBitmap == null) {
								initLoadingBitmap();
							} else {
								imageViews
										.get(i)
										.setImageBitmap(
												i % 2 == 0 ? blueLoadingBitmap
														: yellowLoadingBitmap);
							}
						} else {
							// When not scrolling fast, the image loads from the network with the
							// same even-blue, odd-yellow placeholder pattern.
							int resId = i % 2 == 0 ? R.drawable.blue_loading
									: R.drawable.yellow_loading;
							ImageCacheManager.getInstance().getImage(
									picUrlList.get(i), imageViews.get(i),
									resId, resId, resId);
						}
						textViews.get(i).setVisibility(View.GONE);
					}
				} else {
					loadTransparentraPic(imageViews.get(i));
					textViews.get(i).setVisibility(View.GONE);
				}
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError stops the loop, so the slots it has not reached keep their state
			// from the previous bind.
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
			System.gc();
		}

		// 按图片行数重新适配内容区域的高度
		if (picUrlList.size() < 4) {
			contentLinearLayout.getLayoutParams().height = (int) (singleWidth
					+ marginOrPaddingDipForLayout - 8 * Define.DENSITY);
		} else if (picUrlList.size() >= 4 && picUrlList.size() <= 6) {
			contentLinearLayout.getLayoutParams().height = singleWidth * 2
					+ marginOrPaddingDipForLayout;
		} else if (picUrlList.size() >= 7 && picUrlList.size() <= 9) {
			contentLinearLayout.getLayoutParams().height = (int) (singleWidth
					* 3 + marginOrPaddingDipForLayout + ROW_MARGIN);
		} else if (picUrlList.size() >= 10 && picUrlList.size() <= 12) {
			contentLinearLayout.getLayoutParams().height = (int) (singleWidth
					* 4 + marginOrPaddingDipForLayout + 2 * ROW_MARGIN);
		}

		// The listener captures the final groupActivity, so the user id is read at click time from
		// the entry bound here.
		avatorImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", groupActivity.getUser().getId());
				context.startActivity(intent);
			}
		});

		// The avatar is reloaded on every bind, with the same selector drawable for every
		// placeholder argument.
		ImageCacheManager.getInstance().getImage(
				groupActivity.getUser().getAvatarUrl(), avatorImageView,
				R.drawable.default_avatar_selector,
				R.drawable.default_avatar_selector,
				R.drawable.default_avatar_selector);
	}

	/**
	 * 用于用户图片点击后转到相应页面的监听器,此类继承OnClickListener
	 */
	private class ImageViewClickLisener implements OnClickListener {
		private LZActivity lzActivity;
		private int type = 0;// 区分用户赞帖子，赞评论，发帖子，转载，改图

		public ImageViewClickLisener(LZActivity lzActivity, int type) {
			this.lzActivity = lzActivity;
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			// Types 0, 2 and 3 send the post id wrapped by Long.valueOf, while types 1 and 6 send
			// the id of the news that the comment belongs to. Only type 0 logs the "readpost"
			// event.
			switch (type) {
			case 0:// 赞帖子时，点图片，跳转新闻页面
				MobclickAgent.onEvent(MyGroupSixPicItemView.this.context,
						"readpost");
				Intent intentForLikePostType = new Intent(context,
						NewsDetailActivity.class);
				intentForLikePostType.putExtra("pid",
						Long.valueOf(lzActivity.getPost().getId()));
				context.startActivity(intentForLikePostType);
				break;
			case 1:// 赞评论时，点图片，跳转评论所属的帖子
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("pid", lzActivity.getComment().getNews().getId());
				context.startActivity(intent);
				break;
			case 2:// 发帖子时，点图片，跳转帖子详情
				Intent intentForPost = new Intent(context,
						NewsDetailActivity.class);
				intentForPost.putExtra("pid",
						Long.valueOf(lzActivity.getPost().getId()));
				context.startActivity(intentForPost);
				break;
			case 3:// 转帖时,点图片，跳转帖子详情
				Intent intentForRepost = new Intent(context,
						NewsDetailActivity.class);
				intentForRepost.putExtra("pid",
						Long.valueOf(lzActivity.getPost().getId()));
				context.startActivity(intentForRepost);
				break;
			case 6:// 改图时,点图片，跳转帖子详情
				Intent intentForImageComment = new Intent(context,
						NewsDetailActivity.class);
				intentForImageComment.putExtra("pid", lzActivity.getComment()
						.getNews().getId());
				context.startActivity(intentForImageComment);
				break;
			default:
				break;
			}
		}
	}
}
