/*
 * Binds one LZNews post into a reusable feed row, or into the post's detail page when isInDetail
 * is set. setUpData is the entry point and may be called again on the same view for a new post. It
 * fills the title, linkified text, topic tag and header, picks the image area by photo count, and
 * wires the footer, latest comments, click handling and the recent-liker strip. currentPicType
 * records which picture view sits in contentView, so a rebind swaps children only when the layout
 * kind changes. Text is capped at 3 lines with pictures, 4 without and unlimited in detail, and a
 * delayed check then decides whether to show the check-more label.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.topic.CiyuanTopicDetailActivity;
import com.melrerex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

/**
 * 首页timeline 帖子视图
 */
public class NewsItemView extends LinearLayout {
        private NewsManager.FavouriteCallback favouriteCallback;

        private TextView checkMoreTextView;//查看更多文字
        /**
         * Found in the inflated layout rather than created here; it is put back into contentView
         * when a single-picture post follows a grid post.
         */
        private NewsItemPicView picContentView;
        /**
         * Created on the first four-photo bind and kept for later binds; the nine-photo view below
         * follows the same rule.
         */
        private NewsItemFourPicView fourPicContentView;
        private NewsItmeNinePicView ninePicContentView;
        private LatestCommentView lastestCommentView;
        private TextView titleTextView;
        private TextView descTextView;
        private TextView topicTextView;
        private RelativeLayout topicBarRelativeLayout;
        private LinearLayout newsItemLinearLayout;
        private FrameLayout contentView;
        private View dividerView;
        private ImageView iconImageView;
        private LinearLayout likerLinearLayout;

        private NewsItemHeaderView headerView;
        private NewsItemFooterView footerView;
        private LZNews news;
        private Context context;
        private boolean isInDetail;
        private boolean isShowFromWitchTopic;        
       
        /**
         * Index of the last "http" in the post text, or -1 when there is none or no text;
         * setCheckMoreTextView only tests it against -1 to choose the link icon.
         */
        private int theLastUrlIndex=-1;

        /**
         * 纪录当前图片的缩放类型,防止重复加载同一个视图
         */
        private int currentPicType = LZNews.NewsItemType.ORIGINAL.type;
        
