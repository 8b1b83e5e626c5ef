/*
 * Review for a comment list: the reviewer's picture and nickname, the text, a star count and the
 * creation time as a long. Every field has a plain getter and setter.
 */
package com.dorrolor.ddbb.entity;

/**
 * 评价
 */
public class CommentEntity {
	private String picurl;
	private String nickname;
	private String content;
	/**
	 * Star count as an int; no range is enforced here.
	 */
	private int stars;
	private long createDate;

	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getStars() {
		return stars;
	}
	public void setStars(int stars) {
		this.stars = stars;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
