package com.dorrolor.ddbb.entity;

public class UserInfoRootEntity {
	private int errorCode;
	private String errorInfo;
	private UserInfoEntity data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public UserInfoEntity getData() {
		return data;
	}
}
