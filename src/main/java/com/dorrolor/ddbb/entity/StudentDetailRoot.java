/*
 * Server reply for one student: errorCode, errorInfo and the StudentBean in data.
 */
package com.dorrolor.ddbb.entity;

public class StudentDetailRoot {
	private int errorCode;
	private String errorInfo;
	private StudentBean data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public StudentBean getData() {
		return data;
	}
}
