/*
 * Serializable record of one student sign-up with the same status codes and descriptions, date
 * string and order link as StudentBean, but with the student typed as UserInfoEntity and only
 * passingRate1 and passingRate4 as rates. Each method only reads or writes one field, so nothing
 * is validated or computed here.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 学生(报名)
 */
public class StudentEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so any field change alters the computed one and breaks
     * reading instances serialized earlier.
     */
    private String id; //报名ID
    /**
     * Stored as a String with no parsing, so whatever date format the caller supplies comes back
     * unchanged.
     */
    private String createDate;//报名日期
    private int stuStatus; //招生状态
    private String stuStatusDesc;//招生状态描述
    private int studyStatus; //学车状态
    private String studyStatusDesc;//学车状态描述
    /**
     * The payment status is a String code while the two other statuses are ints, so comparisons
     * must use equals here and == on the others.
     */
    private String paymentStatus;//缴费状态
    private String paymentStatusDesc;//缴费状态描述
    /**
     * Primitive ints default to 0, so a rate never set is indistinguishable from a rate of zero.
     */
    private int passingRate1;//理论一通过率
    private int passingRate4;//理论二通过率
    /**
     * Typed as UserInfoEntity, not the UserInfoBean used by StudentBean, so moving data between
     * the two classes means converting this field rather than assigning it.
     */
    private UserInfoEntity driverUser;//学员信息
    private OrderEntity drivingOrder;//订单信息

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
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public UserInfoEntity getDriverUser() {
        return driverUser;
    }
    public void setDriverUser(UserInfoEntity driverUser) {
        this.driverUser = driverUser;
    }
    public OrderEntity getDrivingOrder() {
        return drivingOrder;
    }
    public void setDrivingOrder(OrderEntity drivingOrder) {
        this.drivingOrder = drivingOrder;
    }

}
