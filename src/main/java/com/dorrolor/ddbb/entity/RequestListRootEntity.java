/*
 * Server reply for one page of student requests: errorCode, errorInfo and a RequireData that
 * carries totalPage and the RequireEntity list.
 */
package com.dorrolor.ddbb.entity;

import java.util.List;

public class RequestListRootEntity {
	private int errorCode;
	private String errorInfo;
	private RequireData data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public RequireData getData() {
		return data;
	}

	public static class RequireData {
		private int totalPage;
		private List<RequireEntity> list;

		public int getTotalPage() {
			return totalPage;
		}
		public List<RequireEntity> getList() {
			return list;
		}
	}
}
