/*
 * Server reply for a page of students: errorCode, errorInfo and a StudentList in data. Unlike most
 * reply classes here, every field also has a setter.
 */
package com.dorrolor.ddbb.entity;

public class MyStudentRootEntity1 {
	private int errorCode;
	private String errorInfo;
	private StudentList data;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public StudentList getData() {
		return data;
	}
	public void setData(StudentList data) {
		this.data = data;
	}
}