        /**
         * The layout is inflated without a root and added as the only child with full width and
         * wrapped height; initView must come after addView because findViewById searches the
         * hierarchy just added.
         */
        public NewsItemView(Context context) {
                super(context);
                this.context = context;
                addView(LayoutInflater.from(context).inflate(R.layout.news_item_view, null),
                                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                initView();
        }
        
        /**
         * Caches the child views once; every later setUpData call reads these fields, so they must
         * be set before any binding.
         */
        private void initView() {
        	checkMoreTextView = (TextView) findViewById(R.id.tv_check_more);
        	lastestCommentView = (LatestCommentView) findViewById(R.id.lastestcommentview);
        	titleTextView = (TextView) findViewById(R.id.tv_title);
        	descTextView = (TextView) findViewById(R.id.tv_desc);
        	topicTextView = (TextView) findViewById(R.id.tv_topic);
        	topicBarRelativeLayout = (RelativeLayout) findViewById(R.id.rl_topic_bar);
        	newsItemLinearLayout = (LinearLayout) findViewById(R.id.ll_news_item);
        	dividerView = findViewById(R.id.v_divider);
        	headerView = (NewsItemHeaderView) findViewById(R.id.headerView);
        	picContentView = (NewsItemPicView) findViewById(R.id.pic_contentView);
        	footerView = (NewsItemFooterView) findViewById(R.id.footerView);
        	iconImageView = (ImageView) findViewById(R.id.iv_icon);
        	contentView = (FrameLayout) findViewById(R.id.fl_content);
        	likerLinearLayout = (LinearLayout) findViewById(R.id.ll_liker);
        }
        
        public void setUpData(LZNews news, NewsItemFooterView.DeleteNewsCallback deleteNewsCallback, NewsItemFooterView.LikeNewsCallback likeNewsCallback, boolean isInDetail,boolean isShowFromWitchTopic) {
        	// Binds with sameUser set to false and otherwise passes the arguments through
        	// unchanged.
        	setUpData(news, deleteNewsCallback, likeNewsCallback, false, isInDetail, isShowFromWitchTopic);
        }

        /**
         * 创建帖子视图元素 并且设置视图属性
         * 
         * @param news
         * @param deleteNewsCallback 请求删除帖子回调方法
         * @param isInDetail 是否是帖子详情页面
         * @param isShowFromWitchTopic 是否来源于话题
         */
        public void setUpData(LZNews news, NewsItemFooterView.DeleteNewsCallback deleteNewsCallback, NewsItemFooterView.LikeNewsCallback likeNewsCallback, boolean sameUser, boolean isInDetail, boolean isShowFromWitchTopic) {
                // Kept in fields because goToDetailActivity, setLiker, the like callback and the
                // delayed check-more runnable read them after this method returns.
                this.news = news;
                this.isInDetail = isInDetail;
                this.isShowFromWitchTopic = isShowFromWitchTopic;
                //标题是否存在 存在则显示
                if (news.getTitle() != null && !news.getTitle().equals("")) {
                        titleTextView.setVisibility(View.VISIBLE);
                        titleTextView.setText(news.getTitle());
                } else {
                        titleTextView.setVisibility(View.GONE);
                }
                //正文有内容就显示内容 否则就隐藏
                if (!TextUtils.isEmpty(news.getText())) {

                        // Mention spans and then URL spans are applied to the same builder, both
                        // located by searching the raw text, so their offsets line up with the
                        // displayed characters.
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(news.getText());
                        StringUtil.createAtPeopleSpan(news.getText(), spannableString, context, false, null);
                        ToolUtil.checkAndSetUrl(news.getText(), spannableString, context, false, null);
                        theLastUrlIndex = news.getText().lastIndexOf("http");
                        // Without LinkMovementMethod the clickable spans in the text would not
                        // react to taps.
                        descTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        descTextView.setText(spannableString);
                        descTextView.setVisibility(View.VISIBLE);

                } else {
                        // Reset so a recycled row does not keep the link icon of the post it
                        // showed before.
                        theLastUrlIndex = -1;
                        descTextView.setText("");
                        descTextView.setVisibility(View.GONE);
                }
                //话题存在则显示话题
                if (news.getTopic() != null) {
                        topicTextView.setVisibility(View.VISIBLE);
                        topicTextView.setText(news.getTopic().getTitle());
                } else {
                        topicTextView.setVisibility(View.GONE);
                }
                // The header also receives the topic-origin flag and sameUser; its fifth flag is
                // always false here.
                headerView.setUpData(news, news.getUser(), news.getCreatedAt(), news.getGeo(), sameUser, false, isShowFromWitchTopic);
                // An image area is shown only for a non-null, non-empty image URL; otherwise the
                // text-only branch below hides it.
                if (news.getImageUrl() != null && !news.getImageUrl().equals("")) {                	
                	contentView.setVisibility(View.VISIBLE);
                	//内容视图 显示图片内容
                	descTextView.setMaxLines(3);
                	// The ellipsis state is only known after the text has been laid out, so the
                	// check runs 50 ms later with the same limit of 3 lines.
                	descTextView.postDelayed(new Runnable() {
                		@Override
                		public void run() {
                			setCheckMoreTextView(3);
                		}
                	}, 50);
                	
                	// With a photo list, a count of 1 uses the single-picture view sized from the
                	// annotation, a count of 4 uses the 2x2 view, and any other count goes to the
                	// nine-cell grid.
                	if(news.getAnnotation()!=null && news.getAnnotation().getMultiPhotos()!=null){
                		int photoSize = news.getAnnotation().getMultiPhotos().size();
                		switch (photoSize) {
                		case 1:
                			if (news.getAnnotation() != null) {
                				String width = String.valueOf(news.getAnnotation().getImageWidth());
                				String height = String.valueOf(news.getAnnotation().getImageHeight());
                				// The box is 3/5 of the screen width; e.g. widthPx 1080 gives 1080
                				// / 5 * 3 = 648.
                				float linearlayoutWidth = Define.widthPx / 5 * 3;
                				if (isInDetail)
                					linearlayoutWidth = Define.widthPx / 5 * 3;
                				float bitmapWidth = Float.valueOf(width);
                				// Height keeps the image's aspect ratio; e.g. an 800 by 1200 image
                				// in a 648 wide box gives 1200 / 800 * 648 = 972.
                				float linearlayoutHeight = (Float.valueOf(height) / bitmapWidth) * linearlayoutWidth;
                				// A computed height of 10 px or less leaves contentView's size as
                				// the previous bind left it.
                				if (linearlayoutHeight > 10) {
                					// Continuing the example with heightPx 1920, 972 exceeds 960,
                					// so the height is clamped to 960 and the label stays hidden
                					// because 972 is not above 1280.
                					if (((int) linearlayoutHeight) > Define.heightPx / 2) {// 控制图片显示最大的高度
                						if (linearlayoutHeight > Define.heightPx / 3 * 2) {// 超过屏幕高度的2/3就显示长图信息
                							picContentView.setLongPictureVisible(View.VISIBLE);
                						} else {
                							picContentView.setLongPictureVisible(View.GONE);
                						}
                						linearlayoutHeight = Define.heightPx / 2;// 抠图最大为屏幕的1/2  如果图片高度超出就后面会被切掉
                					} else {
                						picContentView.setLongPictureVisible(View.GONE);
                					}
                					// Written straight into the existing layout params object
                					// rather than through setLayoutParams.
                					contentView.getLayoutParams().height = (int) linearlayoutHeight;
                					contentView.getLayoutParams().width = (int) linearlayoutWidth;
                				}
                			} else {
                				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                				layoutParams.width = LayoutParams.MATCH_PARENT;
                				layoutParams.height = LayoutParams.WRAP_CONTENT;
                			}

                			// Only when another kind was shown is the box emptied and
                			// picContentView added back; after removeAllViews it has no parent, so
                			// addView accepts it.
                			if (currentPicType != LZNews.NewsItemType.ORIGINAL.type) {// 新视图
                				// 改变加载视图时内容
                				Log.i("currentPicType", "currentPicType");
                				contentView.removeAllViews();
                				contentView.addView(picContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                				currentPicType = LZNews.NewsItemType.ORIGINAL.type;
                			}
                			// Made visible again because the text-only branch of an earlier bind
                			// may have hidden it.
                			picContentView.setVisibility(View.VISIBLE);
                			// 设置视图元素属性
                			picContentView.setUpData(news, isInDetail, false);
                			break;
                		case 4:
                			// 视图类型改变 则重新加载新的视图
                			if (currentPicType != LZNews.NewsItemType.FOUR_PIC.type) {// 新视图
                				contentView.removeAllViews();
                				// Built lazily and reused; the removeAllViews above detaches it
                				// from any earlier placement before it is added again.
                				if (fourPicContentView == null)
                					fourPicContentView = new NewsItemFourPicView(context);
                				contentView.addView(fourPicContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                				currentPicType = LZNews.NewsItemType.FOUR_PIC.type;
                			}
                			fourPicContentView.setPicures(news.getAnnotation().getMultiPhotos(), news);
                			break;
                		// Counts such as 2, 3, 5 to 9, and also 0, land here; the grid fills only
                		// as many cells as it has, so extra URLs beyond nine are not shown.
                		default:
                			// 视图类型改变 则重新加载新的视图
                			if (currentPicType != LZNews.NewsItemType.NINE_PIC.type) {// 新视图
                				contentView.removeAllViews();
                				if (ninePicContentView == null)
                					ninePicContentView = new NewsItmeNinePicView(context);
                				contentView.addView(ninePicContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                				currentPicType = LZNews.NewsItemType.NINE_PIC.type;
                			}
                			ninePicContentView.setPictures(news.getAnnotation().getMultiPhotos(), news);
                			break;
                		}
                		// Grid views fill the width and wrap their height, undoing any fixed size
                		// an earlier single-picture bind set on this recycled row.
                		if (photoSize != 1) {
                			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                			layoutParams.width = LayoutParams.MATCH_PARENT;
                			layoutParams.height = LayoutParams.WRAP_CONTENT;
                			contentView.setLayoutParams(layoutParams);
                		}
                	}else{
                		// No photo list: the single-picture view shows the image URL, sized by the
                		// same rules as the one-photo case above.
                		if (news.getAnnotation() != null) {
                			String width = String.valueOf(news.getAnnotation().getImageWidth());
                			String height = String.valueOf(news.getAnnotation().getImageHeight());
                			float linearlayoutWidth = Define.widthPx / 5 * 3;
                			if (isInDetail)
                				linearlayoutWidth = Define.widthPx / 5 * 3;
                			float bitmapWidth = Float.valueOf(width);
                			float linearlayoutHeight = (Float.valueOf(height) / bitmapWidth) * linearlayoutWidth;
                			if (linearlayoutHeight > 10) {
                				if (((int) linearlayoutHeight) > Define.heightPx / 2) {// 控制图片显示最大的高度
                					if (linearlayoutHeight > Define.heightPx / 3 * 2) {// 超过屏幕高度的2/3就显示长图信息
                						picContentView.setLongPictureVisible(View.VISIBLE);
                					} else {
                						picContentView.setLongPictureVisible(View.GONE);
                					}
                					linearlayoutHeight = Define.heightPx / 2;// 抠图最大为屏幕的1/2  如果图片高度超出就后面会被切掉
                				} else {
                					picContentView.setLongPictureVisible(View.GONE);
                				}
                				contentView.getLayoutParams().height = (int) linearlayoutHeight;
                				contentView.getLayoutParams().width = (int) linearlayoutWidth;
                			}
                			
                		} else {
                			// Without annotation sizes a fixed box of 3/5 screen width by half
                			// screen height is used, e.g. 648 by 960 on a 1080 by 1920 screen, and
                			// the long-picture label is shown.
                			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                			float linearlayoutWidth = Define.widthPx / 5 * 3;
                			float linearlayoutHeight = Define.heightPx / 2;
                			layoutParams.width = (int) linearlayoutWidth;
                			layoutParams.height = (int) linearlayoutHeight;
                			picContentView.setLongPictureVisible(View.VISIBLE);
                		}
                		// Same swap back to picContentView as in the one-photo case.
                		if (currentPicType != LZNews.NewsItemType.ORIGINAL.type) {// 新视图
                			// 改变加载视图时内容
                			Log.i("currentPicType", "currentPicType");
                			contentView.removeAllViews();
                			contentView.addView(picContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                			currentPicType = LZNews.NewsItemType.ORIGINAL.type;
                		}
                		picContentView.setVisibility(View.VISIBLE);
                		// 设置视图元素属性
                		picContentView.setUpData(news, isInDetail, false);
                		
                	}

                        //内容视图 显示文字内容
                } else {
                        // Text-only post: the image area is hidden and the text gets 4 lines
                        // before the delayed check decides on the check-more label.
                        contentView.setVisibility(View.GONE);
                        picContentView.setVisibility(View.GONE);
                        descTextView.setMaxLines(4);
                        descTextView.postDelayed(new Runnable() {
                        	
                			@Override
                			public void run() {
                				setCheckMoreTextView(4);
                			}
                		}, 50);
                }
                // The immediate-like callback updates this post's local recent-liker list so the
                // avatar strip changes without a reload.
                footerView.setData(news, deleteNewsCallback, likeNewsCallback,
                        		new NewsItemFooterView.LikeNewsImmediatelyCallback() {

                					@Override
                					public void onLikeImmediatelyCall(final boolean like) {
                						// The logged-in user is fetched asynchronously and the
                						// list is changed only when the response arrives.
                						UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
                							
                							@Override
                							public void onResponse(LZUser user) {
                								if(like){
                									// On a like, the current user is added to the post's
                									// recent likers.
                									NewsItemView.this.news.addRecentLiker(user);
                								}else {
                									// On an unlike, each entry whose id equals the
                									// current user's is removed through the iterator,
                									// which permits removal during the loop.
                									Iterator<LZUser> iterator = NewsItemView.this.news
                											.getRecentLikers().iterator();
                									while (iterator.hasNext()) {
                										LZUser lzUser = iterator.next();
                										if (lzUser.getId() == user.getId()) {
                											iterator.remove();
                										}
                									}
                								}
                								// The strip is rebuilt from the changed list.
                								setLiker();
                							}
                							
                							// A failed user lookup leaves the liker list and the
                							// strip as they were.
                							@Override
                							public void onErrorResponse(ErrorData error) {
                								
                							}
                						});
                					}
						});
                // The latest-comments block is shown only for a non-null, non-empty list.
                if(news.getLastComments()!=null && news.getLastComments().size()>0){
                	lastestCommentView.setLatestComment(news.getLastComments());
                	lastestCommentView.setVisibility(View.VISIBLE);
                }else{
                	lastestCommentView.setVisibility(View.GONE);
                }
                // In the feed, taps on the row and taps on the text both open the detail page; the
                // text gets its own listener that repeats goToDetailActivity's steps using the
                // news passed in.
                if (isInDetail == false) {
                        this.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        goToDetailActivity();
                                }
                        });
                        descTextView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    if (news.getUser() != null) {
                                    	
                                    	//首页点击帖子跳转
                                		MobclickAgent.onEvent(context, "readpost");
                                		Intent intent = new Intent(context, NewsDetailActivity.class);
                                		intent.putExtra("pid", news.getId());
                                		context.startActivity(intent);
                                }
                        }});

                } else {
                        // In detail the text is never truncated, and both listeners are replaced
                        // by empty ones so handlers from an earlier feed bind of this view do not
                        // fire.
                        descTextView.setMaxLines(Integer.MAX_VALUE);
                        this.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                        //详情页内不处理点击
                                }
                        });
                        descTextView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                }
                        });

                }

                // The topic id is read from the bound post when the tag is tapped and sent as
                // "tid".
                topicTextView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
                                intent.putExtra("tid", news.getTopic().getId());
                                context.startActivity(intent);

                        }
                });

                // Runs last, after the news and isInDetail fields are updated.
                setLiker();
        }

        /**
         * The label appears only when the text is cut at the given line count and the view is not
         * in detail; it carries a link icon on the right when the text contains "http".
         */
        private void setCheckMoreTextView(int line) {
                if(ToolUtil.isEllipsized(descTextView,line) && !isInDetail){
                        checkMoreTextView.setVisibility(View.VISIBLE);
                        if (theLastUrlIndex!=-1) {
                                checkMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link_text, 0);
                        } else {
                                checkMoreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                }else{
                        checkMoreTextView.setVisibility(View.GONE);
                }
        }

        private void goToDetailActivity() {
                // Posts without a user do not open anything; otherwise a "readpost" analytics
                // event is recorded and the detail page is opened with the post id as "pid".
                if (news.getUser() != null) {
                
                	//首页点击帖子跳转
            		MobclickAgent.onEvent(context, "readpost");
            		Intent intent = new Intent(context, NewsDetailActivity.class);
            		intent.putExtra("pid", news.getId());
            		context.startActivity(intent);
                }
        }

        /**
         * 设置头像显示 被赞头像个数
         */
        private void setLiker() {
                if (news.getRecentLikers() != null && news.getRecentLikers().size() > 0) {
                        likerLinearLayout.setVisibility(View.VISIBLE);
                        // Room for avatars is the screen width minus 94 dp (14 + 16 + 32 + 30 +
                        // 2), scaled by DENSITY.
                        float linearlayoutWidth = Define.widthPx - Define.DENSITY * (14 + 16 + 32 + 30 + 2);
                        if (isInDetail)
                                linearlayoutWidth = Define.widthPx - Define.DENSITY * (14 + 16 + 32 + 30 + 2);
                        // Each avatar takes 42 dp (32 + 10); e.g. widthPx 1080 and DENSITY 3 give
                        // (1080 - 282) / 126 = 6.33, so 6 avatars.
                        int avatarNumber = (int) (linearlayoutWidth / (Define.DENSITY * (32 + 10)));
                        // 将需要添加的头像个数加到视图上
                        int childNumber = likerLinearLayout.getChildCount();
                        // Children are only ever added, never removed, so the strip keeps as many
                        // as the largest count needed so far.
                        if (avatarNumber - childNumber > 0) {
                                for (int i = 0; i < avatarNumber - childNumber; i++) {
                                        PeopleAvatarView peopleAvatarView = new PeopleAvatarView(context);
                                        likerLinearLayout.addView(peopleAvatarView);
                                }
                        }
                        // 先隐藏所有头像
                        for (int i = 0; i < likerLinearLayout.getChildCount(); i++) {
                                // Hidden as INVISIBLE, not GONE, so unused slots keep their space
                                // before the needed ones are shown again.
                                likerLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                        }
                        for (int i = 0; i < news.getRecentLikers().size(); i++) {
                                // Stops once every slot is filled; further likers are not drawn.
                                if (i == avatarNumber) {
                                        break;
                                }
                                PeopleAvatarView peopleAvatarView = ((PeopleAvatarView) likerLinearLayout.getChildAt(i));
                                // When there are more likers than slots, the last slot shows the
                                // total like count instead of a user; e.g. with 6 slots and 8
                                // likers, slots 0 to 4 show users and slot 5 shows the count.
                                if (i == avatarNumber - 1 && news.getRecentLikers().size() > avatarNumber) {
                                        peopleAvatarView.setRoundNumber(news.getLikeCount(), String.valueOf(news.getId()), null);
                                } else {
                                        peopleAvatarView.setUser(news.getRecentLikers().get(i), false, false);
                                }
                                peopleAvatarView.setVisibility(View.VISIBLE);

                        }
                } else {
                        // A null or empty liker list hides the whole strip.
                        likerLinearLayout.setVisibility(View.GONE);
                }
        }


        /**
         * Binds a post as the list adapters of the timeline copy do (NormalNewsAdapter): a plain
         * row, not in a detail page.
         */
        public void setNews(LZNews news, boolean isAdminBlock) {
                // Uses the five-argument overload, so sameUser is false too and no delete or like
                // callbacks are set.
                setUpData(news, null, null, false, false);
        }

        /** Shows the topic's title in the row's topic tag; a null topic hides the tag. */
        public void setTopic(com.melrerex.model.LZTopic topic) {
                // Changes only the visible tag; the tap listener set in setUpData still reads the
                // bound post's topic.
                if (topic != null) {
                        topicTextView.setVisibility(View.VISIBLE);
                        topicTextView.setText(topic.getTitle());
                } else {
                        topicTextView.setVisibility(View.GONE);
                }
        }

        public void setFavouriteCallback(NewsManager.FavouriteCallback favouriteCallback) {
                this.favouriteCallback = favouriteCallback;
        }

        public void setTopicBarVisibility(int visibility) {
                topicBarRelativeLayout.setVisibility(visibility);
        }

        public void setTopicTagVisibility(int visibility) {
                // setUpData sets this visibility again from the post's topic, so a call meant to
                // last must come after binding.
                topicTextView.setVisibility(visibility);
        }
        
        public void setTopicBarInDetailView(){
                // Edits the existing params in place to remove the top margin, then swaps the
                // background for plain white, recolours the tag text, changes the icon and shows
                // the divider.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topicBarRelativeLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                topicBarRelativeLayout.setBackgroundDrawable(null);
                topicBarRelativeLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
                topicTextView.setTextColor(this.getResources().getColor(R.color.timeline_top));
                iconImageView.setImageResource(R.drawable.ciyuan_icon_blue);
                dividerView.setVisibility(View.VISIBLE);
        }
        
        public void setNewsItemPadding(int paddingL, int paddingR) {
            // Only left and right padding are taken; top and bottom are always set to 0.
            newsItemLinearLayout.setPadding(paddingL, 0, paddingR, 0);
        }
        
        /**
         * The first part is coloured with skip_login_text_color and the rest with
         * list_item_desc_color; e.g. "ab" + "cdef" colours [0,2) and [2,6). INCLUSIVE_EXCLUSIVE
         * lets text inserted at the start take the first colour, and INCLUSIVE_INCLUSIVE lets text
         * appended at the end take the second.
         */
        public SpannableStringBuilder createItemDescText(String colorText, String normalText){
                String totalString = colorText+normalText;
                int start = 0;
                int end = colorText.length();
                int colorTextColor = getResources().getColor(R.color.skip_login_text_color);
                int normalTextColor = getResources().getColor(R.color.list_item_desc_color);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(totalString);
                spannableString.setSpan(new ForegroundColorSpan(colorTextColor), start,
                                end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(normalTextColor), end,
                                totalString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannableString;
        }

}
