/*
 * Server reply for a complaint list: errorCode and errorInfo describe the outcome, and data holds
 * the messages or stays null when absent.
 */
package com.dorrolor.ddbb.entity;

import java.util.List;

/**
 * 投诉列表应答
 */
public class ComplainRootEntity {
	private int errorCode;
	private String errorInfo;
	private List<ComplainEntity> data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public List<ComplainEntity> getData() {
		return data;
	}
}
