/*
 * Serializable user account: the phone number as username, an access token, an invitation code,
 * name, picture, sex, ID number, introduction, three money amounts, authentication state, two push
 * point numbers and a nested CoachEntity. Id, username, token, invitation code, real name, picture
 * and coach can be set; the rest are read-only. UserInfoBean extends this class without adding
 * fields, and OrderEntity and RequireEntity embed it.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoEntity implements Serializable {
	private String id;
	private String username;//手机号
	private String accessToken;
	private String invitationCode;//邀请码
	private String realName;
	private String picture;
	private int sex;//1男 0女
	private String idNumber;//身份证号
	private String introduction;
	/**
	 * The money amounts are strings, so any arithmetic or comparison needs parsing first.
	 */
	private String totalMoney;//资金账户
	private String availableMoney;//可用余额
	private String freezeMoney;//冻结金额
	private int isAuth;//认证状态
	private int pointId;//消息推送点
	private int payPoint;//支付推送点
	/**
	 * Nested coach profile; it stays null unless the reply includes one.
	 */
	private CoachEntity coach;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getInvitationCode() {
		return invitationCode;
	}
	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getSex() {
		return sex;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public String getAvailableMoney() {
		return availableMoney;
	}
	public String getFreezeMoney() {
		return freezeMoney;
	}
	public int getIsAuth() {
		return isAuth;
	}
	public int getPointId() {
		return pointId;
	}
	public int getPayPoint() {
		return payPoint;
	}
	public CoachEntity getCoach() {
		return coach;
	}
	public void setCoach(CoachEntity coach) {
		this.coach = coach;
	}
}
