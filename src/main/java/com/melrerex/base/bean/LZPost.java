/*
 * Serializable post mapped from JSON, holding author, creation time, text, image URL and topic. It
 * can nest the reposted post.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZTopic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LZPost implements Serializable{

	private static final long serialVersionUID = 5144694133165408505L;
	private String id;
	private LZUser author;
	/**
	 * Kept as the raw string from JSON; nothing here parses it.
	 */
	private String create_time;
	private String content;
	/**
	 * Filled from the JSON key image_url.
	 */
	@SerializedName("image_url")
	private String imgeUrl;
	private LZTopic topic;
	/**
	 * Another post of the same type, so a repost chain can nest to any depth.
	 */
	private LZPost reposted;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public LZUser getAuthor() {
		return author;
	}
	
	public void setAuthor(LZUser author) {
		this.author = author;
	}
	
	public LZTopic getTopic() {
		return topic;
	}
	
	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}
	
	public String getCreate_time() {
		return create_time;
	}
	
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getImgeUrl() {
		return imgeUrl;
	}
	
	public void setImgeUrl(String imgeUrl) {
		this.imgeUrl = imgeUrl;
	}

	public LZPost getReposted() {
		return reposted;
	}

	public void setReposted(LZPost reposted) {
		this.reposted = reposted;
	}

	
}
