/*
 * Popup for one news item with a row of share targets and, for callers with authority, a row of
 * operations. showMenus builds both lists as ClickEventObj entries through ShareMenuBuilder and
 * stores the news item. It then hands the lists to UIHelper to create buttons in the two
 * horizontal strips, with this popup as their listener. onClick switches on the clicked view's id,
 * which must equal the code the builder gave that entry. It routes share codes to ShareCallback
 * and operation codes to OperateCallback. showMenus has to run first, because the buttons are only
 * created there and news stays null until it does.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.model.ClickEventObj;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.popup.callback.OperateCallback;
import com.melrerex.widget.popup.callback.ShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态分享及操作的弹出菜单
 */
public class PopupNewsShare extends BasePopupWindow implements View.OnClickListener{

	private LayoutInflater inflater;
	private Context context;

	private LZNews news;
	private ShareCallback shareCallback;
	private OperateCallback operateCallback;

	public PopupNewsShare(Activity context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Cancel closes the popup without notifying any callback.
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * 创建菜单项
	 * @param authority true 显示操作菜单，false 隐藏操作菜单
     */
	public void showMenus(LZNews news,@Nullable List<LZUser> manageUsers,boolean authority){
		// Kept for onClick, which reads the item's sticky flag when the stick button is pressed.
		this.news = news;
		List<ClickEventObj> items = buildShareItems();
		List<ClickEventObj> operateItems = null;
		// Operation items are built only with authority; otherwise operateItems stays null.
		if (authority){
			operateItems = buildOperateItems(news,manageUsers);
		}
		ArrayList<Integer> classes = new ArrayList<>();

		// The same classes list is filled from both item lists and then passed to both
		// createButtonToViewgroup calls.
		UIHelper.addSameKindViewGroupCount(classes,items);
		UIHelper.addSameKindViewGroupCount(classes,operateItems);

		LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_share), items, shareLayout, this,classes);

