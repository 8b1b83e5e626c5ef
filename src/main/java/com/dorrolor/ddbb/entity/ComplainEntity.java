/*
 * Read-only complaint message filled from the server. reply holds the content, which is read
 * according to type and flag.
 */
package com.dorrolor.ddbb.entity;

/**
 * 投诉消息
 */
public class ComplainEntity {
	private int type;//1文字 0图片
	private int flag;//1接收
	private String reply;
	private long createDate;

	public int getType() {
		return type;
	}
	public int getFlag() {
		return flag;
	}
	public String getReply() {
		return reply;
	}
	public long getCreateDate() {
		return createDate;
	}
}
