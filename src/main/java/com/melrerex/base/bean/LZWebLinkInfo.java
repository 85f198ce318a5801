/*
 * Holds one kind of web link named by the chat link settings, with its type, display name and a
 * prefix; isMatchUrl tells whether a URL belongs to that link by a case-insensitive text search
 * for the prefix.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 聊一聊的web链接信息
 *
 */
public class LZWebLinkInfo {

	@SerializedName("type")
	public LZWebLinkType type;
	@SerializedName("name")
	public String name;
	@SerializedName("prefix")
	public String prefix;
	
	/**
	 * 判断是否前缀匹配
	 * @param url
	 * @return
	 */
	public boolean isMatchUrl(String url){
		if(url.startsWith("http://")){
			url = url.substring(7);
		}else if(url.startsWith("https://")){
			url = url.substring(8);
		}
		
		String[] parts = url.split("/");
		if(parts.length > 0){
			String first = parts[0];
			first = first.toLowerCase();
			if(first.contains(prefix.toLowerCase())){
				return true;
			}
		}
		/** 如果第一个不满足,再在整个字符串里面判断 **/
		url = url.toLowerCase();
		if(url.contains(prefix.toLowerCase())){
			return true;
		}
		
		return false;
	}
	
}
