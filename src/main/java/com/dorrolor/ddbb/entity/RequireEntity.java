/*
 * Read-only request from a student, filled from the server: a status with its text, the price, a
 * creation time as a long, a pickup address with string coordinates, a UserInfoEntity in
 * driverUser and an OrderEntity in drivingOrder.
 */
package com.dorrolor.ddbb.entity;

/**
 * 学员请求
 */
public class RequireEntity {
	private String id;
	private int status;//0:待回复
	private String statusDesc;
	private String totalPrice;
	private long createDate;
	private String address;
	private String latitude;
	private String longitude;
	private UserInfoEntity driverUser;
	private OrderEntity drivingOrder;

	public String getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public long getCreateDate() {
		return createDate;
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
	public UserInfoEntity getDriverUser() {
		return driverUser;
	}
	public OrderEntity getDrivingOrder() {
		return drivingOrder;
	}
}
