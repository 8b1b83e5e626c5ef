/*
 * Server reply for one page of orders: errorCode and errorInfo, then data holding totalPage and
 * the OrderEntity items for this page.
 */
package com.dorrolor.ddbb.entity;

import java.util.List;

public class OrderListRootEntity {
	private int errorCode;
	private String errorInfo;
	private OrderData data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public OrderData getData() {
		return data;
	}

	public static class OrderData {
		private int totalPage;
		private List<OrderEntity> list;

		public int getTotalPage() {
			return totalPage;
		}
		public List<OrderEntity> getList() {
			return list;
		}
	}
}
