/*
 * Serializable holder for one student's enrollment record: three status codes, each with a display
 * description, four pass-rate ints, a sign-up date kept as a string, and links to a UserInfoBean
 * and an OrderEntity. Every method is a plain getter or setter over one field, with no checks,
 * defaults or derived values.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class StudentBean implements Serializable{
	private String id; //学生ID
	private int stuStatus; //招生状态
	private int studyStatus; //学车状态
	/**
	 * paymentStatus is a String while stuStatus and studyStatus are ints; each code's readable
	 * text sits in its matching Desc field, and no setter keeps a code and its description in
	 * step.
	 */
	private String paymentStatus;//缴费状态
	private int passingRate1;//理论一通过率
	private int passingRate4;//理论二通过率
	/**
	 * Like the other rates these are primitive ints, so an unset rate reads as 0 and cannot be
	 * told apart from a real zero.
	 */
	private int passingRate2;
	private int passingRate3;
	private String createDate;//报名日期
	private String stuStatusDesc;//招生状态描述
	private String studyStatusDesc;//学车状态描述
	private String paymentStatusDesc;//缴费状态描述
	/**
	 * Serializing the bean also serializes driverUser and drivingOrder, so a non-null value whose
	 * class is not Serializable makes the write throw NotSerializableException.
	 */
	private UserInfoBean driverUser;//学员信息
	private OrderEntity drivingOrder;//订单信息

	public OrderEntity getDrivingOrder() {
		return drivingOrder;
	}
	public void setDrivingOrder(OrderEntity drivingOrder) {
		this.drivingOrder = drivingOrder;
	}
	public UserInfoBean getDriverUser() {
		return driverUser;
	}
	public void setDriverUser(UserInfoBean driverUser) {
		this.driverUser = driverUser;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getStuStatus() {
		return stuStatus;
	}
	public void setStuStatus(int stuStatus) {
		this.stuStatus = stuStatus;
	}
	public int getStudyStatus() {
		return studyStatus;
	}
	public void setStudyStatus(int studyStatus) {
		this.studyStatus = studyStatus;
	}
	public int getPassingRate1() {
		return passingRate1;
	}
	public void setPassingRate1(int passingRate1) {
		this.passingRate1 = passingRate1;
	}
	public int getPassingRate4() {
		return passingRate4;
	}
	public void setPassingRate4(int passingRate4) {
		this.passingRate4 = passingRate4;
	}
	public String getPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	public String getStuStatusDesc() {
		return stuStatusDesc;
	}
	public void setStuStatusDesc(String stuStatusDesc) {
		this.stuStatusDesc = stuStatusDesc;
	}
	public String getStudyStatusDesc() {
		return studyStatusDesc;
	}
	public void setStudyStatusDesc(String studyStatusDesc) {
		this.studyStatusDesc = studyStatusDesc;
	}
	public String getPaymentStatusDesc() {
		return paymentStatusDesc;
	}
	public void setPaymentStatusDesc(String paymentStatusDesc) {
		this.paymentStatusDesc = paymentStatusDesc;
	}
	public int getPassingRate2() {
		return passingRate2;
	}
	public void setPassingRate2(int passingRate2) {
		this.passingRate2 = passingRate2;
	}
	public int getPassingRate3() {
		return passingRate3;
	}
	public void setPassingRate3(int passingRate3) {
		this.passingRate3 = passingRate3;
	}
}
