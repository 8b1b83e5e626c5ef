/*
 * Serializable, read-only order from the server: creation date, status text, total price and
 * deposit are strings, the surcharge is an int, and the pickup address comes with coordinates.
 * user holds the student as a nested UserInfoEntity.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderEntity implements Serializable {
	private String id;
	private String createDate;
	private String statusDesc;
	private String totalPrice;
	private String userDeposit;//押金
	private int addPrice;//加价
	private String drivingLicenseType;
	private String address;
	/**
	 * These coordinates are strings, unlike the doubles in Address, so they must be parsed before
	 * use.
	 */
	private String latitude;
	private String longitude;
	private UserInfoEntity user;//学员

	public String getId() {
		return id;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public String getUserDeposit() {
		return userDeposit;
	}
	public int getAddPrice() {
		return addPrice;
	}
	public String getDrivingLicenseType() {
		return drivingLicenseType;
	}
	public String getAddress() {
		return address;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public UserInfoEntity getUser() {
		return user;
	}
}