		LinearLayout groupLayout = (LinearLayout) findViewById(R.id.ll_operate);
		// Without authority, the operation strip, its divider and its title are hidden instead of
		// filled.
		if (authority){
			UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_operate), operateItems, groupLayout, this,classes);
		}else{
			findViewById(R.id.hs_operate).setVisibility(View.GONE);
			findViewById(R.id.v_divider).setVisibility(View.GONE);
			findViewById(R.id.operate_title).setVisibility(View.GONE);
		}
	}

	/**
	 * Collects menu entries in call order. Each add method appends one ClickEventObj with an icon,
	 * a label and a code. Codes 96 to 103 are share targets and 17 to 21 are operations. onClick's
	 * cases use the same numbers, so the two must be changed together.
	 */
	class ShareMenuBuilder{
		private List<ClickEventObj> items = new ArrayList<>();
		public ShareMenuBuilder addShareInCiyuan(){
			items.add(new ClickEventObj(R.drawable.ic_share_to_friend,R.string.share_in_ciyuan, 96));
			return this;
		}
		public ShareMenuBuilder addShareQq(){
			items.add(new ClickEventObj(R.drawable.qq_share_invite_ciyuan,R.string.share_to_qq, 97));
			return this;
		}
		public ShareMenuBuilder addShareQzone(){
			items.add(new ClickEventObj(R.drawable.qq_zone_invite_ciyuan,R.string.share_to_qzone_ciyo, 98));
			return this;
		}
		public ShareMenuBuilder addShareWechat(){
			items.add(new ClickEventObj(R.drawable.wechat_color_invite_ciyuan,R.string.share_to_wechat, 99));
			return this;
		}
		public ShareMenuBuilder addShareWechatCircle(){
			items.add(new ClickEventObj(R.drawable.friend_share_invite_ciyuan,R.string.share_to_wechat_circle, 100));
			return this;
		}
		public ShareMenuBuilder addShareWeibo(){
			items.add(new ClickEventObj(R.drawable.sina_share_invite_ciyuan,R.string.share_to_weibo, 101));
			return this;
		}
		public ShareMenuBuilder addCopyLink(){
			items.add(new ClickEventObj(R.drawable.cy_social_invite_copy_link,R.string.popup_copy_link, 102));
			return this;
		}
		public ShareMenuBuilder addShareContacts(){
			items.add(new ClickEventObj(R.drawable.ciyo_invite_contact_icon,R.string.share_to_contacts, 103));
			return this;
		}
		public ShareMenuBuilder addReport(){
			items.add(new ClickEventObj(R.drawable.ic_report,R.string.report, 17));
			return this;
		}
		public ShareMenuBuilder addStick(boolean sticky) {
			// The label follows the current state, so an item that is already sticky offers
			// cancelling the stick.
			items.add(new ClickEventObj(R.drawable.ic_stick, sticky ? R.string.stick_cancel : R.string.stick_news, 18));
			return this;
		}

		public ShareMenuBuilder addAnnounce() {
			items.add(new ClickEventObj(R.drawable.ic_announce, R.string.announce, 19));
			return this;
		}

		public ShareMenuBuilder addDelete(){
			items.add(new ClickEventObj(R.drawable.ic_delete,R.string.delete, 20));
			return this;
		}
		public ShareMenuBuilder addCollect(boolean isFavorite){
			
			// A favorited item gets the highlighted icon with the delete_collect label; otherwise
			// it gets the normal icon with the collect label.
			items.add(new ClickEventObj(isFavorite?R.drawable.collect_highlight:R.drawable.collect_normal,isFavorite?R.string.delete_collect:R.string.collect, 21));
			return this;
		}
		public List<ClickEventObj> getItems(){
			return items;
		}
	}

	private List<ClickEventObj> buildShareItems(){
		ShareMenuBuilder builder ;
		// Only a logged-in user gets the in-app share entry first. Both branches then add the same
		// seven entries in the same order.
		if(ToolUtil.isAlreadyLogin()){
			builder = new ShareMenuBuilder()
					.addShareInCiyuan()
					.addShareQq()
					.addShareQzone()
					.addShareWechat()
					.addShareWechatCircle()
					.addShareWeibo()
					.addShareContacts()
					.addCopyLink();
		}else{
			builder = new ShareMenuBuilder()
					.addShareQq()
					.addShareQzone()
					.addShareWechat()
					.addShareWechatCircle()
					.addShareWeibo()
					.addShareContacts()
					.addCopyLink();
		}

		return builder.getItems();

	}

	/**
	 * 构造actionBtn的列表数据
	 */
	private List<ClickEventObj> buildOperateItems(LZNews news,@Nullable List<LZUser> manageUsers) {
		// A missing stored id reads as -1, which matches only a user whose id is also -1.
		long userId = AppSettings.getLong(AppSettings.UID, -1L);
		boolean isAuthor = false;
		boolean isTopicManager = false;
		boolean isManager = false;
		// Each check tolerates a missing user, topic or manager by leaving its flag false.
		if (news.getUser() != null && news.getUser().getId() == userId){
			isAuthor = true;
		}
		if (news.getTopic()!=null && news.getTopic().getManager()!=null && news.getTopic().getManager().getId() == userId){
			isTopicManager = true;
		}
		if (manageUsers!=null && manageUsers.size() > 0){
			// Stops at the first list entry whose id equals the current user's.
			for (int i=0;i<manageUsers.size();i++){
				if (manageUsers.get(i).getId() == userId){
					isManager = true;
					break;
				}
			}
 		}
		ShareMenuBuilder mBuilder = null;
		// Manager status wins over authorship. A user who wrote the item and is also in
		// manageUsers gets collect, report, stick, announce and delete, five entries in that
		// order.
		if (isTopicManager || isManager) {
			// 管理员可以置顶，公告和删除
			mBuilder = new ShareMenuBuilder()
					.addCollect(news.isFavorited())
					.addReport()
					.addStick(news.isSticky())
					.addAnnounce()
					.addDelete();
		} else {
			// The author alone gets delete in addition to collect and report; everyone else gets
			// just those two.
			if (isAuthor) {
				// 作者可以删除
				mBuilder = new ShareMenuBuilder()
						.addCollect(news.isFavorited())
						.addReport()
						.addDelete();

			}else {
				mBuilder = new ShareMenuBuilder()
						.addCollect(news.isFavorited())
						.addReport();

			}
		}


		return mBuilder.getItems();
	}

	@Override
	protected Animation getShowAnimation() {
		// Raw slide offset, not converted with dipToPx.
		return getTranslateAnimation(800, 0, 400);
	}

	@Override
	public Animation getExitAnimation() {
		return getTranslateAnimation( 0, 800, 400);
	}

	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		return  getPopupViewById(R.layout.popup_news_operate);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}

	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public void setOperateCallback(OperateCallback operateCallback) {
		this.operateCallback = operateCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case 96:
				// Every case acts only when its callback is set. Without one, the click is ignored
				// and the popup stays open.
				if(shareCallback != null){
					shareCallback.onShareInCiyuan();
					dismiss();
				}
				break;

			case 97:
				if(shareCallback != null){
					shareCallback.onShareQq();
					// QQ sharing closes the popup without the exit animation, unlike every other
					// entry.
					dismissWithOutAnima();
				}
				break;
			case 98:
				if(shareCallback != null){
					shareCallback.onShareQzone();
					dismiss();
				}
				break;
			case 99:
				if(shareCallback != null){
					shareCallback.onShareWechat();
					dismiss();
				}
				break;

			case 100:
				if(shareCallback != null){
					shareCallback.onShareWechatCircle();
					dismiss();
				}
				break;
			case 101:
				if(shareCallback != null){
					shareCallback.onShareWeibo();
					dismiss();
				}
				break;
			case 102:
				if(shareCallback != null){
					shareCallback.onCopyLink();
					dismiss();
				}
				break;

			case 103:
				if(shareCallback != null){
					shareCallback.onShareContacts();
					dismiss();
				}
				break;
			case 17:
				// Report, delete, collect, stick and announce all go to OperateCallback.
				if(operateCallback != null){
					operateCallback.onReport();
					dismiss();
				}
				break;

			case 20:
				if(operateCallback != null){
					operateCallback.onDelete();
					dismiss();
				}
				break;
			case 21:
				if(operateCallback != null){
					operateCallback.onCollect();
					dismiss();
				}
				break;
			case 18:
				if (operateCallback != null){
					// Passes the sticky flag as it was when the button was clicked. The item
					// itself is not changed here.
					operateCallback.onStick(news.isSticky());
					dismiss();
				}
				break;
			case 19:
				if (operateCallback != null){
					operateCallback.onAnnounce();
					dismiss();
				}
				break;

		}

	}
}
