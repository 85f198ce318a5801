/*
 * Carries the fields of a live stream that gets shared: streamer, live id and name, cover image,
 * level and viewer count, all kept as strings. getEncodeParamsObjectExcludeImage builds a new copy
 * for joining into a share URL: every string field except cover is URL-encoded, and cover is
 * replaced by the image address in its "url" query parameter. The source object is left as it is,
 * so it can be shared again later. reset clears every field to null so the object can be reused.
 */
package com.melrerex.base.bean;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

public class ShareEntity {
	private String pid;
	private String nickname;//用户名
	private String liveId;
	private String livename;//直播名
	private String cover;	//图片的url
	private String level;//等级
	private String online_users;//在线观看人数

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getLiveId() {
		return liveId;
	}
	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}
	
	public String getLivename() {
		return livename;
	}
	public void setLivename(String livename) {
		this.livename = livename;
	}
	
	public String getCover() {
		return  cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getOnline_users() {
		return online_users;
	}
	public void setOnline_users(String online_users) {
		this.online_users = online_users;
	}
	
	/**
	 * 将各成员变量置为null
	 */
	public void reset() {
		pid = null;
		nickname = null;
		liveId = null;
		livename = null;
	    cover = null;
		level = null;
		online_users = null;
	}
	
	public ShareEntity getEncodeParamsObjectExcludeImage() {
		try{
			// Reflection copies every declared field, so fields added later are copied and encoded
			// without changes here.
			Field[] fields = ShareEntity.class.getDeclaredFields();
			ShareEntity result = new ShareEntity();
			if (fields == null || fields.length <= 0) { return result; }
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				Object value = field.get(this);
				//编码参数，不包括图片url
				if (value != null && value instanceof String && isNeedEncodeParams(fields[i].getName())) {
					String encodeValue = URLEncoder.encode((String) value, "utf-8");
					fields[i].set(result, encodeValue);
				} else { 
					//其他类型直接重新赋值，由于需要重新组合URL地址，所以原对象不能修改，在该处进行重新设置
					fields[i].set(result, value); 
				} 
				
			}
			//在分享时图片取的是cover字段（服务器返回的是完整的第三方地址的URL，所以在分享时，要先解码，然后解析出原始图片的地址）
			//解析出原始图片URL，组装成新的，转给第三方平台
			if (!TextUtils.isEmpty(result.getCover())) {
				Uri uri = Uri.parse(URLDecoder.decode(result.getCover(), "utf-8"));
				Set<String> sets = uri.getQueryParameterNames();
				if (sets != null && sets.contains("url")) {
					String coverUrl = uri.getQueryParameter("url");
					if (!TextUtils.isEmpty(coverUrl)) { result.setCover(coverUrl); }
				}
			}
			return result;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Only the field named "cover" is kept out of encoding; every other name returns true.
	 */
	public boolean isNeedEncodeParams(@NonNull String name) {
		if ("cover".equals(name)) { return false; }
		return true;
	}
	
}
