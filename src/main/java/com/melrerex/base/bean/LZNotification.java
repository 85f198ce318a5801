/*
 * Serializable notification record filled from JSON by Gson, whose getDisplayData turns it into a
 * title and content pair for display. getDisplayData dispatches on the type string to one private
 * builder per handled type. Each builder reads this object's own fields through their getters and
 * writes both fields of the NotificationDisplayData it is handed. Which fields must be populated
 * depends on the type, because each builder reads a different subset. Types without a builder of
 * their own get one unsupported-message string from the app resources.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZSchedule;

import com.melrerex.model.LZNews;

import com.melrerex.model.LZTopic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;

import java.io.Serializable;

public class LZNotification implements Serializable{

	private static final long serialVersionUID = 9121846382094140796L;
	private long time;				// notification time
	private String type;			// followed,commented,reposted,mention
	private LZUser follower;		// user who did an operation, 可能是关注， 转发，,回复，@
	private LZComment comment;		// comment's content
	private LZNews post;			// news's content
	private LZUser invitor;			// invitor
	private LZTopic topic;			// topic
	private LZUser user;			// user
	private String description;
	/**
	 * Read only for schedule_cancelled: its name starts the content, and its creator's id is
	 * compared with the canceller's id.
	 */
	private LZSchedule schedule;
	private LZUser canceller;
	private String message;
	private LZUser creator;
	/**
	 * Supplies the title of both removed-post types; a missing user or an empty nickname gives an
	 * empty title.
	 */
	private LZUser deleter;
	/**
	 * Text of the removed post (JSON key post_content); only its first 10 characters are shown.
	 */
	@SerializedName("post_content")
	private String postContent;
	/**
	 * Named in the illegal_post_deleted content only; my_illegal_post_deleted ignores it.
	 */
	@SerializedName("post_author")
	private LZUser postAuthor;
	
	/**
	 * One positional argument: the truncated post text.
	 */
	private final static String MY_ILLEGAL_CONTENT_BASE = "您的帖子\"%1$s\" 因带有违规内容，已被删除。请点击“我的”页面查看《次元社文明规范》";
	/**
	 * Two positional arguments: the author's nickname first, then the truncated post text.
	 */
	private final static String ILLEGAL_CONTENT_BASE ="次元成员 %1$s 发布的帖子\"%2$s\"因带有违规内容，已被删除。";
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public LZUser getFollower() {
		return follower;
	}
	public void setFollower(LZUser follower) {
		this.follower = follower;
	}
	public LZComment getComment() {
		return comment;
	}
	public void setComment(LZComment comment) {
		this.comment = comment;
	}
	public LZNews getPost() {
		return post;
	}
	public void setPost(LZNews post) {
		this.post = post;
	}
	public LZUser getInvitor() {
		return invitor;
	}
	public void setInvitor(LZUser invitor) {
		this.invitor = invitor;
	}
	
	public LZTopic getTopic() {
		return topic;
	}
	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}
	public LZUser getUser() {
		return user;
	}
	public void setUser(LZUser user) {
		this.user = user;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public LZSchedule getSchedule() {
		return schedule;
	}
	public void setSchedule(LZSchedule schedule) {
		this.schedule = schedule;
	}
	public LZUser getCanceller() {
		return canceller;
	}
	public void setCanceller(LZUser canceller) {
		this.canceller = canceller;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public LZUser getCreator() {
		return creator;
	}
	public void setCreator(LZUser creator) {
		this.creator = creator;
	}
	public LZUser getDeleter() {
		return deleter;
	}
	public void setDeleter(LZUser deleter) {
		this.deleter = deleter;
	}
	public String getPostContent() {
		return postContent;
	}
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	public LZUser getPostAuthor() {
		return postAuthor;
	}
	public void setPostAuthor(LZUser postAuthor) {
		this.postAuthor = postAuthor;
	}

	/**
	 * Always returns a new object. A null or empty type returns empty title and content at once,
	 * so the equals calls below never see null. For mention, a comment wins over a post, and when
	 * both are null no setter is called.
	 */
	public NotificationDisplayData getDisplayData() {
		NotificationDisplayData data = new NotificationDisplayData();
		if (TextUtils.isEmpty(type)) {
			data.setTitle("");
			data.setContent("");
			return data;
		}
		// Matching is exact and case-sensitive; followed, reposted and invite are matched but get
		// the same unsupported message as unknown types.
		if (type.equals("commented")) {
			// 回复
			getCommendTypeData(data);
		} else if (type.equals("followed")) {
			// 关注
			getUnSupportMessage(data);
		} else if (type.equals("reposted")) {
			// 转发
			getUnSupportMessage(data);
		} else if (type.equals("mention")) {
			// @
			if (getComment() != null) {
				// 回复里的@
				getMentionDataForCommend(data);
			} else if(getPost()!=null){
				// 帖子里的@
				getMentionDataForPost(data);
			}
		} else if (type.equals("invite")) {
			getUnSupportMessage(data);
		} else if (type.equals("topic_apply")) {
			getTopicApplyData(data);
		} else if (type.equals("topic_apply_confirm")) {
			getTopicApplyConfirmData(data);
		} else if (type.equals("schedule_cancelled")) {
			getScheduleCancelledData(data);
		} else if (type.equals("schedule_about_to_start")) {
			getScheduleAboutStartData(data);
		} else if (type.equals("topic_kickout")) {
			getTopicKickoutData(data);
		} else if (type.equals("topic_apply_reject")) {
			getTopicApplyRejectData(data);
		} else if (type.equals("topic_announcement")) {
			getTopicAnnouncementData(data);
		} else if (type.equals("become_core_member")) {
			getBecomeCoreMemberData(data);
		} else if (type.equals("remove_core_member")) {
			getRemoveCoreMemberData(data);
		} else if (type.equals("my_illegal_post_deleted")) {
			getMyIllegalPostDeletedData(data);
		} else if (type.equals("illegal_post_deleted")) {
			getIllegalPostDeletedData(data);
		} else {
			// Any other type string, including unexpected ones, still produces both fields here.
			getUnSupportMessage(data);
		}
		return data;
	}
	
	/**
	 * Needs the comment and its user present. The title is the commenter's nickname plus a space
	 * and a suffix: with no reply comment, the suffix depends on whether a non-empty image URL is
	 * set; otherwise it is always the reply wording. Content is the comment text in both branches.
	 */
	private void getCommendTypeData(NotificationDisplayData data){
		String title;
		String content;
		LZComment comment=getComment();
		if (comment.getReplyComment() == null) {
			// 该评论没有回复data
			title = comment.getUser().getNickName()+" ";
			if (!TextUtils.isEmpty(comment.getImageUrl())) {
				title += "改了图";
			} else {
				title += " 评论了你";
			}
			content = comment.getContent();
			data.setTitle(title);
			data.setContent(content);
		} else {
			title = comment.getUser().getNickName()+" ";
			title += " 回复了你";
			content = comment.getContent();
			data.setTitle(title);
			data.setContent(content);
		}
	}
	
	/**
	 * Uses a deleted-user placeholder when the comment has no user, then the mention suffix;
	 * content is the comment text.
	 */
	private void getMentionDataForCommend(NotificationDisplayData data){
		String title;
		String content;
		title =  (getComment().getUser() == null ? "该用户已被删除" : getComment().getUser().getNickName()) + " 提到了你";
		content = getComment().getContent();
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Same as the comment variant, but reads the post's user and takes content from the post's
	 * getText.
	 */
	private void getMentionDataForPost(NotificationDisplayData data){
		String title;
		String content;
		title =  (getPost().getUser() == null ? "该用户已被删除" : getPost().getUser().getNickName()) + " 提到了你";
		content = getPost().getText();
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Needs user and topic set; a null topic title is formatted as an empty string.
	 */
	private void getTopicApplyData(NotificationDisplayData data){
		String title;
		String content;
		title = getUser().getNickName();
		content = String.format("申请加入[%1$s]次元", getTopic().getTitle() == null ? "" : getTopic().getTitle());
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Title falls back to empty when the manager or its nickname is missing; topic itself must be
	 * set.
	 */
	private void getTopicApplyConfirmData(NotificationDisplayData data){
		String title;
		String content;
		content = String.format("你的申请已通过，快到[%1$s]次元报个道吧～", getTopic().getTitle());
		title = (getTopic().getManager() == null || getTopic().getManager().getNickName() == null) ? "" : getTopic().getManager().getNickName();
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Needs canceller set. Content gets the first suffix only when the schedule and its creator
	 * exist and the creator id equals the canceller id; otherwise it gets the second. Example:
	 * name "Meetup", canceller 7, creator 7 gives "Meetup" plus the first suffix; creator 8 gives
	 * the second.
	 */
	private void getScheduleCancelledData(NotificationDisplayData data){
		String title;
		String content;
		String canceller = getCanceller().getNickName();
		if (TextUtils.isEmpty(canceller)) {
			title = "";
		} else {
			title = canceller + " ";
		}
		title += "取消了活动";
		String scheduleName = "";
		if (getSchedule() != null && !TextUtils.isEmpty(getSchedule().getName())) {
			scheduleName = getSchedule().getName();
		}
		if (getSchedule() != null && getSchedule().getCreator() != null && getCanceller().getId() == getSchedule().getCreator().getId()) {
			content = scheduleName + "已取消";
		} else {
			content = scheduleName + "已被领主删除";
		}
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * A missing creator or nickname leaves just the started wording as the title; a null message
	 * becomes empty content.
	 */
	private void getScheduleAboutStartData(NotificationDisplayData data){
		String title;
		String content;
		if (getCreator() == null || TextUtils.isEmpty(getCreator().getNickName())) {
			title = "";
		} else {
			title = getCreator().getNickName() + " ";
		}
		title += "开始了活动";
		if (TextUtils.isEmpty(getMessage())) {
			content = "";
		} else {
			content = getMessage();
		}
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Every lookup is null-guarded, so a missing topic, manager, nickname or title only empties
	 * the title or the topic name inside the sentence.
	 */
	private void getTopicKickoutData(NotificationDisplayData data){
		String title;
		String content;
		title = "";
		String topicTitle = "";
		if (getTopic() != null) {
			if (getTopic().getManager() != null && getTopic().getManager().getNickName() != null) {
				title = getTopic().getManager().getNickName() + " ";
				getTopic().getManager().getAvatarUrl();
			}
			if (getTopic().getTitle() != null) {
				topicTitle = getTopic().getTitle();
			}
		}
		content = String.format("你已经被踢出[%1$s]次元" , topicTitle);
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * The content is fixed text and does not name the topic.
	 */
	private void getTopicApplyRejectData(NotificationDisplayData data){
		String title;
		String content;
		title = "";
		if (getTopic() != null) {
			if (getTopic().getManager() != null && getTopic().getManager().getNickName() != null) {
				title = getTopic().getManager().getNickName() + " ";
			}
		}
		content = "你的申请被拒绝。";
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Both parts fall back independently: no manager nickname gives only the announcement wording,
	 * and no post text gives empty content.
	 */
	private void getTopicAnnouncementData(NotificationDisplayData data){
		String title;
		String content;
		if (getTopic() == null || getTopic().getManager() == null || TextUtils.isEmpty(getTopic().getManager().getNickName())) {
			title = "";
		} else {
			title = getTopic().getManager().getNickName() + " ";
		}
		title += "发布了公告";
		if (getPost() == null || TextUtils.isEmpty(getPost().getText())) {
			content = "";
		} else {
			content = getPost().getText();
		}
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Same title rule as the announcement case; a missing topic or title puts an empty name into
	 * the promotion sentence.
	 */
	private void getBecomeCoreMemberData(NotificationDisplayData data){
		String title;
		String content;
		if (getTopic() == null || getTopic().getManager() == null || TextUtils.isEmpty(getTopic().getManager().getNickName())) {
			title = "";
		} else {
			title = getTopic().getManager().getNickName() + " ";
		}
		String topicTitle = "";
		if (getTopic() != null && getTopic().getTitle() != null) {
			topicTitle = getTopic().getTitle();
		}
		content = String.format("恭喜你成为[%1$s]次元的管理员" , topicTitle);
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Same guards as the promotion case, with the removal sentence as content.
	 */
	private void getRemoveCoreMemberData(NotificationDisplayData data){
		String title;
		String content;
		if (getTopic() == null || getTopic().getManager() == null || TextUtils.isEmpty(getTopic().getManager().getNickName())) {
			title = "";
		} else {
			title = getTopic().getManager().getNickName() + " ";
		}
		String topicTitle = "";
		if (getTopic() != null && getTopic().getTitle() != null) {
			topicTitle = getTopic().getTitle();
		}
		content = String.format("领主将你从[%1$s]次元的管理员中移除" , topicTitle);
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * Content stays empty when postContent is null or empty. Otherwise the text is cut to its
	 * first 10 chars: "abcdefghijkl" (12) becomes "abcdefghij", and a 4-char text is used whole.
	 */
	private void getMyIllegalPostDeletedData(NotificationDisplayData data){
		String title = getDeleterNickName(this);
		String content = "";
		if (!TextUtils.isEmpty(getPostContent())) {
			String postContent = getPostContent();
			if (postContent.length() > 10) {
				postContent = postContent.substring(0, 10);
			}
			content = String.format(MY_ILLEGAL_CONTENT_BASE, postContent);
		}
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * With no post text the content stays empty, even when an author is set.
	 */
	private void getIllegalPostDeletedData(NotificationDisplayData data){
		String title = getDeleterNickName(this);
		String content = "";
		if (!TextUtils.isEmpty(getPostContent())) {
			String postContent = getPostContent();
			if (postContent.length() > 10) {
				postContent = postContent.substring(0, 10);
			}
			String postAuthorNickName = "";
			if (getPostAuthor() != null && !TextUtils.isEmpty(getPostAuthor().getNickName())) {
				postAuthorNickName = getPostAuthor().getNickName();
			}
			content = String.format(ILLEGAL_CONTENT_BASE, postAuthorNickName, postContent);
		}
		data.setTitle(title);
		data.setContent(content);
	}
	
	/**
	 * The same resource string fills both fields; it is read through the application instance,
	 * which must already exist.
	 */
	private void getUnSupportMessage(NotificationDisplayData data){
		data.setTitle(ErCiYuanApp.getInstance().getResources().getString(R.string.un_support_message));
		data.setContent(ErCiYuanApp.getInstance().getResources().getString(R.string.un_support_message));
	}
	
	/**
	 * Returns an empty string for a missing deleter or an empty nickname, so the result is never
	 * null.
	 */
	private String getDeleterNickName(LZNotification notification) {
		if (notification.getDeleter() == null || TextUtils.isEmpty(notification.getDeleter().getNickName())) {
			return "";
		}
		return notification.getDeleter().getNickName();
	}
}
